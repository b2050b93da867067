/*
 * A ViewPager whose touch interception can be switched off and that leaves short, mostly
 * horizontal drags to its child views.
 */
package viva.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChangduViewPager extends ViewPager {
	private boolean isCanSroll = true;
	public ChangduViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ChangduViewPager(Context context) {
		super(context);
	}
	
	
	public void setCanSroll(boolean isCanSroll) {
		this.isCanSroll = isCanSroll;
	}
	
	private float x = 0;
	private float y = 0;
 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled it never intercepts, so child views receive the touches.
		if (!isCanSroll)
			return false;
		int action = event.getAction();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float tempX = event.getX() - x;
			float tempY = event.getY() - y;
			// Measured from the stored down point, a drag right of over 50 px and more than twice
			// its vertical distance goes to the pager. A mostly horizontal drag between -50 and 50
			// px is not intercepted, and all other moves use the default check.
			if (tempX > 50 && (Math.abs(tempX)/Math.abs(tempY)) > 2) {//当X轴移动的距离大于指定距离，并且是Y轴的2倍以上时，交给ViewPager处理
				return super.onInterceptTouchEvent(event);
			}
			else if(tempX > -50 && (Math.abs(tempX)/Math.abs(tempY)) > 2) 
			{
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
