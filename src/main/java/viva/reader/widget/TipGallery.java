/*
 * A Gallery that auto-advances one item every 5 seconds, wrapping to the first item after the
 * last. Message 0 on the handler field drives the cycle: each handled message selects the next
 * item and posts the next message. Touch-down cancels pending advances and touch-up restarts the 5
 * s wait. onFinishInflate starts the cycle for layouts inflated from XML. A fling moves one item
 * through a D-pad key event. dispatchTouchEvent decides whether the grandparent view may intercept
 * the gesture, depending on whether it is mostly vertical.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import viva.reader.Config;
import viva.reader.util.VivaLog;

public class TipGallery extends Gallery {
	private Context context;
	
	public static final int count_offset = 500;
	
	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TipGallery(Context context) {
		super(context);
		this.context = context;
	}

	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}

		init();
	}

	
	/**
	 * Along with cancelling advances, this sets the global Config.isExit flag.
	 */
	public void stop(){
		if(null != handler)
			handler.removeCallbacksAndMessages(null);
		Config.isExit = true;
	}
	
	/**
	 * Every caller first clears pending messages, so repeated calls never stack more than one
	 * pending advance.
	 */
	public synchronized void init() {
		  requestFocusFromTouch();
		if(null!=handler){
			handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	public void cancelTimer(){
		if(null!=handler)
			handler.removeCallbacksAndMessages(null);
	}
	
	public void stopTimer(){
		if(null!=handler)
			handler.removeCallbacksAndMessages(null);
	}

	public void startTimer(){
		if(null!=handler){
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(null != handler){
			handler.removeCallbacksAndMessages(null);
		}
		context=null;
		super.onDetachedFromWindow();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Turns a fling of any speed into one D-pad key press, so each fling moves exactly one item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		return true;
	}

	/**
	 * A finger moving right (end x greater than start x) maps to DPAD_LEFT, which shows the
	 * previous item.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(null != handler){
				handler.removeCallbacksAndMessages(null);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(null != handler){
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		}
		return super.onTouchEvent(event);
	}
	
	 /**
	  * The cases have no breaks. ACTION_DOWN records the start point and falls into the
	  * ACTION_MOVE test, then every action reaches super. On ACTION_DOWN the deltas are both 0, so
	  * 0/0 is NaN, the test is false and the grandparent is blocked from intercepting. On a move
	  * of dx 10 and dy 30 the ratio is 3, which exceeds 2, so the grandparent may take the
	  * vertical gesture.
	  */
	 public boolean dispatchTouchEvent(MotionEvent ev) {
			 
	        switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	             mStartX = ev.getRawX();
	             mStartY = ev.getRawY();
	             this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
	        case MotionEvent.ACTION_MOVE:
              final float endx = ev.getRawX();
              final float endy = ev.getRawY();
              if (Math.abs(endy - mStartY) / Math.abs(endx - mStartX) > 2) {
	             this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
              } else {
                     this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
              }
	        case MotionEvent.ACTION_UP:
	        default: {
	                 return super.dispatchTouchEvent(ev);
	        }
	        }
	 }
	 
	 private float mStartX;
	 private float mStartY;
	 
	/**
	 * Whatever value is passed in, the spacing is always 0.
	 */
	@Override
	public void setSpacing(int spacing) { 
		super.setSpacing(0);
	}
	/**
	 * This field is initialized before any constructor body runs, so it exists by the time
	 * onFinishInflate calls init.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// With zero or one item, count stays 0 and the gallery keeps reselecting position
				// 0.
				int count = 0;
				if (getCount() > 1) {
					count = getSelectedItemPosition() + 1;
				}

				// Wraps to 0 after the last position.
				if (count >= getCount()) {
					count = 0;
				}
				setSelection(count, true);
				VivaLog.d("TipGallery", "handleMessage(). count: " + count);
				// Posting the next message here keeps the cycle going until one of the
				// removeCallbacksAndMessages calls cancels it.
				sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
}
