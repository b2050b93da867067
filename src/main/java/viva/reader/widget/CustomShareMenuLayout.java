/*
 * On every intercepted touch, tells a hosting MenuActivity that the touch is not on a template
 * view, then intercepts as a plain RelativeLayout would. onTouchEvent always returns true, so any
 * touch reaching this layout is consumed there.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import viva.reader.home.activity.MenuActivity;

public class CustomShareMenuLayout extends RelativeLayout {

	public CustomShareMenuLayout(Context context) {
		super(context);
	}

	public CustomShareMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomShareMenuLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((getContext()!=null)&&(getContext() instanceof MenuActivity)) {
			((MenuActivity)getContext()).setIsTouchScrollTemplateView(false);
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
