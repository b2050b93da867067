// Working replacement for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), which no registry serves: a layout
// around one scrolling view (id swipe_target, else the only/middle child) with an optional header
// (swipe_refresh_header) and footer (swipe_load_more_footer). Pulling the view down at its top past a threshold
// starts refreshing, pulling it up at its bottom starts loading more; each calls the app's listener, as does
// setRefreshing(true)/setLoadingMore(true). The app ends either with setRefreshing(false)/setLoadingMore(false).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
	private final int touchSlop;
	private final int trigger;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * Header and footer here are plain views that are told nothing of the pull, whereas the
	 * library's header and footer must implement its trigger interfaces and get a call at each
	 * step.
	 */
	private View header;
	private View target;
	private View footer;
	private float downY;
	private int offset;

	public SwipeToLoadLayout(Context context) {
		this(context, null);
	}

	/**
	 * Layout attributes for the swipe style, trigger offsets and enabled switches are not read,
	 * unlike in the library, so the trigger here is a fixed 64 dp and the drag ratio a fixed half.
	 */
	public SwipeToLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = (int) (64 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			String name = "";
			try {
				name = getResources().getResourceEntryName(child.getId());
			} catch (Resources.NotFoundException e) {
				// a view without a resource id
			}
			if ("swipe_target".equals(name)) {
				target = child;
			} else if ("swipe_refresh_header".equals(name)) {
				header = child;
			} else if ("swipe_load_more_footer".equals(name)) {
				footer = child;
			}
		}
		if (target == null && getChildCount() > 0) {
			target = getChildAt(getChildCount() == 3 ? 1 : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeight = child == target ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (target != null) {
			target.layout(left, top + offset, left + target.getMeasuredWidth(), top + offset + target.getMeasuredHeight());
		}
		if (header != null) {
			header.layout(left, top + offset - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top + offset);
		}
		if (footer != null) {
			int bottom = b - t - getPaddingBottom() + offset;
			footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
		}
	}

	private void setOffset(int newOffset) {
		offset = newOffset;
		requestLayout();
	}

	private boolean canPullDown() {
		return refreshEnabled && refreshListener != null && !refreshing && !loadingMore && target != null
				&& !target.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return loadMoreEnabled && loadMoreListener != null && !refreshing && !loadingMore && target != null
				&& !target.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			return (dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) ((event.getY() - downY) / 2);
			setOffset(dy > 0 ? (canPullDown() ? dy : 0) : (canPullUp() ? dy : 0));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = offset;
			setOffset(0);
			if (pulled >= trigger) {
				setRefreshing(true);
			} else if (-pulled >= trigger) {
				setLoadingMore(true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setRefreshing(boolean refresh) {
		if (refresh == refreshing) {
			return;
		}
		refreshing = refresh;
		setOffset(refresh && header != null ? header.getMeasuredHeight() : 0);
		if (refresh && refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setLoadingMore(boolean loadMore) {
		if (loadMore == loadingMore) {
			return;
		}
		loadingMore = loadMore;
		setOffset(loadMore && footer != null ? -footer.getMeasuredHeight() : 0);
		if (loadMore && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}
}
