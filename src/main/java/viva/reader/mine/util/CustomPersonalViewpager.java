/*
 * Keeps horizontal swipes inside this pager rather than letting the view two levels up intercept
 * them. On ACTION_DOWN it records the raw touch point and blocks interception. On each ACTION_MOVE
 * it re-decides from the movement since that point, then always passes the event on to the normal
 * ViewPager handling.
 */
package viva.reader.mine.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomPersonalViewpager extends ViewPager {
	private float mStartX;
	private float mStartY;

    
    public CustomPersonalViewpager(Context context) {
        super(context);
    }

    public CustomPersonalViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
     switch (ev.getAction()) {
     case MotionEvent.ACTION_DOWN:
 		mStartX = ev.getRawX();
 		mStartY = ev.getRawY();
 	         // The grandparent, not the direct parent, is the view whose interception is switched,
 	         // so this relies on the pager being nested at least two levels deep.
 	         getParent().getParent().requestDisallowInterceptTouchEvent(true);
 	         break;
      case MotionEvent.ACTION_MOVE:
 		float endX = ev.getRawX();
        float endY = ev.getRawY();
         
         // Let the parent take over when swiping right on the first page or moving mostly vertically
         if (getCurrentItem()==0&&mStartX-endX<0) {
             getParent().getParent().requestDisallowInterceptTouchEvent(false);
         } else if(Math.abs(endY - mStartY) / Math.abs(endX - mStartX) > 2){
             getParent().getParent().requestDisallowInterceptTouchEvent(false);
         }else {
             getParent().getParent().requestDisallowInterceptTouchEvent(true);
         }

         break;
      }
         return super.dispatchTouchEvent(ev);
    }
}
