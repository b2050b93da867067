/*
 * Shows the logged-in user's magazine shows in a pull-to-refresh list. The user can open an item,
 * create a new show, delete one or change its visibility. The first page is fetched by
 * LoadMagListTask, which replaces magList. Further pages start when scrolling stops at the bottom:
 * fetchMagList runs BackgroundLoadRunnable on a plain thread, which reports back through handler
 * messages 0 to 3 that handleMessage processes. The flags canLoad, noMoreData and isRefreshing
 * decide when another page may be requested. The user id is kept in shared preferences so that
 * onResume reloads the list only after a different user logs in. Creating a show is limited to
 * user types 2 to 5; other users are sent to login.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.MagListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 杂志秀列表页
 */
public class MagzineShowActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener , AbsListView.OnScrollListener ,AdapterView.OnItemClickListener,XListView.IXListViewListener {
    public final static String TAG = MagzineShowActivity.class.getSimpleName();
	/* 当前可视屏幕UI最后一条记录的位置 */
	private int visibleEnd;
	/* 当前listView 中含有的所有item 总数 */
	private int totalItems;
	private RelativeLayout emptyView;
	private RelativeLayout failedView;
	private TextView createCenterButton;
	private TextView createTopButton;
	private XListView listView ;
	private Button backButton;
	private MagListAdapter magAdapter;
	private LoadMagListTask loadTask;
	/**
	 * Created outside this file; handleResult removes the row at deletePosition, which must be set
	 * before the task runs.
	 */
	DeleteMagTask deleteTask;
	SetPermissionTask setPermissionTask;
	Handler handler;
	UserInfoModel user;
	 /** 非制作完成页进入时为 true */
	Boolean isFromMe;
	private View progressView;
	ArrayList<MagshowMagzineItem> magList = new ArrayList<MagshowMagzineItem>();
	int deletePosition;	
	/**
	 * Offset of the next request; reset to 0 on refresh and set to magList.size() for paging.
	 */
	private int pageStart = 0;
	/**
	 * Page size of 20; the hard-coded 20 thresholds in handleMessage and LoadMagListTask treat a
	 * shorter page as the last one.
	 */
	private int pageSize = 20;
	private long lastRefreshTime = 0;	
	private boolean isRefreshing = false;
	private boolean noMoreData = false;
	/**
	 * False while a background page fetch is running; handleMessage sets it back to true after any
	 * message.
	 */
	private boolean canLoad = true;
	TextView footerText;
	CircularProgress footerProgress;
	private View footerView;
	Dialog dialog;	
	private ImageView netErrorImage;
	private TextView netErrorFlushText;
	/**
	 * When true, reaching the bottom of the list sets mPopPositionChangable.
	 */
	boolean popReady = false;
	private MagListAdapter.MoreCallback moreCallback = new MoreCallbackImpl(this);
	public static void invoke(Context context) {
		Intent intent = new Intent(context, MagzineShowActivity.class);
		// Only a launch from MagShowFinishActivity sets ISFROMME to false; every other caller gets
		// true.
		if(context instanceof MagShowFinishActivity){
			intent.putExtra("ISFROMME", false);			
		}else{
			intent.putExtra("ISFROMME", true);
		}
		// CLEAR_TOP brings back an existing instance instead of stacking a second list page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magzineshow);		
		isFromMe = getIntent().getBooleanExtra("ISFROMME", true);
		user = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// Records which user this list was loaded for; onResume compares against it to spot an
		// account switch.
		SharedPreferencesUtil.setMagShowId(this, user.getId());
		// The Handler
		handler = new Handler(this);	
		initViews();
		bindListeners();
		AppUtil.showBlackBackground(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		createCenterButton.setClickable(true);
		createTopButton.setClickable(true);
		user = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// Reloads only when the logged-in user differs from the one the list was built for;
		// returning with the same user keeps the current list.
		if(user.getId() != SharedPreferencesUtil.getMagShowId(this)){
			emptyView.setVisibility(View.GONE);
			footerProgress.setVisibility(View.VISIBLE);
			if(true == isCreatorAllowed()){
				loadMagList();
			}else{
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			SharedPreferencesUtil.setMagShowId(this, user.getId());
		}
	}
	private void loadMagList(){
		if(NetworkUtil.isNetConnected(this)){				
			// Cancels any load still running so that only the newest task fills magList.
			if(loadTask != null){
				loadTask.cancel(true);
			}
			loadTask = new LoadMagListTask();
			AppUtil.startTask(loadTask,pageStart,pageSize);
		}else{
			progressView.setVisibility(View.GONE);
			failedView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	private void initViews() {
		progressView = findViewById(R.id.sign_progressbar);
		emptyView  = (RelativeLayout) findViewById(R.id.activity_magshow_default_view);
		failedView  = (RelativeLayout) findViewById(R.id.activity_magshow_failed);
		netErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		netErrorFlushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netErrorImage.setOnClickListener(this);
		netErrorFlushText.setOnClickListener(this);
		
		createCenterButton = (TextView) findViewById(R.id.btn_center_create_newMag);
		createTopButton = (TextView) findViewById(R.id.btn_top_create_newMag);
		Drawable drawable= getResources().getDrawable(R.drawable.activity_magshow_create);
		// Both bounds use the minimum width, giving a square icon at half size; a 60 px wide
		// drawable is drawn at 30 × 30.
		drawable.setBounds(0, 0, drawable.getMinimumWidth()/2,drawable.getMinimumWidth()/2);
		createTopButton.setCompoundDrawables(drawable,null,null,null);
		
		listView = (XListView) findViewById(R.id.mag_listview);
		backButton = (Button) findViewById(R.id.back);	
		magAdapter = new MagListAdapter(this,magList,moreCallback);
		listView.setAdapter(magAdapter);
		footerView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
		footerText = (TextView) footerView.findViewById(R.id.comment_footer_text);
		footerProgress = (CircularProgress) footerView.findViewById(R.id.comment_footer_progress);	
		// The first page is requested here, during onCreate; non-creators see the empty view
		// instead.
		if(true == isCreatorAllowed()){
			loadMagList();
		}else{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		createCenterButton.setOnClickListener(this);
		createTopButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);	
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);	
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);     //暂时隐藏listview自带的footerview
		listView.noToast(true);           //屏蔽toast显示
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_center_create_newMag:			
			if(NetworkUtil.isNetConnected(this)){
				if(true == isCreatorAllowed()){
					// Sends the same pingback as the top create button before opening the creator
					// screen.
					PingBackBean mpingbackbean = new PingBackBean("011750001", "", "01184", "01186");
					PingBackUtil.JsonToString(mpingbackbean, this);
					Intent intent = new Intent(this, MagShowCreateActivity.class);
					intent.putExtra("FORMCKECK", false);
					startActivity(intent);
					VivaApplication.config.isFromMaszineShow = true;
					// Both create buttons are disabled until onResume, so a double tap cannot open
					// the creator twice.
					createCenterButton.setClickable(false);
					createTopButton.setClickable(false);					
				}else{
					checkLoginForCreate();
				}
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.btn_top_create_newMag:
			if(NetworkUtil.isNetConnected(this)){
				if(true == isCreatorAllowed()){
					PingBackBean mpingbackbean2 = new PingBackBean("011750001", "", "01184", "01186");
					PingBackUtil.JsonToString(mpingbackbean2, this);
					Intent intent = new Intent(this, MagShowCreateActivity.class);
					intent.putExtra("FORMCKECK", false);
					VivaApplication.config.isFromMaszineShow = true;
					startActivity(intent);
					createCenterButton.setClickable(false);
					createTopButton.setClickable(false);
				}else{
					checkLoginForCreate();
				}
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.back:
			// Closing also finishes the other user's community page if it is open.
			if(TaCommunityActivity.instance != null){
				TaCommunityActivity.instance.finish();//关闭他人页面
			}
			finish();
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if(NetworkUtil.isNetConnected(this)){
				failedView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				loadMagList();
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(TaCommunityActivity.instance != null){
				TaCommunityActivity.instance.finish();//关闭他人页面
			}
			finish();
		}
		// Returns true for every key, so all key events stop here, not only back.
		return true;
	}	
	
	private boolean isCreatorAllowed(){
		boolean isAllowed = false;
		if(user != null){
			int type = user.getUser_type();
			// Only user types 2, 3, 4 and 5 may create; a null user is never allowed.
			if(type == 2 || type == 3 || type == 4 || type == 5){
				isAllowed = true;
			}
		}
		return isAllowed;
	}
	private void checkLoginForCreate(){
		if(!isCreatorAllowed()){
			if(NetworkUtil.isNetConnected(this)){
				UserLoginActivityNew.invoke(this);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of magList indices, so position 1 opens magList[0];
		// position 0 and positions past the data are ignored.
		if(position-1 < 0 || position-1 >= magList.size()){
			return;
		}
		MagshowMagzineItem magShowMagzineItem = magList.get(position-1);
		openCheckActivity(magShowMagzineItem);
	}
	
	private void openCheckActivity(MagshowMagzineItem magShowMagzineItem){
		Intent intent = new Intent(this,MagshowCheckActivity.class);
		intent.putExtra("MagshowMagzineItem", magShowMagzineItem);
		startActivity(intent);
	}
	
	
	/**
	 * 删除提示
	 */
	final void showDeleteDialog(final int maglzineId,final int position){
		if(dialog != null){
			dialog = null;
		}			
		// The Holo no-action-bar dialog theme exists only from API 11, so older devices get the
		// default dialog.
		if(Build.VERSION.SDK_INT>=11){
			dialog = new Dialog(this,android.R.style.Theme_Holo_Dialog_NoActionBar);
		}else{
			dialog = new Dialog(this);
		}
		View layout = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		TextView tv = (TextView) layout.findViewById(R.id.magshow_resit_photo_tv);
		TextView agree = (TextView) layout.findViewById(R.id.agree_button);
		TextView noagree = (TextView) layout.findViewById(R.id.no_button);
		layout.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
		layout.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
		tv.setText(R.string.magshow_delete);
		agree.setOnClickListener(new ConfirmDeleteListener(this,maglzineId,position));
		noagree.setOnClickListener(new DismissDialogListener(this));
		dialog.show();		
	}
	
	final void shareMag(MagshowMagzineItem magshowMagzineItem){
        ShareModel shareModel = new ShareModel(1);
        shareModel.setId(String.valueOf(magshowMagzineItem.getId()));
        shareModel.setType(String.valueOf(magshowMagzineItem.getType()));
        shareModel.title = magshowMagzineItem.getmMagTitle();
        shareModel.content = VivaApplication.config.adShareDefaultContent;
        String imaUrl = magshowMagzineItem.getmLogoUrl();
        // The share image is the Glide cache file for the logo URL, so the share menu gets a local
        // path next to the remote URL.
        File logoFile = GlideUtil.getImageCacheFile(imaUrl);
        String logoPath = logoFile.getAbsolutePath();
        shareModel.picPath = logoPath;
        shareModel.link = magshowMagzineItem.getmSharePath();
        shareModel.imageUrl = imaUrl;
        ShareMenuFragment fragment = ShareMenuFragment.newInstance(shareModel,TAG);
        fragment.show(getSupportFragmentManager());	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		// Loads the next page only when scrolling stops with the last row visible, no earlier
		// short page has been seen, no pull-refresh is running and no fetch is in flight.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleEnd==totalItems && !noMoreData && !isRefreshing && canLoad){
			listView.stopRefresh();
			listView.stopLoadMore();
			if(NetworkUtil.isNetConnected(this)){
				footerText.setText(R.string.dataloading);
				footerProgress.setVisibility(View.VISIBLE);
				footerProgress.startSpinning();	
				// The next page starts after the rows already held: with 20 items it requests
				// offset 20; an offset of 1 is bumped to 2.
				pageStart = magList.size();
				if(pageStart == 1){
					pageStart = 2;
				}
				fetchMagList(pageStart,pageSize);
			}else{
				// Offline, a retry runnable is posted 100 ms later on the handler.
				handler.postDelayed(new RetryLoadRunnable(this), 100);
			}
		}
		// Cleared on every scroll-state change, so a pull-refresh blocks paging only until the
		// next scroll event.
		isRefreshing = false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        if(visibleItemCount+firstVisibleItem == totalItemCount){
        	if(popReady){
        		mPopPositionChangable = true;	
        	}
        }
        totalItems = totalItemCount;
        visibleEnd = firstVisibleItem+visibleItemCount;
	}
	
	@Override
	public void onRefresh(XListView xListView) {
		isRefreshing = true;
		long currentTime = System.currentTimeMillis();
		 // Refreshes within 60 seconds of the last accepted one only close the header and footer;
		 // for example, one at 30 s after the last does not reload.
		 if(currentTime-lastRefreshTime < 60000){
			 listView.stopLoadMore();
			 listView.stopRefresh();
		 }else{
			lastRefreshTime = currentTime;
			pageStart = 0;
			//去除页脚自制的footView.
			if(footerView !=null){
				// The custom footer is removed before reloading; LoadMagListTask adds it again
				// only for a full first page.
				listView.removeFooterView(footerView);
			}
			loadMagList();
	    }
	}
	
	@Override
	public void onLoadMore(XListView xListView) {	
	}

	

	private void fetchMagList(final int start,final int pageSize) {
		// Blocks further page requests until handleMessage receives a result.
		canLoad = false;
		new Thread(new BackgroundLoadRunnable(this, start, pageSize)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Bundle bundle = msg.getData();
			// The "list" entry holds a single element that is itself the page's item list, hence
			// get(0).
			ArrayList<MagshowMagzineItem>  itemlists = (ArrayList<MagshowMagzineItem>) bundle.getParcelableArrayList("list").get(0);
			magList.addAll(itemlists);
			// A page shorter than 20 means the end was reached, so message 2 is sent to mark
			// noMoreData and drop the footer.
			if(itemlists.size() < 20){
				Message msg2 = new Message();
				msg2.what = 2;
				handler.sendMessage(msg2);  //可能没有更多数据
			}else{
				magAdapter.notifyDataSetChanged();		
				footerProgress.stopSpinning();
				footerProgress.setVisibility(View.GONE);
				footerText.setText(R.string.loadmoretext_comment);
			}
			break;
		case 2:
			noMoreData = true;
			listView.removeFooterView(footerView); // 移除footerView
			break;
		// Message 0 and message 3 both reset the footer and show different toasts: no magazine
		// exists, or the network is unavailable.
		case 0:	
			footerProgress.stopSpinning();
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.magnotexsit);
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
		canLoad = true;
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	public boolean mPopPositionChangable = false;
	class DeleteMagTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return runDelete(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Result) result);
		}

		protected Result<Object> runDelete(Object... params) {
			// Expects the magazine id and then the user id as Integers in that order.
			int magId =  (Integer)params[0];
			int userId = (Integer)params[1];
			HttpHelper helper = new HttpHelper();
			return helper.deleteMyMagShow(magId,userId);
		}
		
		protected void handleResult(Result<Object> result) {
			super.onPostExecute(result);
			// A result code of 0 means success; the row at deletePosition is removed, and an
			// emptied list is swapped for the empty view.
			if (result.getCode() == 0) {
				magList.remove(deletePosition);
				magAdapter.notifyDataSetChanged();
				if(magList.size()<=0){
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}				
				Log.i(TAG, "删除成功");
			} else {
				Log.i(TAG, "删除成功");
			}
		}
	}
	class LoadMagListTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return runLoad(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Result) result);
		}

		protected Result<MagshowMagzineItem> runLoad(Object... params) {
			int pageStartIndex = (Integer)params[0];
			int pageSizeIndex = (Integer)params[1];
			HttpHelper helper = new HttpHelper();
			// The params are the page offset and size passed through AppUtil.startTask.
			return helper.getMyMagshowList(pageStartIndex,pageSizeIndex);
		}
		protected void handleResult(Result<MagshowMagzineItem> result) {
			listView.stopRefresh();
			listView.stopLoadMore();
			progressView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A null result or a non-zero code shows the failure view; success always rebuilds
			// magList from scratch and resets paging flags.
			if (result != null && result.getCode() == 0) {
				magList.clear();
				listView.stopRefresh();
				canLoad = true;
				noMoreData = false;
				if(footerView != null){
					listView.removeFooterView(footerView);
				}
				failedView.setVisibility(View.GONE);
				if(result.getData() != null){
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					MagshowMagzineItem  maglist = result.getData();
					if(maglist.getMaglist()!=null){
						ArrayList<MagshowMagzineItem> mlist = maglist.getMaglist();
						magList.addAll(mlist);
						// Only a full page of 20 or more adds the footer that signals more data;
						// fewer rows just refresh the adapter.
						if(magList.size()<20 && magList.size()>0){
							magAdapter.notifyDataSetChanged();
						}else if(magList.size()>=20){
							magAdapter.notifyDataSetChanged();
							listView.addFooterView(footerView);
						}										
						magAdapter.notifyDataSetChanged();
					}			
				}else{
					// A successful response without data is treated as an empty list.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				failedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}
	
	class SetPermissionTask extends AsyncTask {
		int magId;
		int status;
		int position;	
		@Override
		protected Object doInBackground(Object[] params) {
			return runSetPermission(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Result) result);
		}

		/**
		 * The list row to update is fixed at construction; magId and status arrive later as
		 * execute params.
		 */
		public SetPermissionTask(int position){
			this.position = position;
		}

		protected Result<Object> runSetPermission(Object... params) {
			magId = (Integer)params[0];
			status = (Integer)params[1];
			HttpHelper helper = new HttpHelper();
			return helper.setPermission(magId,status);
		}
		protected void handleResult(Result<Object> result) {
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				// Updates the local item only after the server accepts the change; status 1 is
				// announced as visible only to the user, anything else as public.
				magList.get(position).setmMagStatus(status);
				magAdapter.notifyDataSetChanged();
				if( status == 1){
					ToastUtils.instance().showTextToast("仅自己可见");
				}else{
					ToastUtils.instance().showTextToast("已对所有人公开");
				}
			} else {
				Log.i(TAG, "更改失败");
				ToastUtils.instance().showTextToast("更改失败");
			}
		}
	}
}
