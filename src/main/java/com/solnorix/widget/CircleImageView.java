/*
 * Spins its image around the view centre as a loading indicator. start() posts a runnable that
 * adds 3 degrees to the angle every 10 ms and asks the handler to invalidate. onDraw then rotates
 * the canvas by that angle before drawing. stop() sets a flag, and the next run resets the angle
 * to 0, redraws once and does not repost itself.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * view加载Progress
 * 
 */
public class CircleImageView extends ImageView {

	/**
	 * Bound to the looper of the thread that builds the view, so each CIRCLE_IMAGE_VIEW_MESSAGE
	 * triggers one redraw on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CIRCLE_IMAGE_VIEW_MESSAGE) {
				invalidate();
			}
		}
	};

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mHandler != null) {
			// Drops pending redraws and the queued runnable, so the spin loop ends once the view
			// leaves the window.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}

	public static final int CIRCLE_IMAGE_VIEW_MESSAGE = 1000;
	private int mArc = 0;
	private int mMsgCount;
	private static final int DELAY_TIME = 10;
	private static final int INCREMENT = 3;
	private boolean mIsStop;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			if (mIsStop) {
				mArc = 0;
				mHandler.sendEmptyMessage(CIRCLE_IMAGE_VIEW_MESSAGE);
				mHandler.removeCallbacks(runnable);

			} else {
				mHandler.sendEmptyMessage(CIRCLE_IMAGE_VIEW_MESSAGE);
				// Wraps at a full turn; for example, 357 + 3 gives 0.
				mArc = (mArc + INCREMENT) % 360;
				mHandler.postDelayed(this, DELAY_TIME);
			}
		}
	};

	/**
	 * 停止渐变色动画
	 */
	public void stop() {
		mIsStop = true;
		invalidate();
	}

	public void start() {
		mIsStop = false;
		mHandler.postDelayed(runnable, DELAY_TIME);
	}

	/**
	 * 加载默认图片
	 * 
	 * @param rid
	 */
	public void setResource(int rid) {
		// Only fills an empty view, so a later call never replaces an image that is already shown.
		if (getDrawable() == null) {
			setImageDrawable(this.getResources().getDrawable(rid));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(mArc, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

}
