/*
 * Shows a two-pane discovery screen: a category list beside a list of subscribable entries, with
 * manageType choosing among three sets of server endpoints (101, 102, or any other value). When
 * the view is built, getMediaCategory fetches the categories over HTTP, selects the saved or first
 * one and calls getEntryList, whose RetrieveTask loads that category's entries in the background.
 * onModelResult stores each non-empty result in modelCache, keyed by sort id, and copies it into
 * the shared subscriptions list behind MediaDiscoverAdapter. Clicking a category serves it from
 * the cache or fetches it again, and syncItemState then marks the entries already subscribed. A
 * login-change broadcast clears every cache and restarts from the category fetch.
 */
package viva.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.adapter.MediaDiscoverAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.bean.SelfMediaCategoryEntry;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.NetworkManager.OnHttpResponse;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularProgress;

public class MediaDiscoverFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Holds the most recent task so that canleTask can cancel it; each getEntryList call replaces
	 * it.
	 */
	private RetrieveTask retrieveTask;
	private ListView mediaListView;
	ListView categoryListView;
	TextView footerText;
	private TextView netErrorFlushText;
	CircularProgress footerProgress;
	MediaDiscoverAdapter mediaAdapter;
	/**
	 * Index one past the last visible row, written by onScroll and compared with the adapter count
	 * in onScrollStateChanged.
	 */
	private int scrollEnd;
	private MediaDiscoverModel model;
	/**
	 * Static, so every instance shares it; it is set from the model's mAllNum. Its starting value
	 * of 0 makes onScrollStateChanged return early until a result has arrived.
	 */
	private static int totalCount = 0;
	private ImageView searchIcon;
	private TextView searchText;
	RelativeLayout progressContainer;
	RelativeLayout failedLoadLayout;
	/**
	 * Registered once in onCreateView when still null, and unregistered in onDestroy.
	 */
	private DataReloadAfterLogin reloadReceiver = null;
	public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
	public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";

	View footerContent;
	private ArrayList<Subscription> orderList;
	public static final String ORDERINFO = "orderinfo";
	private final int pageSize = 20;
	/**
	 * Backing list of mediaAdapter; the code always refills it in place with clear and addAll and
	 * then notifies the adapter.
	 */
	ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
	/**
	 * Set true when a scroll reaches the bottom; while it is true, onModelResult appends instead
	 * of replacing, and onPostExecute resets it.
	 */
	boolean loadingMore = false;
	private boolean firstLoad = true;
	CategoryAdapter categoryAdapter;
	/**
	 * Position that CategoryAdapter draws as selected.
	 */
	int currentCategory = 0;
	SelfMediaCategoryEntry selectedEntry;
	ArrayList<SelfMediaCategoryEntry> categories = new ArrayList<>();
	/**
	 * Keyed by category sort id; only non-empty results are stored, so an empty category is
	 * requested again on every click.
	 */
	HashMap<Integer, ArrayList<Subscription>> modelCache = new HashMap<>();
	int manageType;// 101 资讯 102 杂志

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * onCreateView reads both arguments back, under ORDERINFO and "managetypekey".
	 */
	public static MediaDiscoverFragment newInstance(OrderInfo orderInfo,
			int manageType) {
		MediaDiscoverFragment newFragment = new MediaDiscoverFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ORDERINFO, orderInfo);
		bundle.putInt("managetypekey", manageType);

		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout v = (RelativeLayout) inflater.inflate(
				R.layout.fragment_wemedia_discover, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			OrderInfo orderInfo = (OrderInfo) bundle
					.getSerializable(ORDERINFO);
			if (null != orderInfo) {
				// Order list later passed to syncItemState when the host is CategoryActivity.
				orderList = orderInfo.getmList();
			}
			manageType = bundle.getInt("managetypekey");
		}
		footerContent = v.findViewById(R.id.comment_footer_content);
		footerContent.setVisibility(View.GONE);
		footerText = (TextView) footerContent
				.findViewById(R.id.comment_footer_text);
		footerText.setText(R.string.dataloading);
		footerProgress = (CircularProgress) footerContent
				.findViewById(R.id.comment_footer_progress);
		mediaListView = (ListView) v.findViewById(R.id.media_dis_list_fg);
		mediaListView.setBackgroundColor(Color.parseColor("#f5f5f5"));

		mediaAdapter = new MediaDiscoverAdapter(getActivity(), subscriptions);
		mediaListView.setAdapter(mediaAdapter);
		mediaListView.setOnScrollListener(this);

		categoryListView = (ListView) v.findViewById(R.id.media_dis_category_fg);
		categoryAdapter = new CategoryAdapter();
		categoryListView.setAdapter(categoryAdapter);
		// Records the position in the static savedCategory so that a rebuilt view reselects it; a
		// cached category is shown without a request, otherwise it is fetched with the loading
		// footer.
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				savedCategory = position;
				currentCategory = position;
				categoryAdapter.notifyDataSetChanged();
				selectedEntry = categories.get(position);
				ArrayList<Subscription> subs = modelCache.get(selectedEntry.getId());
				if (subs == null) {
					getEntryList(selectedEntry.getId(), true);
				} else {
					subscriptions.clear();
					subscriptions.addAll(subs);
					mediaAdapter.notifyDataSetChanged();
					failedLoadLayout.setVisibility(View.GONE);
					syncItemState(orderList);
				}
			}
		});

		searchIcon = (ImageView) v.findViewById(R.id.media_search_icon_iv);
		searchText = (TextView) v.findViewById(R.id.media_search_text);
		progressContainer = (RelativeLayout) v.findViewById(R.id.progress_container);
		progressContainer.setVisibility(View.GONE);
		failedLoadLayout = (RelativeLayout) v.findViewById(R.id.failed_load_refresh_rl);
		failedLoadLayout.setVisibility(View.GONE);
		netErrorFlushText = (TextView) v
				.findViewById(R.id.discover_net_error_flush_text);
		// Retry: if no category was ever selected, the category request itself failed, so that
		// request is repeated; otherwise the current category's entries are fetched again.
		netErrorFlushText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedEntry == null) {
					getMediaCategory();
				} else {
					getEntryList(selectedEntry.getId(), true);
				}
			}
		});

		// categories is an instance field cleared only in onDestroy and checkIfLoadData, so a view
		// rebuilt on the same fragment reuses it and its cached entries without a new request.
		if (categories.size() <= 0) {
			getMediaCategory();
		} else {
			if (savedCategory != -1) {
				currentCategory = savedCategory;
				selectedEntry = categories.get(savedCategory);
				if (modelCache.get(selectedEntry.getId()) != null) {
					subscriptions.clear();
					subscriptions.addAll(modelCache.get(selectedEntry.getId()));
				}
			} else {
				currentCategory = 0;
			}
			if (getActivity() instanceof CategoryActivity) {
				progressContainer.setVisibility(View.GONE);
			}
		}
		// Listens for the login-change action; DataReloadAfterLogin then reloads all data.
		IntentFilter filter = new IntentFilter();
		filter.addAction("viva.reader.login_changed_action_final");
		if (reloadReceiver == null) {
			reloadReceiver = new DataReloadAfterLogin();
			getActivity().registerReceiver(reloadReceiver, filter);
		}
		searchView = (RelativeLayout) v.findViewById(R.id.media_search_tv);
		searchView.setOnClickListener(this);
		return v;
	}

	
	/**
	 * Any matching broadcast discards the cached categories and entries and starts over from the
	 * category request.
	 */
	public class DataReloadAfterLogin extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			checkIfLoadData();
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the instance caches and resets the static savedCategory, so the next instance
		// starts from the first category.
		getActivity().unregisterReceiver(reloadReceiver);
		modelCache.clear();
		savedCategory = -1;
		categories.clear();
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once the list holds totalCount or more items, no further load is attempted and the
		// adapter is only refreshed.
		if (this.subscriptions.size() >= totalCount) {
			mediaAdapter.notifyDataSetChanged();
			return;
		}
		// Fires at the bottom when scrolling stops: for example, with 20 items, first visible 12
		// and 8 visible, scrollEnd is 20, which is at least 19, so the branch runs once while
		// loadingMore is false.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& scrollEnd >= mediaAdapter.getCount() - 1 && !loadingMore) {
			loadingMore = true;
			// When offline, the footer shows the loading text and, 100 ms later, the failure text;
			// loadingMore is cleared at once so the next scroll can try again.
			if (!NetworkUtil.isNetConnected(getActivity())) {
				loadingMore = false;
				footerProgress.setVisibility(View.VISIBLE);
				footerProgress.startSpinning();
				footerText.setVisibility(View.VISIBLE);
				footerText.setText(R.string.dataloading);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MediaDiscoverFragment.this.footerText.setVisibility(View.VISIBLE);
						MediaDiscoverFragment.this.footerText.setText(R.string.datafailed);
					}
				}, 100);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Sum of first visible position and visible count, used as the bottom marker.
		scrollEnd = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 把从服务端得到的分类置顶化为实体型
	 */
	private void onModelResult(Result<MediaDiscoverModel> result) {
		// 填充自媒体实体集合数据'
		model = result.getData();
		// A null model leaves the screen unchanged; only a non-empty page goes into the cache.
		if (model != null) {
			if(model.getModel().size()>0){
				modelCache.put(model.sortId, model.getModel());
			}
			totalCount = model.mAllNum;
			if (!mediaListView.isShown()) {
				mediaListView.setVisibility(View.VISIBLE);
			}
			// On an empty page the footer is hidden and subscriptions keeps whatever it held
			// before.
			if (model.getModel().size() <= 0) {
				footerProgress.stopSpinning();
				footerProgress.setVisibility(View.GONE);
				footerText.setVisibility(View.GONE);
				if (subscriptions.size() > 0) {
					mediaAdapter.notifyDataSetChanged();
				} else {
					mediaAdapter.notifyDataSetChanged();
				}
			} else {
				// A load-more page is appended; a fresh category load replaces the list.
				if (loadingMore) {
					subscriptions.addAll(model.getModel());
				} else {
					subscriptions.clear();
					subscriptions.addAll(model.getModel());
				}
				// Subscription flags come from the order list for CategoryActivity and from the
				// host activity's mTagModeList for the other hosts.
				if (null != getActivity() && getActivity() instanceof CategoryActivity) {
					syncItemState(orderList);
				} else if (null != getActivity() && getActivity() instanceof SelfMediaActivity
						|| getActivity() instanceof InterestActivity) {
					syncItemState(((SelfMediaActivity) getActivity())
							.mTagModeList);
				}
				mediaAdapter.notifyDataSetChanged();
				failedLoadLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 内容请求失败 ，提示用户
	 */
	final void showLoadFailure() {
		// Hides both progress indicators and shows the retry layout, whose text calls back into
		// the retry listener above.
		if (null != getActivity() && getActivity() instanceof CategoryActivity) {
			((CategoryActivity) getActivity()).goneProgress();
		}
		progressContainer.setVisibility(View.GONE);
		failedLoadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only resets the static savedCategory, so the next view starts on the first category.
	 */
	public static void clearMediaDisData(){
		resetItem();
	}
	/**
	 * 清空缓存数据并重新拉取分类
	 */
	public void checkIfLoadData() {
		// Clears the entries, the cache and the saved position before getMediaCategory rebuilds
		// categories from scratch.
		subscriptions.clear();//清空当前数据
		modelCache.clear();
		savedCategory = -1;
		categories.clear();
		getMediaCategory();
	}

	/**
	 * 将本地 订阅列表中数据标注
	 */
	public synchronized void syncItemState(ArrayList<Subscription> list) {
		// A null list leaves flags and adapter untouched. Otherwise every flag is cleared first,
		// and entries are marked again only when the host is CategoryActivity, by matching both
		// type and id. For example, with manageType 102 an order entry of type 2 and id 55 marks
		// the entry with id 55; outside CategoryActivity all flags end up false.
		if (list != null) {
			for (Subscription bean : subscriptions) {
				bean.setIssubscribed(false);
			}
			if (getActivity() != null
					&& getActivity() instanceof CategoryActivity) {
				// Maps 101 to type 1, 102 to type 2 and anything else to type 10.
				int type = manageType == 101 ? 1
						: manageType == 102 ? 2 : 10;
				for (int i = 0; i < list.size(); i++) {
					Subscription opBean = list.get(i);
					if (opBean.getType() == type) {
						for (Subscription bean : subscriptions) {
							if (opBean.getId() == bean.getId()) {
								bean.setIssubscribed(true);
							}
						}
					}
				}
			}
			if (mediaAdapter != null) {
				mediaAdapter.notifyDataSetChanged();
			}
		}
	}

	private RelativeLayout searchView;
@Override
public void onClick(View v) {
	// Only the search bar is handled; it opens MediaSearchActivity.
	switch (v.getId()) {
	case R.id.media_search_tv:
		MediaSearchActivity.invoke(getActivity(), null);
		break;
	default:
		break;
	}
}
	/**
	 * 拉取自媒体分类数据
	 */
	public void getMediaCategory() {
		// The full-screen progress view is shown only when the host is SelfMediaActivity.
		if (null != getActivity() && getActivity() instanceof SelfMediaActivity) {
			progressContainer.setVisibility(View.VISIBLE);
		}
		StringBuilder sb = new StringBuilder();
		// 101 and the default case use the public parameters; 102 uses a different URL built with
		// task parameters of -1, -1.
		if(manageType==101){
			sb.append(HttpHelper.URL_ZIXUN_CATEGORY)
			.append(HttpReq.buildPublicParams(getActivity(), null, false));
		}else if(manageType==102){
			sb.append(HttpHelper.URL_HEAD_MAG)
			.append(HttpReq.addTaskParams(getActivity(),-1, -1));
		}else {
			sb.append(HttpHelper.URL_SELFMEDIA_CATEGORY)
			.append(HttpReq.buildPublicParams(getActivity(), null, false));
		}
		String url = sb.toString();
		Log.d("info", "getCategory---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpResponse() {
			@Override
			public void onHttpResponse(VivaHttpResponse response) {
				// A missing or invalid response shows the retry layout.
				if (response == null || !response.validate()) {
					showLoadFailure();
					return;
				}
				try {
					JSONObject json = new JSONObject(response.getData());
					// Only the first element of "data" is read, and only when the server code is
					// 0.
					if (json.getInt("code") == 0) {
						if (json.getJSONArray("data").length() > 0) {
								JSONObject jsonData = (JSONObject) json
										.getJSONArray("data").get(0);
								JSONArray categoryList;
								// 101 responses list categories under "columnList"; the others use
								// "mediaSortList".
								if(manageType==101){
									categoryList = jsonData.getJSONArray("columnList");
								}else {
									categoryList = jsonData.getJSONArray("mediaSortList");
								}
							int i = 0;
							while (i < categoryList.length()) {
								JSONObject cateJson = (JSONObject) categoryList.getJSONObject(i);
								SelfMediaCategoryEntry category = SelfMediaCategoryEntry.parse(cateJson);
								// Entries with id 0 are dropped; default sub-tag entries are
								// inserted at their index in the response, and the rest are
								// appended.
								if (category.getId() != 0) {
									if (category.isDefaultSubTag()) {
										categories.add(i, category);
									} else {
										categories.add(category);
									}
								}
								i++;
							}
							// savedCategory of -1 selects the first category.
							currentCategory = savedCategory;
							selectedEntry = categories.get(savedCategory != -1 ? savedCategory : 0);
							// Posts the redraw to the main looper, then loads the selected
							// category's entries.
							refreshOnMainThread();
							getEntryList(selectedEntry.getId(), true);
						} else {
							categories.clear();
							refreshOnMainThread();
						}
					} else {
						refreshOnMainThread();
					}
				} catch (JSONException e) {
					showLoadFailure();
					return;
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				request);
	}

	/**
	 * Retrieve media category list
	 * @param sortId
	 *            sort id
	 * @param showLoading
	 *            whether incur data loading progress
	 */
	public void getEntryList(final int sortId, boolean showLoading) {
		// Passes 4 and the sort id in the order doInBackground reads them: count first, then id.
		mediaListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		retrieveTask = new RetrieveTask(showLoading);
		retrieveTask.execute(4, sortId);
	}

	/**
	 * Cancels the pending load and drops the reference; onPostExecute does not run for a cancelled
	 * task.
	 */
	public void canleTask() {
		if (retrieveTask != null && !retrieveTask.isCancelled()) {
			retrieveTask.cancel(true);
			retrieveTask = null;
		}
	}

	public class RetrieveTask extends
			AsyncTask<Integer, Void, Result<MediaDiscoverModel>> {
		private boolean showLoading;

		/**
		 * Runs on the calling thread, so the footer becomes visible before the task starts.
		 */
		public RetrieveTask(boolean showLoading) {
			this.showLoading = showLoading;
			footerContent.setVisibility(View.VISIBLE);
			if (showLoading) {
				footerText.setText(R.string.dataloading);
			}
		}

		@Override
		protected void onPreExecute() {
			if (showLoading) {
			}
			super.onPreExecute();
		}

		@Override
		protected Result<MediaDiscoverModel> doInBackground(Integer... params) {
			// params[0] is the count and params[1] the sort id, as getEntryList passes them.
			int count = params[0];
			int id = params[1];
			Result<MediaDiscoverModel> result=null;
			// Chooses the endpoint by manageType, matching the category URL chosen in
			// getMediaCategory.
			if(manageType==101){//资讯
				HttpHelper helper = new HttpHelper();
				result = helper.getZiXunCategoryEntryList(count, id, "0", "0");
			}else if(manageType==102){//杂志
				HttpHelper helper = new HttpHelper();
				result = helper.getMagCategoryEntryList(count, id);
			}else {//自媒体
				HttpHelper helper = new HttpHelper();
				result = helper.getMdiaCategoryEntryList(count, id, "0", "0");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<MediaDiscoverModel> result) {
			// The footer is always hidden; a null result or a non-zero code changes nothing else,
			// and loadingMore is still cleared so a later scroll can retry.
			footerContent.setVisibility(View.GONE);
			
			if (result != null && result.getCode() == 0) {
				onModelResult(result);
			} 
			loadingMore = false;// loading has been completed.
		}
}
	
	
	/**
	 * Reads categories directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class CategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder holder;
			// Inflates a row only when there is none to recycle and keeps its views in a
			// CategoryHolder tag.
			if (convertView == null) {
				holder = new CategoryHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_discover_category_item, null);
				holder.mName = (TextView)convertView.findViewById(R.id.category_text_tv);
				holder.mRedFlag = (TextView)convertView.findViewById(R.id.item_focuce_flag);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder)convertView.getTag();
			}
			// Both branches set the flag, background and text color, so a recycled row never keeps
			// the styling of its previous position.
			if (currentCategory == position) {
				holder.mRedFlag.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
				holder.mName.setTextColor(Color.parseColor("#f03737"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#eaeaea"));
				holder.mName.setTextColor(Color.parseColor("#444444"));
				holder.mRedFlag.setVisibility(View.INVISIBLE);
			}
			SelfMediaCategoryEntry entry = categories.get(position);
			String name = entry.getName();
			holder.mName.setText(name);
			return convertView;
		}
	}
	
	public class CategoryHolder {
		public TextView mName;
		public TextView mRedFlag;
	}

	/**
	 * Static, so it outlives the fragment instance; resetItem, onDestroy and checkIfLoadData set
	 * it back to -1.
	 */
	static int savedCategory = -1;
	public static void resetItem() {
		savedCategory = -1;
	}
	
	/**
	 * Callable from any thread; the category redraw always runs on the main looper.
	 */
	final void refreshOnMainThread() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				categoryAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Lets the host redraw the entry list after changing the entries' state.
	 */
	public void notifyData(){
		if(mediaAdapter!=null)
			mediaAdapter.notifyDataSetChanged();
	}
}
