/*
 * Lays out children like RelativeLayout but claims every touch gesture at its start, so its
 * children never receive touches and all handling falls to this layout.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout{

	public TouchRelativeLayout(Context context) {
		super(context);

	}
	
	public TouchRelativeLayout(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	
	

}
