package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.Scroller;

import com.github.ksoichiro.android.observablescrollview.ObservableExpandableListView;

import viva.reader.R;
import viva.reader.network.NetworkUtil;

/**
 * Observable (scroll-reporting) ExpandableListView with the pull-to-refresh header and load-more
 * footer of XListView. The listener gets onRefresh and onLoadMore; the caller ends them with
 * stopRefresh and stopLoadMore.
 */
public class FixExpandableListView extends ObservableExpandableListView implements AbsListView.OnScrollListener {

	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 300;

	public XListViewFooter mFooterView;
	public boolean mPullRefreshing = false;

	private final XListViewHeader mHeaderView;
	private final Scroller mScroller;
	private OnScrollListener mScrollListener;
	private FixExandableListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mEnableLoadMore = true;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public FixExpandableListView(Context context) {
		this(context, null);
	}

	public FixExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public FixExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(FixExandableListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterView.hide();
		} else {
			mPullLoading = false;
			mFooterView.setLoadMoreInit();
		}
	}

	/** Whether reaching the end of the list starts loading the next page by itself. */
	public void setEnableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
	}

	/** Shows the refreshing header without asking the listener: the caller is already loading. */
	public void startLoading() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight(mHeaderView.mContentHeight);
		setSelection(0);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			if (mEnablePullLoad) {
				mFooterView.setLoadMoreInit();
			}
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterView.setLoadingMore();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.mContentHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.mContentHeight)) {
			if (!mPullRefreshing) {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderView.mContentHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			if (mScroller.isFinished() && !mPullRefreshing) {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0 && mEnablePullRefresh) {
					if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderView.mContentHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (!NetworkUtil.isNetConnected(getContext())) {
							ToastUtils.instance().showTextToast(getContext(), R.string.me_no_network);
						}
						if (mListViewListener != null) {
							mListViewListener.onRefresh(this);
						}
					}
					resetHeaderHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user loads more, so a short list does not load page after page
		if (mEnableLoadMore && mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** The host of the list: also tells whether it counts as refreshing and moves the list. */
	public interface FixExandableListViewListener {
		void onRefresh(FixExpandableListView listView);

		void onLoadMore(FixExpandableListView listView);

		boolean isRefreshing();

		void setListViewPos(int position);
	}

}
