package viva.reader.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Page content inside a ScrollView that watches one of its bars: when the bar scrolls out past the
 * top of the ScrollView the listener's onViewShow is called (to show a pinned copy of the bar),
 * when it comes back onViewGone.
 */
public class ViewAllShowLinearLayout extends LinearLayout {

	private RelativeLayout mBarView;
	private ScrollView mScrollView;
	private ViewSwitchListener mListener;
	private boolean mBarHidden;
	private final Rect mRect = new Rect();

	public ViewAllShowLinearLayout(Context context) {
		super(context);
	}

	public ViewAllShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(RelativeLayout barView, ScrollView scrollView, ViewSwitchListener listener) {
		mBarView = barView;
		mScrollView = scrollView;
		mListener = listener;
		// Reset so that the first scroll after initData reports the bar from the shown state.
		mBarHidden = false;
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				checkBar();
			}
		});
	}

	private void checkBar() {
		if (mBarView == null || mListener == null) {
			return;
		}
		mBarView.getDrawingRect(mRect);
		// Converts the bar's rect into the ScrollView's content coordinates, the same space as
		// getScrollY, so the two can be compared.
		mScrollView.offsetDescendantRectToMyCoords(mBarView, mRect);
		boolean hidden = mRect.top < mScrollView.getScrollY();
		// Only a change of state calls the listener, so scrolling while the bar stays hidden does
		// not repeat onViewShow.
		if (hidden != mBarHidden) {
			mBarHidden = hidden;
			if (hidden) {
				mListener.onViewShow();
			} else {
				mListener.onViewGone();
			}
		}
	}

	public interface ViewSwitchListener {
		void onViewShow();

		void onViewGone();
	}
}
