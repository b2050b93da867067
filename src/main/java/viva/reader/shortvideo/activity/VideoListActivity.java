/*
 * Plays a vertical pager of short videos in a left pane and embeds a user home page in a right
 * pane, both inside one horizontal scroll view, with each pane sized to the screen width. Video
 * data either comes through static fields that the invoke overloads fill before launch, or is
 * requested from the presenter; the public methods initDataSuccess, initDataFail and
 * setSimpleVideoMsg take the results and fill the pager. Scrolling to the right pane pauses the
 * current video and points the embedded page at that video's user, and scrolling back resumes
 * playback. The static fields are shared across instances and are cleared in finish.
 */
package viva.reader.shortvideo.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.fragment.ShortVideoCommentListFragment;
import viva.reader.shortvideo.interface_video.ActivityActiveListener;
import viva.reader.shortvideo.presenter.VideoListPresenter;
import viva.reader.shortvideo.uiview.CustomVideoHorizontalScrollView;
import viva.reader.shortvideo.uiview.CustomeVideoVerticalViewpager;
import viva.reader.shortvideo.uiview.VideoListItem;
import viva.reader.shortvideo.uiview.VideoListReflush;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Hosts a comment fragment over the videos and forwards comment and subscribe events from the
 * pager items to it or to the current item.
 */
