package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.interface_viva.XListViewCallBack;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkUtil;

/**
 * ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer that
 * loads the next page when clicked or when the list reaches its end). The listener gets onRefresh
 * and onLoadMore; the caller ends them with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 300;

	public XListViewFooter mFooterView;
	public boolean mPullRefreshing = false;

	private final XListViewHeader mHeaderView;
	private final Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private XListViewCallBack mCallBack;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mEnableLoadMore = true;
	private boolean mShowFooter = true;
	private boolean mPullLoading = false;
	private boolean mNoToast = false;
	private boolean mIsFooterReady = false;
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;
	private int mScrollY;
	private int mDownScrollY;
	private boolean mDragging;
	private final SparseIntArray mChildHeights = new SparseIntArray();
	private String mHeaderAdTag;
	private ArrayList<TopicBlock> mAdData;
	private Context mMineContext;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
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
	public void setAdapter(ListAdapter adapter) {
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

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setCallBack(XListViewCallBack callBack) {
		mCallBack = callBack;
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
		} else if (mShowFooter) {
			mPullLoading = false;
			mFooterView.setLoadMoreInit();
		}
	}

	/** Whether reaching the end of the list starts loading the next page by itself. */
	public void setEnableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void setShowFooter(boolean show) {
		mShowFooter = show;
		if (show) {
			mFooterView.show();
		} else {
			mFooterView.hide();
		}
	}

	/** Keeps the list from telling by a toast that a refresh was pulled without network. */
	public void noToast(boolean noToast) {
		mNoToast = noToast;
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
			if (mEnablePullLoad && mShowFooter) {
				mFooterView.setLoadMoreInit();
			}
		}
	}

	/** Ends a page load: the footer stays only when shown, reading "load more" or "all loaded". */
	public void loadMoreFinish(boolean showFooter, boolean hasMore) {
		mPullLoading = false;
		mEnablePullLoad = hasMore;
		if (!showFooter) {
			mFooterView.hide();
		} else if (hasMore) {
			mFooterView.setLoadMoreInit();
		} else {
			mFooterView.setNoLoadMore();
		}
	}

	public void hideEmptyHeadView() {
		mHeaderView.setVisiableHeight(0);
		mHeaderView.setVisibility(View.GONE);
	}

	public void removeCutomerHeaderView() {
		mEnablePullRefresh = false;
		removeHeaderView(mHeaderView);
	}

	/** Remembers the channel tag whose header ad this list shows. */
	public void getHeaderAdData(String tagId) {
		mHeaderAdTag = tagId;
	}

	public void setAdData(ArrayList<TopicBlock> adData) {
		mAdData = adData;
	}

	public void setMineData(Context context) {
		mMineContext = context;
	}

	/** Scroll offset of the list content from its top, counted over the rows seen so far. */
	public int getmScrollY() {
		return mScrollY;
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
				mDownScrollY = mScrollY;
				mDragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				mDragging = true;
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					invokeOnScrolling();
				}
				break;
			default:
				mLastY = -1;
				mDragging = false;
				if (getFirstVisiblePosition() == 0 && mEnablePullRefresh) {
					if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderView.mContentHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (!mNoToast && !NetworkUtil.isNetConnected(getContext())) {
							ToastUtils.instance().showTextToast(getContext(), R.string.me_no_network);
						}
						if (mListViewListener != null) {
							mListViewListener.onRefresh(this);
						}
					}
					resetHeaderHeight();
				}
				if (mCallBack != null) {
					mCallBack.onUpOrCancelMotionEvent(mScrollY > mDownScrollY ? ScrollState.UP
							: mScrollY < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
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
		updateScrollY(firstVisibleItem);
		// only a scroll by the user loads more, so a short list does not load page after page
		if (mEnableLoadMore && mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void updateScrollY(int firstVisibleItem) {
		if (getChildCount() == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			mChildHeights.put(firstVisibleItem + i, getChildAt(i).getHeight());
		}
		int y = -getChildAt(0).getTop();
		for (int i = 0; i < firstVisibleItem; i++) {
			y += mChildHeights.get(i);
		}
		if (y != mScrollY) {
			mScrollY = y;
			if (mCallBack != null) {
				mCallBack.onScrollchanged(mScrollY, mDragging);
			}
		}
	}

	/** Scroll listener that also hears the header being pulled. */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	public interface IXListViewListener {
		void onRefresh(XListView listView);

		void onLoadMore(XListView listView);
	}

	/** Load outcome callbacks of the list screens. */
	public interface IXListViewOnError {
		void onSuccess();

		void onError();

		void onEmpty();
	}
}
