package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;

import viva.reader.interface_viva.XListViewCallBack;
import viva.reader.meta.topic.TopicBlock;

/**
 * ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer that
 * loads the next page when clicked or when the list reaches its end). The listener gets onRefresh
 * and onLoadMore; the caller ends them with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public XListViewFooter mFooterView;
	public boolean mPullRefreshing = false;

	private final PullListHelper mPull;
	private IXListViewListener mListViewListener;
	private XListViewCallBack mCallBack;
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
					mListViewListener.onRefresh(XListView.this);
				}
			}

			@Override
			void onLoadMore() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore(XListView.this);
				}
			}
		};
		mFooterView = mPull.mFooterView;
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mPull.mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setCallBack(XListViewCallBack callBack) {
		mCallBack = callBack;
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

	public void setShowFooter(boolean show) {
		mPull.setShowFooter(show);
	}

	/** Keeps the list from telling by a toast that a refresh was pulled without network. */
	public void noToast(boolean noToast) {
		mPull.mNoToast = noToast;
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

	/** Ends a page load: the footer stays only when shown, reading "load more" or "all loaded". */
	public void loadMoreFinish(boolean showFooter, boolean hasMore) {
		// Clears the loading flag. The helper's pull-load flag follows hasMore, so a list with no
		// more pages stops asking for them.
		mPull.mPullLoading = false;
		mPull.mEnablePullLoad = hasMore;
		if (!showFooter) {
			mFooterView.hide();
		} else if (hasMore) {
			mFooterView.setLoadMoreInit();
		} else {
			mFooterView.setNoLoadMore();
		}
	}

	public void hideEmptyHeadView() {
		// Collapsed to zero height and set to GONE, so no blank strip remains above the rows.
		mPull.mHeaderView.setVisiableHeight(0);
		mPull.mHeaderView.setVisibility(View.GONE);
	}

	public void removeCutomerHeaderView() {
		// Pull refresh is turned off together with the removal, so the helper does not drive a
		// header that is no longer in the list.
		mPull.mEnablePullRefresh = false;
		removeHeaderView(mPull.mHeaderView);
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

	@Override
	public void computeScroll() {
		mPull.computeScroll();
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Scroll offset at finger down. On the final event it is compared with the offset
				// then, to tell the callback which way the content moved.
				mDownScrollY = mScrollY;
				mDragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				mDragging = true;
				break;
			// Every action other than down and move ends the drag, including UP, CANCEL and
			// pointer actions.
			default:
				mDragging = false;
				break;
		}
		// When the helper reports that it handled the touch for the header pull, an
		// OnXScrollListener is told.
		if (mPull.onTouchEvent(ev)) {
			invokeOnScrolling();
		}
		int action = ev.getAction();
		// Content scrolled further than it was at finger down reports UP, less reports DOWN, and
		// equal reports STOP.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && mCallBack != null) {
			mCallBack.onUpOrCancelMotionEvent(mScrollY > mDownScrollY ? ScrollState.UP
					: mScrollY < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP);
		}
		return super.onTouchEvent(ev);
	}

	private void invokeOnScrolling() {
		// Plain scroll listeners fail this check and do not hear header pulls.
		if (mPull.mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mPull.mScrollListener).onXScrolling(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mPull.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The offset is updated before the helper passes the scroll on, so listeners that read
		// getmScrollY get the new value.
		updateScrollY(firstVisibleItem);
		mPull.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Caches each row's height by adapter position, headers and footers included, as rows come on
	 * screen. The offset is the sum of the heights of the rows above the first visible one, plus
	 * how far that row is scrolled out. For example, rows 0 and 1 seen at 100 and 120 px, with row
	 * 2 first and its top at -30, give 250. Rows never laid out count as 0, because
	 * SparseIntArray.get returns 0 for a missing key.
	 */
	private void updateScrollY(int firstVisibleItem) {
		// With no rows laid out, the last offset is kept.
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
		// The callback hears only real changes.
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
