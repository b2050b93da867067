/*
 * Reports scrolling to one listener in two ways. onScrollChanged forwards position changes whose
 * vertical delta beats the horizontal one. Touch moves become onTouchScrollChanged calls with the
 * previous and current finger y once the finger has moved more than 10 pixels. onLayout keeps hei,
 * the child height minus this view's height, and the move handling reads it to decide whether the
 * view counts as held at its top.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import viva.reader.util.VivaLog;

public class CustomScrollView extends ScrollView {
	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
		public void onTouchScrollChanged(int l, int t, int oldl, int oldt);
	}

	OnScrollChangedListener mOnScrollChangedListener;
	@SuppressLint("NewApi")
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(SCROLL_AXIS_VERTICAL);
		}
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	//申请一个变量来接收move事件的竖直位移
	private float startY = 0;
	private boolean vertical = false; //判断是竖直还是水平滚动
	private boolean isScrollBottomOrTop = false;
	View childView = null;
	private CustomWebView cwv = null;
	public void setWebView(CustomWebView cwv){
		this.cwv = cwv;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		childView = getChildAt(0);
		if(childView!=null){
			// hei is negative when the content is shorter than the view; e.g. child 800 in a
			// 1000-high view gives -200.
			hei = childView.getHeight() - getHeight();
			if(cwv!=null){
				int contentHeight = hei;
			}
		}
		VivaLog.d("", "");
	}
	private int hei = 0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		onTouchEventCoustomS(ev, ev.getY());
		return super.onTouchEvent(ev);
	}
	/**
	 * The second parameter receives the event's y; onTouchEvent passes ev.getY() before the base
	 * ScrollView handles the event.
	 */
	public void onTouchEventCoustomS(MotionEvent ev, float xf){
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//记录按下时的y坐标
			startY = xf;
			break;
		case MotionEvent.ACTION_UP:
			vertical = false;
			startY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Suppresses touch callbacks only when the view sits at its top and hei is zero or
			// more; once scrolled down, or with shorter content, moves are reported.
			if(getScrollY()<=0){
				//已在顶部：内容不超过自身高度时仍视为可滚动
				if(hei<0){
					isScrollBottomOrTop = false;
				}else {
					isScrollBottomOrTop = true;
				}
			}else {
				isScrollBottomOrTop = false;
			}
			if(mOnScrollChangedListener!=null && isScrollBottomOrTop == false){
 				// Example: startY 100, finger at 115 gives 15 > 10, so the listener gets
 				// (0,100,0,115) and startY becomes 115; further moves report nothing until they
 				// pass 125 or fall below 105.
 				if(Math.abs(xf-startY)>10){
					//竖直滚动了
					if(startY!=0){
						//有效数据
						mOnScrollChangedListener.onTouchScrollChanged(0, (int)startY, 0, (int)xf);
					}
					//暂存当前坐标点
					startY = xf;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * vertical is true only when the vertical delta is strictly larger, so a diagonal move with
	 * equal deltas is not forwarded.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		vertical = Math.abs(t - oldt) > Math.abs(l - oldl);
		if (mOnScrollChangedListener != null && vertical) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

}
