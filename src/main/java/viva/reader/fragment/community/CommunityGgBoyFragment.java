/*
 * Shows a user's community friends list, chosen by the userType and uid arguments, with a
 * first-page fetch and scroll-triggered paging. onCreateView registers two receivers, builds the
 * list and starts FetchTask, whose result flows through handleResult and renderResult to replace
 * the list and pick a loading, empty or error footer. Reaching the end of the list while idle
 * calls loadMore, whose worker thread posts a Message that handleMessage applies on the main
 * thread. canLoadMore, noMoreData and oldTimeStamp are the shared paging state, and refetches
 * reset oldTimeStamp first. Follow broadcasts and onActivityResult patch the friend state of
 * single entries in place.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * Handler.Callback receives loadMore results, OnScrollListener drives paging, and ScrollTabHolder
 * lets a parent holder sync header scrolling through setListener and adjustScroll.
 */
public class CommunityGgBoyFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, AbsListView.OnScrollListener,ScrollTabHolder{
	
	Context context;
	CommunityMasterAdapter adapter;
	private ListView listView;
	/**
	 * Passed to the tab holder on every scroll so it knows which page scrolled.
	 */
	private int position;//判断当前页面是哪个FG
	private ScrollTabHolder tabHolder;
	private View loadingFooter,errorFooter,emptyFooter;
	/**
	 * Index of the last visible ListView row, header included, and compared with the adapter's
	 * last index to detect the list end.
	 */
	private int lastVisibleItem;
	/**
	 * False while a loadMore request is pending or after an error footer was added; handleMessage
	 * and renderResult set it back to true.
	 */
	private boolean canLoadMore;
	private TextView footerText;
	private CircularProgress footerProgress;
	Handler handler;
	/**
	 * Paging cursor sent with each request, taken from the last response and reset to 0 before a
	 * full refetch.
	 */
	long oldTimeStamp;//判断上拉加载最后一条的timeStamp
	private ImageView errorImage;
	private TextView  errorText;
	private View progressBar;
	/**
	 * Set when the first page held fewer than 20 entries, so scrolling no longer asks for more.
	 */
	private boolean noMoreData;
	int userType;
	int uid;
	private final String followAction = "change.follow.data";
	RestoreBroadCast restoreReceiver;
	private ArrayList<Community_friendsList> friends = new ArrayList<Community_friendsList>();
	/**
	 * Sent unchanged with every request.
	 */
	long cursor = 0;
	private  TaCommunityActivity taActivity = null;
	private FollowReceiver followReceiver;
	private IntentFilter filter = new IntentFilter(followAction);
	/**
	 * When true, the list gets a header row and its footers are padded to fill the screen; when
	 * false, different paddings are used.
	 */
	private Boolean isFromTa = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating footers and network checks; taActivity is kept so a retry can also
		// reload the user info.
		this.context = activity;
		if(activity instanceof TaCommunityActivity){
			taActivity = (TaCommunityActivity) activity;
		}
	}
	/**
	 * The -1 defaults stay in place only if no arguments bundle is set.
	 */
	public CommunityGgBoyFragment(){
		canLoadMore = true;
		noMoreData = false;
		userType = -1;
		uid = -1;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle userBundle = this.getArguments();
		if(userBundle != null){
			userType = userBundle.getInt("userType");
			uid = userBundle.getInt("uid");
			isFromTa = userBundle.getBoolean("isFromTaCommunity", true);
		}
		// Registered on the activity here and unregistered in onDestroyView, so each view creation
		// has exactly one matching registration.
		IntentFilter tmpFilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
       	restoreReceiver = new RestoreBroadCast();
		getActivity().registerReceiver(restoreReceiver, tmpFilter);
		
		// onCreateView may run again while the fragment lives, and onDestroy unregisters only the
		// current receiver, so the previous one is dropped first.
		if(followReceiver != null){
			LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(followReceiver);
		}
		followReceiver = new FollowReceiver();
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).registerReceiver(followReceiver, filter);
		View view = inflater.inflate(R.layout.community_fans, container, false);
		handler = new Handler(this);
		listView = (ListView) view.findViewById(R.id.community_master_list_un);
		
		
		if(isFromTa){
			// The header takes list position 0, so data rows start at position 1, which
			// adjustScroll relies on.
			listView.addHeaderView(createHeaderView(0));
		}
		listView.setOnScrollListener(this);
		progressBar = view.findViewById(R.id.sign_progressbar);
		adapter = new CommunityMasterAdapter(friends, context, 1,VivaApplication.config.getDensity(), this,isFromTa);
		listView.setAdapter(adapter);
		// Created here but attached only when a full page of 20 entries arrives.
		loadingFooter = LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
		footerText =  (TextView) loadingFooter.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) loadingFooter.findViewById(R.id.comment_footer_progress);
		AppUtil.startTask(new FetchTask(), new Void[0]);
		return view;
	}
	/**
	 * Applies the first page; a null friends list leaves everything unchanged. 1 to 19 entries
	 * ends paging, 20 or more adds the loading footer, and 0 shows the empty footer.
	 */
	private void renderResult(Result<Community_master_Bean> result){
		if(result.getData().getFriendsList() != null){
			if (!listView.isShown()) {
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			canLoadMore = true;
			if(errorFooter != null){
				listView.removeFooterView(errorFooter);
				progressBar.setVisibility(View.GONE);
			}
			if(emptyFooter != null){
				listView.removeFooterView(emptyFooter);
			}
			
			oldTimeStamp = result.getData().getOldTimeStamp();
			// Clearing first makes a refetch replace the list instead of appending to it.
			if(friends.size() > 0){
				friends.clear();
			}
			friends.addAll(result.getData().getFriendsList());
			// For example, 5 entries mark noMoreData; with the header shown, a placeholder entry
			// with uid -12138 is appended and the adapter is given the padding height so the short
			// list still fills the screen.
			if(friends.size() < 20 && friends.size() > 0){
				adapter.notifyDataSetChanged();
				noMoreData = true;
				if(isFromTa){
					int bottomPadding = computeFooterPadding();
					if(bottomPadding > 0){
						Community_friendsList temp = new Community_friendsList();
						temp.setUid(-12138);
						friends.add(temp);
						adapter.setHight(computeFooterPadding());
						adapter.notifyDataSetChanged();
					}
				}
			}
			 else if(friends.size() >= 20){
				noMoreData = false;
				// RestoreBroadCast and mListNotify remove this footer before refetching so it is
				// not added twice.
				listView.addFooterView(loadingFooter);
				adapter.notifyDataSetChanged();
			} else if(friends.size() <= 0){
				noMoreData = true;
				emptyFooter = LayoutInflater.from(context).inflate(R.layout.community_empty, null, false);
				TextView emptyText = (TextView) emptyFooter.findViewById(R.id.text_empty);
				emptyText.setText(R.string.vggboy_empty);
				
				if(isFromTa){
					if(isAdded()){
						// Measured with unspecified size so its height is known before layout.
						// With screen height 1920, footer 300, min header 150 and density 3, the
						// bottom padding is 1920-300-150-60 = 1410 px.
						emptyFooter.measure(0, 0);
					 	int measurdHight = emptyFooter.getMeasuredHeight();
						float mainPagerHight = VivaApplication.config.getHeight() -measurdHight - getResources().getDimension(R.dimen.min_header_height) ;
						float margin = 20*VivaApplication.config.getDensity();//这个高度是中间内容布局距离两个边的距离
						mainPagerHight = mainPagerHight - margin ;
						emptyFooter.setPadding(0, 0, 0, (int)mainPagerHight);
					}
				}else{
					// Without the header, the message is pushed down by three header heights, and
					// a negative bottom padding of 35 item paddings pulls the following space back
					// up.
					int first = (int) (3*getResources().getDimension(R.dimen.min_header_height));
					int conentHight = (int) (getResources().getDimension(R.dimen.jingxuan_item_padding_l)*35);//内容的高度
					int secondHight = -conentHight;
					emptyFooter.setPadding(0, first, 0, secondHight);
				}
				listView.addFooterView(emptyFooter);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	public void toUp() {
		listView.setSelection(0);
	}
	@Override
	public void onDestroy() {
		// Matches the LocalBroadcastManager registration made in onCreateView.
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(followReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(restoreReceiver);
		super.onDestroyView();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter holds this same list, so clearing it empties what the adapter shows.
		if(friends != null){
			friends.clear();
		}
    }
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the scroll has settled on the last row, no request is pending and the
		// first page suggested more data.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItem >= adapter.getCount() - 1  && canLoadMore && !noMoreData ) {
				// Offline, the footer is reset after 100 ms and nothing is loaded; canLoadMore
				// stays true, so the next idle scroll tries again.
				if(!NetworkUtil.isNetConnected(context)){
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
			        		footerProgress.setVisibility(View.GONE);
			        		footerProgress.stopSpinning();
			        		footerText.setText(R.string.loadmoretext_comment);
			        		
						}
					}, 100);
					return ;
		    	}
				footerText.setText(R.string.dataloading);
				footerProgress.setVisibility(View.VISIBLE);
				footerProgress.startSpinning();
				loadMore();
		}

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 if(tabHolder != null){
			 	tabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position); 
		 }
			// For example, first visible row 3 with 5 rows visible gives 7.
			lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean firstSetUp) {
		int first = listView.getFirstVisiblePosition();
		// With no offset requested and the list already past the header, the current position is
		// kept.
		if(scrollHeight == 0 && first >= 1){
			return;
		}
		int firstVisible = listView.getFirstVisiblePosition();
		int top = 0;
		View view = listView.getChildAt(0);
		if (view != null) {
			top = view.getTop();
		}
		// Places row 1, the first data row, scrollHeight pixels from the top, matching the
		// holder's header offset. On first setup a list already past row 1 returns to the position
		// and top saved before this move.
		listView.setSelectionFromTop(1, scrollHeight);
		if(firstSetUp){
			if(firstVisible > 1){
				listView.setSelectionFromTop(firstVisible, top);
			}
		}		
	}
	/**
	 * Left empty; this list forwards its own scrolls to tabHolder instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}
	
	private View createHeaderView(int heightPixels) {	
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.vcomm_list_header, listView, false);		
		// The header's height is set by the app config.
		VivaApplication.config.setNullLayoutHeight(view);
		return view;
	}
	
	@Override
	public void hideHeader() {

	}
	public void setPosition(int position){
		this.position = position;
	}
	
	public void setListener(ScrollTabHolder fragment){
		 this.tabHolder = fragment; 
	}
	
	private void loadMore(){
		// Cleared before the thread starts so further idle events at the list end cannot start a
		// second request.
		canLoadMore = false;
		Thread thread = new Thread(new Runnable() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public void run() {
				// what is 3 when offline or on a failed response, 2 when the page is empty, and 1
				// with the entries attached; oldTimeStamp is advanced on this worker thread before
				// sending.
				Message message = handler.obtainMessage();
				if(!NetworkUtil.isNetConnected(context)){
					message.what = 3;
				}else{
					Result<Community_master_Bean> result = new HttpHelper().getCommunityFriends(userType, oldTimeStamp, cursor, uid);
					if(result == null || result.getData() == null || result.getCode() != 0){
						message.what = 3;
					}else if(result.getData().getFriendsList() == null || result.getData().getFriendsList().isEmpty()){
						message.what = 2;
					}else{
						oldTimeStamp = result.getData().getOldTimeStamp();
						//列表包一层放入Bundle，由handleMessage取出第一项
						ArrayList wrapper = new ArrayList();
						wrapper.add(result.getData().getFriendsList());
						Bundle data = new Bundle();
						data.putParcelableArrayList("list", wrapper);
						message.setData(data);
						message.what = 1;
					}
				}
				handler.sendMessage(message);
			}
		});
		thread.start();
	}
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public boolean handleMessage(Message msg) {
        // Runs on the main thread because the Handler was created there in onCreateView.
        switch(msg.what){
        	case 0:
        		footerProgress.stopSpinning();
        		footerProgress.setVisibility(View.GONE);
        		footerText.setText(R.string.loadmoretext_comment);
        		ToastUtils.instance().showTextToast(
						R.string.magnotexsit);
        		break;
            case 1:
            	List list = (List) msg.getData().getParcelableArrayList("list").get(0);
            	// Appends the next page after the existing entries.
            	friends.addAll(list);
            	footerProgress.stopSpinning();
            	footerProgress.setVisibility(View.GONE);
            	footerText.setText(R.string.loadmoretext_comment);
            	adapter.notifyDataSetChanged();
            	break;
        	case 2:
        		// An empty page means the end was reached, so the loading footer is taken away.
        		if(loadingFooter != null) {
        			listView.removeFooterView(loadingFooter);
        		}
        		break;
        	case 3:
        		footerProgress.stopSpinning();
        		footerProgress.setVisibility(View.GONE);
        		footerText.setText(R.string.loadmoretext_comment);
        		ToastUtils.instance().showTextToast(R.string.network_disable);
        		break;
        	default:
        		break;
        }
        // Reset after every message so the next scroll to the end can load again. Returning false
        // lets the Handler's own handleMessage run too, which a plain Handler leaves empty.
        canLoadMore = true;
		return false;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
        switch (id) {
        // Both views of the error footer retry the first-page fetch; offline, only a toast is
        // shown.
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
 	        if(NetworkUtil.isNetConnected(this.getActivity())){
 	        	errorFooter.setVisibility(View.GONE);
 	        	progressBar.setVisibility(View.VISIBLE);
 	        	AppUtil.startTask(new FetchTask(), new Void[0]);
 	        	if(taActivity != null){
	 	        	taActivity.reloadUserInfo();
	 	        }
		    }else{
		        ToastUtils.instance().showTextToast(R.string.network_not_available);
		    }
             break;
        }
		
	}
	/**
	 * 计算列表内容不足一屏时底部需要补齐的高度
	 * @return
	 */
	private int computeFooterPadding() {
		int footerLayoutPadding = 0;
		if(isAdded()){
			int itemCount = adapter.getCount();
			int realHight = 0;
			// Estimates the rows' height, with each row counted as two my_master_id_up_hight plus
			// 13 dp plus 2 px, for itemCount-1 rows. With 4 items, a 60 px dimension and density
			// 3, each row is 161 px, 483 px in all. The padding is the screen height minus that,
			// the min header height and 20 dp; a result of 0 or less makes renderResult skip the
			// placeholder.
			for(int i = 1; i < itemCount;i++){
				realHight = (int) (realHight + (getResources().getDimension(R.dimen.my_master_id_up_hight) + getResources().getDimension(R.dimen.my_master_id_up_hight) + 13*VivaApplication.config.getDensity() + 2));
			}
			float bottomHight = getResources().getDimension(R.dimen.min_header_height);
			float mainPagerHight = VivaApplication.config.getHeight() -realHight-bottomHight  ;
			float topBottomHight = 20*VivaApplication.config.getDensity();//这个高度是中间内容布局距离两个边的距离
			footerLayoutPadding = (int) (mainPagerHight-topBottomHight);
		}
		return footerLayoutPadding;
	}
	/**
	 * On the TaCommunityActivity notify broadcast, drops the loading footer and refetches from the
	 * first page.
	 */
	public class RestoreBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (loadingFooter != null) {
				listView.removeFooterView(loadingFooter);
			}
			oldTimeStamp = 0;
			AppUtil.startTask(new FetchTask(),
					new Void[] {});

		}

	}

	/**
	 * Fetches the first page on a background thread and applies it on the main thread; the success
	 * test needs non-null data and code 0.
	 */
	private class FetchTask extends
			AsyncTask<Void, Void, Result<Community_master_Bean>> {

		@Override
		protected Result<Community_master_Bean> doInBackground(Void... params) {
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(Result<Community_master_Bean> result) {
			handleResult(result);
		}
		protected Result<Community_master_Bean> fetchData(Void... params) {
			return new viva.reader.network.HttpHelper().getCommunityFriends(userType, oldTimeStamp, cursor, uid);
		}
		
		protected void handleResult(Result<Community_master_Bean> result) {
			if (result != null && result.getData() != null && result.getCode() == 0) {
				progressBar.setVisibility(View.GONE);
				renderResult(result);
			}else{
				progressBar.setVisibility(View.GONE);
	        	// An error footer already in the list, hidden by a retry click, is shown again.
	        	if(errorFooter != null){
	    			errorFooter.setVisibility(View.VISIBLE);
	    		}
	    		// canLoadMore guards creation so only one error footer is built; it stays false
	    		// until a successful renderResult, which also blocks load-more meanwhile.
	    		if (canLoadMore) {
	    			canLoadMore = false;
	    			errorFooter = LayoutInflater.from(context).inflate(R.layout.net_connection_failed, null, false);
	    			// Uses the same padding rules as the empty footer, without a negative bottom
	    			// padding in the non-header case.
	    			if(isFromTa){
	    				if(isAdded()){
	    					errorFooter.measure(0, 0);
	    				 	int measurdHight = errorFooter.getMeasuredHeight();
	    					float mainPagerHight = VivaApplication.config.getHeight() -measurdHight - getResources().getDimension(R.dimen.min_header_height) ;
	    					float margin = 20*VivaApplication.config.getDensity();//这个高度是中间内容布局距离两个边的距离
	    					mainPagerHight = mainPagerHight - margin ;
	    					errorFooter.setPadding(0, 0, 0, (int)mainPagerHight);
	    				}
	    			}else{
	    				int first = (int) (3*getResources().getDimension(R.dimen.min_header_height));
	    				errorFooter.setPadding(0, first, 0, 0);
	    			}
	    			errorImage = (ImageView) errorFooter.findViewById(R.id.discover_net_error_image);
	    			errorText = (TextView) errorFooter.findViewById(R.id.discover_net_error_flush_text);
	    			errorImage.setOnClickListener(CommunityGgBoyFragment.this);
	    			errorText.setOnClickListener(CommunityGgBoyFragment.this);
	    			listView.addFooterView(errorFooter);
	    		}
			}
		}
	}
	/**
	 * Handles the local follow-change broadcast carrying a serialized entry; broadcasts flagged
	 * isFans are ignored.
	 */
	private class FollowReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			
			Community_friendsList friend = (Community_friendsList) intent.getSerializableExtra("friends");
			boolean isFans = intent.getBooleanExtra("isFans", false);
			if(!isFans){
				updateFriend(friend);
			}
		}
		
	}

	/**
	 * Finds the first entry with the same uid, copies its friends value, then refreshes the
	 * adapter even when no entry matched.
	 */
	private synchronized void updateFriend(Community_friendsList uid) {
		int friendSize = friends.size();
		for (int i = 0; i < friendSize; i++) {
			Community_friendsList friend_Item = friends.get(i);
			if(uid.getUid() == friend_Item.getUid()){
				friend_Item.setFriends(uid.getFriends()); 
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			//获取intent携带数据
			int isFriend = data.getIntExtra("isFriend", -1);
			int uid = data.getIntExtra("uid", -1);
			int position = data.getIntExtra("isPosititon", -1);
			// The entry is changed only when all three extras are present, the position is in
			// range and the uid at that position still matches, so an entry at a shifted index is
			// not updated by mistake.
			if(isFriend!=-1 && uid!=-1 && position!=-1 && position < friends.size()){
				if(uid==friends.get(position).getUid()){
					friends.get(position).setFriends(isFriend);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Resets paging like RestoreBroadCast, also clears noMoreData, and refetches the first page.
	 */
	public void mListNotify(){
		if(loadingFooter != null){
			listView.removeFooterView(loadingFooter);
		}	 			
		oldTimeStamp = 0;
		noMoreData = false;
		AppUtil.startTask(new FetchTask(), new Void[]{});
	}

	
}
