package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer over a video: tells its listener of taps, double taps and swipes. A gesture's first
 * move decides its kind: sideways seeks (FF/REW, ended when the finger lifts), up and down changes
 * the brightness on the left half and the volume on the right half. In a feed (mIsFeed) swipes
 * are left to the list around the player and only taps are reported.
 */
public class VivaVideoGestureView extends View {

	private static final int NONE = 0;
	private static final int FF_REW = 1;
	private static final int BRIGHTNESS = 2;
	private static final int VOLUME = 3;

	public boolean mIsFeed;
	private VideoGestureListener mListener;
	private final GestureDetector mDetector;
	private int mMode = NONE;

	public VivaVideoGestureView(Context context) {
		this(context, null);
	}

	public VivaVideoGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch starts with no mode, so each gesture decides its own kind.
				mMode = NONE;
				if (mListener != null) {
					mListener.onDown(e);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTapGesture(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null) {
					mListener.onDoubleTapGesture(e);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Returning false in a feed leaves the move to the surrounding list.
				if (mIsFeed || mListener == null || e1 == null) {
					return false;
				}
				if (mMode == NONE) {
					// Only the first move decides; a gesture that starts sideways stays a seek
					// even if it turns vertical.
					if (Math.abs(distanceX) >= Math.abs(distanceY)) {
						mMode = FF_REW;
					} else {
						// E.g. on a 1080 px wide view a start at x 400 changes brightness, one at
						// x 700 the volume.
						mMode = e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
					}
				}
				if (mMode == FF_REW) {
					mListener.onFF_REWGesture(e1, e2, distanceX, distanceY);
				} else if (mMode == BRIGHTNESS) {
					mListener.onBrightnessGesture(e1, e2, distanceX, distanceY);
				} else {
					mListener.onVolumeGesture(e1, e2, distanceX, distanceY);
				}
				return true;
			}
		});
	}

	public void setVideoGestureListener(VideoGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so its onDown reset of the mode comes before the up
		// handling below.
		boolean handled = mDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Cancel is handled like a lift, so a seek always ends even when the parent takes the
		// touch.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null) {
			if (mMode == FF_REW) {
				mListener.onEndFF_REW(event);
			}
			mListener.onACTION_UP(event);
			// Reset after the listener is told, so the next gesture starts fresh.
			mMode = NONE;
		}
		// Once a mode is chosen, the parent may no longer take the touch for its own scrolling.
		if (!mIsFeed && getParent() != null && mMode != NONE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Outside a feed every event is consumed; in a feed only what the detector handled.
		return handled || !mIsFeed;
	}

	public interface VideoGestureListener {
		void onDown(MotionEvent e);

		void onSingleTapGesture(MotionEvent e);

		void onDoubleTapGesture(MotionEvent e);

		void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onEndFF_REW(MotionEvent e);

		void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onACTION_UP(MotionEvent e);
	}
}
