/*
 * Pulling down at the top grows the header by the finger travel divided by 1.8. A release past the
 * header's content height starts a refresh and calls onRefresh. A Scroller then animates the
 * header back to its content height, or to zero. The footer loads more when tapped, or when a user
 * scroll reaches the last item. mPullLoading lets only one load run at a time. The list must route
 * computeScroll, onTouchEvent and both scroll callbacks here, and call addFooter before setting
 * its adapter.
 */
package viva.reader.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import viva.reader.R;
import viva.reader.network.NetworkUtil;

/**
 * The pull-to-refresh header and load-more footer shared by XListView, XExpandableListView and
 * FixExpandableListView. The list owns one and hands it its touches, scrolls and calls; the list keeps
 * its refreshing flag (read by its callers) and calls its own listener.
 */
abstract class PullListHelper {

	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 300;

	final XListViewHeader mHeaderView;
	final XListViewFooter mFooterView;
	private final ListView mList;
	private final Scroller mScroller;
	AbsListView.OnScrollListener mScrollListener;
	boolean mEnablePullRefresh = true;
	boolean mEnablePullLoad = false;
	boolean mEnableLoadMore = true;
	boolean mShowFooter = true;
	boolean mPullLoading = false;
	boolean mNoToast = false;
	private boolean mIsFooterReady = false;
	private float mLastY = -1;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	PullListHelper(ListView list) {
		mList = list;
		mScroller = new Scroller(list.getContext());
		mHeaderView = new XListViewHeader(list.getContext());
		// Added as a non-selectable header at construction, so it sits at position 0 and is
		// counted by getHeaderViewsCount.
		list.addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(list.getContext());
		// Starts hidden; setShowFooter(true) shows it.
		mFooterView.hide();
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	abstract boolean isRefreshing();

	abstract void setRefreshing(boolean refreshing);

	/** Tells the list's listener to refresh. */
	abstract void onRefresh();

	/** Tells the list's listener to load the next page. */
	abstract void onLoadMore();

	/** Adds the footer once, before the list's first adapter. */
	void addFooter() {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			mList.addFooterView(mFooterView, null, false);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs the header stays open; stopRefresh collapses it afterwards.
		if (!enable && !isRefreshing()) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterView.hide();
		} else if (mShowFooter) {
			mPullLoading = false;
			mFooterView.setLoadMoreInit();
		}
	}

	void setShowFooter(boolean show) {
		mShowFooter = show;
		if (show) {
			mFooterView.show();
		} else {
			mFooterView.hide();
		}
	}

	void startLoading() {
		setRefreshing(true);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight(mHeaderView.mContentHeight);
		mList.setSelection(0);
	}

	void stopRefresh() {
		if (isRefreshing()) {
			setRefreshing(false);
			resetHeaderHeight();
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			if (mEnablePullLoad && mShowFooter) {
				mFooterView.setLoadMoreInit();
			}
		}
	}

	private void startLoadMore() {
		// A load never starts during a refresh or another load, so a tap and a scroll that arrive
		// together trigger onLoadMore only once.
		if (!mEnablePullLoad || mPullLoading || isRefreshing()) {
			return;
		}
		mPullLoading = true;
		mFooterView.setLoadingMore();
		onLoadMore();
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		// The header switches to ready once it is pulled past its content height, the height a
		// release must exceed to start a refresh.
		if (mEnablePullRefresh && !isRefreshing()) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.mContentHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to its top while the header grows.
		mList.setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// There is nothing to animate when the header is closed, or when it is refreshing at or
		// below its content height. For example, refreshing at 50 with a content height of 80
		// stays at 50.
		if (height == 0 || (isRefreshing() && height <= mHeaderView.mContentHeight)) {
			if (!isRefreshing()) {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
			return;
		}
		// Example: released at 200 while refreshing, with a content height of 80, it scrolls by
		// -120 over 300 ms. Released without refreshing, it scrolls by -200 to 0.
		int finalHeight = isRefreshing() ? mHeaderView.mContentHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		mList.invalidate();
	}

	/** The list's computeScroll, before its super call: moves the header back. */
	void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			// The look is reset only after a collapse, not after the header settles at content
			// height during a refresh.
			if (mScroller.isFinished() && !isRefreshing()) {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
			mList.postInvalidate();
		}
	}

	/** The list's onTouchEvent, before its super call; true when a move pulled the header. */
	boolean onTouchEvent(MotionEvent ev) {
		// mLastY of -1 means no gesture is being tracked, for example when ACTION_DOWN went
		// elsewhere, so the first event seen sets it.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Once the header is open, upward moves shrink it instead of scrolling the list.
				if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					return true;
				}
				break;
			// Up and cancel both end the gesture, and the header is reset here even when no
			// refresh starts.
			default:
				mLastY = -1;
				if (mList.getFirstVisiblePosition() == 0 && mEnablePullRefresh) {
					if (!isRefreshing() && mHeaderView.getVisiableHeight() > mHeaderView.mContentHeight) {
						setRefreshing(true);
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						// The offline toast is only a warning: onRefresh is called either way.
						if (!mNoToast && !NetworkUtil.isNetConnected(mList.getContext())) {
							ToastUtils.instance().showTextToast(mList.getContext(), R.string.me_no_network);
						}
						onRefresh();
					}
					resetHeaderHeight();
				}
				break;
		}
		return false;
	}

	void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Example: 10 rows plus a header and a footer give a totalItemCount of 12. With
	 * firstVisibleItem 5 and 7 items visible, 5 + 7 reaches 12, so a load starts. The last check
	 * stops a list holding only its header and footer from loading.
	 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user loads more, so a short list does not load page after page
		if (mEnableLoadMore && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > mList.getHeaderViewsCount() + mList.getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
