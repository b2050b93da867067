/*
 * Shows the user's collected articles in an expandable list and pages through them from the
 * collection endpoint. The first view is built from the application-wide cache
 * `VivaApplication.listATopic` (up to 20 blocks). `HttpTask` then fetches the first page, and
 * `success` rebuilds the list through `initListViewTwo`. Reaching the bottom, or the list's
 * load-more callback, calls `loadMore`, which advances the static `startCount` by `endCount` and
 * runs `HttpTaskE` to append a page. `mTotalList` holds the loaded blocks and `mAllDataList` holds
 * the first item of each block for the adapter. On destroy while online, the blocks are copied
 * back into the application cache.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.HotArticlePushAdapter;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.HotArticleGroupItem;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.api.HttpApiCollection;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XExpandableListView;
import viva.reader.widget.XListView;

public class MyCollectionFragment extends BaseFragment implements TopicInfoListAdapter.OnCollectStateChangeLitener, XExpandableListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {
	public static final int FROM_MY_COLLECTION = -10087;
	private HotArticlePushAdapter hotArticlePushAdapter;
	private XExpandableListView listView;
	/**
	 * Both tasks are kept in fields so `onDestroy` can cancel whichever is still running.
	 */
	private HttpTask task;
	private HttpTaskE taskE;
	private View netFailedView;
	private TextView collect;
	private TextView flushView;
	/**
	 * When the application cache is non-empty, `onCreateView` makes this field the very same list
	 * object as `VivaApplication.listATopic`, not a copy.
	 */
	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();
	/**
	 * `lastVisibleIndex` and `totcl` come from `onScroll`; they are equal when the last row is on
	 * screen.
	 */
	private int lastVisibleIndex;
	private int totcl;
	private boolean isLoadingMore;//是否正在加载 true表示正在加载
	private boolean isLoadMoreEnabled;//是否有更多数据

	private final static int ZERO = 0;
	private final static int ONE = 1;
	/**
	 * Static paging offset sent with every request, so it is shared by every instance of this
	 * fragment. It is reset to 0 by refresh and destroy, advanced by `loadMore` and rolled back
	 * when a page request fails.
	 */
	public static  int startCount;
	private static final int SHOW_DATA_COUNT = 20;
	/**
	 * Page size passed as the second paging argument; this class never reassigns it, so each step
	 * of `startCount` is 20.
	 */
	public static int endCount = SHOW_DATA_COUNT;
	private int start = 0;
	private int end = SHOW_DATA_COUNT;
	/**
	 * Size of the most recent page received; it decides whether paging stays enabled (0 or under 8
	 * means everything is shown).
	 */
	private int length = SHOW_DATA_COUNT;
	private ViewGroup mProgressBarContainer;

	/**
	 * Message `ZERO` re-evaluates load-more from `length`, and `ONE` only redraws; `loadMore` also
	 * uses this handler to post the offline toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ZERO:
					if(hotArticlePushAdapter == null){
						listView.setEnableLoadMore(true);
						return;
					}
					hotArticlePushAdapter.notifyDataSetChanged();
					// Worked cases: length 0 disables paging and toasts only if something is
					// already listed; length 5 disables and toasts; length 20 keeps paging on.
					if (length == 0) {
						if (mTotalList.size() > 0) {
							ToastUtils.instance().showTextToast("已显示全部收藏");
						}
						listView.setEnableLoadMore(false);
						listView.setPullLoadEnable(false);
						break;
					}
					if (length < 8) {
						listView.setEnableLoadMore(false);
						listView.setPullLoadEnable(false);
						ToastUtils.instance().showTextToast("已显示全部收藏");
					} else {
						listView.setEnableLoadMore(true);
						listView.setPullLoadEnable(true);
					}
					break;
				case ONE:
					hotArticlePushAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 全部文章
	 */
	private ArrayList<TopicItem> mAllDataList = new ArrayList<TopicItem>();
	/**
	 * Stays true until `initListViewTwo` runs, so `setTotalListStatus` does not switch to the
	 * empty view before the first network result arrives.
	 */
	private boolean isFirstLoadNetCollect = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A null cache leaves the field's initial empty list in place; an empty cache gets a fresh
		// list.
		if(VivaApplication.listATopic!=null){
			if (!VivaApplication.listATopic.isEmpty()) {
				mTotalList = VivaApplication.listATopic;
			}else{
				mTotalList=new ArrayList<TopicBlock>();
			}
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_my_collection, null);
		initView(view);
		initListView(view);
		return view;
	}

	private void setViewVisiblility(boolean isNetConnected) {
		if (isNetConnected) {
			if (mAllDataList.size() == ZERO) {
				netFailedView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				collect.setVisibility(View.VISIBLE);
			} else {
				netFailedView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				collect.setVisibility(View.GONE);
			}
		} else {
			netFailedView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			collect.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {

		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		ImageView back = (ImageView) getActivity().findViewById(R.id.me_title);
		back.setBackgroundResource(R.drawable.my_activity_left_btn);
		back.setClickable(true);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView) getActivity().findViewById(R.id.me_center_title);
		title.setText(R.string.me_favorite);
		collect = (TextView) view.findViewById(R.id.me_collect_nomessage);
        netFailedView = view.findViewById(R.id.net_connection_failed_collection_linearlayout);
		flushView = (TextView)view.findViewById(R.id.discover_net_error_flush_text);
		flushView.setOnClickListener(this);
		mProgressBarContainer = (ViewGroup)view.findViewById(R.id.progress_container);
	}

	private void initListView(View view) {
		listView = (XExpandableListView) view.findViewById(R.id.listview);
		// Returning true consumes group clicks, so the groups expanded below cannot be collapsed
		// by tapping.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
		listView.setGroupIndicator(null);
		listView.setIsCommunity(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);
		listView.noToast(true);
		start = ZERO;
		// `end` is capped at the list size so `subList` stays in range; for example, 7 cached
		// blocks give `subList(0, 7)`.
		end = Math.min(SHOW_DATA_COUNT, mTotalList.size());
		mAllDataList.clear();
		//将字头内容复制到一般的封装类
		for (TopicBlock topicItem : mTotalList.subList(start, end)) {
			// Only the first item of each block is displayed, so every block must contain at least
			// one item.
			TopicItem mTopicItem = topicItem.getTopicItems().get(0);
			if (TextUtils.isEmpty(mTopicItem.getImg())) {
				// The template code is chosen by whether the item has an image: 214 without one,
				// 213 with one.
				mTopicItem.setTemplate(214);
			} else {
				mTopicItem.setTemplate(213);
			}
			mAllDataList.add(mTopicItem);
		}
		hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,new TimeLineViewController(getActivity(), MyCollectionFragment.this));
		listView.setAdapter(hotArticlePushAdapter);
		hotArticlePushAdapter.notifyDataSetChanged();
		// Every group is expanded so all child rows are visible at once.
		for (int i = 0, length = hotArticlePushAdapter.getGroupCount(); i < length; i++) {
			listView.expandGroup(i);
		}
		// With fewer than 20 cached blocks, no further page is assumed to exist and paging stays
		// off.
		if (mTotalList.size() < SHOW_DATA_COUNT) {
			listView.setEnableLoadMore(false);
			listView.setPullLoadEnable(false);
		} else {
			listView.setEnableLoadMore(true);
			listView.setPullLoadEnable(true);
		}
		listView.mFooterView.invalidate();
	}

	private void initListViewTwo() {
		// Marks that the network list has now been built at least once.
		isFirstLoadNetCollect = false;
		mAllDataList.clear();
		//将字头内容复制到一般的封装类
		for (TopicBlock topicItem : mTotalList) {
			TopicItem mTopicItem = topicItem.getTopicItems().get(0);
			if (TextUtils.isEmpty(mTopicItem.getImg())) {
				mTopicItem.setTemplate(214);
			} else {
				mTopicItem.setTemplate(213);
			}
			mAllDataList.add(mTopicItem);
		}
		// A page of 19 or more is treated as full. After 45 blocks, for example, the selection
		// jumps to position 25. Called from `success`, `mTotalList` holds only that response, so
		// 20 blocks select nothing.
		if (length >= SHOW_DATA_COUNT -1) {
			hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,new TimeLineViewController(getActivity(), MyCollectionFragment.this));
			listView.setAdapter(hotArticlePushAdapter);
			hotArticlePushAdapter.notifyDataSetChanged();
			for (int i = 0, length = hotArticlePushAdapter.getGroupCount(); i < length; i++) {
				listView.expandGroup(i);
			}
			if (mTotalList.size() > SHOW_DATA_COUNT) {
				listView.setSelection(mTotalList.size() - SHOW_DATA_COUNT);
			}
			listView.setEnableLoadMore(true);
			listView.setPullLoadEnable(true);
			listView.mFooterView.invalidate();
		} else {
			hotArticlePushAdapter = new HotArticlePushAdapter(getActivity(), mAllDataList,new TimeLineViewController(getActivity(), MyCollectionFragment.this));
			listView.setAdapter(hotArticlePushAdapter);
			hotArticlePushAdapter.notifyDataSetChanged();
			for (int i = 0, length = hotArticlePushAdapter.getGroupCount(); i < length; i++) {
				listView.expandGroup(i);
			}
			// From `success`, `mTotalList.size()` equals `length`, so this selects position 0.
			listView.setSelection(mTotalList.size() - length);
			if (length == ZERO) {
				if (mTotalList.size() > 0) {
					ToastUtils.instance().showTextToast("已显示全部收藏");
				}
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
			} else if (length < 8) {
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
				ToastUtils.instance().showTextToast("已显示全部收藏");
			} else {
				listView.setEnableLoadMore(true);
				listView.setPullLoadEnable(true);
			}
			listView.mFooterView.invalidate();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first network fetch uses whatever `startCount` currently holds; it is 0 after a
		// previous `onDestroy`.
		task = new HttpTask();
		AppUtil.startTask(task);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.discover_net_error_flush_text){
			//刷新
			onRefresh(listView);
		}
	}

	/**
	 * Appends one further page to the existing list and adapter, showing the progress container
	 * while it runs.
	 */
	class HttpTaskE extends AsyncTask<String, Void, viva.reader.network.Result<TopicInfo>> {

		@Override
		protected void onPreExecute() {
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected viva.reader.network.Result<TopicInfo> doInBackground(String... strings) {
			return HttpApiCollection.ins().getMyCollectionTwo(null, false, true, startCount, endCount,true);
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<TopicInfo> result) {
			mProgressBarContainer.setVisibility(View.GONE);
			isLoadingMore = false;
			if (result.getCode() != 0) {
				// Undoes the advance made in `loadMore` so the same page is requested next time;
				// for example, 40 goes back to 20.
				startCount -= endCount;
				listView.setEnableLoadMore(true);
				return;
			}
			ArrayList<TopicBlock> bList = result.getData().getTopicBlockList();
			length = bList.size();
			// Paging is kept on whenever the page returned at least one block.
			isLoadMoreEnabled = (bList.size() >= 1);
			mTotalList.addAll(bList);
			// Only the new blocks get their collect flags set, by checking them against the stored
			// collection URLs.
			setTotalListStatusTwo(bList);
			//将字头内容复制到一般的封装类
			for (TopicBlock topicItem : bList) {
				TopicItem mTopicItem = topicItem.getTopicItems().get(0);
				if (TextUtils.isEmpty(mTopicItem.getImg())) {
					mTopicItem.setTemplate(214);
				} else {
					mTopicItem.setTemplate(213);
				}
				mAllDataList.add(mTopicItem);
			}

			// The full accumulated `mAllDataList` is handed to the adapter, not just the new
			// items.
			hotArticlePushAdapter.appendGroup(mAllDataList);
			hotArticlePushAdapter.notifyDataSetChanged();
			for (int i = 0, len = hotArticlePushAdapter.getGroupCount(); i < len; i++) {
				listView.expandGroup(i);
			}
		}
	}

	/**
	 * Full reload. In the background it first submits pending collect changes through
	 * `CommonUtils.submitCollect`, then requests the page at `startCount`.
	 */
	class HttpTask extends AsyncTask<String, Void, viva.reader.network.Result<TopicInfo>> {

		@Override
		protected void onPreExecute() {
			if (listView != null)
			listView.startLoading();
		}

		@Override
		protected viva.reader.network.Result<TopicInfo> doInBackground(String... params) {
			CommonUtils.submitCollect(getActivity());
			return HttpApiCollection.ins().getMyCollectionTwo(null, false, true, startCount, endCount,true);
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<TopicInfo> result) {
			isLoadingMore = false;
			if (result.getCode() != 0) {
				fail(result);
			} else {
				success(result);
			}
		}
	}

	/**
	 * Replaces `mTotalList` with the response's block list. Paging is enabled only when exactly 20
	 * blocks came back, and the list is rebuilt only while the fragment is attached.
	 */
	public void success(viva.reader.network.Result<TopicInfo> result) {
		listView.stopRefresh();
		TopicInfo topicInfo = result.getData();
		mTotalList = topicInfo.getTopicBlockList();
		isLoadMoreEnabled = mTotalList.size() == SHOW_DATA_COUNT;
		length = mTotalList.size();
		setTotalListStatus();
		if (getActivity() != null)
			initListViewTwo();
		setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
	}

	/**
	 * A failed full load only stops the refresh spinner and picks the empty view or the
	 * network-error view from current connectivity.
	 */
	public void fail(viva.reader.network.Result<TopicInfo> result) {
		listView.stopRefresh();
		setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
	}

	@Override
	public void onColectClick(TopicItem data, boolean isCollection) {
		CollectDAO collectDAO = DAOFactory.getCollectDAO();
		if (isCollection) {
			collectDAO.addCollect(data.getUrl(), String.valueOf(data.getStypeid()), getActivity(), false, "" + data.getId());
			if (!data.isCollect()) {
				VivaApplication.getUser(getActivity()).collect(false, getActivity());
				ToastUtils.instance().showTextToast(R.string.collectionfail);
				// If the removed item was the last one shown and more pages exist, a new page is
				// fetched instead of only redrawing.
				if (mAllDataList.size() > ZERO && mAllDataList.get(mAllDataList.size() - 1).getId() == data.getId() && isLoadMoreEnabled) {
					mAllDataList.remove(data);
					loadMore();
				} else {
					mAllDataList.remove(data);
					hotArticlePushAdapter.appendGroup(mAllDataList);
					hotArticlePushAdapter.notifyDataSetChanged();
					setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 with 8 visible and 18 total gives `lastVisibleIndex` 18, which
		// equals `totcl`.
		totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging fires only when scrolling has stopped at the bottom, more data is expected, and
		// no page request is in flight.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && isLoadMoreEnabled == true
				&& isLoadingMore == false) {
			listView.stopRefresh();
			listView.stopLoadMore();
			loadMore();
		}
	}

	/**
	 * Load-more is disabled first so that repeated callbacks cannot start overlapping requests.
	 * `startCount` moves from 0 to 20 on the first call. When offline, a toast is posted after 100
	 * ms and no request is made.
	 */
	private void loadMore() {
		setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
		if (NetworkUtil.isNetConnected(getActivity())) {
			listView.setEnableLoadMore(false);
			startCount += endCount;
			isLoadingMore = true;
			taskE = new HttpTaskE();
			AppUtil.startTask(taskE);
		} else {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ToastUtils.instance().showTextToast(R.string.network_disable);
				}
			}, 100);
		}
	}

	@Override
	public void onRefresh(XExpandableListView view) {
		if (NetworkUtil.isNetConnected(getActivity())) {
			startCount = 0;
			task = new HttpTask();
			AppUtil.startTask(task,"refresh");
		} else {
			ToastUtils.instance().showTextToast(R.string.network_disable);
		}
	}

	@Override
	public void onXScrolling(View view) {
	}

	@Override
	public void onLoadMore(XExpandableListView view) {
		loadMore();
	}

	@Override
	public void onDestroyView() {
		// Restores the tab bar and hides the shared header that `initView` and `onResume` made
		// visible.
		TabHome.show();
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		startCount=0;
		if (task != null) {
			task.cancel(true);
		}
		if (taskE != null) {
			taskE.cancel(true);
		}
		if (NetworkUtil.isNetConnected(getActivity())) {
			if(VivaApplication.listATopic!=null){
				VivaApplication.listATopic.clear();
				VivaApplication.listATopic.addAll(mTotalList);
			}
			mTotalList.clear();
			mAllDataList.clear();
			if(hotArticlePushAdapter!=null){
				hotArticlePushAdapter.recycleObject();
				hotArticlePushAdapter=null;
			}
			AppUtil.startUnImportTask(new Runnable() {
				
				@Override
				public void run() {
					CommonUtils.submitCollect(getActivity());
				}
			});
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		TabHome.hide();
		setTotalListStatus();
		super.onResume();
	}

	/**
	 * Walks the adapter's groups and drops every item whose URL is in the un-collect table, then
	 * drops any group left empty. It returns early for an empty list or a null URL list.
	 */
	private void setTotalListStatus() {
		if (mTotalList == null || mTotalList.isEmpty()) {
			return;
		}
		List<String> urls = CollectionUtil.checkIsCollection(getActivity(), false);
		if (urls == null) {
			return;
		}

		if (hotArticlePushAdapter != null && hotArticlePushAdapter.getmGroupList() != null) {
			List<HotArticleGroupItem> removeGroupList = new ArrayList<HotArticleGroupItem>();
			for (HotArticleGroupItem hotArticleGroupItem : hotArticlePushAdapter.getmGroupList()) {
				List<TopicItem> removeItemList = new ArrayList<TopicItem>();
				ArrayList<TopicItem> itemList = hotArticleGroupItem.getItemList();
				for (TopicItem topicItem : itemList) {
					boolean isSelectedUnCollect = DAOFactory.getUnCollectDAO().selectUnCollect(topicItem.getUrl());
					if (isSelectedUnCollect) {
						removeItemList.add(topicItem);
					}
					// Kept items are marked collected; removed items are marked not collected
					// before they are dropped.
					topicItem.setCollect(!isSelectedUnCollect);
					topicItem.setShowCollect(true);
				}
				itemList.removeAll(removeItemList);
				removeItemList.clear();
				if (hotArticleGroupItem.getItemList() == null || hotArticleGroupItem.getItemList().size() == 0) {
					removeGroupList.add(hotArticleGroupItem);
				}
			}
			hotArticlePushAdapter.getmGroupList().removeAll(removeGroupList);
			removeGroupList.clear();
		}
		if (hotArticlePushAdapter != null) {
			// After the first network load, an adapter emptied by this pass switches visibility,
			// provided blocks are still loaded.
			if ((hotArticlePushAdapter.getmGroupList() == null || hotArticlePushAdapter.getmGroupList().size() == 0) && !isFirstLoadNetCollect) {
				if(mTotalList.size()>0){
					setViewVisiblility(NetworkUtil.isNetConnected(getActivity()));
				}
			}
			hotArticlePushAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets each item's collect flag by whether its URL appears in the stored collection list, and
	 * makes the collect control visible.
	 */
	private void setTotalListStatusTwo(ArrayList<TopicBlock> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<String> urls = CollectionUtil.checkIsCollection(getActivity(), false);
		if (urls == null) {
			return;
		}
		for(TopicBlock topicBlock:list){
			for(TopicItem topicItem:topicBlock.getTopicItems()){
				topicItem.setCollect(urls.contains(topicItem.getUrl()));
				topicItem.setShowCollect(true);
			}
		}
	}
}
