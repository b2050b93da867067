/*
 * Shows self-media subscriptions as a row of tab buttons paired one-to-one with the pages of a
 * ViewPager, whose adapter builds a discover, brand or channel fragment for each entry in
 * mTagModeList. refreshTabs rebuilds that list from the user's saved subscriptions, pins two fixed
 * entries at positions 0 and 1, recreates the buttons and selects the tab matching currentTag;
 * onResume calls it each time the screen returns while the order panel is closed. Page changes go
 * through onPageSelected, which syncs currentTag, the checked button and scroll position, then
 * defers loadPageData, which uses pageLoadedMap to decide whether a fragment reloads. A '+' button
 * overlays NewInterestFragment_mag for editing subscriptions; its callbacks close it and rebuild
 * the tabs, and back key-ups reach it before the fragment back stack. currentTag survives
 * recreation through the saved-state bundle and the application object.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackData;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;

/**
 * 自媒体Activity
 *
 */
public class SelfMediaActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, NewInterestFragment_mag.OnGridItemMagazineClickListener{
	/**日志用标签**/
	public static final String TAG = SelfMediaActivity.class.getName();
	/**
	 * Root view that openOrder replaces with the order fragment; refreshTabs also forces it to
	 * measure and lay out again after rebuilding the tabs.
	 */
	private RelativeLayout rootLayout;
	/**分类导航栏**/
	private HorizontalScrollView tabScroller;
	/**
	 * Holds one RadioButton per mTagModeList entry; populateTabs sets each button's id to its
	 * index, so check(position) and getChildAt(position) both address the tab for pager page
	 * position.
	 */
	private RadioGroup categoryGroup;
	/**新增导航按钮**/
	View openOrderButton;
	/**横向滑动分类栏的容器**/
	private ViewPager pager;
	/**记录现在选中的分类标签**/
	private Subscription currentTag;
	/**
	 * Time of the last click accepted by isDoubleClick; it starts at 0, so the first click is
	 * never filtered.
	 */
	private long lastClickTime;
	/**
	 * Rebuilt or reused by refreshTabs; every lookup of a live page fragment goes through its
	 * weak-reference cache.
	 */
	private SelfMediaPagerAdapter pagerAdapter;
	/**新增订阅栏Fragment**/
	private NewInterestFragment_mag orderFragment;
	/**当前tag在列表中的索引**/
	private int selectedIndex;
	/**当前的分类标签列表**/
	public ArrayList<Subscription> mTagModeList;
	/**点击事件过滤器**/
	private boolean allowItemClick = true;
	/**记录fragment是否要刷新**/
	private HashMap<Integer,Boolean> pageLoadedMap=new HashMap<Integer, Boolean>();
	/**网络问题**/
	private LinearLayout netErrorLayout;
	/**
	 * The error image and refresh text both call refreshTabs(true) from onClick.
	 */
	private ImageView errorImage;
	private TextView errorFlushText;
	/**
	 * User id seen on the previous onResume; starting at -1 makes the first resume treat the user
	 * as changed unless getUid returns -1.
	 */
	private int lastUid=-1;
	/**进度条**/
	private CircularProgress progressBar;
	/**
	 * Hidden and reset to the loading text at the start of every refreshTabs.
	 */
	private TextView loadInfoText;
	/**
	 * Set in onCreate to the latest instance so other code can reach this activity statically.
	 */
	public static SelfMediaActivity instanceSelfMedia;
	/**
	 * Main-thread handler used for the deferred highlight, page-load and tab-switch runnables.
	 */
	Handler handler = new Handler();
	/**
	 * Static so setArticleFlag can set it without an instance; while true, the next
	 * getItemPosition call returns POSITION_UNCHANGED and clears it.
	 */
	private static boolean articleFlag = false;
	/**是否暂时禁止页面切换逻辑**/
	private boolean pageChangeSuppressed;
	/**当前页位置**/
	private int currentPosition;
	private float touchDownX = 0;
	private float touchDownY = 0;
	/**
	 * Copied into the order fragment's selfNoSwap each time openOrder runs.
	 */
	public int noSwapCount = 1;
	/**
	 * Clears the load map so every page loads on first display, and reads the tag last stored on
	 * the application object, which onSaveInstanceState and onRestoreInstanceState also write.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageLoadedMap.clear();
		setContentView(R.layout.activity_homepage);
		currentTag = VivaApplication.getInstance().mSelfMediaTagModel;
		initViews();
		articleFlag = false;
		instanceSelfMedia = this;
	}
	/**
	 * Dismisses any ad popup still showing when the screen becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GetAd.instance().dismissPopupWindow();
	}
	/**
	 * Everything after registering the sub-event listener is skipped while the order fragment is
	 * open. A gap of more than 1,200,000 ms (20 minutes) since lastLeaveTime clears pageLoadedMap
	 * so every page reloads. A different uid rebuilds the adapter; the same uid reuses it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		InterfaceFactory.subInterface.setSubEvent(new ISubEvent() {
			@Override
			public void subStatus(ArrayList<Subscription> subs) {
			}
		});
		if(orderFragment == null){
		TabHome.show();
		if(VivaApplication.lastLeaveTime>0&&System.currentTimeMillis()-VivaApplication.lastLeaveTime>1200000){	
		//刷新页面
			pageLoadedMap.clear();
		}
		int uid=VivaApplication.getUser(this).getUid();
		
		if(uid!=lastUid){	//用户不同
			MediaDiscoverFragment.resetItem();
			
			refreshTabs(false);
		}
		else{	//同样的用户
			refreshTabs(true);
		}
		lastUid = uid;
		//归零
		VivaApplication.lastLeaveTime=0;
		// The jump is posted rather than run directly, so skipRightPage runs on a later
		// main-thread pass after the tab rebuild above; otherwise the pending jump index and the
		// flag are cleared.
		if (VivaApplication.config.toWhereIndexTag != -1 && !VivaApplication.config.jumpDownSelfMedia) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					skipRightPage();
				}
			}, 0);
		}else{
			VivaApplication.config.jumpDownSelfMedia =false;
			VivaApplication.config.toWhereIndexTag = -1;
		}
		}
	}

	/**
	 * 按toWhereIndexTag跳转到对应页
	 */
	public void skipRightPage(){
		// Only target indexes 0 and 1 are handled, and the index is reset to -1 only when the
		// pager actually moves; if the pager is already on the target page the index stays set.
		if (pager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1){
			pager.setCurrentItem(1);
			categoryGroup.clearCheck();
			RadioButton radioButton1 =  (RadioButton) categoryGroup.getChildAt(1);
			radioButton1.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}else if (pager.getCurrentItem() != 0  && VivaApplication.config.toWhereIndexTag == 0){
			pager.setCurrentItem(0);
			categoryGroup.clearCheck();
			RadioButton radioButton1 =  (RadioButton) categoryGroup.getChildAt(0);
			radioButton1.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Looks up every view and wires listeners; must run before refreshTabs, which uses these
	 * fields. An offscreen limit of 1 keeps at most the neighbouring page on each side alive.
	 */
	private void initViews() {
		netErrorLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netErrorLayout.setVisibility(View.GONE);
		errorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		errorFlushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		errorImage.setOnClickListener(this);
		errorFlushText.setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);
		openOrderButton = findViewById(R.id.activity_homepage_maincontains_openorder_button);
		openOrderButton.setOnClickListener(this);
		tabScroller = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
		categoryGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
		pager = (ViewPager) findViewById(R.id.activity_homepage_container);
		pager.setOnPageChangeListener(this);
		pager.setOffscreenPageLimit(1);
		mTagModeList = new ArrayList<>();
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoText = (TextView)findViewById(R.id.interest_page_loadinfo);
	}

	/**
	 * 选定指定的Tab，找不到时选定第一个
	 *
	 * @return
	 */
	private int selectCurrentTab() {
		// Finds the first entry whose id and type both equal currentTag's, falling back to 0 when
		// none matches. Needs populateTabs to have built the buttons first, because it checks the
		// button at the chosen index.
		int index = 0;
		for(index=0;index<mTagModeList.size();index++){
			if (currentTag.getId() == mTagModeList.get(index).getId()
					&&currentTag.getType() == mTagModeList.get(index).getType()) {
				break;
			}
		}
		if(index>=mTagModeList.size()){
			index = 0;
		}
		pager.setCurrentItem(index);
		categoryGroup.clearCheck();
		RadioButton radioButton = (RadioButton) categoryGroup.getChildAt(index);
		radioButton.setChecked(true);
		return index;
	}
	
	/**
	 * 刷新分类导航栏
	 * @param isForceFlush 为true且当前tag存在时复用适配器，否则重建适配器
	 * 
	 */
	private void refreshTabs(boolean isForceFlush){
		// Builds the tab list in three steps: collect the saved type-10 subscriptions, insert the
		// two fixed entries at 0 and 1, then remove copies of them found further down. Afterwards
		// it picks the current tag, rebuilds the buttons and either reuses or replaces the
		// adapter.
		netErrorLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoText.setVisibility(View.GONE);
		loadInfoText.setText(R.string.homepage_loading);
		ArrayList<Subscription> subs = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> subFromPrefer= VivaApplication.getUser(this).getmSubScription();
		boolean isContained = SharedPreferencesUtil.hasSelfMediaInfo(this, uid);
		// With no stored copy for this uid, the list comes from updateCustomSubscriptions and
		// mergeSavedTags filters and saves it. With a stored copy, a type-10 entry is appended
		// when subs is still empty or when any entry already in subs has a different id.
		if(!isContained){//sharedPrefer中无持久化，需同步一次数据
			mergeSavedTags(uid, subs, VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getSelfMediaListKeyByUid(this, uid), subFromPrefer));
		}else{
			if(subFromPrefer!=null&&subFromPrefer.size()>0){
				for(int i = 0;i< subFromPrefer.size();i++){
					Subscription sub = subFromPrefer.get(i);
					if(sub.getType() == 10){
						boolean isAdd = false;
						if(subs!=null&&subs.size()>0){
							for(int j =0;j<subs.size();j++){
								if(subs.get(j).getId()!=sub.getId()){
									isAdd = true;
								}
							}
						}else{
							subs.add(sub);
						}
						if(isAdd){
							subs.add(sub);
						}
					}
				}
				// When the saved list is empty or null mTagModeList is left unchanged, so the two
				// inserts below go in front of whatever list it held before.
				mTagModeList = subs;
			}
		}
		Subscription subscription = new Subscription(uid, "自媒体", 30004);
		mTagModeList.add(0, subscription);
		//发现
		Subscription pp = new Subscription(1, "发现", 30005,uid);
		mTagModeList.add(1,pp);
		// From index 2 on, entries with id 30004 and entries named "发现" are removed; j is
		// decremented after each removal so the element shifted into slot j is checked next.
		if(mTagModeList.size()>2){
			for(int j = 2;j<mTagModeList.size();j++){
				if(mTagModeList.get(j).getId() == 30004&&j>=2){
					mTagModeList.remove(j);
					j--;
				}
				if(!TextUtils.isEmpty(mTagModeList.get(j).getName())&&mTagModeList.get(j).getName().equals("发现")&&j>=2){
					mTagModeList.remove(j);
					j--;
				}
			}
		}
		if(mTagModeList!=null&&mTagModeList.size()>0){
			// findTagIndex returns -1 when currentTag is no longer in the list; selectTagAt then
			// falls back to the first entry, and the -1 also forces the adapter to be rebuilt
			// below.
			selectedIndex = findTagIndex();
			currentTag = selectTagAt(selectedIndex);
			populateTabs(mTagModeList);
			
			//复用已有的适配器
			if (isForceFlush&&selectedIndex!=-1) {
				if (pagerAdapter == null) {
					pagerAdapter = new SelfMediaPagerAdapter(getSupportFragmentManager(),this);
					pager.removeAllViews();
					pager.setAdapter(pagerAdapter);
				}
				pagerAdapter.notifyDataSetChanged();
			}
			//重建适配器
			else{
				pagerAdapter = new SelfMediaPagerAdapter(getSupportFragmentManager(),this);
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(0);
			}
			// The highlight is delayed 20 ms so the freshly added buttons have been laid out and
			// getLeft returns real positions for the scroll math in highlightTab.
			final int position2 = selectCurrentTab();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					highlightTab(position2);
				}
			}, 20);
			schedulePageSelect(currentTag.getId(),position2);
			currentPosition  = position2;
		}
		// Forces an immediate measure and layout of the root so the new buttons have sizes before
		// the delayed highlight runs.
		rootLayout.measure(0,0);
		rootLayout.layout(0,0,rootLayout.getMeasuredWidth(),rootLayout.getMeasuredHeight());
		
	}
	
	/**
	 * Keeps only type-10 entries whose id is not 30004, replaces mTagModeList with the result and
	 * stores it for uid; subFromPrefer must not be null because its size is read.
	 */
	private void mergeSavedTags(int uid,ArrayList<Subscription> subs,ArrayList<Subscription> subFromPrefer){
		for(int i = 0;i< subFromPrefer.size();i++){
			Subscription sub = subFromPrefer.get(i);
			if(sub.getType() == 10&&sub.getId()!=30004){
				subs.add(sub);
			}
		}
		mTagModeList = subs;
		SharedPreferencesUtil.saveSelfMediaListKey(this, uid, mTagModeList);
	}
	
	/**
	 * A negative index selects the first entry, so the list must not be empty.
	 */
	private Subscription selectTagAt(int index) {
		if (index < 0) {
			currentTag = mTagModeList.get(0);
		}else{
			currentTag = mTagModeList.get(index);
		}
		return currentTag;
	}

	/**查找当前tab的索引位置，找不到时返回-1**/
	private int findTagIndex() {
		// Stays -1 when currentTag is null or no entry matches both id and type.
		int tabIndex = -1;
		if (currentTag != null ) {
			for(int j=0;j<mTagModeList.size();j++){
				if(currentTag.getId() == mTagModeList.get(j).getId()
						&&currentTag.getType() == mTagModeList.get(j).getType()){
					tabIndex = j;
					break;
				}
			}
		}
		return tabIndex;
		
	}
	
    /**
     * Restores the tag saved under "saveSub" and mirrors it onto the application object, which is
     * where onCreate reads it from.
     */
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) { 
        	currentTag = (Subscription) savedInstanceState.getSerializable("saveSub");
        	VivaApplication.getInstance().mSelfMediaTagModel = currentTag;
        }  
    }  
    
    /**
     * Saves currentTag and mirrors it onto the application object before the superclass saves the
     * views.
     */
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
    	outState.putSerializable("saveSub", currentTag);
    	outState.putBoolean("forceload", true);
    	VivaApplication.getInstance().mSelfMediaTagModel = currentTag;
    	super.onSaveInstanceState(outState);  
    }  

	/*********************************************分类导航栏每项点击事件*************************************************/

	/**
	 * 在分类导航栏目创建栏目项
	 *
	 * @param subscriptions
	 */
	private void populateTabs(ArrayList<Subscription> subscriptions) {
		// Removes all old buttons, then adds one per non-null subscription, tagging each with its
		// subscription and binding a click listener that captures its index.
		if (subscriptions != null) {
			categoryGroup.removeAllViews();
			int indexCount = subscriptions.size();
			for (int index = 0; index < indexCount; index++) {
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.homepage_radio_button,
						categoryGroup, false);
				Subscription subScription = subscriptions.get(index);
				if (subScription != null) {
					radioButton.setId(index);
					radioButton.setText(subScription.getName());
					radioButton.setTag(subScription);
					radioButton.setOnClickListener(createTabClickListener(index));
					categoryGroup.addView(radioButton);
				}
			}
		}
	}

	/**
	 * 分类导航栏点击监听器的工厂方法
	 *
	 * @param index
	 * @return
	 */
	private View.OnClickListener createTabClickListener(final int index) {
		// Each listener captures its own index, so a click always maps to the list position the
		// button was built for.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(index);
			}
		};
	}
	/**
	 * 分类导航栏点击动作的业务逻辑
	 *
	 * @param index
	 */
	final void onTabClick(final int index) {
		// Clicking the tab that is already current only refreshes the adapter; any other tab
		// switches the pager page.
		Subscription subscription = mTagModeList.get(index);
		if (subscription.getId() == currentTag.getId() && subscription.getType() == currentTag.getType()) {
			//与当前选中的一样时刷新数据
			pagerAdapter.notifyDataSetChanged();
			return;
		}
		setCurrentTag(subscription, index);
	}

	/**
	 * 改变现在选定的分类项
	 *
	 * @param subscription
	 * @param position
	 */
	private void setCurrentTag(final Subscription subscription, int position) {
		// setCurrentItem fires onPageSelected, which also assigns currentTag from the list; the
		// assignment after it keeps the value passed here.
		pager.setCurrentItem(position);//会触发OnPageSelected
		currentTag = subscription;
	}


	/**************************************点击'+'打开分类导航栏动作**************************************************/

	/**
	 * 开启分类导航栏
	 */
	private void openOrder() {
		// Shows the subscription editor above the pages: it hands the current tag name to the
		// application, passes the adapter and the full tab list under "intrest_data_key", and puts
		// the replace on the back stack so back can pop it.
		if (currentTag == null) {
			return;
		}
		VivaApplication.getInstance().tagModel = currentTag.getName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 依次加入动画和事务
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
		orderFragment = new NewInterestFragment_mag(NewInterestFragment_mag.MANAGE_TYPE_SELFMEDIA, pagerAdapter);
		orderFragment.selfNoSwap = noSwapCount;
		Bundle data = new Bundle();
		data.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(data);
		fragmentTransaction.replace(R.id.acitivty_homepage_root, orderFragment);
		fragmentTransaction.addToBackStack(null);
		//避免连续点击引发错误
		openOrderButton.setClickable(false);
		new Handler().postDelayed(new  Runnable() {
			@Override
			public void run() {
				openOrderButton.setClickable(true);

			}
		}, 100);
		// Allowing state loss lets the commit go through even after the state has been saved;
		// allowItemClick is reopened so the editor's next grid click is handled.
		fragmentTransaction.commitAllowingStateLoss();
		allowItemClick = true;
	}
	
	/**
	 * Stops downloads, clears pending pingback data, submits the user's subscriptions and closes
	 * the editor before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		/**这里需要关闭下载等相关的网络处理**/
		DownloadService.stopService(this);
		PingBackData.instance().clearData(this);
		Login.commitUserSubWithTask();
		if (orderFragment != null) {
			orderFragment.exit();
		}
		super.onDestroy();
	}

	/**
	 * The '+' button opens the editor and logs a pingback; either error view retries by rebuilding
	 * the tabs with the adapter reused.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.activity_homepage_maincontains_openorder_button:
				openOrder();
				PingBackBean pingBackBean = new PingBackBean("011070005", "01107", "01107", "01108");
				PingBackUtil.JsonToString(pingBackBean, this);
				break;
			case R.id.discover_net_error_flush_text:
			case R.id.discover_net_error_image:
				refreshTabs(true);
				break;
		}
	}

	/**
	 * Returns true for a click within 800 ms of the last accepted one without moving
	 * lastClickTime. Example: accepted at 1000, click at 1500 gives 500, so it is filtered; a
	 * click at 1900 gives 900, so it is accepted and lastClickTime becomes 1900.
	 */
	private boolean isDoubleClick() {
		boolean flag = false;
		long currentTime = System.currentTimeMillis();
		long delTime = currentTime - lastClickTime;
		if (0L < delTime && delTime < 800L) {
			flag = true;
		} else {
			lastClickTime = currentTime;
		}
		return flag;
	}
	
	/**
	 * 选中订阅栏的事件处理
	 * @param subscription
	 * @param index
	 */
	private void selectSubscription(Subscription subscription,int index){
		// Rebuilds the tabs first (with a new adapter when the editor reported edits) so index
		// refers to the rebuilt buttons, then switches page 80 ms later and logs a type-4
		// pingback.
		if (InterestConfig.isEdited) {
			refreshTabs(false);
		} else {
			refreshTabs(true);
		}
		RadioButton radioButton = (RadioButton) categoryGroup.getChildAt(index);
		if (radioButton != null) {
			highlightTab(index);
			final int newPosition = index;
			final Subscription newSub = subscription;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setCurrentTag(newSub, newPosition);
				}
			}, 80);
			setPingack(4,subscription);
		}
	}
	
	/**
	 * 设置焦点状态，中心点为正中间的tab
	 *
	 * @param index
	 */
	final void highlightTab(int index) {
		// Scrolls so the chosen button's centre sits at the middle of the screen: with left 600,
		// width 120 and screen width 720, offX = 600 + 60 - 360 = 300. Then marks only that button
		// as selected.
		categoryGroup.clearCheck();
		//将选中的tab滚动到屏幕中间
        final int childCount = categoryGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View selectedView = categoryGroup.getChildAt(index);
			int totalViewWidth = selectedView.getMeasuredWidth();
			int left = selectedView.getLeft()+totalViewWidth/2;
			int offX =left -(VivaApplication.config.getWidth()/2);
			tabScroller.smoothScrollTo(offX, 0);
		}

		//只让选中的tab处于selected状态
		for(int i=0;i<categoryGroup.getChildCount();i++){
			categoryGroup.getChildAt(i).setSelected((i==index));
		}
	}


	/**
	 * 返回条目或者关闭当前activity
	 */
	private void handleBack() {
		// With an empty back stack it hands off to the two-press exit, unless an "update" fragment
		// is showing; otherwise it pops the top entry, such as the editor.
		FragmentManager fragmentManager = getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		/**回退栈中fragment为0，代表无其他的界面和fragment，退出应用**/
		if (count == 0) {
			/**检测版本更新界面状态**/
			boolean isUpdateOpen = fragmentManager.findFragmentByTag("update") != null;
			if (!isUpdateOpen && TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.exitBy2Click(this,"01107");
			}
		} else {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * A result of 10001 for request 100 replaces currentTag with the "clickItem" extra; the new
	 * tag takes effect on the next refreshTabs, which looks it up through findTagIndex.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 100) {
			if (10001 == resultCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Object obj = bundle.get("clickItem");
						if (obj != null) {
							currentTag=(Subscription)obj;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Posting the load lets the pager finish attaching the page fragment first, so
	 * getCachedFragment can find it.
	 */
	private void schedulePageSelect(final int selectedId, final int position) {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				loadPageData(selectedId, position);

			}
		};
		handler.post(action);
	}

	/**
	 * @param selectedId tag id
	 * @param position  the position in pager
	 */
	private void loadPageData(int selectedId, int position) {
		// Loads a page when its tag id has never been marked in pageLoadedMap, or when the
		// fragment reports no data; the discover page never loads here. The id is then marked
		// false, so later visits reload only when the data is missing or the map has been cleared.
		if (pagerAdapter == null) {
			return;
		}
		Fragment fragment = pagerAdapter.getCachedFragment(position);
		if(fragment == null){
			return;
		}
		Boolean isLoad = pageLoadedMap.get(selectedId);
		if(isLoad==null){
			isLoad=true;
		}
		boolean hasData = true;
		if(fragment instanceof MediaDiscoverFragment){
			hasData = true;    //发现
		}else{
			// getItem creates only discover, channel and brand fragments, so any cached fragment
			// that is neither discover nor channel is a brand fragment.
			hasData = (fragment instanceof ChannelFragment) ? ((ChannelFragment)fragment).isHasData(position) : ((BrandFragment)fragment).isHasData();
		}
		if ((isLoad||(!hasData)) && !(fragment instanceof MediaDiscoverFragment)){
			if(fragment instanceof ChannelFragment){
				((ChannelFragment)fragment).init();
			}else{
				((BrandFragment)fragment).loadData();
			}
		}
		//成功刷新该fragment
		pageLoadedMap.put(selectedId, false);
	}

	/*********************************************切换页面的处理*************************************************/
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Keeps the button row, currentTag and page data in step with the pager. Unless
	 * pageChangeSuppressed is set, it also tells channel fragments the tag changed and closes the
	 * player on the page just left.
	 */
	@Override
	public void onPageSelected(final int position) {
		int lastPosition = currentPosition;
		currentPosition = position;
		categoryGroup.check(position);
		currentTag = mTagModeList.get(position);
		RadioButton radioButton = (RadioButton) categoryGroup.getChildAt(position);
		if (radioButton != null) {
			highlightTab(position);
			schedulePageSelect(currentTag.getId(),position);
			if (!pageChangeSuppressed) {
				onPageChanged();
				if (pagerAdapter != null) {
					Fragment unSeletedFragment = pagerAdapter.getCachedFragment(lastPosition);
					if(unSeletedFragment instanceof  ChannelFragment){
						((ChannelFragment) unSeletedFragment).closePlayer();
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when no fragment is cached for the current position.
	 */
	public boolean isCurrPageFragment(Fragment fragment){
		
		return  fragment == pagerAdapter.getCachedFragment(currentPosition);
		
	}

	/**
	 * Consumes every key-up. On back with the editor open, the editor decides: if it refuses to
	 * close, nothing else happens; if it agrees, it is asked once more, dropped, and handleBack
	 * pops it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(orderFragment != null){
				boolean canClose = orderFragment.onKeyDown(keyCode, event);
				if(canClose){
					orderFragment.onKeyDown(keyCode, event);
					orderFragment = null;
				}else{
					return true;
				}
			}
			handleBack();
		}
		
		return true;
	}

	/*********************************************fragment util methods*************************************************/

	public Subscription getTagModel() {
		return currentTag;
	}


	/**
	 * Walks every tab position and notifies only channel fragments still in the cache; always
	 * returns true.
	 */
	public boolean onPageChanged() {

		int numberOfviews = this.mTagModeList.size();
		for (int index = 0; index < numberOfviews; index++) {
			Fragment fragment = pagerAdapter.getCachedFragment(index);
			if (fragment instanceof ChannelFragment) {
				((ChannelFragment) fragment).onParentTagChanged();
			}
		}
		return true;
	}

	/**
	 * 重建分类导航栏并刷新所有Fragment
	 */
	public void resetFragmentContent() {
		// Rebuilds the buttons, re-checks the current position, re-selects its tag, then arms the
		// adapter's refresh countdown so the next notifications recreate the page fragments.
		populateTabs(mTagModeList);
		categoryGroup.check(currentPosition);
		categoryGroup.getChildAt(currentPosition).setSelected(true);
		selectTagAt(currentPosition);
		pagerAdapter.requestRefresh();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Page adapter that maps each position to a fragment for mTagModeList's entry there and keeps
	 * weak references to the fragments it created, so the activity can reach live pages without
	 * keeping them alive.
	 */
	class SelfMediaPagerAdapter extends MyFragmentStatePagerAdapter {
		//缓存已创建的fragment
		private HashMap<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		FragmentManager fragmentManager;
		/**倒计时刷新标志变量**/
		private int refreshCountdown;

		public SelfMediaPagerAdapter(FragmentManager fm,Activity activity) {
			super(fm,activity);
			fragmentManager = fm;
			refreshCountdown = 0;
		}

		/**
		 * Out-of-range positions fall back to entry 0. Id 30005 yields the discover page; types 8
		 * and 2 yield a brand page under "subscription_key"; every other entry yields a channel
		 * page under "subscription". Both get isLoadData false, leaving loading to loadPageData.
		 */
		@Override
		public Fragment getItem(int position) {
			if(position>=mTagModeList.size()){
				position = 0;
			}
			Subscription subscription = mTagModeList.get(position);
			Fragment fragment;
			if (subscription.getId() == 30005) {
				fragment = new MediaDiscoverFragment();
			} else if(subscription.getType()==8||subscription.getType()==2){
				fragment = new BrandFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription_key", subscription);
				bundle.putSerializable("isLoadData", false);
				fragment.setArguments(bundle);
			} else {
				fragment = new ChannelFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription", subscription);
				bundle.putSerializable("isLoadData", false);
				fragment.setArguments(bundle);
			}
			fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}
		/**
		 * Returns null when nothing was created at this position or the fragment has been
		 * collected.
		 */
		public Fragment getCachedFragment(int position) {
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			return reference == null ? null : reference.get();
		}
		@Override
		public int getCount() {
			return mTagModeList.size();
		}


		/**
		 * Removes the cache entry only if it still holds this exact fragment, so a newer fragment
		 * cached at the same position is kept.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			if (getCachedFragment(position) == object) {
				fragmentRefs.remove(position);
			}
		}

		/**
		 * Records the page the pager currently shows as primary.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentFragment = (Fragment) object;
		}
		/**总共会刷新的次数**/
		private static final int MAX_REFRESH_COUNT = 5;

		/**
		 * 刷新所有Fragment
		 */
		@Override
		public int getItemPosition(Object object) {
			// While the countdown is positive and articleFlag is clear, each call uses up one
			// count and returns POSITION_NONE, making the pager drop and recreate that page; after
			// 5 such calls, or once articleFlag is set, pages stay and articleFlag is cleared.
			if(refreshCountdown>0&&!articleFlag){
				refreshCountdown--;
				return POSITION_NONE;
			}else{
				articleFlag = false;
				return POSITION_UNCHANGED;
			}
			
		}

		private Fragment currentFragment;

		/**
		 * Arms the countdown read by getItemPosition; a following notifyDataSetChanged uses it up.
		 */
		public void requestRefresh() {
			refreshCountdown = MAX_REFRESH_COUNT; // 控制刷新5次后自动停止
		}

	}

	/**
	 * Filters rapid repeat taps, closes the editor, then handles the selection only once per
	 * opening, because allowItemClick is set back to true only by openOrder. The discover page is
	 * then given the new tab list to sync its items.
	 */
	@Override
	public void onGridItemMagazineClick(Subscription subscription, int index) {
		if(isDoubleClick()){//防止连续点击
			return;
		}
		openOrderButton.setClickable(true);
		Log.d(TAG, "onGridItemClick");
		closeOrder();
		if (allowItemClick&&subscription!=null) {
			selectSubscription(subscription,index);
			allowItemClick = false;
			Fragment fragment = pagerAdapter.getCachedFragment(currentPosition);
			if(fragment != null && fragment instanceof MediaDiscoverFragment){
				((MediaDiscoverFragment)fragment).syncItemState(mTagModeList);
			}
		}
		

	}



	/**
	 * Closing the editor without picking an item rebuilds the tabs, with a new adapter only when
	 * edits were made.
	 */
	@Override
	public void onOrderCloseMagazineClick() {
		closeOrder();
		if (InterestConfig.isEdited) {
			refreshTabs(false);
		} else {
			refreshTabs(true);
		}
	}

	/**
	 * Stores the edit flag globally, rebuilds the tabs accordingly, then forces the page fragments
	 * to be recreated.
	 */
	public void reloadData(boolean isEdited) {
		InterestConfig.isEdited = isEdited;
		if (InterestConfig.isEdited) {
			refreshTabs(false);
			
		} else {
			refreshTabs(true);
		}
		pagerAdapter.requestRefresh();
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Message 4 goes to the editor's handler only while the editor is open; the button is
	 * re-enabled and the editor reference dropped in every case.
	 */
	private void closeOrder(){
		if (orderFragment != null&&InterestConfig.mHandler!=null) {
			InterestConfig.mHandler.sendEmptyMessage(4);
		}
		openOrderButton.setClickable(true);
		orderFragment=null;
	}
	
	/**
	 * Lets outside code block the next fragment recreation in getItemPosition.
	 */
	public static void setArticleFlag(boolean flag){
		articleFlag = flag;
	}

	/**
	 * 外部跳转至发现
	 */
	public void setDiscoverItem(){
		// Page 1 is the fixed discover entry that refreshTabs inserts.
		pager.setCurrentItem(1);
	}

	/**
	 * Sends one of three pingbacks; only case 4 uses cur, adding its name as e44 and "id_type" as
	 * e48, for example id 12 and type 10 give "12_10". Any other fromWhere sends nothing.
	 */
	public void setPingack(int fromWhere,Subscription cur){
		switch (fromWhere) {
		case 2:
			PingBackBean pingBackBean1=new PingBackBean("011080001","01108","01108","01108");
			PingBackUtil.JsonToString(pingBackBean1, this);
			break;
		case 3:
			PingBackBean pingBackBean3=new PingBackBean("011080004","01108","01108","01107");
			PingBackUtil.JsonToString(pingBackBean3, this);
			break;
		case 4:
			String e44 = cur.getName();
			int id = cur.getId();
			int type = cur.getType();
			String e48 = id+"_"+type;
			PingBackBean pingBackBean4=new PingBackBean("011080005","01108","01108","01107");
			PingBackExtra o=new PingBackExtra();
			o.setMap("e44",e44);
			o.setMap("e48",e48);
			pingBackBean4.setJsonBeanExtra(o);
			PingBackUtil.JsonToString(pingBackBean4, this);
			break;
		default:
			break;
		}
	}


}
