/*
 * Adds only touch handling to BuildLayerFrameLayout: touches its children leave unhandled stop at
 * this layout, so a panel built on it blocks taps to views behind.
 */
package com.ixnoria.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

class NoClickThroughFrameLayout extends BuildLayerFrameLayout {

	public NoClickThroughFrameLayout(Context context) {
		super(context);
	}

	public NoClickThroughFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoClickThroughFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Consume every touch so it does not reach the views underneath
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
