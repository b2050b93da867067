/*
 * Shows one tab of a paged topic feed in a pull-to-refresh list. The tab number is the "type"
 * argument plus one (1, 2 or 3), and it picks the request, the adapter mode, the cache file and
 * the empty-page layout. onCreateView first fills the list from a serialized cache, then
 * setData(int,...) starts an HttpData task. Its onPostExecute either shows the error view or
 * merges the page through setData(TopicFeedModel,...), which also rewrites the cache. Paging moves
 * the shared SubTime cursors: pull-to-refresh uses its new time, and scrolling to the bottom sends
 * its old time. For tab 1 a floating button expands into a menu for creating topics or opening
 * personal pages.
 */
package viva.reader.fragment.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.MyPersonalityActivity;
import viva.reader.adapter.TopicFeedListAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TopicActivity;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.meta.topicfeed.TopicFeedModel;
import viva.reader.meta.topicfeed.TopicListItemModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MyAnimations;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListView.IXListViewListener;
import viva.reader.widget.XListView.OnXScrollListener;

public class TopicFragment extends BaseFragment implements
		IXListViewListener, OnXScrollListener ,OnClickListener{
	/**
	 * Suffixes for the cache file name, prefixed by the tab number in getTopicCacheName, so tab 1
	 * caches under "1tj".
	 */
	private final static String TUIJIAN_NAME = "tj";
	private final static String GUANZHU_NAME = "gz";
	private final static String FABU_NAME = "fb";
	private XListView topic_xlistview;
	private TopicFeedListAdapter mAdapter;
	private ArrayList<TopicListItemModel> dataList = new ArrayList<TopicListItemModel>();
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private TextView netWorkText;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Paging cursors: the old time is sent on load-more, the new time is read by pull-to-refresh
	 * and the retry click. Replaced wholesale when readTopicFile finds a cached "_subTime" file.
	 */
	private SubTime time = new SubTime();
	private int lastVisibleItem = 0;
	private boolean isNeedScroll = false;
	private boolean isLoadingMore = false;
	private boolean isEnableLoadMore = false;
	/**
	 * Set once 15 s have passed since the last load or a reply arrives; while false,
	 * setData(int,...) refuses to load.
	 */
	private boolean mIsLoadAble = false;
	/**
	 * Gate for onRefresh. Cleared when a refresh or task starts, set again by onPostExecute,
	 * onResume and the refreshR timeout.
	 */
	private boolean mIsRefersh = false;
	/**
	 * Start time of the last accepted request. It begins at 0, so the first call always passes the
	 * 5 s throttle.
	 */
	private long mLastLoadTime = 0;
	private Handler mHandler = new Handler();
	private HttpData task;
	private FrameLayout topic_data_empty;
	private int type;
	/**
	 * Header items from the last full page, kept so a later pull-refresh can take them off the top
	 * and put headers back above the new items.
	 */
	private ArrayList<TopicListItemModel> headList;
	/**
	 * Posted 60 s after a pull-refresh; onPostExecute removes it, so it only runs if no reply
	 * came. It stops the spinner, reopens onRefresh and cancels the pending task.
	 */
	private Runnable refreshR = new Runnable() {

		@Override
		public void run() {
			topic_xlistview.stopRefresh();
			mIsRefersh = true;
			if(task != null && !task.isCancelled()){
				task.cancel(true);
				task = null;
			}
		}
	};

	/**
	 * Binds the layout's views and wires this fragment as list, scroll and click listener.
	 * Load-more stays off until setEnableLaodMore sees a non-empty page.
	 */
	private void autoLoad_fragment_topicfragment(RelativeLayout viewgroup) {

		topic_xlistview = (XListView) viewgroup
				.findViewById(R.id.topic_xlistview);
		topic_data_empty = (FrameLayout) viewgroup
				.findViewById(R.id.topic_data_empty);
		topic_xlistview.setXListViewListener(this);
		topic_xlistview.setOnScrollListener(this);
		topic_xlistview.setPullLoadEnable(false);

		netFailedLayout = (LinearLayout) viewgroup
				.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) viewgroup
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) viewgroup
				.findViewById(R.id.discover_net_error_flush_text);
		netWorkText = (TextView) viewgroup
				.findViewById(R.id.discover_net_error_network_text);
		netWorkText.setOnClickListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		progressBar = (CircularProgress) viewgroup
				.findViewById(R.id.topic_page_progress);
		loadInfoTv = (TextView) viewgroup
				.findViewById(R.id.topic_page_loadinfo);

		// 发帖悬浮类
		MyAnimations.initOffset(getActivity());
		topic_more_layout = (RelativeLayout) viewgroup.findViewById(R.id.topic_more_layout);
		topic_more_show_layout = (RelativeLayout) viewgroup.findViewById(R.id.topic_more_show_layout);
		topic_more_show = (ImageView) viewgroup.findViewById(R.id.topic_more_show);
		topic_more_create = (ImageButton) viewgroup.findViewById(R.id.topic_more_create);
		topic_more_follow = (ImageButton) viewgroup.findViewById(R.id.topic_more_follow);
		topic_more_my = (ImageButton) viewgroup.findViewById(R.id.topic_more_my);
	}
	
	
	/**
	 * Wires the floating menu used on tab 1. The plus icon toggles topic_more_layout and rotates 0
	 * to 135 degrees when opening and back when closing; isShowing tracks which way the next tap
	 * goes.
	 */
	private void showMoreView(){
		
		topic_more_show_layout.setVisibility(View.VISIBLE);
		// A tap on the expanded layout outside its buttons collapses it.
		topic_more_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hintMoreView(300);
			}
		});
		topic_more_layout.setVisibility(View.GONE);
		topic_more_show_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isShowing) {
					topic_more_layout.setVisibility(View.VISIBLE);
					MyAnimations.startAnimationsIn(topic_more_layout, 300);
					topic_more_show.startAnimation(MyAnimations.getRotateAnimation(0, 135, 300));
				} else {
					MyAnimations.startAnimationsOut(topic_more_layout, 300);
					topic_more_show.startAnimation(MyAnimations
							.getRotateAnimation(135, 0, 300));
				}
				isShowing = !isShowing;
			}
		});
		
		topic_more_create.setOnClickListener(this);
		topic_more_follow.setOnClickListener(this);
		topic_more_my.setOnClickListener(this);
	}
	
	/**
	 * Collapses the menu only if it is open, over the given milliseconds; onPause passes 0 so the
	 * menu is closed at once.
	 */
	private void hintMoreView(int time){
		if(isShowing){
			MyAnimations.startAnimationsOut(topic_more_layout, time);
			topic_more_show.startAnimation(MyAnimations.getRotateAnimation(135, 0, time));
			isShowing = !isShowing;
		}
	}
	


	private boolean isShowing;
	private RelativeLayout topic_more_layout;
	private RelativeLayout topic_more_show_layout;
	private ImageView topic_more_show;
	private ImageButton topic_more_create;
	private ImageButton topic_more_follow;
	private ImageButton topic_more_my;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout viewgroup = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.fragment_topicfragment, null,
				false);
		autoLoad_fragment_topicfragment(viewgroup);

		Bundle data = getArguments();
		if (data != null) {
			// A missing "type" key gives -2 + 1 = -1, which has no cache name. Without arguments
			// type stays 0, and the cache read is skipped.
			type = data.getInt("type", -2) + 1;
		}
		mAdapter = new TopicFeedListAdapter(dataList, getActivity(),type);
		topic_xlistview.setAdapter(mAdapter);
		if (type != 0) {
			if (dataList != null) {
				// Fills the list from the cache before the network reply so the tab is not blank.
				// readTopicFile also restores the SubTime cursors as a side effect.
				if(readTopicFile(getTopicCacheName(type)) != null){
					dataList.addAll(readTopicFile(getTopicCacheName(type)));
					notifyData(dataList);
					setEnableLaodMore(dataList);
				}
				
			} else {
				dataList = new ArrayList<TopicListItemModel>();
				if(readTopicFile(getTopicCacheName(type)) != null){
					
					dataList.addAll(readTopicFile(getTopicCacheName(type)));
					notifyData(dataList);
					setEnableLaodMore(dataList);
				}
			}
		}
		// Only tab 1 gets the floating create/follow/my menu.
		if(type == 1){
			
			showMoreView();
		}
		// Initial load; at this point mLastLoadTime is 0, so the throttle lets it through.
		setData(type, false, false, 0, 0);
		return viewgroup;
	}

	public void notifyData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void init() {
		setData(type, false, false, 0, 0);
	}

	/**
	 * Throttled entry for a fresh load. A call within 5 s of the last accepted load, or while
	 * mIsLoadAble is false, only stops the list animations and shows a toast. Callers detect
	 * rejection by checking whether task changed.
	 */
	private void setData(final int type, final boolean isPullLoading,
			final boolean isLoadmore, long oldt, long newt) {
		long time = System.currentTimeMillis();
		// After 15 s of quiet the loader re-arms even if no reply ever came back.
		if ((time - mLastLoadTime) > 15000 && !mIsLoadAble) {
			mIsLoadAble = true;
		}
		if ((time - mLastLoadTime) < 5000 || !mIsLoadAble) {
			topic_xlistview.stopRefresh();
			topic_xlistview.stopLoadMore();
			if (mAdapter == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
			return;
		}
		mLastLoadTime = time;
		// The new task is stored in task so refreshR, onDetach and the cache-write checks can see
		// and cancel it.
		task = new HttpData(isPullLoading, isLoadmore, 0, 0);
		AppUtil.startTask(task, new Integer[] { type });
	}

	/**
	 * Fetches one page for the tab passed as the sole execute parameter. The two flags tell
	 * onPostExecute whether to replace the list, prepend new items or append older ones.
	 */
	private class HttpData extends AsyncTask<Integer, Void, Result<TopicFeedModel>> {

		boolean isPullLoading;
		boolean isLoadmore;

		long oldt, newt;

		public HttpData(boolean isPullLoading, boolean isLoadmore, long oldt,
				long newt) {
			this.isPullLoading = isPullLoading;
			this.isLoadmore = isLoadmore;
			this.oldt = oldt;
			this.newt = newt;
		}

		@Override
		protected Result<TopicFeedModel> doInBackground(Integer... params) {
			return new HttpHelper().getTopicFeedData(params[0], oldt, newt);
		}

		/**
		 * A plain load shows the list's loading state; pull-refresh and load-more already show
		 * their own header or footer.
		 */
		protected void onPreExecute() {
			if (!isPullLoading && !isLoadmore) {
				
				if(topic_xlistview!=null){
					topic_xlistview.startLoading();
				}
			}
			mIsRefersh = false;
			super.onPreExecute();
		};

		protected void onPostExecute(Result<TopicFeedModel> result) {
			// The header and footer animations stop 800 ms later, not at once, so a fast reply
			// still shows them briefly.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (topic_xlistview != null) {
						topic_xlistview.stopRefresh();

						topic_xlistview.stopLoadMore();
					}
					
				}
			}, 800);
			// A reply arrived, so the 60 s refresh timeout must not fire and cancel anything.
			mHandler.removeCallbacks(refreshR);
			mIsLoadAble = true;
			mIsRefersh = true;
			// A null result, missing data or any non-zero code counts as failure. setErrorView
			// then keeps cached rows if there are any.
			if (result == null || result.getData() == null || result.getCode() != 0) {
				setErrorView();
			} else {
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.GONE);
				setData(result.getData(), isPullLoading, isLoadmore);
				if(!topic_xlistview.isShown()){
					topic_xlistview.setVisibility(View.VISIBLE);
				}
				
			}
			// Reopens load-more for both success and failure, otherwise the footer could never
			// trigger again.
			isLoadingMore = false;
			super.onPostExecute(result);
		};
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-allows pull-refresh on return, even if a refresh was still pending when the fragment
		// was left.
		mIsRefersh = true;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(type == 1){
			
			hintMoreView(0);
		}
	}

	/**
	 * With rows already shown, a failure keeps the list and hides error and spinner. With no rows
	 * it hides list and empty placeholder and shows the tap-to-retry error layout.
	 */
	private void setErrorView() {
		
		if(dataList.size()>0){
			if(topic_xlistview!=null){
				
				topic_xlistview.setVisibility(View.VISIBLE);
			}
			netFailedLayout.setVisibility(View.GONE);
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			// The cache is only rewritten while a live, uncancelled task exists.
			if(!(task == null || task.isCancelled())){
				
				writeTopicFile(getTopicCacheName(type),dataList, time);
			}
		}else{
			
			if(topic_data_empty != null && topic_data_empty.isShown()){
				
				topic_data_empty.removeAllViews();
				topic_data_empty.setVisibility(View.GONE);
			}
			if (topic_xlistview != null) {
				
				topic_xlistview.setVisibility(View.GONE);
			}
			netFailedLayout.setVisibility(View.VISIBLE);
			if(progressBar!=null){
				
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
			}
			if(loadInfoTv!=null){
				
				loadInfoTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Merges one page into dataList and the adapter. Status 0 means a full page, status 1 with
	 * pull-refresh means newer items go on top, anything else is appended. Before merging, the
	 * SubTime cursors move from the reply times.
	 */
	private void setData(TopicFeedModel data, boolean isPullLoading,
			boolean isLoadmore) {
		
		// Load-more advances only the old cursor and pull-refresh only the new one; zero or
		// negative times leave them unchanged.
		if(isLoadmore && !isPullLoading && data.getOltTime() > 0){
			
			time.setOldtime(data.getOltTime());
		}
		if(!isLoadmore && isPullLoading && data.getAnewTime() > 0){
			
			time.setNewtime(data.getAnewTime());
		}
		// A full page resets both cursors, even to zero.
		if(data.getTopicStatus() == 0){
			
			time.setNewtime(data.getAnewTime());
			time.setOldtime(data.getOltTime());
		}
		ArrayList<TopicListItemModel> dataArrayList = data.getTopicItemList();
		if (dataArrayList == null) {
			setErrorView();
			return;
		}
		if (dataList == null) {
			dataList = new ArrayList<TopicListItemModel>();
		}
		// Full replace: both adapter and dataList are emptied first, so cached rows from
		// onCreateView do not stay beside the fresh page.
		if (data.getTopicStatus() ==0 && !isLoadmore) {
			
			mAdapter.clearData();
			
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			// An empty page turns off pull-refresh. Tab 3 gets a placeholder with a button opening
			// CreateTopicActivity under request code 200, tab 2 a plain placeholder, tab 1 none.
			if (data.getTopicItemList() != null
					&& data.getTopicItemList().size() <= 0) {
				
				topic_xlistview.setPullRefreshEnable(false);
				if(type == 3){
					
					topic_data_empty.removeAllViews();
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.topic_fb_empty, null,false);
					View to_topic = view.findViewById(R.id.community_friends_to_botton);

					to_topic.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(getActivity()!=null){
								
								Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
								startActivityForResult(intent, 200);
							}
						}
					});
					topic_data_empty.addView(view);
					topic_data_empty.setVisibility(View.VISIBLE);
				}else if(type == 2 ){
					
					topic_data_empty.removeAllViews();
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.topic_gz_empty, null,false);
					topic_data_empty.addView(view);
					topic_data_empty.setVisibility(View.VISIBLE);
				}
				netFailedLayout.setVisibility(View.GONE);
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
			} else {
				if(data.getTopicItemList() != null ){
					topic_xlistview.setPullRefreshEnable(true);
					
					topic_data_empty.setVisibility(View.GONE);

					dataList.addAll(data.getTopicItemList());
					notifyData(data.getTopicItemList());
				}
			}
			// Headers go in at index 0 after the items, so they sit above them.
			ArrayList<TopicListItemModel> headlist = data.getHeaderItemList();
			if(headlist != null ){

				dataList.addAll(0,headlist);
				notifyDataPosition(headlist, 0);
				headList = headlist;
				
			}
		}else if(data.getTopicStatus() ==1 && isPullLoading && !isLoadmore){//有新增贴子的时候
			
			// Example: rows [H, A, B] with header H and new items [C]. Removing H gives [A, B],
			// prepending gives [C, A, B], and re-adding headers gives [H, C, A, B]. The new header
			// list is used if sent, else the old one.
			if(headList != null){
				
				dataList.removeAll(headList);
				removeDataPosition(headList);
			}
			if(data.getTopicItemList() != null){
				dataList.addAll(0, data.getTopicItemList());
				notifyDataPosition(data.getTopicItemList(), 0);
			}
			ArrayList<TopicListItemModel> headlist = data.getHeaderItemList();
			if(headlist != null ){
				headList = null;
				dataList.addAll(0,headlist);
				notifyDataPosition(headlist, 0);
				headList = headlist;
			}else if(headList != null){
				
				dataList.addAll(0,headList);
				notifyDataPosition(headList, 0);
			}
			
		} else {
			// Load-more, or a status this method does not handle separately: the page is appended
			// at the bottom.
			if(data.getTopicItemList() != null) {
				topic_data_empty.setVisibility(View.GONE);
				dataList.addAll(data.getTopicItemList());
				notifyData(data.getTopicItemList());
			}
		}
		// Load-more is judged on this page only, so one empty page hides the footer for good until
		// a later non-empty reply.
		setEnableLaodMore(data.getTopicItemList());
		if(!(task == null || task.isCancelled())){
			
			writeTopicFile(getTopicCacheName(type),dataList, time);
		}
		// Drops the page's own reference to the item list once the items are merged.
		data.setTopicItemList(null);

	}

	/**
	 * Appends the given rows to the adapter and redraws; it does nothing before the adapter
	 * exists.
	 */
	private void notifyData(ArrayList<TopicListItemModel> dataList) {
		if (mAdapter != null) {
			mAdapter.addData(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}
	//为某一条Item数据刷新
	private void notifyDataPositionSimple(TopicListItemModel dataList ,int position) {
		mAdapter.addDataPositionSimpleData(dataList, position);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Inserts rows into the adapter at the given index; the caller has already made the same
	 * change to dataList.
	 */
	private void notifyDataPosition(ArrayList<TopicListItemModel> dataList ,int position) {
		mAdapter.addDataPosition(dataList, position);
		mAdapter.notifyDataSetChanged();
	}
	
	public void removeDataPosition(ArrayList<TopicListItemModel> dataList){
		mAdapter.removeDataPosition(dataList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Answers false when there is no adapter or no row, otherwise true whatever flag is.
	 */
	public boolean isHasData(int flag) {
		if (mAdapter == null || dataList == null || dataList.size() == 0) {
			return false;
		} else {
			if (flag != 0) {
				return true;
			}
		}
		return true;
	}

	/**
	 * An empty or null page hides the footer and disables load-more. Otherwise the footer is reset
	 * to its idle "load more" text with the spinner hidden.
	 */
	private void setEnableLaodMore(ArrayList<TopicListItemModel> dataList) {
		if (dataList == null || dataList.isEmpty() ) {
			
			topic_xlistview.setPullLoadEnable(false);
			topic_xlistview.setShowFooter(false);
			isEnableLoadMore = false;
		} else {

			topic_xlistview.mFooterView.setVisibility(View.VISIBLE);
			((TextView) topic_xlistview.mFooterView.findViewById(R.id.xlistview_footer_text))
					.setText(R.string.loadmoretext);
			((CircularProgress) topic_xlistview.mFooterView.findViewById(R.id.xlistview_footer_progress))
					.setVisibility(View.GONE);
			topic_xlistview.mFooterView.invalidate();
			topic_xlistview.setPullLoadEnable(true);
			isEnableLoadMore = true;
		}
	}

	/**
	 * Returns null for any tab other than 1 to 3; writeTopicFile then skips writing.
	 */
	private String getTopicCacheName(int type) {
		if (type == 1) {
			return type + TUIJIAN_NAME;
		} else if (type == 2) {
			return type + GUANZHU_NAME;
		} else if (type == 3) {
			return type + FABU_NAME;
		}
		return null;
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires only when scrolling stops with the last row visible. Example: 20 adapter
		// rows and lastVisibleItem 19 qualifies.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (lastVisibleItem >= (mAdapter.getCount() - 1))
				&& (mAdapter != null) && (mAdapter.getCount() > 0)) {
			// isLoadingMore blocks a second request while one is in flight. The load-more task is
			// not kept in task, so refreshR and onDetach do not cancel it.
			if (!isLoadingMore && isEnableLoadMore) {
				if (topic_xlistview.mFooterView != null) {
					((TextView) topic_xlistview.mFooterView.findViewById(R.id.xlistview_footer_text))
							.setText(R.string.dataloading);
					((CircularProgress) topic_xlistview.mFooterView.findViewById(R.id.xlistview_footer_progress))
							.setVisibility(View.VISIBLE);
					topic_xlistview.mFooterView.invalidate();
				}
				isLoadingMore = true;
				// Sends the old cursor so the server returns items older than those shown.
				AppUtil.startTask(new HttpData(false, true, time.getOldtime() , 0), new Integer[] { type });
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. Example: first visible 3 and 5 visible gives 7.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// Scrolling is only needed when there are more rows than fit on screen.
		if (totalItemCount > visibleItemCount) {
			isNeedScroll = true;
		} else {
			isNeedScroll = false;
		}
	}

	@Override
	public void setListViewPos(int pos) {
		topic_xlistview.setSelection(pos);
	}

	public boolean isNeedScroll() {
		return isNeedScroll;
	}

	/**
	 * Pull-to-refresh sends the new cursor to ask for newer items. The 60 s timeout guards against
	 * a reply that never comes.
	 */
	@Override
	public void onRefresh(XListView view) {
		if (mIsRefersh) {
			mIsRefersh = false;
			task = new HttpData(true, false, 0, time.getNewtime());
			AppUtil.startTask(task, new Integer[] { type });
			mHandler.postDelayed(refreshR, 60000);
		}
	}
	/**
	 * Row index used by onActivityResult. After the decrement there, a negative value is replaced
	 * by the row index from the returned intent.
	 */
	int clickPosition = 0;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_network_text:
		case R.id.discover_net_error_flush_text:
			if(getActivity() != null ){
				if(NetworkUtil.isNetConnected(getActivity())){
					// setData(int,...) may be throttled and start nothing, so only a changed task
					// switches the error layout to the loading spinner.
					HttpData prevTask = task;
					setData(type, false, false, 0,time.getNewtime());
					if(task != prevTask){
						netFailedLayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					
						progressBar.startSpinning();
						loadInfoTv.setVisibility(View.VISIBLE);
						loadInfoTv.setText(R.string.homepage_loading);
					}
				}else{
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
			}
			break;
		// Buttons of the floating menu on tab 1: create a topic, or open the personal page in mode
		// 4 or 5.
		case R.id.topic_more_create:
			
			Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.topic_more_follow:
			
			MyPersonalityActivity.invoke(getActivity(),4);
			break;
		case R.id.topic_more_my:
			
			MyPersonalityActivity.invoke(getActivity(),5);
			break;
		}
		
	}
	
	/**
	 * Only shows the footer; the actual request starts from onScrollStateChanged.
	 */
	@Override
	public void onLoadMore(XListView view) {
		topic_xlistview.setPullLoadEnable(true);
		topic_xlistview.setShowFooter(true);
	}
	
	//话题数据的缓存;
	
	private void writeTopicFile(final String fileId,final ArrayList<TopicListItemModel> dataList ,final SubTime time){
		
		// Tabs without a cache name (null) are never written.
		if(TextUtils.isEmpty(fileId)){
			return;
		}
		// Both objects are serialized now, on the calling thread. Later changes to dataList or
		// time therefore do not alter what the background task saves.
		final ByteArrayOutputStream bao = new ByteArrayOutputStream();
		final ByteArrayOutputStream baossub = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			ObjectOutputStream sub = new ObjectOutputStream(baossub);
			oos.writeObject(dataList);
			oos.flush();
			oos.close();
			sub.writeObject(time);
			sub.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The saved bytes go to two entries: the list under fileId and the cursors under fileId
		// plus "_subTime".
		AppUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
			
				FileUtil.instance().saveXml(fileId, bao.toByteArray());
				FileUtil.instance().saveXml(fileId+"_subTime", baossub.toByteArray());
			}
		});
	}
	
	/**
	 * Reads the list written by writeTopicFile. When the "_subTime" entry also exists, it
	 * overwrites the fragment's time cursors.
	 */
	private ArrayList<TopicListItemModel> readTopicFile(String cacheName){

		byte[] b = FileUtil.instance().getXml(cacheName);
		byte[] bsub = FileUtil.instance().getXml(cacheName+"_subTime");
		// No list entry means no cache; a cursor entry alone is ignored.
		if(b == null ){
			
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(b));
			@SuppressWarnings("unchecked")
			ArrayList<TopicListItemModel> listNewsTissues = (ArrayList<TopicListItemModel>) ois.readObject();
			if(bsub != null){

				ObjectInputStream subOis = new ObjectInputStream(
						new ByteArrayInputStream(bsub));
				time = (SubTime) subOis.readObject();
				subOis.close();
			}
			ois.close();
			return listNewsTissues;
		} catch (Exception e) {
			// Any read or cast failure is treated as having no cache.
			return null;
		}
	}
	@Override
	public void onDetach() {
		// Stops a pending load and, by clearing all handler callbacks, the refresh timeout, so
		// nothing touches the views after detach.
		if(!(task == null || task.isCancelled())){
			
			task.cancel(true);
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 201 is handled; it returns the follow state and counts for a topic
		// row.
		if(resultCode == Activity.RESULT_OK ){
			
			if(requestCode == 201 && data != null ){
				
				// Example: clickPosition starts at 0, becomes -1, and is replaced by the
				// "clickItemPosiotn" extra, say 4. Row 4 is then updated if dataList has more than
				// 4 rows.
				clickPosition--;
				if(clickPosition < 0){
					
					clickPosition = data.getIntExtra("clickItemPosiotn", -1);
				}
				// Each extra defaults to -1, meaning absent; an absent value is left unchanged.
				if(clickPosition >=0 && dataList.size() > clickPosition ){
					
					int type = data.getIntExtra("isFollow", -1);
					int followCount = data.getIntExtra("followCount", -1);
					int commentCount = data.getIntExtra("commenCount", -1);
					TopicContentModel mo = dataList.get(clickPosition).getModel();
					if(type != -1 && mo != null ){
						
						// Follow state and count change only when the returned state differs from
						// the row's. The host TopicActivity is then told so its follow map
						// matches.
						if(type != mo.getIsFollowed()){
							
							if(type == 1 ){
								mo.setIsFollowed(1);
								mo.setFollowCount(followCount);
								mAdapter.notifyDataSetChanged();
								if(getActivity() != null && getActivity() instanceof TopicActivity){
									((TopicActivity) getActivity()).setTopicFollowHashMap(mo.getUrl(), mo);
								}
								
							}else if( type == 0){
								
								mo.setIsFollowed(0);
								mo.setFollowCount(followCount);
								mAdapter.notifyDataSetChanged();
								if(getActivity() != null && getActivity() instanceof TopicActivity){
									((TopicActivity) getActivity()).setTopicFollowHashMap(mo.getUrl(), mo);
								}
							}
						}
						if(commentCount != -1 ){
							
							mo.setCommentCount(commentCount);
							mAdapter.notifyDataSetChanged();
						}
					}
					// Reset so the next result falls back to the intent's row index again.
					clickPosition = -1;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Counts as refreshing while the list is pulling to refresh or sits within 10 px of the top.
	 */
	@Override
	public boolean isRefreshing() {
		return topic_xlistview.mPullRefreshing || getScrollY() < 10;
	}
	
	/**
	 * Approximate scroll offset that treats every row as high as the first visible one. Example:
	 * first visible row 2 with top at -30 and height 100 gives 30 + 200 = 230.
	 */
	public int getScrollY() {
		View c = topic_xlistview.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = topic_xlistview.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}
}
