// Working replacement for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout), which no registry
// serves: it wraps an activity's content; a drag that starts at a tracked screen edge (only the left edge is
// supported) moves the content with the finger and, released past a third of the width, finishes the activity.
// Disabled (setEnabled(false)) it passes every touch on.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1;

	private final int edgeSize;
	private int trackingEdges = EDGE_LEFT;
	private Activity activity;
	private View content;
	private boolean dragging;
	private float downX;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		trackingEdges = edgeFlags;
	}

	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The library also tracks EDGE_RIGHT and EDGE_BOTTOM; here, flags without EDGE_LEFT turn
		// swiping off altogether.
		if (!isEnabled() || content == null || (trackingEdges & EDGE_LEFT) == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			dragging = downX <= edgeSize;
		}
		return dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() > downX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging || content == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(Math.max(0, event.getX() - downX));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > getWidth() / 3f) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			} else {
				content.setTranslationX(0);
			}
			return true;
		default:
			return true;
		}
	}
}
