/*
 * Blocks finger paging by returning false from both touch hooks while the flag is off, so
 * setCurrentItem still pages.
 */
package viva.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pages only through setCurrentItem unless setScrollable(true) lets the finger
 * swipe it too.
 */
public class NoScrollViewPager extends ViewPager {

	private boolean mScrollable = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is off, the short-circuit skips ViewPager's handling, so the pager never
		// starts tracking a drag.
		return mScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollable && super.onTouchEvent(ev);
	}
}
