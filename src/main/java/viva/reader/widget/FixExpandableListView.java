package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableExpandableListView;

/**
 * Observable (scroll-reporting) ExpandableListView with the pull-to-refresh header and load-more
 * footer of XListView. The listener gets onRefresh and onLoadMore; the caller ends them with
 * stopRefresh and stopLoadMore.
 */
public class FixExpandableListView extends ObservableExpandableListView implements AbsListView.OnScrollListener {

	public XListViewFooter mFooterView;
	public boolean mPullRefreshing = false;

	private final PullListHelper mPull;
	private FixExandableListViewListener mListViewListener;

	public FixExpandableListView(Context context) {
		this(context, null);
	}

	public FixExpandableListView(Context context, AttributeSet attrs) {
		// The platform's expandable-list style is the default, so lists inflated from XML look
		// like a plain ExpandableListView.
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public FixExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The helper reads and writes the public mPullRefreshing flag, so callers can check that
		// field directly.
		mPull = new PullListHelper(this) {
			@Override
			boolean isRefreshing() {
				return mPullRefreshing;
			}

			@Override
			void setRefreshing(boolean refreshing) {
				mPullRefreshing = refreshing;
			}

			@Override
			void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh(FixExpandableListView.this);
				}
			}

			@Override
			void onLoadMore() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore(FixExpandableListView.this);
				}
			}
		};
		// This is the same footer object the helper owns, exposed to callers.
		mFooterView = mPull.mFooterView;
		// The call goes to super because the override below only stores the listener in the
		// helper. This list receives every scroll itself and passes it on.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer goes in before the adapter is set. The helper adds it only on the first call,
		// so setting the adapter again is harmless.
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is kept in the helper, which calls it after doing its own state tracking
		// and load-more check.
		mPull.mScrollListener = l;
	}

	public void setXListViewListener(FixExandableListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	/** Whether reaching the end of the list starts loading the next page by itself. */
	public void setEnableLoadMore(boolean enable) {
		mPull.mEnableLoadMore = enable;
	}

	/** Shows the refreshing header without asking the listener: the caller is already loading. */
	public void startLoading() {
		mPull.startLoading();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public void computeScroll() {
		// The header animation steps before the list's own scroll computation.
		mPull.computeScroll();
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper's result is ignored, so the list still handles every event itself.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mPull.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mPull.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/** The host of the list: also tells whether it counts as refreshing and moves the list. */
	public interface FixExandableListViewListener {
		void onRefresh(FixExpandableListView listView);

		void onLoadMore(FixExpandableListView listView);

		boolean isRefreshing();

		void setListViewPos(int position);
	}

}
