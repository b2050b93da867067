// Working replacement for an ObservableExpandableListView next to Android-ObservableScrollView 1.6.0 (the served
// library has no such class): an ExpandableListView that reports its vertical scroll position and the touch
// gesture to ObservableScrollViewCallbacks, like the library's other Scrollable views. The position is the sum of
// the heights of the rows above the first visible one (as measured while shown) minus that row's top.
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Sums remembered row heights for its scroll position; a row never shown counts at the current
 * first row's height, so the value can drift after rows of unequal height until they are seen, and
 * scrollVerticallyTo walks the same heights back to a row and offset.
 */
public class ObservableExpandableListView extends ExpandableListView implements Scrollable {
	private final SparseIntArray rowHeights = new SparseIntArray();
	private ObservableScrollViewCallbacks callbacks;
	private OnScrollListener appScrollListener;
	private ScrollState scrollState = ScrollState.STOP;
	private int scrollY;
	private boolean firstScroll;
	private boolean dragging;

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			if (appScrollListener != null) {
				appScrollListener.onScrollStateChanged(view, state);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (appScrollListener != null) {
				appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updateScrollY();
		}
	};

	public ObservableExpandableListView(Context context) {
		super(context);
		super.setOnScrollListener(scrollListener);
	}

	public ObservableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	public ObservableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(scrollListener);
	}

	private void updateScrollY() {
		if (getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			rowHeights.put(first + i, getChildAt(i).getHeight());
		}
		View firstChild = getChildAt(0);
		int above = 0;
		for (int position = 0; position < first; position++) {
			above += rowHeights.get(position, firstChild.getHeight());
		}
		int newScrollY = above - firstChild.getTop();
		if (newScrollY == scrollY && !firstScroll) {
			return;
		}
		scrollState = newScrollY > scrollY ? ScrollState.UP : newScrollY < scrollY ? ScrollState.DOWN : ScrollState.STOP;
		scrollY = newScrollY;
		if (callbacks != null) {
			callbacks.onScrollChanged(scrollY, firstScroll, dragging);
		}
		firstScroll = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			firstScroll = true;
			dragging = true;
			if (callbacks != null) {
				callbacks.onDownMotionEvent();
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			if (callbacks != null) {
				callbacks.onUpOrCancelMotionEvent(scrollState);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		appScrollListener = listener;
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		callbacks = listener;
	}

	/** The given parent takes over a gesture through ordinary touch dispatch (its own interception). */
	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
	}

	@Override
	public void scrollVerticallyTo(int y) {
		int position = 0;
		int above = 0;
		int fallback = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		while (position < getCount() - 1 && fallback > 0 && above + rowHeights.get(position, fallback) <= y) {
			above += rowHeights.get(position, fallback);
			position++;
		}
		setSelectionFromTop(position, above - y);
	}

	@Override
	public int getCurrentScrollY() {
		return scrollY;
	}
}
