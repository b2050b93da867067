/*
 * A DrawerLayout with public setters for a scroll flag and a menu flag. Its interception override
 * passes each event straight to DrawerLayout, so touch handling matches the base class.
 */
package viva.reader.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {
	

	private boolean isCanScroll = true;
	private boolean canOpenMenu = true;
	private float lastX,lastY;
	/**
	 * Stores the scroll flag; onInterceptTouchEvent does not read it.
	 */
	public void setCanScroll (boolean isCanScroll){
		this.isCanScroll = isCanScroll;
	}
	
	public void setCanOpenMenu (boolean canOpenMenu){
		this.canOpenMenu = canOpenMenu;
	}

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}
	
}
