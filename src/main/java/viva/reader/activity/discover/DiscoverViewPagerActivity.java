/*
 * Shows the app's discover screen as a two-page ViewPager, with magazines on page 0 and interests
 * on page 1, built from the logged-in user's subscription sets. In onCreate the page fragments are
 * built straight away if the stored sets are already in the two-set form. Otherwise
 * GetDiscoverTask fetches them in the background and builds the pages when it finishes. Each load
 * path ends by sending the "viva.reader.discover.loadfinish" broadcast, whose receiver hides the
 * progress view and jumps to the page index stored in VivaApplication.config.toWhereIndexTag. On
 * finish the running fetch is cancelled, and cached subscription actions are submitted to the
 * server from a background task.
 */
package viva.reader.activity.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SubscriptionDAO;
import viva.reader.fragment.ThemeFragment;
import viva.reader.fragment.discover.DiscoverInterestFragment;
import viva.reader.fragment.discover.DiscoverMagFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ReSortMath;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

/**
 *  发现ViewPager的Activity
 * 
 */
public class DiscoverViewPagerActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String TAG = DiscoverViewPagerActivity.class.getName();
	
	public ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	
	/**
	 * These indices must match the cases in getFragment and setTabSelect and the literal 0 and 1
	 * passed to setCurrentItem in onClick.
	 */
	private final static int PAGE_MAG = 0;	//杂志
	private final static int PAGE_INTEREST = 1; //兴趣

	/**
	 * Returned by the adapter's getCount, so only positions 0 and 1 are ever requested.
	 */
	public final static int PAGE_NUMBER = 2;	//杂志和兴趣
	
	private TextView mag,interest,media;
	private TextView netReflushText;
	private View mProgressView;
	private ImageView netConnectionFailedImg;// 网络断开显示的图片
	private LinearLayout netFailedLayout;
	
												
	/**
	 * Set to true when GetDiscoverTask finishes, whether the fetch produced valid data or not.
	 */
	public boolean isLoadFinish = false;

	private boolean isFromInterest;	//兴趣
	/**
	 * Becomes false when the theme-change handler hides the TabHome bar, so onBackPressed knows to
	 * show it again.
	 */
	private boolean isNeedBack = true;
	
	/**
	 * Static, so it is shared by every instance of this activity. clearDiscoverData sets it to
	 * true when data could not be loaded offline, and onResume sets it back to false.
	 */
	public static boolean discoverDataNeedClear = false;
	
	private GetDiscoverTask getDiscoverTask;
	private LoadFinishReceiver mLoadFinishReceiver=new LoadFinishReceiver();
	/**
	 * Tells tab clicks apart from swipes so that the page-change pingback is only sent for swipes.
	 * onPageSelected resets it after each selection.
	 */
	private boolean isTabClick;
	/**
	 * Cleared in onPause, so only later onResume calls re-sort the data.
	 */
	private boolean isActivityFirstLoad=true;
	
	/**
     * 用户订阅数据
     */
    ArrayList<SubscriptionSet> mData;//当前订阅的总数据,集合杂志数据和兴趣数据
  
	/**
	 * magData holds the children of the id-2 set and interestData the children of the id-1 set.
	 * Both are read when fragments are created.
	 */
	private ArrayList<SubscriptionSet> magData;
	private ArrayList<Subscription> interestData;
    /**
     * Stays null until HttpTask gets a result with code 0; until then the search button opens a
     * plain search.
     */
    private SearchAdModel searchAdModel;	//搜索原生数据
    
	/* 主题更换 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 10 comes from the theme-change fragment: arg1 170 hides the tab bar and any
			// other value shows it again.
			case 10:  
				if(msg.arg1 == 170){
					TabHome.hide();
					isNeedBack = false;
				}else if(msg.arg1 == 171){
					TabHome.show();
					isNeedBack = true;
				}else{   
					TabHome.show();
					isNeedBack = true;
				}
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_viewpager);
		// When true, initActivity opens on the interest page instead of the magazine page.
		isFromInterest = getIntent().getBooleanExtra("isFromInterest", false);
		initView();
		//注册接收  得到基本数据的广播    在获取杂志杂志后接收此广播
		IntentFilter mIntentFilter=new IntentFilter("viva.reader.discover.loadfinish");
		// Registered before any loadfinish broadcast is sent below, so that the broadcast can
		// reach this receiver.
		registerReceiver(mLoadFinishReceiver, mIntentFilter);//注册广播接收器
		//有网络时，本地数据不完整则去网络更新数据
		if (NetworkUtil.isNetConnected(this)) {
			//判断本地数据是否是两级目录的（兴趣和杂志）如果不是则获取网络兴趣杂志
			if (!isDiscoverDataRight()){ 
				//获取兴趣和杂志
				getDiscoverTask = new GetDiscoverTask();
				AppUtil.startTask(getDiscoverTask, new Void[] { null });
				
			} else {
				// The stored sets are valid, so the pages are built at once and the broadcast is
				// sent to hide the progress view without any fetch.
				initActivity(true);
				sendBroadcast(new Intent("viva.reader.discover.loadfinish"));
			}
			// The stored int is set to 1 before the check runs, so getNewMag runs only while the
			// stored value is still 0.
			if(SharedPreferencesUtil.getInt(this) == 0){
				SharedPreferencesUtil.setInt(this, 1);
				getNewMag();
			}
		} else {
			//如果数据正确 则显示数据  （正确表示兴趣杂志）
			if (isDiscoverDataRight()) {
				initActivity(true);
			}
			// Sent even when the data is invalid, so the progress view is hidden; in that case no
			// pages are built while offline.
			sendBroadcast(new Intent("viva.reader.discover.loadfinish"));
		}
		
		//首次进来点的"发现"
		SharedPreferences mSharedPreferences  = getSharedPreferences("viva_setting.xml", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// GetDiscoverTask.doInBackground only fetches while this flag reads false.
		editor.putBoolean("firststartdiscover", false).commit();
		
		//获取搜索位置 原生广告
		HttpTask task = new HttpTask();
		// The empty string parameter is ignored by doInBackground.
		AppUtil.startTask(task, new String[] { "" });
	
		/*显示主题更换*/
    	ThemeFragment.showThemeChange(this,getSupportFragmentManager(), handler);
	}
	class HttpTask extends AsyncTask<String, Void, Result<SearchAdModel>>{
		
		@Override
		protected Result<SearchAdModel> doInBackground(String... params) {
			HttpHelper httpHelper = new HttpHelper();
			Result<SearchAdModel> result = httpHelper.getSearchAd();
			return result;
		}
		
		@Override
		protected void onPostExecute(Result<SearchAdModel> result) {
			// Only code 0 replaces searchAdModel; any other code leaves the earlier value in
			// place.
			if (result.getCode() == 0) {
				searchAdModel = result.getData();
			}
		}
	}
	
	
	/**
	 * 按记录的页标跳到对应的杂志或兴趣页
	 */
	public void skipRightPage(){
		// A value of -1 means no page has been recorded. Otherwise the pager only moves when the
		// recorded page differs from the current item.
		if(viva.reader.app.VivaApplication.config.toWhereIndexTag!=-1){
			if(viewPager.getCurrentItem() != PAGE_INTEREST && viva.reader.app.VivaApplication.config.toWhereIndexTag == PAGE_INTEREST){
				viewPager.setCurrentItem(PAGE_INTEREST);
				
			}else if(viewPager.getCurrentItem() != PAGE_MAG && viva.reader.app.VivaApplication.config.toWhereIndexTag == PAGE_MAG){
				viewPager.setCurrentItem(PAGE_MAG);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// 注销广播
		super.onDestroy();
		unregisterReceiver(mLoadFinishReceiver);
	}
	
	private void initView() {
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		// Stays hidden until clearDiscoverData runs or a fetch fails.
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		viewPager = (ViewPager)findViewById(R.id.discover_viewpager);
		mProgressView = findViewById(R.id.progressbar);		
		
		findViewById(R.id.discover_to_search).setOnClickListener(this);
		findViewById(R.id.discover_back).setOnClickListener(this);
		
		mag = (TextView)findViewById(R.id.discover_mag);
		mag.setOnClickListener(this);
		interest = (TextView)findViewById(R.id.discover_interest);
		interest.setOnClickListener(this);
		media = (TextView)findViewById(R.id.discover_media);
		// The media tab is only ever deselected in setTabSelect.
		media.setOnClickListener(this);
	}
	
	
	/**
	 * 针对点击发现模块“杂志|兴趣”的多个栏目，需要直接定位到杂志或兴趣的标识为，“更多”的导流
	 */
	private void initActivity(boolean isReload){
		// Must run before the adapter is created, because the adapter builds its fragments from
		// magData and interestData.
		initData(isReload);
		mag.setSelected(true);
		
		// A new adapter is made on every call, so a refetch replaces the existing fragments with
		// ones built from the new lists.
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(!isTabClick){
					PingBackBean pbb = new PingBackBean("011490006", "", "01149", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e44", "");
					// e45 holds the index of the selected page.
					pbe.setMap("e45", position+"");
					pbe.setMap("e48", "");
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb, DiscoverViewPagerActivity.this);
				}
				isTabClick = false;
				setTabSelect(position);
				// Records the page so that skipRightPage can restore it on resume or when the
				// loadfinish broadcast arrives.
				viva.reader.app.VivaApplication.config.toWhereIndexTag = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// setCurrentItem fires onPageSelected with isTabClick false, so this jump also sends the
		// swipe pingback.
		if(isFromInterest){
			isTabClick =false;
			setTabSelect(PAGE_INTEREST);
			viewPager.setCurrentItem(PAGE_INTEREST);
			viewPagerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化数据，赋值给成员变量，以方便使用
	 */
	private void initData(boolean isReload){
		VivaApplication.getDiscoverDefalutData(DiscoverViewPagerActivity.this);
		ArrayList<SubscriptionSet> rootData = VivaApplication.getUser(this).getSubscriptionSet();
		// At least two sets are needed, and both must be non-null. Otherwise magData and
		// interestData keep their earlier values.
		if (rootData == null || rootData.size() == 0 || rootData.get(0) == null || rootData.size() < 2
				|| rootData.get(1) == null) {
			return;
		}
		getSortDiscoverData(rootData, isReload);
	}
	
	
	/**
	 * 从订阅数据中取出杂志和兴趣数据并排序
	 */
	private void getSortDiscoverData(ArrayList<SubscriptionSet> rootData, boolean isReload) { 
		
		//获取当前订阅的数据,集合排序
		mData = (ArrayList<SubscriptionSet>) rootData.get(1).getChildren();	//杂志和兴趣
		
		// Index 0 of the root holds the hot sets and index 1 holds the discover sets.
		ArrayList<SubscriptionSet> mHotData = (ArrayList<SubscriptionSet>) rootData.get(0).getChildren();//hot杂志数据集合
		SubscriptionSet hotMag =null;
		
		//遍历获取杂志==2的set  
		for(int i=0;i<mHotData.size();i++){
			int id = mHotData.get(i).getId(); 
			if(id==2){
				hotMag = mHotData.get(i);
				ReSortMath.reSortHotMag(hotMag);//进行处理整合
			}
		}
		
		//判断获取杂志和兴趣的数据
		for(int i=0;i<mData.size();i++){
			int id = mData.get(i).getId(); 
			if(id==2){
				magData = (ArrayList<SubscriptionSet>) mData.get(i).getChildren();
			}
			if (id==1) {
				interestData = (ArrayList<Subscription>) mData.get(i).getChildren();
					// When an entry whose name matches the concentration string is removed, j--
					// makes the loop check the element that shifted into its slot. Example: with
					// [A, C, B] and C at index 1, C is removed, j goes back to 0 and then up to 1,
					// and B is checked.
					for (int j = 0; j < interestData.size(); j++) {
						// 去掉重点关注的杂志
						if (interestData != null && interestData.size() > 0
								&& interestData.get(j).getName().equals(getResources().getString(R.string.concenttration))) {
							interestData.remove(j);
							j--;
						}
					}
				
			}
		}
	
		//首位不是热门订阅时，把热门杂志插到最前
		if(mData == null || mData.get(0) == null || !mData.get(0).getName().equals(getResources().getString(R.string.discover_hot_media))){
			// The hot set is inserted at index 0 only when it has children. When the first entry
			// is already named hot this step is skipped, so repeated initData calls on the same
			// list do not insert it twice.
			if(hotMag!=null&&hotMag.getChildren()!=null&&hotMag.getChildren().size()>0){
				hotMag.setName(getResources().getString(R.string.discover_hot_media));
				mData.add(0,hotMag);
			}
		}
		//获取到的杂志重新排序
		ReSortMath.reSortMag(magData, this);
	}

	/**
	 * Returns null for any position other than 0 or 1.
	 */
	private Fragment getFragment(int position){
		Fragment fragment = null;
		
		switch (position) {
		
		case PAGE_MAG:
			fragment = getMagFragment();
			break;
		case PAGE_INTEREST:
			fragment = getInterestFragment();
			break;
		}	  
		return fragment;
	}

	@Override
	protected void onResume() {
		// After a login change the stored sets are refetched when online if they are incomplete;
		// when offline the discover data is cleared.
		if(viva.reader.app.VivaApplication.config.isChangedLogin){
			ArrayList<SubscriptionSet> rootData = VivaApplication.getUser(this).getSubscriptionSet();
			if(NetworkUtil.isNetConnected(this)){
				if (rootData == null || rootData.size() == 0 || rootData.get(0) == null || rootData.size() < 2
						|| rootData.get(1) == null) {
					discoverDataNeedClear = false;
					// This overlay covers the page while the refetch runs and is hidden again in
					// onPostExecute.
					findViewById(R.id.discover_view_changed_login_user_bg).setVisibility(View.VISIBLE);
					getDiscoverTask = new GetDiscoverTask();
					AppUtil.startTask(getDiscoverTask, new Void[] { null });
				}
				
			}else{
				clearDiscoverData();
			}
		}else{
			discoverDataNeedClear = false;
		}
		skipRightPage();
		
		// 非首次进入时，若数据完整则重新整理数据
		if(!isActivityFirstLoad){
			if(isDiscoverDataRight()){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initData(true);
						}
					}, 100);
				}
		}
		super.onResume();
	}
	
	/**
	 * 清空发现页面的所有数据
	 */
	public void clearDiscoverData(){
			// Shows the error layout and a toast that asks the user to check the network.
			netFailedLayout.setVisibility(View.VISIBLE);
			Toast.makeText(this, "暂无数据，请检查网络", Toast.LENGTH_LONG).show();
			discoverDataNeedClear = true;//标志  发现页因数据未加载成功  需要在跳回后再加载
			// Setting these to null means fragments created afterwards get null lists.
			if(magData != null){
				magData.clear();
				magData = null;
			}
			if(interestData != null){
				interestData.clear();
				interestData = null;
			}
			if(VivaApplication.getUser(this).getBannerSetModels() != null){
				VivaApplication.getUser(this).getBannerSetModels().clear();
			}
	}

	/**
	 * Any position other than 0 or 1 leaves the tabs unchanged.
	 */
	private void setTabSelect(int position){
		switch (position) {
		case PAGE_MAG:
			interest.setSelected(false);
			media.setSelected(false);
			mag.setSelected(true);
			break;
		case PAGE_INTEREST:
			mag.setSelected(false);
			media.setSelected(false);
			interest.setSelected(true);
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		isActivityFirstLoad = false;
		super.onPause();
	}
	/**
	 * FragmentStatePagerAdapter calls getItem whenever it needs a fragment. Each call builds a new
	 * one from the current magData or interestData.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter{

		FragmentManager fragmentManager;
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = DiscoverViewPagerActivity.this.getFragment(position); 
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_NUMBER;
		}

	}

	private Fragment getMagFragment(){
		DiscoverMagFragment magFragment = DiscoverMagFragment.newInstance(magData);
		return magFragment;
	}
	
	private Fragment getInterestFragment(){
		DiscoverInterestFragment interestFragment = DiscoverInterestFragment.newInstance(interestData);
		return interestFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the back pingback and sets result 102. finish() then cancels the fetch and commits
		// the cached subscriptions.
		case R.id.discover_back:
			PingBackBean pbb = new PingBackBean("011490002", "", "01149", "");
			PingBackUtil.JsonToString(pbb, this);
			setResult(102, null);
			finish();
			break;
		case R.id.discover_to_search:	//增加搜索位置
			// The ad fields are passed only once HttpTask has stored a model.
			if (searchAdModel == null) {
				SearchActivity.invoke(DiscoverViewPagerActivity.this, null, null, null);
			} else {
				SearchActivity.invoke(DiscoverViewPagerActivity.this, searchAdModel.getAd(),
						String.valueOf(searchAdModel.getId()),
						searchAdModel.getShowurl());
			}
			PingBackBean pbb2 = new PingBackBean("011490001", "", "01149", "");
			PingBackUtil.JsonToString(pbb2, this);
			break;

		case R.id.discover_mag:
			isTabClick =true;
			PingBackBean pbb3 = new PingBackBean("011490003", "", "01149", "");
			PingBackUtil.JsonToString(pbb3, this);
			// isTabClick is set before the jump so that onPageSelected skips the swipe pingback.
			viewPager.setCurrentItem(0);
			break;
		case R.id.discover_interest:
			isTabClick =true;
			PingBackBean pbb4 = new PingBackBean("011490004", "", "01149", "");
			PingBackUtil.JsonToString(pbb4, this);
			viewPager.setCurrentItem(1);
			break;
		case R.id.discover_net_error_image: //失败后点击重新刷新网络
		case R.id.discover_net_error_flush_text: //失败后点击重新刷新网络
			// 从网络请求数据
			netFailedLayout.setVisibility(View.GONE);
			// Cancels any fetch still running before a new one starts, so only one GetDiscoverTask
			// is tracked.
			if (getDiscoverTask != null) {
				getDiscoverTask.cancel(true);
			}
			
			getDiscoverTask = new GetDiscoverTask();
			AppUtil.startTask(getDiscoverTask, new Void[] { null });
			break;
			
		default:
			break;
		}
	}
	
    /**
     * 获取订阅数据的异步任务
     */
	class GetDiscoverTask extends AsyncTask<Void, Void, Void>{
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown here and hidden again by LoadFinishReceiver when the broadcast from
			// onPostExecute arrives.
			if (mProgressView != null && mProgressView.getVisibility() != View.VISIBLE) {
				mProgressView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			// The result is not returned; onPostExecute judges success again with
			// isDiscoverDataRight.
			boolean isFirstStartDiscover =  getSharedPreferences("viva_setting.xml", MODE_PRIVATE).getBoolean("firststartdiscover", false);
			if(!isFirstStartDiscover){
				HttpHelper helper = new HttpHelper();
				helper.getDiscover(DiscoverViewPagerActivity.this);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			// On success the pages are rebuilt, and both the fetch-from-network flag and the
			// login-changed flag are cleared.
			if(isDiscoverDataRight()){
				netFailedLayout.setVisibility(View.GONE);
				initActivity(true);
				Login.setIsGetDiscoverFromHttp(DiscoverViewPagerActivity.this, false);
				VivaApplication.config.isChangedLogin = false;
			}else{
				netFailedLayout.setVisibility(View.VISIBLE);
				Toast.makeText(DiscoverViewPagerActivity.this, "暂无数据，请检查网络", Toast.LENGTH_LONG).show();
			}
			// This runs on both success and failure, so the overlay and progress view are always
			// dismissed.
			isLoadFinish = true;
			findViewById(R.id.discover_view_changed_login_user_bg).setVisibility(View.GONE);
			sendBroadcast(new Intent("viva.reader.discover.loadfinish"));
		}
	}

	//判断当前数据是否是正确的  即必须有数据   并且两个都存在
	private boolean isDiscoverDataRight() {
		// Becomes true only when a user exists and the subscription list has exactly two entries.
		// The children of those entries are not checked here.
		boolean result=false;
		
		Login user = VivaApplication.getUser(this);
		if(user==null){
			VivaLog.e("info", "user==null \t ");
		}else{
			VivaLog.e("info", "user=id \t "+user.getUid());
			ArrayList<SubscriptionSet> set = user.getSubscriptionSet();
			if(set!=null){
				VivaLog.e("info", "isDiscoverDataRight  set.size()==2  \t "+set.size()+"\t userId"+user.getUid());
				if(set.size()==2){
					return true;
				}else{
					VivaLog.e("info", "isDiscoverDataRight set.size()!=2  \t "+set.size());
				}
			}else{
				VivaLog.e("info", "set \t == null");
			}
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Shows the tab bar again if the theme handler had hidden it.
		if(!isNeedBack){
			TabHome.show();
		}
		// A back-stack entry, such as the theme-change fragment, is popped first. Only when there
		// is none does back count toward the double-click exit.
		if(!backPressLogic()){
			PingBackBean pbb = new PingBackBean("011490002", "", "01149", "");
			PingBackUtil.JsonToString(pbb, this);
			setResult(102, null);
			TabHome.tabHomeInstance.exitBy2Click(this,"01102");

		}
	}
	
	 private boolean backPressLogic() {
			FragmentManager fm = getSupportFragmentManager();
			boolean popped = false;
		  // Popping also records that the theme change has been shown and that this version has
		  // been opened.
		  if (fm.getBackStackEntryCount() > 0) {
		      popped = true;
		      SharedPreferencesUtil.setHasShowChangeTheme(this);
		      SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
		      fm.popBackStack();
		      
		  }
		  return popped;
		}
	
	@Override
	public void finish() {
		
		if (getDiscoverTask != null) {
			getDiscoverTask.cancel(true);
		}
		
		// 提交缓存中的订阅
		AppUtil.startUnImportTask(commitSubTask);	
		
		super.finish();	
		overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
	} 
	
	// 提交订阅的任务
		Runnable commitSubTask = new Runnable() {

			@Override
			public void run() {
				ArrayList<Subscription> subscriptions;
				Result<Boolean> result;
				// Submits only when there are cached actions. The local cache is deleted only when
				// the server result's data is true.
				if (Login.searchSubscribeAction(DiscoverViewPagerActivity.this).size() > 0) {
					subscriptions = Login.searchSubscribeAction(DiscoverViewPagerActivity.this);
					HttpHelper helper = new HttpHelper();
					result = helper.submitSub(subscriptions);
					if (result.getData()) {
						SubscriptionDAO subDao= DAOFactory.getSubscriptionDAO();
					
						// 如果提交订阅成功，清除缓存中订阅
						subDao.deleteAllCache(Login.getLoginId(DiscoverViewPagerActivity.this));
					}
				}
			}
			
		};
	
	/**检查未读数**/
	private void getNewMag() {
		// The uid is read on the UI thread; a uid of 0 skips the request.
		final int userId =  VivaApplication.getUser(this).getUid();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(userId != 0){
					requestMeSubNumAndSave(DiscoverViewPagerActivity.this, userId);
				}
			}
		}).start();
	}
	
	 /**
	  * Fetches the subscription model and copies its new-issue list. chckedReadType then decides
	  * whether the magazine tab needs an update mark.
	  */
	 private void requestMeSubNumAndSave(Context contxt, int userId) {
			HttpHelper httpHelper = new HttpHelper();
			Result<Sub_Model> baseResult = httpHelper.getSubModel();
			final ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
			if (baseResult != null) {
				Sub_Model subModel = baseResult.getData();
				if (subModel != null) {
					SubDataNew subDataNew = subModel.getSubDataNew();
					if (subDataNew != null) {
						ArrayList<SubNew> listNew = subDataNew.getNewList();
						subNewList.addAll(listNew);
						chckedReadType(subNewList);
					}
				}
			}
		}
	 
	/**
	 * Runs on the background thread started by getNewMag. Entries with a bookmark above -1 are
	 * marked read; for the rest, the largest lastUpdate is kept. Example: unread entries with
	 * lastUpdate 100 and 250 give time 250, and if the stored tab time is 200, the mark is shown
	 * and true is broadcast.
	 */
	private void chckedReadType(ArrayList<SubNew> List) {
		int time = 0;
		
		SubNew subNew;
		for (int i = 0; i < List.size(); i++) {
			subNew = List.get(i);
			int bookmark = SharedPreferencesUtil.getBookmark(this, DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(), subNew.getMagId() + "");
			if (bookmark > -1) {
				subNew.setReadType(true);//已读
			} else {
				int lastUpdate = subNew.getLastUpdate();
				time = (time <= lastUpdate) ? lastUpdate : time;
			}
		}
		long imageTime = SharedPreferencesUtil.getTabMagazineTime(this);
		if(time > imageTime) {
			VivaApplication.config.setTabIsNeedShow("mag_broadcast_key",true);
			VivaApplication.getInstance().sendMineBroadCast(true,"viva.reader.mag_broadcast_final");
		} else {
			VivaApplication.config.setTabIsNeedShow("mag_broadcast_key",false);
			VivaApplication.getInstance().sendMineBroadCast(false,"viva.reader.mag_broadcast_final");
		}
		
	}

	/**
     * 接收发现数据加载结束的广播
     */
	private  class LoadFinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the progress view and returns to the recorded page each time a load path
			// finishes.
			if(mProgressView != null)
			{
				mProgressView.setVisibility(View.GONE);	
			}
			skipRightPage();
		} 
	}
}
