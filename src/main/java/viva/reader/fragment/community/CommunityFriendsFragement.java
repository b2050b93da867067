/*
 * Shows a feed of community posts, each with its reply list, in an expandable list whose groups
 * stay expanded. Posts are fetched by timestamp paging, and the loaded list is cached to a file so
 * an offline start can show it. onCreateView either reads that serialized cache (offline) or
 * starts MyHttpTask, which replaces the shared allsa list and rebuilds the adapter. Reaching the
 * list end starts MyLoadMoreHttpTask, which appends older posts using oldTimeStamp. Rows open the
 * bottom comment bar through the two showInput overloads. Drafts live in SharedPreferences keyed
 * by the reply target, and @-mentions picked in ContactListActivity are kept in contactsCache per
 * input mode. CommentTask posts the text and patches the affected group in allsa in place.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XExpandableListView;

/**
 * The fragment is its own listener for clicks, list touches, scrolling and pull-to-refresh. The
 * ScrollTabHolder methods let a parent coordinate header scrolling across tabs.
 */
public class CommunityFriendsFragement  extends BaseFragment implements Handler.Callback, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, ScrollTabHolder, XExpandableListView.IXListViewListener {
	/**
	 * This is the parent holder that receives every onScroll together with tabPosition. It stays
	 * null until setListener is called.
	 */
	private ScrollTabHolder scrollListener;
	private int tabPosition;
	
	View rootView;
	public XExpandableListView listView;
	private Handler messageHandler;
	/**
	 * Holds the time in ms of the last accepted refresh; onRefresh and toUp ignore requests made
	 * within 60 seconds of it. Because it starts at 0, the first request always passes.
	 */
	private long lastRefreshTime = 0L;
	/**
	 * Set true when the list has more rows than fit on screen; isNeedScroll returns it.
	 */
	private boolean scrollDown = false;
	/**
	 * Both come from onScroll; they are equal when the last row is visible, which is what triggers
	 * loading more.
	 */
	private int visibleEnd, totalItemCount;
	/**
	 * These are paging cursors from the server: load-more sends oldTimeStamp and a refresh sends
	 * newTimeStamp. Both stay 0 until the first successful response.
	 */
	private long oldTimeStamp = 0L, newTimeStamp = 0L;
	/**
	 * Set by onRefresh so that a pull gesture does not also start a load-more; cleared at the end
	 * of every onScrollStateChanged.
	 */
	private boolean refreshing = false;
	/**
	 * Set when a reload returns fewer than 8 posts or the cache yields fewer than 20 rows; while
	 * it is true, onScrollStateChanged never starts a load-more.
	 */
	private boolean noMoreData = false;
	/**
	 * Cleared while a load-more task is running and when there is nothing to show, so repeated
	 * idle scroll events do not start duplicate requests.
	 */
	private boolean canLoadMore = true;
	/**
	 * The footer row is added or removed depending on whether more pages are expected.
	 */
	private View footerView;
	CircularProgress footerProgress;
	TextView footerText;
	/**
	 * Made visible only when a reload returns a null or empty post list.
	 */
	private LinearLayout defaultView/*没有数据时的布局*/;
	Dialog dialog;
	CommunityActivity activity = null;
	CommunityBroadCast broadcastReceiver;
	
	CommunitySquareAdapter adapter;
	
	/**
	 * This list is shared by reference with the adapter, so every change to it must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	public List<CommunitySquareAllModel> allsa = new ArrayList<>();
	private ImageView errorImage;
	private TextView errorFlushText;
	private RelativeLayout failedLayout, commitNumLayout;
	RelativeLayout contentInputLayout;
	private View progressBar;
    
	EditText commentEdit;
	TextView commitButton;
	KeyboardListenRelativeLayout keyboardLayout;
	
	Boolean inputShowing = false;
	int keyboardHeight = 0;
	int topHeight = 0;
	/**
	 * True while the comment bar is open. showInput and copyUserComment treat a call made while it
	 * is open as a request to close the bar.
	 */
	boolean inputActive = false;
	/**
	 * Set by setCommentText so that the text change caused by inserting mentions does not reopen
	 * the contact picker. handleAtMention resets it after a single callback.
	 */
	boolean suppressTextWatcher = false;
	/**
	 * Identifies the first-level comment being replied to. It is the draft key for first-level
	 * replies and is sent with every commit.
	 */
	String communityCommentId;
	/**
	 * groupPosition is the index into allsa that a successful commit patches; replyToUid is sent
	 * only for second-level replies.
	 */
	int itemId, groupPosition, replyToUid = 0;
	String cacheFileName = "community_friends_cache";
	
