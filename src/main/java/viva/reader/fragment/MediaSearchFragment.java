/*
 * Runs a keyword search for media channels and lists the results, switching between the progress,
 * failure, empty and list views. getData remembers the last keyword, cancels any running
 * RetrieveTask and starts a new one. The task's onPostExecute then hands the result to onSucceed
 * or onError on the main thread. The first search uses the host activity's search text, so the
 * host must be a MediaSearchActivity. While the fragment is registered on the EventBus,
 * subscription change events update the matching item's subscribed flag in place.
 */
package viva.reader.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.adapter.MediaDiscoverAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class MediaSearchFragment extends BaseFragment implements
		View.OnClickListener {
	private ListView mListView;
	private MediaDiscoverAdapter mAdapter;
	/**
	 * The adapter reads this same list, so each change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Subscription> mAllItem = new ArrayList<Subscription>();

	private RelativeLayout rlEmptySearch;
	private TextView tvEmptyTips;
	private Button btnFriend;
	private RelativeLayout mProgressLoading;
	private RelativeLayout mLoadFail;
	private TextView mReload;
	private Context mContext;
	private RetrieveTask httpTask;
	public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
	public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		RelativeLayout tmpRelativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_wemdia_search, null);
		view = tmpRelativeLayout;

		mListView = (ListView) view.findViewById(R.id.media_dis_list_fg);
		mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
		mListView.setAdapter(mAdapter);
		mProgressLoading = (RelativeLayout) view
				.findViewById(R.id.progress_container);
		mProgressLoading.setVisibility(View.GONE);
		mLoadFail = (RelativeLayout) view
				.findViewById(R.id.failed_load_refresh_rl);
		mLoadFail.setVisibility(View.GONE);
		mReload = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		mReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the toast is posted after a 100 ms delay, and the fragment's
				// attachment is checked again before it is shown.
				if (!NetworkUtil.isNetConnected(getActivity())) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							
							if (getActivity() == null) {
								return;
							}
							ToastUtils.instance().showTextToast(
									R.string.network_not_available);
							
						}
					}, 100);
					return;
				}
				// Clears the old results and shows progress; getData(null) reruns the last stored
				// keyword.
				mAllItem.clear();
				mAdapter.notifyDataSetChanged();
				mProgressLoading.setVisibility(View.VISIBLE);
				mLoadFail.setVisibility(View.GONE);
				getData(null);
			}
		});

		rlEmptySearch = (RelativeLayout) view
				.findViewById(R.id.void_load_refresh_rl);
		tvEmptyTips = (TextView) view.findViewById(R.id.text_empty);

		btnFriend = (Button) view.findViewById(R.id.community_friends_to_botton);

		rlEmptySearch.setVisibility(View.GONE);
		btnFriend.setVisibility(View.GONE);
		// The cast throws if the host activity is not a MediaSearchActivity.
		getData(((MediaSearchActivity) getActivity()).mSearchContent);
		// Registered when the view is created but unregistered only in onDestroy.
		EventBus.getDefault().register(this);
		return view;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void onSucceed(Result<SearchResultModel> res) {
		SearchResultModel mediaInfo = res.getData();
		if (!mListView.isShown()) {
			mListView.setVisibility(View.VISIBLE);
		}
		mAllItem.clear();
		rlEmptySearch.setVisibility(View.GONE);
		// An empty result shows the empty-search tip and leaves the list empty.
		if(mediaInfo.getChannelSearchs().size() < 1){
			rlEmptySearch.setVisibility(View.VISIBLE);
			tvEmptyTips.setText(R.string.media_search_empty);
		}else{
			mAllItem.addAll(mediaInfo.getChannelSearchs());
		}
		mAdapter.notifyDataSetChanged();
		mLoadFail.setVisibility(View.GONE);
	}

	private void onError() {
		rlEmptySearch.setVisibility(View.GONE);
		mProgressLoading.setVisibility(View.GONE);
		mLoadFail.setVisibility(View.VISIBLE);
	}

	private String searchContent;
	/**
	 * For example, getData("abc") stores "abc" and searches it, and a later getData(null) searches
	 * "abc" again; if nothing was ever stored, the call returns without starting a task.
	 */
	public void getData(String content) {
		if(content == null){
			content = searchContent;
		}else{
			searchContent = content;
		}

		if(TextUtils.isEmpty(content)){
			return;
		}
		// A task cancelled this way skips onPostExecute, so an older search cannot overwrite newer
		// results.
		if (httpTask != null) {
			httpTask.cancel(true);
			httpTask = null;
		}
		httpTask = new RetrieveTask(false);
		AppUtil.startTask(httpTask, content);
	}


	/**
	 * Leaves httpTask assigned; a later getData cancels it again before replacing it.
	 */
	public void cancelTask() {
		if (httpTask != null) {
			httpTask.cancel(true);
		}
	}
	
	public void notifyData(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		
	}

	public class RetrieveTask extends
			AsyncTask<Object, Void, Result<SearchResultModel>> {
		/**
		 * Runs on the caller's thread, so the progress view can be shown here; getData always
		 * passes false.
		 */
		public RetrieveTask(boolean ClearWebWhenLoadFailed) {
			if (!ClearWebWhenLoadFailed) {
				mProgressLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<SearchResultModel> doInBackground(Object... params) {
			String keyword = (String) params[0];
			// Records the keyword in the global config from the background thread before the
			// request is made.
			VivaApplication.config.mSearchKeyWord = keyword;
			HttpHelper helper = new HttpHelper();
			return helper.getSearchResult(keyword, 0, 5);
		}

		@Override
		protected void onPostExecute(Result<SearchResultModel> result) {
			mProgressLoading.setVisibility(View.GONE);

			// A null result or a non-zero code shows the failure view with its reload text.
			if (result != null && result.getCode() == 0) {
				onSucceed(result);
			} else
				onError();

		}

	}

	@Subscribe
	public void onEvent(VivaApplicationEvent event){
		// A message "1_123" marks item 123 as subscribed and "0_123" marks it unsubscribed; a
		// message without an underscore is ignored.
		if(event.getEventId() == VivaEventID.PERSONAL_OREDER_ACTION_ID){
			String eventMessage = event.getEventMessage();
			if(TextUtils.isEmpty(eventMessage) || !eventMessage.contains("_")){
				return;
			}
			String[] ss = eventMessage.split("_");
			if(ss.length > 1){
				String string = ss[0];
				boolean isSub = string.equals("1");
				checkData(ss[1],isSub);
			}
		}

	}
	/**
	 * Updates the subscription state of the item with the given id.
	 */
	private void checkData(String id,boolean isSub){
		if(mAllItem == null){
			return;
		}
		// Ids are compared as strings, only the first match is changed, and the adapter is
		// refreshed even when nothing matched.
		for(Subscription sub : mAllItem){
			if(id.equals(String.valueOf(sub.getId()))){
				sub.setIssubscribed(isSub);
				break;
			}
		}
        mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		
	}
}
