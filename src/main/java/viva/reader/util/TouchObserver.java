/*
 * Turns one press-and-release into one of four swipe callbacks. ACTION_DOWN records the start
 * point. ACTION_UP compares the travel along the longer axis with a quarter of the screen size,
 * then calls the matching TouchMoveEvent method on the activity. The caller must pass both events
 * of a gesture through ontouchEvent on the same instance.
 */
package viva.reader.util;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 识别上下左右滑动手势，交给实现了 TouchMoveEvent 的 Activity 处理
 */
public class TouchObserver {

	private final int mMinDistanceX;
	private final int mMinDistanceY;
	private float mDownX;
	private float mDownY;

	/** 滑动距离需超过屏幕宽（高）的四分之一 */
	public TouchObserver(int screenWidth, int screenHeight) {
		mMinDistanceX = screenWidth / 4;
		mMinDistanceY = screenHeight / 4;
	}

	/** 识别出一次滑动时返回 true */
	public boolean ontouchEvent(MotionEvent event, Activity activity) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return false;
			case MotionEvent.ACTION_UP:
				if (!(activity instanceof TouchMoveEvent)) {
					return false;
				}
				TouchMoveEvent listener = (TouchMoveEvent) activity;
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				// The longer axis decides, so a diagonal swipe fires only one callback, and a tie
				// counts as horizontal. Example: on a 1080-wide screen the threshold is 270, so
				// dx=300, dy=100 calls leftToRight.
				if (Math.abs(dx) >= Math.abs(dy)) {
					if (dx > mMinDistanceX) {
						listener.leftToRight();
						return true;
					} else if (dx < -mMinDistanceX) {
						listener.rightToLeft();
						return true;
					}
				} else {
					if (dy > mMinDistanceY) {
						listener.topToBottom();
						return true;
					} else if (dy < -mMinDistanceY) {
						listener.bottomToTop();
						return true;
					}
				}
				return false;
			default:
				return false;
		}
	}

	public interface TouchMoveEvent {
		void leftToRight();

		void rightToLeft();

		void topToBottom();

		void bottomToTop();
	}
}