	Context context;
	/**
	 * These two preference files each hold the draft text for the current target. saveInputDraft
	 * clears a file before writing, so each file holds at most one draft.
	 */
	String friendsPrefsName = "COMMUNITYFRIENDS";
	String friendsTwoPrefsName = "COMMUNITYFRIENDSTWO";
	//第二次回复
	String replyContentId = "", commentKey, lastReplyKey = "";
	int replyIndex;//child index
	String nickName, replyToNickName = "",
	       inputText = "", lastSelection = "";
	/**
	 * While true, an empty edit box shows a "回复name:" hint; typing any text clears it.
	 */
	Boolean hintReset = true;
	//inputMode == 1普通回复和评论 inputMode == 2 二次回复
	int inputMode = 0, atCommentId = -1;
	/**
	 * Holds the cursor index just after a typed '@'; picked mentions are inserted around this
	 * position.
	 */
	private int atCursorPos;
	private List<ContactsInfo> pendingContacts;//通讯处返回到评论处的@
	private List<ContactsInfo> commentContacts;
	/**
	 * Holds the id of the first-level comment whose input is open. HideInputManager clears it, so
	 * the next tap reopens the bar instead of toggling it.
	 */
	String commentAuthor = "", replyToName = "", lastCommentId = "";
	int listCount = 0, replyToId = 0;
	/**
	 * Keyed by inputMode (1 or 2), so first-level and second-level replies keep separate lists of
	 * mentioned contacts.
	 */
	private Map<Integer, List<ContactsInfo>> contactsCache = new HashMap<>(3);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Loads the persisted heights here; measureKeyboardHeight only measures again while these
		// values are still 0 or less.
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(context);
		topHeight = SharedPreferencesUtil.getTopHeight(context);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_square, container, false);
        messageHandler = new Handler(this);
        // A "community_notify" broadcast triggers a full reload; the receiver is unregistered in
        // onDestroyView.
        IntentFilter broadCarstFilter = new IntentFilter("community_notify");
        broadcastReceiver = new CommunityBroadCast();
        getActivity().registerReceiver(broadcastReceiver, broadCarstFilter);
        // The host must be a CommunityActivity, otherwise this cast throws.
        activity = (CommunityActivity) getActivity(); 
        listView = (XExpandableListView) rootView.findViewById(R.id.community_square_ListView);
        if(getArguments() != null) {
        }
        listView.setIsCommunity(true);
        // The footer is inflated once and attached or detached later by the loading tasks.
        footerView = LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
        footerText = (TextView) footerView.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) footerView.findViewById(R.id.comment_footer_progress);
        
		// The adapter gets this fragment and the same allsa list instance, so changes to allsa
		// show up after notifyDataSetChanged.
		adapter = new CommunitySquareAdapter(context, this, allsa);
		listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        
        // Returning true consumes group clicks, so groups never collapse; every data change
        // re-expands all groups instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
        });
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // The list widget's own load-more and footer are switched off; paging is driven from
        // onScrollStateChanged.
        listView.setPullLoadEnable(false);
        
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);
        defaultView = (LinearLayout) rootView.findViewById(R.id.activity_community_default_view);
		rootView.findViewById(R.id.community_friends_to_botton).setOnClickListener(this);
		
		failedLayout = (RelativeLayout) rootView.findViewById(R.id.activity_community_failed);
		errorImage = (ImageView) rootView.findViewById(R.id.discover_net_error_image);
		errorFlushText = (TextView) rootView.findViewById(R.id.discover_net_error_flush_text);
		errorImage.setOnClickListener(this);
		errorFlushText.setOnClickListener(this);
		progressBar = rootView.findViewById(R.id.sign_progressbar);
   		contentInputLayout = (RelativeLayout)rootView.findViewById(R.id.vcomm_content_input);
   		commitNumLayout = (RelativeLayout) rootView.findViewById(R.id.comment_menu_commit_num_l);
   		commitNumLayout.setVisibility(View.GONE);
   		commitButton = (TextView)rootView.findViewById(R.id.comment_menu_commit);
   		commitButton.setVisibility(View.VISIBLE);
   		commentEdit = (EditText)rootView.findViewById(R.id.comment_menu_edit);
   		keyboardLayout = (KeyboardListenRelativeLayout)rootView.findViewById(R.id.comment_menu_layout);
   		commentEdit.setLongClickable(true);
   		// This runs before any showInput call, with inputMode still 0, so the draft lookup reads
   		// the first-level preferences using the current communityCommentId.
   		setupCommentInput();
        contentInputLayout.setVisibility(View.GONE);
        // Offline, the list is filled from the file cache. Online, it makes a type 0 request that
        // shows the list's loading state.
        if (!NetworkUtil.isNetConnected(context)){
			initLocalFile();
		}else{
			AppUtil.startTask(new MyHttpTask(0,false));
		}
        return rootView;
    }
    
    @Override
    public void setListViewPos(int currentPos) {
    	// currentPos is ignored; the list always jumps to the first group.
    	listView.setSelectedGroup(0);
    }
    
    @Override
    public void onResume() {
    	// Closes the comment bar on every resume, so the bar never reappears open after the
    	// fragment comes back.
    	HideInputManager();
    	super.onResume();
    }
    
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves messages unconsumed; messageHandler is used only for postDelayed.
		return false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the last row visible, more data expected,
		// no pull refresh pending and no load running. Example: with 20 rows, first visible 14 and
		// 6 visible, visibleEnd is 20 and equals the total, so a load starts.
		if (scrollState == SCROLL_STATE_IDLE && visibleEnd == totalItemCount && !noMoreData && !refreshing && canLoadMore) {
			// Stops any refresh or load animation from the widget before the footer takes over the
			// loading display.
			listView.stopRefresh();
			listView.stopLoadMore();
			if (NetworkUtil.isNetConnected(context)) {
				footerText.setText(R.string.dataloading);
				footerProgress.setVisibility(View.VISIBLE);
				footerProgress.startSpinning();
				startLoadMore();
			} else {
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 100L);
			}
		}
		// The flag is reset after every scroll state change, so onRefresh's guard lasts only until
		// the next change.
		refreshing = false;
	}

	/**
	 * 启动后台任务加载更多数据
	 */
	private void startLoadMore() {
		// Cleared before the task starts; MyLoadMoreHttpTask sets it back in onPostExecute on
		// every outcome.
		canLoadMore = false;
		AppUtil.startTask(new MyLoadMoreHttpTask());
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwarding happens first, so the parent holder sees each scroll even when this list's
		// state is unchanged.
		if(scrollListener != null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
		}
		this.totalItemCount = totalItemCount;
		visibleEnd = firstVisibleItem + visibleItemCount;
		// Example: 12 total rows with 8 visible gives true; 5 total rows with 5 visible gives
		// false.
		if (totalItemCount > visibleItemCount) {
			scrollDown = true;
		} else {
			scrollDown = false;
		}
	}

	/**
	 * Requests the page older than oldTimeStamp with request type 1 and a zero new timestamp, then
	 * appends it to allsa.
	 */
	public class MyLoadMoreHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>>{
		@Override
		protected Result<CommunityMessageList> doInBackground(Object... params) {
			return new HttpHelper().getCommunityFriendes(oldTimeStamp, 0L, 1);
		}
		
		@Override
		protected void onPostExecute(Result<CommunityMessageList> result) {
			// A zero oldTimeStamp from the server is taken to mean there are no older posts; the
			// later branch then only resets the footer.
			if(result != null && result.getData() != null && result.getCode() == 0 && result.getData().getOldTimeStamp() != 0L){
				if(result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() > 0){
					// The cursors are advanced before appending, so the next load starts after
					// this page.
					oldTimeStamp = result.getData().getOldTimeStamp();
					newTimeStamp = result.getData().getNewTimeStamp();
					allsa.addAll(result.getData().getCommunitySquareAllModels());
					adapter.notifyDataSetChanged();
					// Newly appended groups are collapsed by default, so every group is expanded
					// again.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						listView.expandGroup(i);
					}
					footerProgress.stopSpinning();
		        	footerProgress.setVisibility(View.GONE);
		        	footerText.setText(R.string.loadmoretext_comment);
		        	// After each page the whole accumulated list is written to the cache again.
		        	saveCache(allsa);
				}else if(result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() <= 0){
					footerProgress.stopSpinning();
		        	footerProgress.setVisibility(View.GONE);
		        	footerText.setText(R.string.loadmoretext_comment);
				}
			}else if (result != null && result.getCode() == 0){
				footerProgress.stopSpinning();
	        	footerProgress.setVisibility(View.GONE);
	        	footerText.setText(R.string.loadmoretext_comment);
			}else{
				footerProgress.stopSpinning();
	        	footerProgress.setVisibility(View.GONE);
	        	footerText.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.network_disable);
			}
			// Re-enabled on every outcome so that a later scroll can retry.
			canLoadMore = true;
		}
	}
	
	/**
	 * Reloads the feed from the newest post and replaces allsa. RequestType is 0 for the first
	 * load and for broadcasts, and 1 for refreshes and retries. silent skips the list's loading
	 * state.
	 */
	public class MyHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>>{
		boolean silent;
		int RequestType = 1;
		
		public MyHttpTask(int RequestType,boolean silent) {
			this.RequestType = RequestType;
			this.silent = silent;
		}
		
		@Override
		protected void onPreExecute() {
			if (listView != null && !silent) {
				listView.startLoading();
			}
		}

		@Override
		protected Result<CommunityMessageList> doInBackground(Object... params) {
			// Only newTimeStamp is sent; the old-side cursor is 0 for a reload.
			return new HttpHelper().getCommunityFriendes(0L, newTimeStamp, RequestType);
		}
		
		@Override
		protected void onPostExecute(Result<CommunityMessageList> result) {
			if(result != null && result.getData() != null && result.getCode() == 0){
				listView.stopRefresh();
				listView.stopLoadMore();
				progressBar.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);
				defaultView.setVisibility(View.GONE);
				// A null post list is treated like an empty one: the list is cleared, the empty
				// view is shown and paging stops.
				if(result.getData().getCommunitySquareAllModels() == null){
					allsa.clear();
					adapter.notifyDataSetChanged();
					listView.removeFooterView(footerView);
					defaultView.setVisibility(View.VISIBLE);
					canLoadMore = false;
				}else{
					canLoadMore = true;
					oldTimeStamp = result.getData().getOldTimeStamp();
					newTimeStamp = result.getData().getNewTimeStamp();
					CommunityMessageList message = new CommunityMessageList();
					message = result.getData();
					if(message.getCommunitySquareAllModels().size() <= 0){
						allsa.clear();
						adapter.notifyDataSetChanged();
						listView.removeFooterView(footerView);
						defaultView.setVisibility(View.VISIBLE);
						canLoadMore = false;
					}else{
						refreshing = false;
						noMoreData = false;
						// The old contents are dropped, so a reload never keeps posts from earlier
						// pages.
						if (allsa.size() > 0) {
							allsa.clear();
						}
						allsa.addAll(message.getCommunitySquareAllModels());
						saveCache(allsa);
						// A new adapter replaces the field here, so later notifyDataSetChanged
						// calls and showInput's setAdapter all use this instance.
						adapter = new CommunitySquareAdapter(context, CommunityFriendsFragement.this, allsa);
						listView.setAdapter(adapter);
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							listView.expandGroup(i);
						}
						// Fewer than 8 posts is treated as the last page. Example: 5 posts removes
						// the footer and sets noMoreData; 10 posts adds the footer so scrolling
						// can load more.
						if(allsa.size() > 0 && allsa.size() < 8){
							listView.removeFooterView(footerView);
				        	adapter.notifyDataSetChanged();
				        	noMoreData = true;
						}else{
							listView.addFooterView(footerView);
						}
					}
				}
			}else{
				// On failure, rows already shown are kept and a toast appears only when offline;
				// with nothing loaded, the retry layout is shown instead.
				listView.stopRefresh();
				if(allsa.size() > 0){
					if (!NetworkUtil.isNetConnected(context)){
						ToastUtils.instance().showTextToast(R.string.network_disable);
					}
				}else{
					progressBar.setVisibility(View.GONE);
		    		failedLayout.setVisibility(View.VISIBLE);
		    	}
			}
		}
	}

	@Override
	public void onRefresh(XExpandableListView view) {
		refreshing = true;
		long nowTime = System.currentTimeMillis();
		// Example: last refresh at 1,000,000 ms and now 1,030,000 ms gives 30,000 < 60,000, so
		// only the spinners stop.
		if (nowTime - lastRefreshTime < 60 * 1000) {// 如果上次刷新在60秒内
			listView.stopLoadMore();
			listView.stopRefresh();
			return;
		} else {
			lastRefreshTime = nowTime;
			
			if(footerView != null)
			listView.removeFooterView(footerView);
			// The request is silent, so the list's startLoading is not called here.
			AppUtil.startTask(new MyHttpTask(1,true));
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}

	/**
	 * This is a programmatic refresh: it shows loading, removes the footer and scrolls to the top,
	 * then applies the same 60 second throttle. A throttled call just stops the header after 500
	 * ms. refreshAll also stamps the square, master and topic tabs.
	 */
	public void toUp(Boolean refreshAll) {
		listView.startLoading();
		
		if(footerView != null)
		listView.removeFooterView(footerView);
		listView.setSelection(0);
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastRefreshTime < 60 * 1000) {// 如果上次刷新在60秒内
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh();
				}
			}, 500L);
		} else {
			lastRefreshTime = nowTime;
			AppUtil.startTask(new MyHttpTask(1,false));
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			if(refreshAll){
				activity.setSquareRefrenceTime(System.currentTimeMillis());
				activity.setMasterRefrenceTime(System.currentTimeMillis());
				activity.setTopicRefrenceTime(System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onLoadMore(XExpandableListView view) {}
	
	@Override
	public void onDestroyView() {
		// Clears the edit box and deletes every draft file this fragment uses, then unregisters
		// the receiver registered in onCreateView.
		commentEdit.setText("");
		getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
		getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
		
		/*****************删除全部评论列表缓存****************/
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", Context.MODE_PRIVATE).edit().clear().commit();
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Reloads from the top on each "community_notify" broadcast. It bypasses the 60 second
	 * throttle and does not update lastRefreshTime.
	 */
	public class CommunityBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			listView.startLoading();
			if(footerView != null)
				listView.removeFooterView(footerView);
			listView.setSelection(0);
			AppUtil.startTask(new MyHttpTask(0,false));
			
	    	//刷新自己(好友),广场，大师的时间设置
	    	activity.setFriendsRefrenceTime(System.currentTimeMillis());
	    	activity.setSquareRefrenceTime(System.currentTimeMillis());
	    	activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		// Returning false lets the list still handle the touch and scroll; touching the list just
		// closes the comment bar.
		return false;
	}
	/**
	 * 隐藏输入框
	 */
    public void HideInputManager(){
    	activity.setCanBack(true);
    	commentEdit.clearFocus();
		if(commentEdit != null)
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		contentInputLayout.setVisibility(View.GONE);
		TabHome.show();
		inputShowing = false;
		inputActive = false;
		hintReset = true;
		//清空标志
		lastCommentId = "";
		lastReplyKey = "";
    }

	/**
	 * Wires the comment bar once. The commit button starts grey, any saved draft is restored, and
	 * listeners for focus, text changes and the Enter key are attached.
	 */
	private void setupCommentInput(){
		commitButton.setOnClickListener(this);
		
		commitButton.setBackgroundResource(R.drawable.channel_default);
    	commitButton.setTextColor(Color.parseColor("#C8C8C8"));
    	
        String commentText;
        if(inputMode == 2){ // 二次 回复
        	commentText = this.getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).getString(commentKey, null);
        }else{
        	commentText = this.getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).getString(communityCommentId, null);
        }
        
        if(!TextUtils.isEmpty(commentText)){
        	commentEdit.setText(commentText);
        	commentEdit.setSelection(commentText.length());
        }else{
        	commentEdit.setSelection(0);
        }
    	commitButton.setOnClickListener(this);
    	// Keyboard measurement runs each time the box gains focus, but it stores values only while
    	// they are still unset.
    	commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					measureKeyboardHeight();
				}
			}
    	});
    	
    	keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener(){
			@Override
			public void onKeyboardStateChanged(int state) {
			}
    	});
    	// 对用户输入监听
    	commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable content) {
				// Each edit is checked for a freshly typed '@' to open the contact picker.
				handleAtMention(content);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the box is empty and hintReset is set, the hint names the reply target for
				// the current mode; any text clears hintReset.
				if(TextUtils.isEmpty(commentEdit.getText().toString().trim()) && hintReset){
					if(inputMode == 2){
						commentEdit.setHint("回复" + replyToName + ":");
						hintReset = true;
					}else{
			        	commentEdit.setHint("回复" + replyToNickName + ":");
			        	hintReset = true;
					}
				}else{
					hintReset = false;
				}
				// Every change is written to the draft preferences, so the saved text always
				// matches the box for the current target.
				saveInputDraft();
			}
        });
    	commentEdit.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Enter submits with the current inputMode, and returning true consumes it so no
				// newline is inserted.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					String content = commentEdit.getText().toString();
					if(!TextUtils.isEmpty(content)){
						AppUtil.startTask(new CommentTask(content, inputMode), new Void[] {});
					}else{
						ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
					}
					return true;
				}
				return false;
			}
    	});
	}
	
	/**
	 * Writes the box text as the only draft, clearing the file first. Second-level replies are
	 * keyed by commentKey and everything else by communityCommentId.
	 */
	final void saveInputDraft() {
		if(inputMode == 2){
			SharedPreferences sp = getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.clear();
			inputText = commentEdit.getText().toString();
			ed.putString(commentKey, inputText);
			ed.commit();
		}else{
			SharedPreferences sp = getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.clear();
			inputText = commentEdit.getText().toString();
			ed.putString(communityCommentId, inputText);
			ed.commit();
		}
	}
	//Measure the keyboard height
	final void measureKeyboardHeight() {
		// The visible display frame is the window area not covered by system bars or the keyboard.
		Rect visibleRect = new Rect();
		rootView.getWindowVisibleDisplayFrame(visibleRect);
		// The top offset and visibleRect.height() are stored once, the first time the stored
		// values are 0 or less, and persisted for later sessions.
		if(topHeight <= 0){
			topHeight = visibleRect.top;
			SharedPreferencesUtil.setTopHeight(context, topHeight);
		}
		if(keyboardHeight <= 0){
			keyboardHeight = visibleRect.height();
			SharedPreferencesUtil.setKeyboardHeight(context, keyboardHeight);
		}
	}
	
	/**
	 * 一级评论回复
	 * @param listCount	listView的size
	 * @param position 点击楼层的位置
	 * @param commentID 1级评论ID
	 * @param nickName 当前楼层主人的名字
	 */
	public void showInput(int listCount, final int position, final String commentID, final String nickName, final String auth, final String ReplyToNickName, final int itemId){//1 普通回复和0评论
		// While the bar is open, any call just closes it. Otherwise the reply target is stored and
		// the bar opens for first-level reply mode 1.
		if(inputActive){
			HideInputManager();
		}else{
				this.listCount = listCount;
				//回复层上个画面点击楼层主人的名字
				this.replyToNickName = ReplyToNickName;
				this.replyToName = ReplyToNickName;
				this.lastReplyKey = "";
				//1级评论ID
				this.communityCommentId = commentID;
				this.itemId = itemId;
				this.commentAuthor = auth;
				//点击楼层的位置
				this.groupPosition = position;
				//当前楼层主人的名字
				this.nickName = nickName;
				inputMode = 1;

				// A tap on the comment whose bar was last opened closes the bar instead.
				if(!lastCommentId.equals(this.communityCommentId)){
					if(inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())){
						showReplyDialog(position, -1);
					}else{
						activity.setCanBack(false);
						// With no list count, the bar opens without moving the list. Otherwise the
						// adapter is reset, groups are expanded and the tapped group's first child
						// is scrolled to the top.
						if(listCount <= 0){
							contentInputLayout.setVisibility(View.VISIBLE);
							TabHome.hide();
							commentEdit.requestFocus();
							String commentText = this.getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).getString(communityCommentId, null);
							// A non-null commentContacts means the contact picker has returned, so
							// the draft is merged with the chosen mentions instead of being
							// restored as plain text.
							if (commentContacts != null) {
								applyDraftText(commentText);
							} else {
								if(!TextUtils.isEmpty(commentText)){
									commentEdit.setText(commentText);
									commentEdit.setSelection(commentText.length());
								}else{
									commentEdit.setHint("回复" + replyToNickName + ":");
									hintReset = true;
									commentEdit.setText("");
									commentEdit.setSelection(0);
								}
							}
							// The keyboard is toggled only when the bar was not already active, so
							// an open keyboard is not hidden by the toggle.
							if(!inputActive){
								((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
							inputShowing = true;
							inputActive = true;
							lastCommentId = this.communityCommentId;
						}else{
							listView.setAdapter(adapter);
			                // group设置展开
			                for (int i = 0; i < adapter.getGroupCount(); i++) {
			                     listView.expandGroup(i);
			                }
			                //定位，当前点击评论的位置的回复的第一条显示在画面的最上方
			                listView.setSelectedChild(position, 0, true);
			                new Handler(Looper.getMainLooper()).post(new Runnable() {
			                @Override  
			                public void run() {  
			                }});

							contentInputLayout.setVisibility(View.VISIBLE);
							TabHome.hide();
							commentEdit.requestFocus();
							String commentText = this.getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).getString(communityCommentId, null);
							if (commentContacts != null) {
								applyDraftText(commentText);
							} else {
								if(!TextUtils.isEmpty(commentText)){
									commentEdit.setText(commentText);
									commentEdit.setSelection(commentText.length());
								}else{
									commentEdit.setHint("回复" + replyToNickName + ":");
									hintReset = true;
									commentEdit.setText("");
									commentEdit.setSelection(0);
								}
							}
							if(!inputActive){
								((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
							inputShowing = true;
							inputActive = true;
							lastCommentId = this.communityCommentId;
						}
					}
				}else{
					HideInputManager();
				}
        }
	}

	/**
	 * 显示 输入回复的弹层（二次回复）
	 */
	public void showInput(final int topFloor, final int position, final String nickName, final String TagNickName, final int id, final String tagContentId, final String masterCommentId, final String replyContentId, final int itemId){//2 二次回复
		this.listCount = listView.getCount();
		inputMode = 2;
		//设置null值强制从新显示弹层
		lastCommentId = "";
		
		this.replyIndex = topFloor;
		this.groupPosition = position;
		this.nickName = nickName;
		this.replyToName = TagNickName;
		this.replyToUid = id;
		this.itemId = itemId;
		this.commentKey = tagContentId;//每个回复的ID，唯一标示
		this.communityCommentId = masterCommentId;//主帖ID
		this.replyContentId = replyContentId;//调用后台接口的回复ID参数
		// A reply different from the last one opens the bar, or offers the switch dialog when the
		// bar is open with text in it.
		if(!lastReplyKey.equals(this.commentKey)){
			lastSelection = "" + position + topFloor;
			if(inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())){
				// A child index of 0 or more tells showReplyDialog to reopen the second-level
				// form.
				showReplyDialog(position, topFloor+1);
			}else{
				activity.setCanBack(false);
				listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                     listView.expandGroup(i);
                }
                // The child index is topFloor+1, so the replied reply is scrolled to the top.
                listView.setSelectedChild(position, topFloor+1, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override  
                public void run() {  
                }});
                contentInputLayout.setVisibility(View.VISIBLE);
				TabHome.hide();
				commentEdit.requestFocus();
				String commentText = this.getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).getString(commentKey, null);
				if (commentContacts != null) {
					applyDraftText(commentText);
        		} else {
					if(!TextUtils.isEmpty(commentText)){
						commentEdit.setText(commentText);
						commentEdit.setSelection(commentText.length());
					}else{
						commentEdit.setHint("回复" + TagNickName + ":");
						hintReset = true;
						commentEdit.setText("");
						commentEdit.setSelection(0);
					}
        		}
				if(!inputActive){
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				inputShowing = true;
				inputActive = true;
				lastReplyKey = this.commentKey;
			}
		}else{
			// Same reply key but a different position string: the bar is reopened and the list
			// scrolls to the new position.
			if(!lastSelection.equals("" + position + topFloor)){
				lastSelection = "" + position + topFloor;
				activity.setCanBack(false);
				listView.setAdapter(adapter);
		        // group设置展开
		        for (int i = 0; i < adapter.getGroupCount(); i++) {
		             listView.expandGroup(i);
		        }
		        listView.setSelectedChild(position, topFloor + 1, true);
		        new Handler(Looper.getMainLooper()).post(new Runnable() {
		        @Override  
		        public void run() {  
		        }});
		        contentInputLayout.setVisibility(View.VISIBLE);
				TabHome.hide();
				commentEdit.requestFocus();
				String commentText = this.getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).getString(commentKey, null);
				if (commentContacts != null) {
					applyDraftText(commentText);
        		} else {
        			if(!TextUtils.isEmpty(commentText)){
						commentEdit.setText(commentText);
						commentEdit.setSelection(commentText.length());
					}else{
						commentEdit.setHint("回复" + TagNickName + ":");
						hintReset = true;
						commentEdit.setText("");
						commentEdit.setSelection(0);
					}
        		}
				if(!inputActive){
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				inputShowing = true;
				inputActive = true;
				lastReplyKey = this.commentKey;
			}else{
				HideInputManager();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hands over to the master tab through the activity.
			case R.id.community_friends_to_botton:
				activity = (CommunityActivity)getActivity();
				activity.toMaster();
				break;
			case R.id.comment_menu_commit:
				PingBackUtil.JsonToString(new PingBackBean("011730005", "", "01167", ""), context);
				inputText = commentEdit.getText().toString();
	            String inputText2 = String.valueOf(inputText);
	            // Only text that is non-blank after trimming is sent; otherwise a prompt toast is
	            // shown.
	            if (!TextUtils.isEmpty(inputText.trim()) && inputText2 != null){
            		AppUtil.startTask(new CommentTask(inputText, inputMode), new Void[] {});
            	}else{
		            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            	}
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text://加载错误，重新加载点击事件
				if (NetworkUtil.isNetConnected(getActivity())) {
					failedLayout.setVisibility(View.GONE);
			        progressBar.setVisibility(View.VISIBLE);
					// The retry is a silent type 1 reload, with the page's own progress bar shown
					// instead of the list's loading state.
					AppUtil.startTask(new MyHttpTask( 1,true));
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Shows a one-line dialog "回复name:". Tapping it closes the bar and calls the matching
	 * showInput again with the stored target fields. A negative childPosition selects the
	 * first-level form, and because HideInputManager has cleared the toggle keys, that call opens
	 * the bar.
	 */
	private void showReplyDialog(final int groupPosition, final int childPosition) {
		dialog = new Dialog(activity, R.style.person_info_dialog);
    	dialog.setContentView(R.layout.communitycommentselect);
    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); 
    	params.width = VivaApplication.config.getWidth() - 10;
    	dialog.getWindow().setAttributes(params);
    	TextView cancelTextView = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView); 
    	cancelTextView.setText("回复" + replyToName + ":");
    	dialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				HideInputManager();
				if(childPosition < 0){
					showInput(listCount, groupPosition, communityCommentId, nickName, commentAuthor, replyToNickName, itemId);
				}else{
					showInput(replyIndex, groupPosition, nickName, replyToName, replyToUid, commentKey, communityCommentId, replyContentId, itemId);
				}
			}
    	});
    	dialog.show();
	}

	/**
	 * Posts a comment or reply in the background under a loading dialog, then updates the local
	 * list from the result.
	 */
	private class CommentTask extends AsyncTask<Void,Void,Result<String>>{
		long startTime;
		DialogFragment loadingDialog;
		String content, contentMeta;
		int type;

		/**
		 * type is the inputMode at submission time: 2 for a second-level reply, anything else for
		 * a first-level one.
		 */
		public CommentTask(String content, int type){
			this.content = content;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
			loadingDialog = AppUtil.showLoadingDialog(getFragmentManager());
		}
		
		@Override
		protected Result<String> doInBackground(Void... params) {
			try{
				// Mentions stored for this mode are turned into contentMeta; if this fails,
				// contentMeta stays null and the comment is sent without it.
				List<ContactsInfo> contacts = getContactsFor(type);
				if (contacts != null && contacts.size() > 0) {
					contentMeta = StringUtil.getContentMeta(contacts, content);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// Second-level replies send 3 together with the reply target's uid, name and content
			// id; first-level ones send 2 with those fields empty.
			if(type == 2){
				return new HttpHelper().commitComment(communityCommentId, "" + itemId, nickName, content,
						"", "", "", "", 3, communityCommentId, replyToUid, replyToName, replyContentId, contentMeta);
			}else{
				return new HttpHelper().commitComment(communityCommentId, "" + itemId, nickName, content,
						"", "", "", "", 2, communityCommentId, 0, "", "", contentMeta);
			}
		}
		
		@Override
		protected void onPostExecute(Result<String> result) {
			onCommitResult(result);
		}
		
		/**
		 * Dismisses the loading dialog, then handles the outcome. On success the bar is closed,
		 * the draft is dropped and the new comment is prepended to its group. Each of the three
		 * rejection codes closes the bar, drops the draft and shows its own toast. Any other
		 * failure keeps both the bar and the draft.
		 */
		protected void onCommitResult(Result<String> result){
			if (loadingDialog != null) {
    			loadingDialog.dismissAllowingStateLoss();
    		}
			if (result != null && result.getCode() == 0){
				
				HideInputManager();
				if(type == 2){
					getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}
					
				CommunitySquareAllModel masterList = new CommunitySquareAllModel();
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> commentList = new ArrayList<CommentList>();
				CommentList commentListInfo = new CommentList();
				commentListInfo.setNickName(nickName);
				commentListInfo.setCommunityCommentId(communityCommentId);
				// The box is cleared only at the end of this branch, so the submitted text can
				// still be read here.
				commentListInfo.setCommentContent(commentEdit.getText().toString());
				commentListInfo.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				commentListInfo.setReplyName(replyToName);
				commentListInfo.setReplyUid(replyToUid);
				// Gives grade 3 for a second-level reply and 2 for a first-level comment.
				commentListInfo.setGrade(type+1);
				//添加自己的回复
				commentList = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
				
				// Example: a list of 10 loses its tenth entry and, after the prepend below, is
				// back at 10.
				if(commentList.size() > 9){
					commentList.remove(9);
				}
				if (!TextUtils.isEmpty(contentMeta)) {
					List<CommentListNewModel.ContentMeta> contentMetas = new ArrayList<>(3);
					// contentMeta is parsed as comma-separated "type:id:position" triples, and
					// entries without exactly three parts are skipped. Example: "1:42:5,1:7:12"
					// gives two ContentMeta entries. A bad number stops the loop but keeps the
					// entries already parsed.
					String[] metaArray = contentMeta.split(",");
					try {
						for (String meta : metaArray) {
							String[] metaInfo = meta.split(":");
							if (metaInfo.length == 3) {
								int itemType = Integer.parseInt(metaInfo[0]);
								int itemId = Integer.parseInt(metaInfo[1]);
								long position = Long.parseLong(metaInfo[2]);
								contentMetas.add(new CommentListNewModel.ContentMeta(itemType, itemId,position));
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					commentListInfo.setContentMeta(contentMetas);
				}
				// The mentions are cleared once they have been sent, so the next comment in this
				// mode starts with none.
				clearContacts(type);
				commentList.add(0, commentListInfo);
				communityCommentInfo.setCommentList(commentList);
				// The comment count shown for the group goes up by one for the reply just added.
				communityCommentInfo.setCommentCount(allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount()+1);
				
				masterList.setCommentObject(allsa.get(groupPosition).getCommentObject());
				masterList.setCommunityUser(allsa.get(groupPosition).getCommunityUser());
				masterList.setLikeInfo(allsa.get(groupPosition).getLikeInfo());
				masterList.setCommunityCommentInfo(communityCommentInfo);
				
				// The group is replaced at the same index with a new model that copies the post,
				// user and like data, so the row position does not change.
				allsa.remove(groupPosition);
				allsa.add(groupPosition, masterList);
				adapter.notifyDataSetChanged();
				commentEdit.setText("");
			}else if (result != null && result.getCode() == -1605){//违禁
				HideInputManager();
				if(type == 2){
					getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			}else if (result != null && result.getCode() == -1611){//用户不允许评论
				HideInputManager();
				if(type == 2){
					getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			}else if (result != null && result.getCode() == -1609){//被禁言
				HideInputManager();
				if(type == 2){
					getActivity().getSharedPreferences(friendsTwoPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(friendsPrefsName, Context.MODE_PRIVATE).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
			}else{
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}
	
	/**
	 * Serializes the whole list with Java serialization into memory and hands the bytes to
	 * FileUtil under cacheFileName. Every element must be Serializable, otherwise writeObject
	 * throws an IOException that is only printed.
	 */
	private void saveCache(List<CommunitySquareAllModel> list) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		ObjectOutputStream os = null;
		
		ByteArrayOutputStream bsP = new ByteArrayOutputStream();
		ObjectOutputStream osP = null;
		try {
			os = new ObjectOutputStream(bs);
			osP = new ObjectOutputStream(bsP);
			os.writeObject(list);
			os.flush();
			os.close();	
			osP.flush();
			os.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtil.instance().saveXml(cacheFileName, bs.toByteArray());
	}
	
	@SuppressWarnings("unchecked")
	private List<CommunitySquareAllModel> readCachedList(){
		byte[] content = FileUtil.instance().getXml(cacheFileName);
		List<CommunitySquareAllModel> list = null;
		if (content == null) {
			return null;
		}
		ByteArrayInputStream bs = new ByteArrayInputStream(content);
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(bs);
			list = (List<CommunitySquareAllModel>) is.readObject();
			is.close();
		} catch (IOException e) {
			Log.w("IOException", e.toString());
		} catch (ClassNotFoundException e) {
			Log.w("ClassNotFoundException", e.toString());
		}
		return list;
	}
	
	/**
	 * Used for offline starts. With no cache, the retry layout is shown and paging is switched
	 * off; the canLoadMore check keeps this from repeating.
	 */
	public void initLocalFile() {
		List<CommunitySquareAllModel> list = new ArrayList<CommunitySquareAllModel>();
		list = readCachedList();
		if(list == null){
			if(canLoadMore){
				canLoadMore = false;
        		progressBar.setVisibility(View.GONE);
        		failedLayout.setVisibility(View.VISIBLE);
        	}
		}else{
			// Cached posts are appended to allsa, so this is meant for a list that is still empty.
			allsa.addAll(list);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			listView.setPullLoadEnable(false);

			for(int i = 0 ; i < adapter.getGroupCount(); i++){
				listView.expandGroup(i);
			}
			listView.removeFooterView(footerView);
			// listView.getCount counts list rows, including expanded children, not posts; fewer
			// than 20 rows marks the feed as complete.
			if(listView.getCount() < 20){
				listView.removeFooterView(footerView);
	        	adapter.notifyDataSetChanged();
	        	noMoreData = true;
			}
		}
	}
	//-----------------------------ScrollTabHolder-------------------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {}

	public void setPosition(int position) {
		// Stored for and passed with every onScroll forwarded to scrollListener.
		tabPosition = position;
	}

	public void setListener(ScrollTabHolder listener) {
		scrollListener = listener;
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean jump2Velocity) {
		if(scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		}
		int firstPosition = listView.getFirstVisiblePosition();
		int top = 0;
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			top = firstChild.getTop();
		}
		
		listView.setSelectionFromTop(2, scrollHeight);
		if(jump2Velocity){
			if (firstPosition > 2) {
				listView.setSelectionFromTop(firstPosition, top);
			}
		}
	}

	public boolean isNeedScroll(){
		return scrollDown;
	}
	@Override
	public boolean isRefreshing() {
		// Reports true during a pull refresh, or when the list is within 10 estimated pixels of
		// its top.
		return listView.mPullRefreshing || getScrollY() < 10;
	}
	/**
	 * Estimates the scroll offset by assuming every row is as tall as the first visible one.
	 * Example: position 3, height 100 and top -40 give 340.
	 */
	public int getScrollY() {
		View firstChild = listView.getChildAt(0);
		if (firstChild == null) {
			return 0;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = firstChild.getTop();

		return firstVisiblePosition * firstChild.getHeight() - top;
	}

	@Override
	public void hideHeader() {}
	
	/**
	 * Shows the reply/copy/report dialog for a first-level comment; for the user's own comment,
	 * reply and report are hidden. Copy and report only dismiss the dialog here.
	 */
	public void copyUserComment(final int groupPotision, final int childPosition, final String communityCommentId, Boolean isOwn) {
		if (inputActive) {
			HideInputManager();
		} else {
			// 复制回复
			dialog = new Dialog(this.context, R.style.person_info_dialog);
			dialog.setContentView(R.layout.communitycommentselect);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = VivaApplication.config.getWidth() - 10;
			dialog.getWindow().setAttributes(params);
			TextView reply = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
			TextView copy = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
			TextView report = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
			if (isOwn) {
				reply.setVisibility(View.GONE);
				report.setVisibility(View.GONE);
			}
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});

			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ReplyToNickName = "";
					final CommunitySquareAllModel listModel = allsa.get(groupPotision);
					if (listModel != null) {
						CommunityCommentInfo commentListModel = listModel.getCommunityCommentInfo();
						// childPosition is taken as one-based here, so it must be at least 1.
						CommentList commentList = commentListModel.getCommentList().get(childPosition - 1);
						ReplyToNickName = commentList.getNickName();
					}
					// childPosition is passed as listCount, so a positive value repositions the
					// list before the bar opens.
					showInput(childPosition, groupPotision, communityCommentId, nickName, commentAuthor, ReplyToNickName, itemId);
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});

			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Shows the reply/copy/report dialog for a second-level reply. Copy puts the given text on the
	 * clipboard, or shows a toast when the text is empty, and reply opens the mode 2 bar.
	 */
	public void copyUserComment(final int groupPotision, final int childPosition, final String albumId, final String id, final int replyToUserId, final String tagNickName, final String masterCommentId, final String copy, Boolean isOwn) {
		if (inputActive) {
			HideInputManager();
		} else {
			dialog = new Dialog(this.context, R.style.person_info_dialog);
			dialog.setContentView(R.layout.communitycommentselect);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = VivaApplication.config.getWidth() - 10;
			dialog.getWindow().setAttributes(params);
			final TextView reply = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
			TextView copyContent = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
			final TextView report = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
			if (isOwn) {
				reply.setVisibility(View.GONE);
				report.setVisibility(View.GONE);
			}
			copyContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// android.content.ClipboardManager and ClipData exist only from Honeycomb on;
					// older devices fall back to the text-only clipboard.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						if (copy != null && copy.length() != 0) {
							clipboard.setPrimaryClip(android.content.ClipData.newPlainText("simple text", copy));
						} else {
							ToastUtils.instance().showTextToast(context.getString(R.string.copy_null));
						}
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						if (copy != null && copy.length() != 0) {
							clipboard.setText(copy);
						} else {
							ToastUtils.instance().showTextToast(context.getString(R.string.copy_null));
						}
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});

			reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The floor passed is childPosition-1, and showInput then selects child
					// topFloor+1, which lands back on childPosition.
					showInput(childPosition - 1, groupPotision, nickName, tagNickName, replyToUserId, id, masterCommentId, albumId, itemId);
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});

			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Receives the picker's selection and suppresses the next text-watcher callback. After 100 ms
	 * it merges the selection into the current box text.
	 */
	public void setCommentText(List<ContactsInfo> commentContacts) {
		this.commentContacts = commentContacts;
		Log.d("setCommentText", this.commentContacts != null ? (Object) Integer.valueOf(this.commentContacts.size()) : "null");
		suppressTextWatcher = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				applyDraftText(commentEdit.getText().toString());
			}
		}, 100L);
	}

	private void applyDraftText(String commentText) {
		StringBuilder content = !TextUtils.isEmpty(commentText) ? new StringBuilder(commentText) : new StringBuilder("");
		content = mergeContactMentions(commentContacts, content);
		commentContacts = null;
		if (pendingContacts != null && pendingContacts.size() > 0){
			StringBuilder mentionText = new StringBuilder();
			for (ContactsInfo info : pendingContacts) {
				mentionText.append("@" + info.getNickName() + "\u2005");
			}
			if (atCursorPos > 0 && atCursorPos <= content.length()) {
				content.insert(atCursorPos, mentionText.toString());
			} else {
				content.append(mentionText.toString());
			}
			pendingContacts = null;
			// Setting the text triggers the watcher, which is why setCommentText suppresses it
			// first.
			commentEdit.setText(content);
			commentEdit.setSelection(atCursorPos + mentionText.length());
			saveInputDraft();
		}else{
			if(!TextUtils.isEmpty(content.toString())){
				commentEdit.setText(content.toString());
				commentEdit.setSelection(atCursorPos);
				saveInputDraft();
			}else{
				commentEdit.setHint("回复" + replyToNickName + ":");
				hintReset = true;
				commentEdit.setText("");
				commentEdit.setSelection(0);
			}
		}
	}
	
	/**
	 * Compares the new selection with the list stored for this mode. New contacts, and known
	 * contacts whose nickname changed, go to pendingContacts, and the typed '@' is deleted. Text
	 * is removed for deselected contacts and for the old names of renamed ones, then the stored
	 * list is replaced. An empty selection removes every stored mention's text and clears the
	 * store.
	 */
	private StringBuilder mergeContactMentions(List<ContactsInfo> contacts, StringBuilder content) {
		Log.d("setContent", atCursorPos + ":" + content);
		List<ContactsInfo> list = getContactsFor(inputMode);
		if (contacts != null && contacts.size() > 0) {
			if (list == null) {
				list = new ArrayList<ContactsInfo>(0);
			}
			pendingContacts = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> toBeCheckUpdated = null;
			for (ContactsInfo info : contacts) {
				// Membership uses ContactsInfo.equals; an equal contact with a different nickname
				// is treated as renamed.
				if (!list.contains(info)) {
					pendingContacts.add(info);
				} else {
					for (ContactsInfo contactsInfo : list) {
						if (contactsInfo.equals(info) && !contactsInfo.getNickName().equals(info.getNickName())) {
							pendingContacts.add(info);
							if (toBeCheckUpdated == null)
								toBeCheckUpdated = new ArrayList<ContactsInfo>(3);
							toBeCheckUpdated.add(contactsInfo);
							Log.d("update_nickname-1", info.getNickName());
							break;
						}
					}
				}
			}
			if (pendingContacts.size() > 0) {
				// The '@' is removed from the end when the cursor is at or past the end, from just
				// before the cursor when the cursor is inside, and from index 0 when the cursor is
				// 0.
				if (atCursorPos != 0 && atCursorPos >= content.length()) {
					content.delete(content.length() - 1, content.length());
					this.atCursorPos = content.length();
				} else if (atCursorPos > 0) {
					content.delete(atCursorPos - 1, atCursorPos);
					atCursorPos--;
				} else {
					content.delete(atCursorPos, 1);
					this.atCursorPos = 0;
				}
			}
			for (ContactsInfo info : list) {
				if (!contacts.contains(info)) {
					String name = "@" + info.getNickName() + "\u2005";
					int start = content.indexOf(name);
					content.delete(start, start + name.length());
					// Removing text before the cursor shifts the insert position left by the
					// removed length.
					if (start < atCursorPos) {
						atCursorPos -= name.length();
					}
				}
			}
			if (toBeCheckUpdated != null) {

				for (ContactsInfo contactsInfo : toBeCheckUpdated) {
					String name = "@" + contactsInfo.getNickName() + "\u2005";
					int start = content.indexOf(name);
					if (start != -1) {

						content.delete(start, start + name.length());
						if (start < atCursorPos) {
							atCursorPos -= name.length();
						}
					}
					Log.d("update_nickname-2", content);

				}
			}
			// The stored list is replaced by the new selection, which may be null or empty.
			clearContacts(inputMode);
			putContacts(contacts, inputMode);
		} else if (list != null && list.size() > 0) {
			for (ContactsInfo info : list) {
				String name = "@" + info.getNickName() + "\u2005";
				int start = content.indexOf(name);
				if(start != -1){
					content.delete(start, start + name.length());
					if (start < atCursorPos) {
						atCursorPos -= name.length();
					}
				}
			}
			clearContacts(inputMode);
		}
		return content;
	}
	
	private void handleAtMention(Editable content) {
		if (!suppressTextWatcher) {
			int cursorPos = commentEdit.getSelectionStart();
			if (content.length() > 0 && content.length() >= cursorPos) {
				// With the cursor at 0, the first character is checked instead.
				char lastChar = cursorPos > 0 ? content.charAt(cursorPos - 1) : content.charAt(0);
				if (lastChar == "@".charAt(0)) {
					atCursorPos = commentEdit.getSelectionStart();
					atCommentId = inputMode;
					Log.d("ArticleCommentBar——afterTextChanged", "commentID:" + inputMode);
					Intent i = new Intent(getActivity(), ContactListActivity.class);
					List<ContactsInfo> tempContacts = getContactsFor(inputMode);
					if (tempContacts == null) {
						tempContacts = new ArrayList<ContactsInfo>(0);
					} else if (tempContacts.size() > 0) {
						String cString = commentEdit.getText().toString();
						for (int j = 0; j < tempContacts.size(); j++) {
							ContactsInfo info = tempContacts.get(j);
							if (!cString.contains("@" + info.getNickName() + "\u2005")) {
								tempContacts.remove(info);
								// Decrementing j after a removal keeps the loop from skipping the
								// element that shifted into this index.
								j--;
							}
						}
					}
					i.putExtra("selected_contacts", (Serializable) tempContacts);
					startActivityForResult(i, 100);
				}
			}
		}
		// Reset after every callback, so a suppression covers exactly one text change.
		suppressTextWatcher = false;
	}
	
	private List<ContactsInfo> getContactsFor(int commentId) {
		// The key is an input mode, not a comment id: 1 for first-level and 2 for second-level
		// replies.
		return contactsCache.get(commentId);
	}

	private void clearContacts(int commentId) {
		contactsCache.remove(Integer.valueOf(commentId));
	}

	private void putContacts(List<ContactsInfo> contactsList, int commentId) {
		// A null list is ignored, leaving no entry for the mode.
		if (contactsList != null) {
			contactsCache.put(commentId, contactsList);
		}
	}
}
