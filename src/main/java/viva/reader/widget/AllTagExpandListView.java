/*
 * An expandable list view that lets its superclass draw only on the first pass, and that stops
 * claiming touch gestures while the shared InterestConfig.isMove flag is set.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import viva.reader.app.InterestConfig;

public class AllTagExpandListView extends ExpandableListView {

	/**
	 * Set to true after the first onDraw and never reset, so each later pass skips the superclass
	 * drawing for this instance.
	 */
	private boolean hasDraw = false;
	public AllTagExpandListView(Context context) {
		super(context);
	}
	
	public AllTagExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hasDraw = false;
	}

	public AllTagExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Only the first draw pass is forwarded to the superclass
	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasDraw) {
        	super.onDraw(canvas);
        	hasDraw = true;
        }
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the touch events reach the child rows instead of the list taking
		// them over for its own scrolling.
		if (InterestConfig.isMove) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private int mPosition;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	super.onLayout(changed, l, t, r, b);
}
}
