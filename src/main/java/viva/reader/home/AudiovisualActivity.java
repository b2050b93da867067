/*
 * Runs the video channel screen. reLoad keeps the user's subscriptions of type 4 as channels and
 * fills a scrollable strip of radio buttons with them, plus a ViewPager with one ChannelFragment
 * per channel; the strip and the pager are kept on the same index. A broadcast with the login
 * result either reloads the screen or shows the error layout. dispatchTouchEvent decides, per
 * gesture, whether touches also scroll the top navigation bar. The public methods pass player
 * actions to the fragment cached at currTagIndex. onCreate must run initView before initAdapter
 * and initListener, and onResume calls reLoad each time the screen returns.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.service.LoginService;
import viva.reader.util.NetHelper;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.ToastUtils;

/**
 *  视听频道界面
 */
public class AudiovisualActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	public final static String TAG = AudiovisualActivity.class.getName();
	private TextView loadInfoTv;
	private View scrollerContentView;
	private RadioGroup mRadioGroup;
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private CircularProgress progressBar;
	private TextView netReflushText;
	private ViewPager mViewPager;
	/**
	 * Registered in onCreate for "update_launcher_action" and unregistered in onDestroy.
	 */
	private castReceiver mReceiver;
	private HorizontalScrollView activity_audiovisual_scroller;
	/**
	 * Channel list. Its indexes match both the radio button ids and the pager positions, and the
	 * adapter reads its size live.
	 */
	private ArrayList<Subscription> mTagModeList;
	private ViewPagerAdapter mAdapter;
	/**
	 * Selected channel, matched by id and type together. It is restored from saved state under
	 * "saveSub", so reLoad can select it again.
	 */
	private Subscription mTagModel;
	private int historyTagIndex;
	/**
	 * Starts at -1, so the first onResume takes the full reload path unless the user's uid is
	 * itself -1.
	 */
	private int lastuid = -1;
	/**
	 * Keyed by tag id. A missing entry counts as a first load in checkFirstLoad.
	 */
	public HashMap<Integer,Boolean> firstLoadMap = new HashMap<Integer,Boolean>();// 第一次加载

	/**
	 * Handles the login result. On success it hides the error layout and reloads while keeping the
	 * current adapter.
	 */
	class castReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_launcher_action")){
				if(intent.getBooleanExtra("isSuccess",false)){
					if(netFailedLayout!=null)
						netFailedLayout.setVisibility(View.GONE);
					reLoad(true);
				}else{
					// If loading fails and the channel list is still empty, the spinner is
					// replaced by the error layout. This only happens once the login has been
					// attempted at least once.
					if(LoginService.loginCount >= 1){//登录请求仍然不能成功返回，才显示错误界面
						if(progressBar!=null){
							progressBar.stopSpinning();
							progressBar.setVisibility(View.GONE);
							loadInfoTv.setVisibility(View.GONE);
							//判断当前页面若是没有数据则显示错误页面
							if(netFailedLayout!=null && (mTagModeList==null || mTagModeList.size()==0)){
								netFailedLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	}

	private Handler mHandler = new Handler();
	/**
	 * Pager position used as the key into the adapter's fragment cache by every method that
	 * forwards to the current ChannelFragment.
	 */
	private int currTagIndex = 0;
	private boolean forDoScrollTopBar = false ;//当前的触摸事件是否是给scrollTopBar处理的
	private boolean scrollTopBarSwitch = true ;//ActionBar滑动的总开关，该开关值在touch第一次down的时候决定，其他时候不改变。

	/**
	 * Looks up all views and starts with an empty channel list, so the adapter reports zero pages
	 * until reLoad fills it.
	 */
	private void initView() {
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)findViewById(R.id.discover_net_error_flush_text);
		mRadioGroup =  (RadioGroup) findViewById(R.id.activity_audiovisual_maincotains_secondary_categroy);
		activity_audiovisual_scroller = (HorizontalScrollView) findViewById(R.id.activity_audiovisual_scroller);
		mViewPager = (ViewPager) findViewById(R.id.activity_audiovisual_container);
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView)findViewById(R.id.interest_page_loadinfo);
		mTagModeList = new ArrayList<Subscription>();
		scrollerContentView = findViewById(R.id.rela_scroller_nav);//顶部导航栏
		titleBarHeight = (int) getResources().getDimension(R.dimen.homepage_category_bar_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audiovisual);
		initView();
		// Order matters: initAdapter and initListener use views that initView has looked up.
		initAdapter();
		initListener();
		//注册广播，用来接收后台返回的结果
		mReceiver = new castReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_launcher_action");
		registerReceiver(mReceiver, filter);
		VivaApplication.getInstance().addActivity(AudiovisualActivity.class.getSimpleName(), this);
	}

	/**
	 * 重加载
	 * @param forceloadId 传 true 用于Home退至后台后返回
	 */
	private void reLoad(boolean forceloadId) {
		// Clears both the loading state and the error state before rebuilding.
		netFailedLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		// Only subscriptions of type 4 become channels. When the user has no subscription list,
		// the previous mTagModeList is kept.
		ArrayList<Subscription> subscriptionList = VivaApplication.getUser(this).getmSubScription();
		if(subscriptionList != null){
			for(Subscription subscription : subscriptionList){
				if(subscription.getType() == 4){
					list.add(subscription);
				}
			}
			mTagModeList = list;	
			VivaLog.i(TAG, "从server中取数据...");
		}
		//若当前没有频道数据，则显示错误界面
		if(mTagModeList == null || mTagModeList.size() == 0)
        {
			netFailedLayout.setVisibility(View.VISIBLE);
            return;
        }
		if (mTagModeList != null && mTagModeList.size() > 0) {
			// With no previous selection, historyTagIndex is -1 and selectTagObject falls back to
			// channel 0. With a saved channel at index 3, that channel is selected again.
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);
			initRadioGroup(mTagModeList);
			// A forced reload that found the previous channel keeps the existing adapter and its
			// fragments. Every other case replaces the adapter, which rebuilds all pages.
			if(forceloadId && historyTagIndex != -1){
				if(mAdapter == null){
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
			}else{
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
				mViewPager.setAdapter(mAdapter);	
			}
			mAdapter.notifyDataSetChanged();
			int newIndex = checkTagButton();
			// selectTab centres the new buttons using their measured width and left edge. The 20
			// ms delay lets them be laid out before that happens.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectTab(newIndex);
				}
			}, 20);
			currTagIndex = newIndex;
		}
	}

	/**
	 * 查找当前选中标签的索引，找不到时返回-1
	 */
	private int findSelTagIndexByObj(){
		// Matches on id and type together. Returns -1 when nothing is selected yet or the selected
		// channel is no longer in the list.
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId()
						&& mTagModel.getType() == mTagModeList.get(i).getType()) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * 根据索引生成tagObject
	 */
	private Subscription selectTagObject(int tagIndex){
		// Precondition: the list is non-empty, which reLoad ensures by returning early otherwise.
		if(tagIndex < 0){
			mTagModel = mTagModeList.get(0);
		}else{
			mTagModel = mTagModeList.get(tagIndex);
		}
		return mTagModel;
	}
	/**
	 * 选择标签按钮
	 */
	private int checkTagButton(){
		// 默认为0
		int selTag = 0;
		// Looks up the selected channel the same way as findSelTagIndexByObj, defaulting to 0. It
		// then moves the pager there and checks the button at that child index.
		for (int i = 0; i < mTagModeList.size(); i++) {
			if(mTagModel.getId() == mTagModeList.get(i).getId()&&mTagModel.getType() == mTagModeList.get(i).getType()){
				selTag = i;
				break;
			}
		}
		mViewPager.setCurrentItem(selTag);
		mRadioGroup.clearCheck();
		RadioButton currentTagButton = (RadioButton) mRadioGroup.getChildAt(selTag);
		currentTagButton.setChecked(true);
		return selTag;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs before onResume, so the next reLoad can reselect the channel the user had open.
		if (null != savedInstanceState) {
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	//初始化导航条标题
	private void initRadioGroup(ArrayList<Subscription> tagModeList){
		if(tagModeList == null){
			return;
		}
		// Old buttons are removed so that repeated reloads don't stack duplicates.
		mRadioGroup.removeAllViews();
		int subscriptionCount = tagModeList.size();
		for (int i = 0; i < subscriptionCount; i++) {
			RadioButton mRadioButton = (RadioButton)LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, mRadioGroup, false);
			Subscription subscription = tagModeList.get(i);
			if(subscription!=null){
				// Using the index as the view id lets mRadioGroup.check(position) in
				// onPageSelected target a button by pager position.
				mRadioButton.setId(i);
				mRadioButton.setText(subscription.getName());

				mRadioButton.setTag(subscription);
				mRadioButton.setOnClickListener(getOnItemClickListener(i));
				mRadioGroup.addView(mRadioButton);
			}
			
		}
		selectTab(0);
	}
	/**
	 * 延时检查是否是第一次加载
	 * @param tagId
	 * @param position
	 */
	private void postCheckFirstLoad(final int tagId,final int position){
		// Posts, then waits a further 100 ms before checking, so checkFirstLoad runs after the
		// currently queued work.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						checkFirstLoad(tagId, position);
					}
				}, 100);
			}
		});
	}
	/**
	 * 检查当前是否是第一次加载
	 * @param tagId
	 * @param position
	 */
	private void checkFirstLoad(int tagId,int position){
		//adapter尚未创建时不需要判断
		if(mAdapter == null){
			// Checks nothing until the adapter exists and the fragment at that position is cached.
			return;
		}
		//当前没有可见页面也不判断
		Fragment defaultFragment = mAdapter.getCacheObject(position);
		if(defaultFragment == null){
			return;
		}		
		// A missing entry is treated as first load. Data is then requested if this is the first
		// load or the fragment reports no data, and afterwards the tag is marked as loaded.
		Boolean isFirst = firstLoadMap.get(tagId);
		//判断这个频道是不是第一次加载
		if(isFirst == null){
			isFirst = true;
		}
		boolean hasData = false;
		if(defaultFragment instanceof ChannelFragment){
			hasData =  ((ChannelFragment)defaultFragment).isHasData(position);
		}
		//如果是第一次加载，或者没有数据，则马上请求数据
		if((isFirst == true || hasData==false)&&defaultFragment instanceof ChannelFragment){
			((ChannelFragment)defaultFragment).init();
		}
		firstLoadMap.put(tagId, false);		
	}
	/**
	 * 选择当前的tabView，并使其居中
	 */
	private void selectTab(int position){
		// Scrolls the strip so that button position sits in the middle of the screen. For example,
		// left 400, width 120 and screen width 720 give x = 400 + 60 - 360 = 100.
		mRadioGroup.clearCheck();
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mRadioGroup.getChildAt(position);
			int width = view.getMeasuredWidth();
			int x = view.getLeft() + width / 2 - VivaApplication.config.getWidth() / 2;
			activity_audiovisual_scroller.smoothScrollTo(x, 0);
		}
		// 设置各选项卡的选中状态
		for(int i =0;i<mRadioGroup.getChildCount();i++){
			// Marks only the button at position as selected.
			mRadioGroup.getChildAt(i).setSelected(i==position);
		}
	}

	private View.OnClickListener getOnItemClickListener(final int i){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				final Subscription subscription = mTagModeList.get(i);
				//如果本次点击的标签与上次点击的标签相同，则不进行跳转
				if(subscription.getId() != mTagModel.getId()||subscription.getType() != mTagModel.getType()){
					onTagCheckChanged(i);
					//关闭弹出页面
					closeState();
				}else{
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}
	@Override
	protected void onPause() {
		// Pauses the shared player, stops the current fragment's video and scrolls the top bar
		// back to 0.
		super.onPause();
		VivaPlayerInstance.onViewPause();
		stopVideo();
		disMove = 0;
		scrollerContentView.scrollTo(0, disMove);
	}
	private void stopVideo() {
		if (mAdapter != null) {
			Fragment defaultFragment = mAdapter.getCacheObject(currTagIndex);
			if(defaultFragment instanceof ChannelFragment){
				((ChannelFragment)defaultFragment).stopVideo();
			}
		}
	}
	private void initListener() {
		netReflushText.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		netConnectionFailedImg.setOnClickListener(this);
	}

	private void initAdapter() {
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currTagIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * closePlayer runs before currTagIndex changes, so it closes the video on the page being left.
	 */
	@Override
	public void onPageSelected(int position) {
		//在切换标签前把现有的视频资源close和归为0
		closePlayer();
		currTagIndex = position;
		// 同时设置当前频道与Group的选中状态
		mRadioGroup.check(position);// 设置选中状态
		// Updating mTagModel here lets a later click on the same button be recognised as "same
		// channel".
		mTagModel = mTagModeList.get(position);
		RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
		if (rb == null) {
			return;
		}
		selectTab(position);// 使当前选项卡居中
		disMove = 0;
		scrollerContentView.scrollTo(0, disMove);
	}

	/**
	 * 切换标签响应
	 * @param position 当前标签索引
	 */
	private void onTagCheckChanged(final int position){
		// Only moves the pager. The resulting onPageSelected does the button, channel and scroll
		// updates.
		mViewPager.setCurrentItem(position);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Fragment fragment = null;
		// Without an adapter, or when the current item is past the page count, no fragment is
		// consulted.
		if(mAdapter == null || mAdapter.getCount() <= mViewPager.getCurrentItem()){
			fragment = null;
		}else{
			fragment = (Fragment) mAdapter.getCacheObject(mViewPager.getCurrentItem());
		}
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:{
				// The choice is made on ACTION_DOWN for the whole gesture. A touch starting on the
				// bar, on a refreshing page or on a page that needs no scrolling does not move the
				// bar.
				if(ev.getY() < titleBarHeight){ //第一次在ActionBar上面滑动，滑动总开关关闭，之后的滑动事件不滑动ActionBar
					scrollTopBarSwitch = false;
				}else{
					if(fragment!=null && fragment instanceof ChannelFragment){
						if(((ChannelFragment)fragment).isRefreshing() || ((ChannelFragment)fragment).isNeedScroll() == false){
							scrollTopBarSwitch = false ;
						}else{
							scrollTopBarSwitch = true ;
						}
					}else{
						scrollTopBarSwitch = false ;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				// While a video is fullscreen, move events are consumed here and never reach the
				// child views.
				if(VideoHelper.isFeedFullScreen){
					return true ;
				}
				if(scrollTopBarSwitch){
					if(fragment!=null && fragment instanceof ChannelFragment)
						forDoScrollTopBar = !((ChannelFragment) fragment).isRefreshing();
					else
						forDoScrollTopBar = false;
				}else{
					forDoScrollTopBar = false ;
				}
				break;
			}
			// Up, cancel and other actions are always passed to scrollTopBar, so it sees the end
			// of every gesture.
			default:{
				forDoScrollTopBar = true ;
				break ;
			}
		}
		if(forDoScrollTopBar){
			scrollTopBar(ev , scrollerContentView);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up. Back only acts while a video is fullscreen, where it asks the
		// fragment to leave fullscreen.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			backPressLogic();
		}
		return true ;
	}
	private void backPressLogic(){
		if (VideoHelper.isFeedFullScreen && mAdapter != null

				&& mViewPager != null) {
			Fragment fragment = (Fragment) mAdapter.getCacheObject(currTagIndex);
			if(fragment != null && fragment instanceof ChannelFragment){
				((ChannelFragment)fragment).zoomIn();
			}
		}
	}
	/**
	 * Creates a ChannelFragment for each channel and keeps weak references to the created
	 * fragments by index. The cache is how the activity reaches the current page.
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		private int mOldCount;
		private Fragment mCurrentView;
		// 持有弱引用的旧引用，以免被当做内存泄漏
		private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
		FragmentManager  fm;
		public ViewPagerAdapter(FragmentManager fm, Activity activity) {
			super(fm, activity);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public Fragment getItem(int index) {
			// Indexes past the list fall back to channel 0.
			if (index >= mTagModeList.size()) {
				index = 0;
			}
			Subscription model = mTagModeList.get(index);
			ChannelFragment fragment = new ChannelFragment();
			Bundle data = new Bundle();
			data.putSerializable("subscription", model);
			data.putSerializable("isLoadData", false);
			fragment.setArguments(data);
			//将实体类缓存起来，以备后续使用。
			mFragmentCacheMap.put(index, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		public Fragment getCacheObject(int index) {
			// Returns null if the fragment was never created here or has been garbage collected.
			WeakReference<Fragment> weakRef = mFragmentCacheMap.get(index);
			if (weakRef == null) {
				return null;
			}
			return weakRef.get();
		}
		public void clearCacheObj(){
			mFragmentCacheMap.clear();
		}
		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}


		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no page state with the activity's saved state.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
			
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}
		@Override
		public int getItemPosition(Object object) {
			// After resetOldCount, the next 5 calls report POSITION_NONE, so notifyDataSetChanged
			// rebuilds those pages. Later calls report POSITION_UNCHANGED.
			if (mOldCount > 0) {
				mOldCount--;
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}
		}
		public void resetOldCount() {
			mOldCount = 5;
		}

	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application's registry and stops listening for login
		// results before the base teardown. The shared player is released last.
		VivaApplication.getInstance().getHomeActivity().remove(AudiovisualActivity.class.getSimpleName());
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
		VivaPlayerInstance.onViewDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The home tab bar is shown again unless a video is still fullscreen.
		if(!VideoHelper.isFeedFullScreen)
			TabHome.show();
		VivaPlayerInstance.onViewResume();
		int currentUid = VivaApplication.getUser(AudiovisualActivity.this).getUid();
		// A changed uid clears the load records and rebuilds the pager from scratch. The same uid
		// reloads but keeps the existing adapter.
		if(currentUid != lastuid){
			firstLoadMap.clear();
			reLoad(false);
		}else{
			reLoad(true);
		}
		lastuid = currentUid;
		VivaApplication.lastLeaveTime = 0;
		//退到后台后回来，如果超过20分钟，则清除首次加载记录
		if(VivaApplication.lastLeaveTime > 0 && System.currentTimeMillis()-VivaApplication.lastLeaveTime > 1000 * 60 * 20){
			firstLoadMap.clear();
		}
		// Warns the user when the active network is mobile data.
		if(NetHelper.getNetType(this).equals("mobile")){
			ToastUtils.instance().showTextToast(this, "正在使用移动数据网络");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape marks the feed as fullscreen and hides the system UI, the channel strip and
		// the home tabs. Portrait restores them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isFeedFullScreen = true;
			VideoHelper.hideSystemUi(this, null);
			hideRadioGroup();
			TabHome.hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();
			TabHome.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected channel so onRestoreInstanceState can reselect it.
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// A retry works only while connected. It restarts the login, and the result comes back
		// through castReceiver, which hides the spinner or reloads.
		if(v.getId() == R.id.discover_net_error_image ||
				v.getId() == R.id.discover_net_error_flush_text){
			//刷新时直接调用网络请求
			if(NetworkUtil.isNetConnected(this)){
				LoginService.invoke(this);
				netFailedLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoTv.setVisibility(View.VISIBLE);
				loadInfoTv.setText(R.string.homepage_loading);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}

	public void hideRadioGroup(){
		// Changes visibility only when the state actually differs.
		if(scrollerContentView!=null && scrollerContentView.isShown()){
			scrollerContentView.setVisibility(View.GONE);
		}
	}

	public void showRadioGroup(){
		if(scrollerContentView!=null && scrollerContentView.isShown()==false){
			scrollerContentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns -2 when the current page has no cached ChannelFragment.
	 */
	public int getmCurrentPosition() {
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			return ((ChannelFragment)fragment).getmCurrentPosition();
		}else{
			return -2;
		}

	}
	public void setmCurrentPosition(int position) {
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			((ChannelFragment)fragment).setmCurrentPosition(position);
		}
	}

	public void closePlayer() {
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			((ChannelFragment)fragment).closePlayer();
		}
	}
	public void play(VivaPlayerFeedView feed, int position, int screenX,
			int screenY, int screenW, int screenH, VivaVideo vivaVideo){
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			// Converts screenY to a position under the top bar by subtracting top_bar_height, and
			// passes the item index shifted by one.
			int height = (int) (screenY - getResources()
					.getDimension(R.dimen.top_bar_height));
			((ChannelFragment)fragment).play(feed, position + 1, screenX, height,
					screenW, screenH, vivaVideo);
		}
	}
	public void forwardDetail(int detailIndex,TopicItem item){
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			((ChannelFragment)fragment).forwardDetail(detailIndex,item);
		}
	}
	/**
	 * Scrolls the current page's list to the top and resets the top bar offset.
	 */
	public void scrollTop() {
		if(mAdapter!=null){
			Fragment fragment = (Fragment) mAdapter
					.getCacheObject(currTagIndex);
			if(fragment!=null){
				((BaseFragment) fragment).setListViewPos(0);
			}
			disMove = 0;
			scrollerContentView.scrollTo(0, disMove);
		}
	}
	public void setFullScreen(boolean toFull) {
		Fragment fragment = (Fragment) mAdapter
				.getCacheObject(currTagIndex);
		if(fragment!=null && fragment instanceof ChannelFragment){
			((ChannelFragment) fragment).setFullScreen(toFull);
		}
	}
}