public class VideoListActivity extends NewBaseFragmentActivity<VideoListPresenter> implements View.OnClickListener, ActivityActiveListener,CustomVideoHorizontalScrollView.OnScrollchangedListener,InterfaceComment{
    private CustomVideoHorizontalScrollView scrollView;
    private CustomeVideoVerticalViewpager customVerticalViewpager;
    /**
     * Runs the embedded home page under the key HOME_PAGE; this activity forwards create, resume,
     * stop and destroy to it by hand.
     */
    private LocalActivityManager localActivityManager;
    private FrameLayout rightLayout;
    private RelativeLayout video_list_left;
    private ImageView imageView,back;
    private boolean isGetSimpleData;
    private String videoId;
    private LinearLayout sign_progressbar,network_fail,video_list_reflush_layout;
    private TextView sign_progressbar_text;
	private ImageView netConnectionFailedImg;
	private TextView net_error_network_text;
	private TextView netReflushText;
    private View errordata;
    private View nodataView;
    private TextView nodataTxt;
    private VideoListReflush reflush;
    private TopicInfo topicInfo;
    /**
     * 0 while the left (video) pane is fully shown, 1 once the right pane is reached;
     * onScrollChanged uses it so the home page is refreshed once per arrival, not on every scroll
     * event.
     */
    private int position;
    /**
     * Static so a caller can hand over its list by reference without serializing it; load-more
     * results are appended to this same list in notifyData, and finish clears it.
     */
    private static ArrayList<TopicBlock> staticData;
    private boolean isAkbl;
    private boolean isShowDelete;
    /**
     * Single item passed by the third invoke overload; finish always resets it to null.
     */
    private static TopicItem staticItemData;
    /**
     * Running count of blocks shown, used to choose between the empty view, the full error screen
     * and keeping the pager; for example, a local start at index 4 sets it to 5.
     */
    private int size = 0;
    private final static String HOME_PAGE="homepage";
    private Subscription subscription;
    /**
     * Pager index whose user was last pushed to the home page; -1 forces the next swipe right to
     * push again.
     */
    private int oldCurrentItem = -1;
    private ShortVideoCommentListFragment shortVideoCommentListFragment;
    @Override
    protected VideoListPresenter getPresenter() {
        return new VideoListPresenter(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dispatchCreate must run before initView, because initView starts the embedded activity
        // through this manager.
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        // Missing extras default to false or null, so a bare intent takes the network list branch
        // below.
        isGetSimpleData = getIntent().getBooleanExtra("simpleData", false);
        videoId = getIntent().getStringExtra("videoId");
        topicInfo = (TopicInfo) getIntent().getSerializableExtra("info");
        isAkbl=getIntent().getBooleanExtra("isAkbl", false);
        isShowDelete=getIntent().getBooleanExtra("isShowDelete", false);
        initView();
        // 优先使用静态传入的数据，否则按视频id或列表请求
        if(isAkbl){
        	if(staticItemData!=null&&isGetSimpleData){
        		initLocalData(null);
        		startActive(staticItemData.getUid(),false,-1);
        	}else if(staticData!=null){
        		initLocalData(topicInfo);
        	}else if(isGetSimpleData){
        		getSimpleVideoMsg(videoId);
        		imageView.setVisibility(View.GONE);
        	}
        }else{
        	// Normal mode: a static list is used only when not in single-video mode; without one
        	// the first page is requested; single-video mode fetches by id.
        	if(staticData!=null&&!isGetSimpleData){
        		initLocalData(topicInfo); 
        	}else if(!isGetSimpleData){
        		initData();
        	}else{
        		getSimpleVideoMsg(videoId);
        		imageView.setVisibility(View.GONE);
        	}
        }
        if(isAkbl){
        	imageView.setImageResource(R.drawable.video_list_akbla_record_icon);
        }else{
        	imageView.setImageResource(R.drawable.video_list_record_selector);
        }
    }
    
    /**
     * Gives both panes the configured screen width, so one pane width of horizontal scrolling
     * moves exactly from video to home page.
     */
    private void initView() {
        scrollView = (CustomVideoHorizontalScrollView) this.findViewById(R.id.video_list_horizonscroll);
        customVerticalViewpager = (CustomeVideoVerticalViewpager) this.findViewById(R.id.video_list_viewpager);
        rightLayout = (FrameLayout) findViewById(R.id.video_list_right);
        video_list_left = (RelativeLayout)findViewById(R.id.video_list_left);
        imageView = (ImageView)this.findViewById(R.id.video_list_record);
        back = (ImageView)this.findViewById(R.id.video_list_back);
        video_list_reflush_layout = (LinearLayout)this.findViewById(R.id.video_list_reflush_layout);
        reflush = (VideoListReflush)findViewById(R.id.video_list_reflush);
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)video_list_left.getLayoutParams();
        layoutParams.width=VivaApplication.config.getWidth();
        layoutParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
        video_list_left.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1=(LinearLayout.LayoutParams)rightLayout.getLayoutParams();
        layoutParams1.width=VivaApplication.config.getWidth();
        layoutParams1.height=LinearLayout.LayoutParams.MATCH_PARENT;
        rightLayout.setLayoutParams(layoutParams1);
        customVerticalViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        customVerticalViewpager.setVerticalScrollBarEnabled(false);
        // Keeps two pages on each side of the current one alive, so neighbouring videos are not
        // rebuilt on every swipe.
        customVerticalViewpager.setOffscreenPageLimit(2);
        scrollView.setListener(this);
        imageView.setOnClickListener(this);
        network_fail = (LinearLayout)this.findViewById(R.id.net_connection_linearlayout);
		sign_progressbar = (LinearLayout) this.findViewById(R.id.sign_progressbar);
		sign_progressbar_text = (TextView) this.findViewById(R.id.sign_progressbar_text);
		netConnectionFailedImg = (ImageView) this.findViewById(R.id.discover_net_error_image);
		net_error_network_text = (TextView) this.findViewById(R.id.discover_net_error_network_text);
		netReflushText = (TextView)this.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		back.setOnClickListener(this);
		errordata = this.findViewById(R.id.video_list_errordata);
		nodataView = this.findViewById(R.id.video_list_nodata);
		nodataTxt = (TextView)this.findViewById(R.id.video_list_nodata_txt);
		// Creates the embedded home page at once with a placeholder uid of -1; later calls with
		// isInitData false only update it.
		startActive(-1,true,-1);
		// 单个视频和AKBLA列表不显示下拉刷新
		if(!isGetSimpleData&&!isAkbl){
			video_list_reflush_layout.setVisibility(View.VISIBLE);
			reflush.setRx(0);
			reflush.setTY(0);
			reflush.startRotation();
		}
		if(isGetSimpleData||isAkbl){
			video_list_reflush_layout.setVisibility(View.GONE);
		}
	}
    
   
	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
		 // Resumes only when the video pane is on screen; if the user left from the home page, the
		 // video stays paused.
		 if(scrollView.getScrollX()==0){
	            resumeVideo();
         }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses both the current video and any feed video playing in the embedded page.
		pauseVideo();
		stopFeedVideo();
	}
	/**
	 * Any exception from looking up or pausing the current item is printed and swallowed, so a
	 * half-built pager cannot crash onPause.
	 */
	public void pauseVideo(){
		if(customVerticalViewpager==null)return;
		try{
			VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
			if(videoListItem!=null){
				videoListItem.pausePlay(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	public void resumeVideo(){
		if(customVerticalViewpager==null)return;
	    try{
	    	VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
	    	if(videoListItem!=null){
	    		videoListItem.goOnPlay();
	    	}
	    }catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_list_back:
			// When AppUtil.back returns false, the click is consumed without finishing.
			if(!AppUtil.back(getSupportFragmentManager())){
				return;
			}
			finish();
			break;
		case R.id.video_list_record://跳转录制页面
			// Akbl mode opens the recorder with the extra argument 1; other modes use the plain
			// overload.
			if(isAkbl){
				VideoRecordActivity.invoke(VideoListActivity.this,1);
			}else{
				VideoRecordActivity.invoke(VideoListActivity.this);
			}
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retries the same request the screen started with, either a full list or one video by
			// id, then swaps the error widgets for the loading text.
			if(NetworkUtil.isNetConnected(this)){
				if(!isGetSimpleData){
					mPresenter.initData(subscription,false,false,false);
				}else{
					mPresenter.getSimpleData(videoId);
				}
				sign_progressbar.setVisibility(View.VISIBLE);
	            sign_progressbar_text.setVisibility(View.VISIBLE);
	            netConnectionFailedImg.setVisibility(View.GONE);
	            netReflushText.setVisibility(View.GONE);
	            net_error_network_text.setVisibility(View.GONE);
				sign_progressbar_text.setText(R.string.homepage_loading);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		}
	}
	private void initData() {
		mPresenter.initData(subscription,false,false,false);
	}
	/**
	 * With a TopicInfo, shows the static list and opens it at the caller's index, e.g. index 4
	 * gives size 5; without one, it wraps staticItemData in a single block and leaves size at 0.
	 */
	private void initLocalData(TopicInfo topicInfo) {
		if(topicInfo!=null){
			size = topicInfo.getIndex()+1;
			customVerticalViewpager.setData(staticData, topicInfo.getStatus(),false, isAkbl, isShowDelete,topicInfo.getIndex());
			customVerticalViewpager.setCurrentItem(customVerticalViewpager.getcurrentIndex());
			video_list_reflush_layout.setVisibility(View.GONE);
		}else{
			ArrayList<TopicBlock> topicBlockList= new ArrayList<TopicBlock>();
			TopicBlock block= new TopicBlock();
			ArrayList<TopicItem> list= new ArrayList<TopicItem>();
			list.add(staticItemData);
			block.setTopicItems(list);
			topicBlockList.add(block);
			customVerticalViewpager.setData(topicBlockList, 0,false, isAkbl, isShowDelete,-1);
		}
	}

	/**
	 * A null result is handled as a failure. Status 0 means a fresh list and resets the count, so
	 * 10 blocks give size 10; a later load-more of 5 with another status gives 15.
	 */
	public void initDataSuccess(TopicInfo topicInfo, boolean isLoadMore) {
		reflush.clearRunable();
		video_list_reflush_layout.setVisibility(View.GONE);
		if(topicInfo==null){
			initDataFail();
			return;
		}
		ArrayList<TopicBlock> topicBlockList=  topicInfo.getTopicBlockList();
		if(topicInfo.getStatus()==0){
			size = 0;
		}
		size+=topicBlockList==null?0:topicBlockList.size();
		// The no-data views live inside the network_fail container, so that container is shown
		// while the error-specific view is hidden.
		if(size==0){//说明  没有数据了
			nodataView.setVisibility(View.VISIBLE);
	   		nodataTxt.setVisibility(View.VISIBLE);
			network_fail.setVisibility(View.VISIBLE);
			errordata.setVisibility(View.GONE);
			customVerticalViewpager.setVisibility(View.GONE);
		}else{
			customVerticalViewpager.setData(topicBlockList, topicInfo.getStatus(),isLoadMore, isAkbl,isShowDelete,-1);
			// The pager is made visible again only if an earlier error had replaced it.
			if(network_fail.getVisibility()==View.VISIBLE){
				network_fail.setVisibility(View.GONE);
				customVerticalViewpager.setVisibility(View.VISIBLE);
			}
			// 加载更多时同步更新静态列表数据
			notifyData(topicBlockList,isLoadMore);
		}
	}
	/**
	 * Appends load-more pages to the caller's static list, only in akbl mode and only when a
	 * TopicInfo started the screen.
	 */
	private void notifyData(ArrayList<TopicBlock> topicBlockList, boolean isLoadMore) {
		if(staticData!=null&&isLoadMore){
			if(topicInfo!=null&&isAkbl){
				if(topicBlockList!=null){
					staticData.addAll(topicBlockList);
				}
			}
		}
	}
	/**
	 * With nothing shown yet (size 0), the full error screen replaces the pager; otherwise the
	 * loaded videos stay and only the loading views are hidden.
	 */
	public void initDataFail(){
		if(!NetworkUtil.isNetConnected(this))
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		if(size==0){
			network_fail.setVisibility(View.VISIBLE);
			netConnectionFailedImg.setVisibility(View.VISIBLE);
			netReflushText.setVisibility(View.VISIBLE);
			net_error_network_text.setVisibility(View.VISIBLE);
			sign_progressbar.setVisibility(View.GONE);
			sign_progressbar_text.setVisibility(View.GONE);
			customVerticalViewpager.setVisibility(View.GONE);
			errordata.setVisibility(View.VISIBLE);
			nodataTxt.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
		}else{
			network_fail.setVisibility(View.GONE);
			sign_progressbar.setVisibility(View.GONE);
			sign_progressbar_text.setVisibility(View.GONE);
			customVerticalViewpager.setVisibility(View.VISIBLE);
		}
		reflush.clearRunable();
		video_list_reflush_layout.setVisibility(View.GONE);
	}

	public void initLocalDataSuccess(ArrayList<TopicBlock> mList) {
		customVerticalViewpager.setData(mList,-1,false, isAkbl,isShowDelete,-1);
	}

	/**
	 * An empty id goes straight to the failure screen without a request.
	 */
	public void getSimpleVideoMsg(String videoId) {
		if(!StringUtil.isEmpty(videoId)){
			mPresenter.getSimpleData(videoId);
		}else{
			initDataFail();
		}
	}

	/**
	 * Wraps the one fetched item as a one-block list with status -1, then points the home page at
	 * its uploader.
	 */
	public void setSimpleVideoMsg(TopicItem topicItem) {
		ArrayList<TopicBlock> topicBlockList=  new ArrayList<TopicBlock>();
		ArrayList<TopicItem> list= new ArrayList<TopicItem>();
		list.add(topicItem);
		TopicBlock block= new TopicBlock();
		block.setTopicItems(list);
		topicBlockList.add(block);
		customVerticalViewpager.setData(topicBlockList,-1,false, isAkbl,isShowDelete,-1);
		startActive(topicItem.getUid(),false,-1);
	}
	/**
	 * With isInitData true, builds and attaches the embedded page: akbl opens
	 * AcappellaHomeActivity with the uid as a string, other modes open PersonalHomePageActivity
	 * with a long user_id and userType 20. With false, it only tells the running page to switch to
	 * uid.
	 */
	public void startActive(long uid, boolean isInitData,int flag) {
		if(isInitData){
			Intent intent=null;
			if(isAkbl){
				intent=new Intent(VideoListActivity.this,AcappellaHomeActivity.class);
				Bundle bundle= new Bundle();
				bundle.putString("uid", String.valueOf(uid));
				bundle.putBoolean("initData",false);
				intent.putExtras(bundle);
			}else{
				intent=new Intent(VideoListActivity.this,PersonalHomePageActivity.class);
				Bundle bundle= new Bundle();
				bundle.putLong("user_id", uid);
				bundle.putInt("userType",20);
				intent.putExtras(bundle);
			}
			// The page's decor view becomes the right pane's content.
			Window window=localActivityManager.startActivity(HOME_PAGE, intent); 
		    View view=window==null?null:window.getDecorView(); 
			rightLayout.addView(view);
		}else{
			Activity activity=localActivityManager.getActivity(HOME_PAGE);
			if(activity!=null){
				if(activity instanceof PersonalHomePageActivity)
				{
					PersonalHomePageActivity personalHomePageActivity=(PersonalHomePageActivity)activity;
					personalHomePageActivity.notifyData(uid,flag);
					personalHomePageActivity.setFromVideoList(true,this);
				}
				else if(activity instanceof AcappellaHomeActivity)
					((AcappellaHomeActivity)activity).notifyFeedData(uid,true,this);
			}
		}
		
	}


	/**
	 * Fills the embedded page's header from basic user fields, using the bean type that the
	 * running page expects.
	 */
	public void initSimpleHomePageData(long uid, String mNickname,String mImgUrl) {
		Activity activity=localActivityManager.getActivity(HOME_PAGE);
		if(activity!=null){
			if(activity instanceof PersonalHomePageActivity)
			{
				MeUserInfo  meuserinfo=new MeUserInfo();
				meuserinfo.setUid(uid);
				meuserinfo.mNickname=mNickname;
				meuserinfo.mImgUrl=mImgUrl;
				((PersonalHomePageActivity)activity).setUserInfoSimpleData(meuserinfo);
			}
			else if(activity instanceof AcappellaHomeActivity)
			{
				MiracleUserInfoBean  miGuserinfo=new MiracleUserInfoBean();
				miGuserinfo.uid=uid;
				miGuserinfo.portrait=mImgUrl;
				miGuserinfo.nickname=mNickname;
				((AcappellaHomeActivity)activity).setUserInfoSimpleData(miGuserinfo);
			}
		}
		// Forces the next swipe to the home page to push the current video's user again.
		oldCurrentItem = -1;
	}

	/**
	 * Only the personal home page receives the subscribe status; an akbl page ignores it.
	 */
	public void setGuanZhuStatus(int status){
		Activity activity=localActivityManager.getActivity(HOME_PAGE);
		if(activity!=null){
			if(activity instanceof PersonalHomePageActivity)
				((PersonalHomePageActivity)activity).setSubscribeStatus(status);
		
		}
	}
	
	/**
	 * Passes the current oldest and newest timestamps to the presenter before asking for the next
	 * page, with the load-more flag set.
	 */
	public void loadMore(){
		if(topicInfo!=null)
			mPresenter.setNtAndOt(topicInfo.getOldesttimestamp(),topicInfo.getNewsttimestamp());
		if(!isAkbl){
			mPresenter.initData(subscription,true,false,false);
		}else{
			mPresenter.initData(subscription,true,false,false);
		}
	
	};

	/**
	 * Pull-to-refresh requests are sent only outside akbl mode.
	 */
	public void reflush() {
		if(!isAkbl)
		mPresenter.initData(subscription,false,true,false);
	}

	
	/**
	 * Starts only when AppUtil.isFastClick(0) returns true. The optional flags are read by
	 * position: values[0] is isAkbl and values[1] is isShowDelete, and each defaults to false, so
	 * invoke(ctx, true, id) gives both false.
	 */
	public static void invoke(Context context,boolean isGetSimpleData,String videoId,boolean...values){
		if(AppUtil.isFastClick(0)) {
			Intent intent = new Intent(context,VideoListActivity.class);
			// Only the list mode clears activities above an existing instance; single-video
			// launches stack normally.
			if(!isGetSimpleData){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			intent.putExtra("simpleData", isGetSimpleData);
			intent.putExtra("videoId", videoId);
			intent.putExtra("isAkbl", values.length>0?values[0]:false);
			intent.putExtra("isShowDelete", values.length>1?values[1]:false);
			context.startActivity(intent);
		}
		
	}

	/**
	 * The list goes through the static field instead of the intent, so it must be assigned before
	 * startActivityForResult runs.
	 */
	public static void invoke(Activity activity,TopicInfo topicInfo ,ArrayList<TopicBlock> topicList,boolean isAkbl){
		if(AppUtil.isFastClick(0)) {
			Intent intent = new Intent(activity,VideoListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("info",topicInfo);
			intent.putExtra("isAkbl", isAkbl);
			staticData = topicList;
			activity.startActivityForResult(intent,-1);
		}
		
	}

	/**
	 * Passes one item through the static field, and sets no task flags.
	 */
	public static void invoke(Context context,TopicItem  data,boolean isAkbl,boolean isGetSimpleData){
		if(AppUtil.isFastClick(0)) {
			Intent intent = new Intent(context,VideoListActivity.class);
			intent.putExtra("isAkbl", isAkbl);
			intent.putExtra("simpleData",isGetSimpleData);
			staticItemData = data;
			context.startActivity(intent);
		}
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	@Override
	protected void setStatusbarPaddingTop() {
	}
	
	
	@Override
	protected void onDestroy() {
		// dispatchDestroy(true) also finishes the embedded home page; the scroll view listener is
		// removed so no scroll events reach this activity afterwards.
		super.onDestroy();
		if(localActivityManager!=null)
			localActivityManager.dispatchDestroy(true);
		reflush.clearRunable();
		if(customVerticalViewpager!=null){
			customVerticalViewpager.realse();
		}
		if(scrollView!=null){
			scrollView.removeAllViews();
			scrollView.setListener(null);
			scrollView=null;
		}
	}
	public boolean isGetSimpleData(){
		return isGetSimpleData;
	}
	
	/**
	 * First, when AppUtil.back returns false, the open comment fragment gets the back press. Next,
	 * if the home page is showing, back scrolls to the videos and resumes playback. Only after
	 * that does the activity close.
	 */
	@Override
    public void onBackPressed() {
    	if(!AppUtil.back(getSupportFragmentManager())){
    		if(shortVideoCommentListFragment!=null)
    		 shortVideoCommentListFragment.onBack();
			return;
		}
    	if(scrollView.getScrollX()!=0){
    		scrollView.smoothScrollTo(0, 0);
    		if(customVerticalViewpager!=null){
    			VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
    	    	if(videoListItem!=null){
    	    		videoListItem.goOnPlay();
    	    	}
    		}
    		return;
    	}
    	if(!AppUtil.back(getSupportFragmentManager())){
			return;
		}
    	super.onBackPressed();
    };
    /**
     * Same order as onBackPressed, but it ends with finish instead of the default back handling.
     */
    @Override
    public void back() {
    	if(!AppUtil.back(getSupportFragmentManager())){
    		if(shortVideoCommentListFragment!=null)
    		shortVideoCommentListFragment.onBack();
			return;
		}
    	if(scrollView.getScrollX()!=0){
    		scrollView.smoothScrollTo(0, 0);
    		if(customVerticalViewpager!=null){
    			VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
    	    	if(videoListItem!=null){
    	    		videoListItem.goOnPlay();
    	    	}
    		}
    		return;
    	}
    	finish();
    };
    
    /**
     * Only list launches return the presenter's old and new timestamps with result code 10;
     * staticData is read before it is cleared for that reason.
     */
    @Override
    public void finish() {
    	super.finish();
		if(staticData!=null){
			staticData = null;
			SubTime time=mPresenter.getmSubTime();
			if(time!=null){
				Intent intent= new Intent();
				intent.putExtra("oldtime", time.getOldtime());
				intent.putExtra("newtime", time.getNewtime());
				setResult(10,intent);
			}
		}
		staticItemData=null;
    };
    


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(shortVideoCommentListFragment!=null)
		shortVideoCommentListFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean customPermissionsGranted(int mRequestCode, int resultCode, int flag) {
		return false;
	}

	@Override
	public void customPermissionsDenied(int mRequestCode) {
	}

	@Override
	public void customCancel() {
	}



	/**
	 * Uses comment type 31 in akbl mode and 27 otherwise, and replaces the stored fragment, so
	 * later comment calls go to the newest one.
	 */
	@Override
	public void openCommentList(long uid) {
			shortVideoCommentListFragment=ShortVideoCommentListFragment.invokeFragment(uid,isAkbl?31:27);
			AppUtil.addFrament(R.id.comment_container,getSupportFragmentManager(),shortVideoCommentListFragment,true);
	}

	@Override
	public void copyUserComment(int position,boolean isVisibleSoftInput) {
		if(shortVideoCommentListFragment!=null)
			shortVideoCommentListFragment.copyUserComment(position,isVisibleSoftInput);
	}


	@Override
	public void commitComment(String content) {
		if(shortVideoCommentListFragment!=null){
			// Wraps the raw text in the bean that the fragment's commitComment expects.
			ShortVideoCommentBeanUitl shortVideoCommentBeanUitl=new ShortVideoCommentBeanUitl(content);
			shortVideoCommentListFragment.commitComment(shortVideoCommentBeanUitl);
		}
	}

	@Override
	public void hideFragment() {
		if(shortVideoCommentListFragment!=null)
			shortVideoCommentListFragment.hideFragment();
	}

	@Override
	public void showOrHideBottomComment() {
		if(shortVideoCommentListFragment!=null)
			shortVideoCommentListFragment.showOrHideBottomComment();
	}



	/**
	 * Applies the new subscribe status only to the video on screen.
	 */
	@Override
	public void subscribe(int status) {
		if(customVerticalViewpager!=null){
			VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
	    	if(videoListItem!=null){
	    		videoListItem.setSubscribe(status);
	    	}
		}
	}
	public LinearLayout getVideo_list_reflush_layout() {
		return video_list_reflush_layout;
	}



	public VideoListReflush getReflush() {
		return reflush;
	}



	public int getPosition() {
		return position;
	}



	public CustomVideoHorizontalScrollView getScrollView() {
		return scrollView;
	}



	public boolean isAkbl() {
		return isAkbl;
	}
	
	/**
	 * x ≤ 0 means the video pane; x ≥ screen width means the home page; positions in between
	 * change nothing, so with a width of 1080 an x of 540 leaves the state as it was. Focus moves
	 * to the pane that was reached.
	 */
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		if(x<=0){
			video_list_left.setFocusableInTouchMode(true);
			video_list_left.setFocusable(true);
			rightLayout.setFocusableInTouchMode(false);
			rightLayout.setFocusable(false);
			resumeVideo();
			stopFeedVideo();
			position=0;
		}else if(x>=VivaApplication.config.getWidth()){
			// On arrival at the home page, the user is pushed only if the pager index differs from
			// the last pushed one, which avoids reloading the same user.
			if(position!=1){
				int currPosition = customVerticalViewpager.getCurrentItem();
				if(oldCurrentItem!=currPosition){
					notifyPersonHomeData(currPosition);
				}
				oldCurrentItem = currPosition;
			}
			rightLayout.setFocusableInTouchMode(true);
			rightLayout.setFocusable(true);
			video_list_left.setFocusableInTouchMode(false);
			video_list_left.setFocusable(false);
			pauseVideo();
			position=1;
		}
	}
	 
	/**
	 * In single-video mode the uid is not pushed, since the home page was already set when the
	 * video loaded; oldCurrentItem is still updated.
	 */
	public void notifyPersonHomeData(int currPosition) {
		if(customVerticalViewpager!=null){
			TopicItem tItem = customVerticalViewpager.getTopicItem(currPosition);
			if(tItem!=null){
				if(!isGetSimpleData){
					startActive(tItem.getUid(),false,-1);
				}
			}
			oldCurrentItem = customVerticalViewpager.getCurrentItem();
		}
	}
	
	/**
	 * Pauses whichever feed the embedded page runs; errors are printed and ignored so onPause and
	 * scrolling continue.
	 */
	private void stopFeedVideo(){
	    try{
	    	Activity activity=localActivityManager.getActivity(HOME_PAGE);
	    	if(activity!=null){
	    		if(activity instanceof PersonalHomePageActivity){
	    			((PersonalHomePageActivity)activity).customePause();
	    		}else if(activity instanceof AcappellaHomeActivity){
	    			((AcappellaHomeActivity)activity).customOpause();
	    		}
	    	}
	    }catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Updates the comment count on the video on screen only.
	 */
	@Override
	public void refreshCurrentItem(long topicId,int count) {
		VideoListItem videoListItem=customVerticalViewpager.getVideoListItem(customVerticalViewpager.getCurrentItem());
    	if(videoListItem!=null){
    		videoListItem.refreshCommentNum(topicId,count);
    	}
		
	}

	/**
	 * Closes only a single-video screen that was opened with deletion enabled; list screens stay
	 * open.
	 */
	public void deleteAkablaVideoSuccess() {
		if(isGetSimpleData&&isShowDelete){
			finish();
		}
	}
}
