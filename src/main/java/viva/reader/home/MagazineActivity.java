/*
 * Shows a swipeable screen of magazine tabs: a horizontal RadioGroup of tabs sits above a
 * ViewPager whose pages are built from mTagModeList. reloadData builds that list from the user's
 * subscriptions, with two fixed entries first and then every type 2 entry, renders the tabs,
 * creates or reuses the pager adapter and selects currentSubscription. Tab clicks, swipes and grid
 * clicks from the overlay InterestFragmentForMag all end in pager.setCurrentItem, and
 * onPageSelected keeps currentSubscription, tab checks and page data loading in step. Touch
 * dispatch also drives the nav bar offset, and static flags plus VivaApplication fields are shared
 * with other screens.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.InterestFragmentForMag;
import viva.reader.fragment.MagRemitFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackData;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.tasks.RecommendTagTask;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class MagazineActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		InterestFragmentForMag.OnGridItemMagazineClickListener {

	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	public static final String TAG = MagazineActivity.class.getName();
	/**
	 * Set to true by onResume when the logged-in uid differs from the last one seen; nothing in
	 * this class sets it back to false.
	 */
	public static boolean isChangeLogin = false;
	/**
	 * Set back to true in onDestroy.
	 */
	public static boolean isFirst = true;
	private ViewPager pager;
	private RadioGroup categoryGroup;
	private RelativeLayout bodyLayout;

	private HorizontalScrollView scroller;
	/**
	 * Read in onPageSelected: while false, a page change also sends the swipe pingback, notifies
	 * channel fragments and resets the nav bar.
	 */
	private boolean isSwitching;
	ImageView openOrderButton, redMineView;

	// 兴趣界面
	private InterestFragmentForMag interestFragment;
	// 当前被选中主题
	private Subscription currentSubscription;
	// 主题列表
	public ArrayList<Subscription> mTagModeList;
	// 当前被选中主题在列表中的索引
	private int selectedIndex;
	/**
	 * Recreated by reloadData whenever auto-selection is off or the current subscription is not in
	 * the list; otherwise the existing adapter is kept.
	 */
	private MagazineTabPagerAdapter pagerAdapter;
	/**
	 * Time of the last click accepted by isRapidClick, in milliseconds.
	 */
	private long lastClickTime;
	private RecommendTagTask recommendTask;
	/**
	 * A fresh list is created on every onStart and handed both to RecommendTagTask and to each new
	 * InterestFragmentForMag.
	 */
	private ArrayList<Subscription> recommendList;
	/**
	 * Taken from the "is4Xuser" intent extra; only chooseSubscription reads it.
	 */
	private boolean is4XUser = false;
	/**
	 * Lets one grid click per showing of the interest fragment open a subscription;
	 * showInterestFragment sets it back to true.
	 */
	private boolean gridClickAllowed = true;
	private View navBar;
	private GifDrawable openAnimation;

	/** 屏幕宽度*/
	private int screenWidth;

	/**
	 * Keyed by subscription id: a missing or true entry means the page must load data, and
	 * loadFragmentData stores false after handling it. Cleared on create and after more than 20
	 * minutes away.
	 */
	private HashMap<Integer, Boolean> hasLoadedMap = new HashMap<Integer, Boolean>();

	Handler handler = new Handler();

	/**
	 * Starts at -1, so the first onResume treats any uid other than -1 as a login change and
	 * rebuilds the adapter.
	 */
	private int lastUserId = -1;
	/**
	 * Read by onPageSelected to decide whether the swipe pingback is sent.
	 */
	boolean userScrolled = true;

	private float touchStartX = 0f;
	private float touchStartY = 0f;
	
	/**
	 * Copied into each new interest fragment's magNoSwap.
	 */
	public int noSwapCount = 1;
	/**
	 * Worked out again for every touch event in dispatchTouchEvent; when true the event is passed
	 * to scrollTopBar.
	 */
	private boolean topBarScrollable = false;
	/**
	 * Decided on ACTION_DOWN and kept for the rest of that gesture.
	 */
	private boolean canScrollTopBar = true;

	@Override
	protected void onStart() {
		super.onStart();
        // A new list per start, so results from an earlier task never land in the list the next
        // task fills.
        recommendList = new ArrayList<Subscription>();
        recommendTask = new RecommendTagTask(recommendList, 102, VivaApplication.getUser(this).getUid());
        AppUtil.startTask(recommendTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VivaApplication.getInstance().addActivity(MagazineActivity.class.getSimpleName(), this);

		SharedPreferences preferences = getSharedPreferences("viva_setting.xml", 0);
		// Records in viva_setting.xml that the discover screen has been opened.
		preferences.edit().putBoolean("firststartdiscover", false).apply();
		hasLoadedMap.clear();

		setContentView(R.layout.activity_magazine);
		// The application's mTagModel is also written on save and restore of instance state, so
		// the selected tab survives recreation of the activity.
		currentSubscription = VivaApplication.getInstance().mTagModel;
		screenWidth = VivaApplication.config.getWidth();
		initViews();

		is4XUser = getIntent().getBooleanExtra("is4Xuser", false);

		// The page-view pingback is skipped when the screen was reached from the settings
		// fragment.
		if(!VivaApplication.isFromSettingFragment){
			PingBackBean _pingBackBean = new PingBackBean("00010001", "", pageID, "");
			PingBackExtra _jsonBeanExtra = new PingBackExtra();
			_pingBackBean.setJsonBeanExtra(_jsonBeanExtra);
			PingBackUtil.JsonToString(_pingBackBean, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果兴趣界面没有显示，初始化对前三个frag进行初始化(这里一般是在TabHome跳转到MagazineActivity后被调用)
		if (interestFragment == null) {
			TabHome.show();
			VPlayerActivity.PUSH_SOURCE = "-1";
			ArticleActivity.PUSH_SOURCE = "-1";
			long now = System.currentTimeMillis();
			long lastTime = VivaApplication.lastLeaveTime;
			// 20 * 60 * 1000 = 1,200,000 ms, so after more than 20 minutes away every page is
			// marked to load again; a lastLeaveTime of 0 means no leave time was recorded.
			if (lastTime > 0 && (now - lastTime) > 20 * 60 * 1000) {
				hasLoadedMap.clear();
			}

			int uid;
			uid = VivaApplication.getUser(this).getUid();
			// A different user needs a new tab list: application data is cleared and
			// reloadData(false) forces a new adapter, so no page from the old user stays cached.
			if (uid != lastUserId) {
				isChangeLogin = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						Login.addLogAction(getApplicationContext());
					}
				}).start();
				
				
				if (VivaApplication.mData != null && VivaApplication.mData.size() > 0) {
					VivaApplication.mData.clear();
				}
				reloadData(false);
			} else {
				reloadData(true);
			}

			lastUserId = uid;
			viva.reader.util.Log.d("", "viva.reader== onresume");

			VivaApplication.lastLeaveTime = 0;
			// Runs 20 ms later, after reloadData has rendered the tabs. A toWhereIndexTag of 0 or
			// 1 jumps to that page and checks its tab, then the tag is set to -1 so the jump
			// happens only once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					switch (VivaApplication.config.toWhereIndexTag) {
					case 0:
						pager.setCurrentItem(0);
						categoryGroup.clearCheck();
						((RadioButton) categoryGroup.getChildAt(0)).setChecked(true);
						VivaApplication.config.toWhereIndexTag = -1;
						break;
					case 1:
						pager.setCurrentItem(1);
						categoryGroup.clearCheck();
						((RadioButton) categoryGroup.getChildAt(1)).setChecked(true);
						VivaApplication.config.toWhereIndexTag = -1;
						break;
					default:
						break;
					}

				}
			}, 20);
		}
	}

	/**
	 * Same jump as the one posted from onResume, but it does nothing if the pager already shows
	 * the requested page; the tag stays set in that case.
	 */
	public void skipRightPage(){
		if(VivaApplication.config.toWhereIndexTag!=-1){
			if(pager.getCurrentItem()!=1 && VivaApplication.config.toWhereIndexTag==1){
				pager.setCurrentItem(1);
				categoryGroup.clearCheck();
				((RadioButton) categoryGroup.getChildAt(1)).setChecked(true);
				VivaApplication.config.toWhereIndexTag = -1;
			}else if(pager.getCurrentItem()!=0 && VivaApplication.config.toWhereIndexTag==0){
				pager.setCurrentItem(0);
				categoryGroup.clearCheck();
				((RadioButton) categoryGroup.getChildAt(0)).setChecked(true);
				VivaApplication.config.toWhereIndexTag = -1;
			}
		}
	}
	private void initViews() {
		redMineView = (ImageView) findViewById(R.id.magazine_redmine);
		openOrderButton = (ImageView) findViewById(R.id.activity_magazine_maincontains_openorder_button);
		openOrderButton.setOnClickListener(this);
		initOpenAnimation();
		bodyLayout = (RelativeLayout) findViewById(R.id.rl_magazine_body);
		scroller = (HorizontalScrollView) findViewById(R.id.activity_magazine_scroller);
		categoryGroup = (RadioGroup) findViewById(R.id.activity_magazine_maincotains_secondary_categroy);
		pager = (ViewPager) findViewById(R.id.activity_magazine_container);
		pager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current one attached, so only those fragments can be
		// in the adapter's cache.
		pager.setOffscreenPageLimit(1);
		mTagModeList = new ArrayList<Subscription>();

		navBar = findViewById(R.id.rela_scroller_nav);

		// Touches that start above this height in dispatchTouchEvent never scroll the nav bar.
		titleBarHeight = (int) getResources().getDimension(R.dimen.homepage_category_bar_height);
	}

	/**
	 * Finds currentSubscription in mTagModeList by both id and type, falling back to index 0, then
	 * moves the pager and checks that tab. The tabs must already be rendered with a child at the
	 * found index.
	 */
	private int selectCurrentTag() {
		int index = 0;
		// 如果当前tag不存在,则为默认的第一项
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (currentSubscription.getId() == mTagModeList.get(i).getId()
					&& currentSubscription.getType() == mTagModeList.get(i).getType()) {
				index = i;
				break;
			}
		}
		pager.setCurrentItem(index);
		categoryGroup.clearCheck();
		((RadioButton) categoryGroup.getChildAt(index)).setChecked(true);
		return index;
	}

	/**
	 * requestFullRefresh makes the next five getItemPosition calls report POSITION_NONE, so
	 * notifyDataSetChanged rebuilds the existing pages rather than keeping them.
	 */
	public void reflushData() {
		reloadData(true);
		pagerAdapter.requestFullRefresh();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tab list and pager. With needAutoSel false, or when currentSubscription is not
	 * in the new list, a new adapter replaces the old one; otherwise the old adapter is kept and
	 * only notified.
	 */
	private void reloadData(boolean needAutoSel) {
		int uid = 0;
		setSubscribeClickable(true);
		ArrayList<Subscription> tagList = new ArrayList<Subscription>();
		uid = VivaApplication.getUser(this).getUid();
		 ArrayList<Subscription> allSubList = VivaApplication.getUser(this).getmSubScription();
		 
		 // The list always begins with two fixed entries: the "杂志汇" entry at index 0 and favSub at
		 // index 1.
		 Subscription favSub = new Subscription(uid);
		 tagList.add(0, new Subscription(uid, "杂志汇"));
		 tagList.add(1, favSub);

		// Stored list is used only when no magazine info is recorded for this uid and this is not
		// the first opening; otherwise the list comes from the user's current subscriptions.
		if (!SharedPreferencesUtil.hasMagInfo(this, uid) && !SharedPreferencesUtil.getIsFirstOpenMagazine(this)) {// 从本地取
			ArrayList<Subscription> localList = null;
			String key = SharedPreferencesUtil.getMagListKeyByUid(this, uid);
			localList = VivaApplication.updateCustomSubscriptions(key, allSubList);
			mergeSubscriptions(uid, tagList, localList);
			Log.i(TAG, "从本地文件中取数据...");
		} else { // 从本地没有，从server取
			// With a null subscription list, mTagModeList keeps its previous contents and the
			// first-open flag is not cleared.
			if(allSubList!=null){
				SharedPreferencesUtil.setIsFirstOpenMagazine(this, false);
				for (Subscription subscription : allSubList) {
					// Only type 2 subscriptions become tabs after the two fixed entries.
					if (subscription.getType() == 2) {
						tagList.add(subscription);
					}
				}
				mTagModeList = tagList;
				SharedPreferencesUtil.saveMagListKey(this, uid, mTagModeList);
			}
			Log.i(TAG, "从server中取数据...");
		}
		if (mTagModeList != null && mTagModeList.size() != 0) {
			if (mTagModeList != null && mTagModeList.size() > 0) {
				// The index comes from the current selection; chooseSubscription then turns a -1
				// into a fallback entry.
				selectedIndex = indexOfCurrentSubscription();
				currentSubscription = chooseSubscription(selectedIndex);
				renderTabs(mTagModeList);
				if (selectedIndex == -1 || !needAutoSel) {
					pagerAdapter = new MagazineTabPagerAdapter(getSupportFragmentManager(), this);
					pager.setAdapter(pagerAdapter);
				} else if (pagerAdapter == null) {
					pagerAdapter = new MagazineTabPagerAdapter(getSupportFragmentManager(), this);
					pager.removeAllViews();
					pager.setAdapter(pagerAdapter);
				}
				pagerAdapter.notifyDataSetChanged();
				// selectCurrentTag searches for the currentSubscription chosen above, so the
				// checked tab and the pager page match it.
				final int selectIndex = selectCurrentTag();
				// Posted 20 ms later so getLeft and getMeasuredWidth of the tabs just added are
				// read after they have had a chance to be laid out.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollTabIntoView(selectIndex);
					}
				}, 20);
				postSelectPage(currentSubscription.getId(), selectIndex);
			}

			// Forces the body layout to measure and lay itself out at its unspecified natural size
			// right away.
			bodyLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			bodyLayout.layout(0, 0, bodyLayout.getMeasuredWidth(), bodyLayout.getMeasuredHeight());
		}
	}

	/**
	 * Appends every type 2 entry of allSubList after the fixed entries and saves the result for
	 * this uid. allSubList must not be null, since it is iterated directly.
	 */
	private void mergeSubscriptions(int uid, ArrayList<Subscription> keyTags, ArrayList<Subscription> allSubList) {
		Log.d("pingback--saveInterest", "dataHandle");
		for (Subscription subscription : allSubList) {
			if (subscription.getType() == 2) {// 是杂志，取出来
				keyTags.add(subscription);
			}
		}
		mTagModeList = keyTags;
		SharedPreferencesUtil.saveMagListKey(this, uid, mTagModeList);
	}

	/**
	 * Sets and returns currentSubscription. A 4X user on the first run picks the entry with id -2
	 * if one exists, and that first run is then recorded. Otherwise a found index is used as is,
	 * and -1 falls back to index 1 (favSub) when the list has two or more entries, else index 0.
	 */
	private Subscription chooseSubscription(int index) {
		if(is4XUser){
			if(!SharedPreferencesUtil.isSetNewUserCheckedIndex(this)){// 新用户优先选中ID为-2的项
				boolean hasTargetTag = false;
				for(int i = 0;i<mTagModeList.size();i++){
					if(mTagModeList.get(i).getId()==-2){
						hasTargetTag = true;
						currentSubscription = mTagModeList.get(i);
						break;
					}
				}
				if(!hasTargetTag){
					if (index < 0) {
						if (mTagModeList.size() >= 2) {
							currentSubscription = mTagModeList.get(1);
						} else {
							currentSubscription = mTagModeList.get(0);
						}
					} else {
						currentSubscription = mTagModeList.get(index);
					}
				}
				SharedPreferencesUtil.setNewUserCheckedIndex(this);
			} else {
				if (index < 0) {
					if (mTagModeList.size() >= 2) {
						currentSubscription = mTagModeList.get(1);
					} else {
						currentSubscription = mTagModeList.get(0);
					}
				} else {
					currentSubscription = mTagModeList.get(index);
				}
			}
		} else {
			if (index < 0) {
				if (mTagModeList.size() >= 2) {
					currentSubscription = mTagModeList.get(1);
				} else {
					currentSubscription = mTagModeList.get(0);
				}
			} else {
				currentSubscription = mTagModeList.get(index);
			}
		}		
		return currentSubscription;
	}

	/**
	 * return the index of the current tag in the sub list
	 */
	private int indexOfCurrentSubscription() {
		int res = -1;
		if (currentSubscription != null)
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (currentSubscription.getId() == mTagModeList.get(i).getId()
						&& currentSubscription.getType() == mTagModeList.get(i).getType()) {
					return i;
				}
			}
		return res;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 系统回收资源的情况
		if (savedInstanceState != null) {
			// The restored value is also copied to the application's mTagModel, which onCreate
			// reads.
			currentSubscription = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mTagModel = currentSubscription;
		}
		viva.reader.util.Log.d("", "onRestoreInstanceState==" + (currentSubscription==null));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A resumed guide fragment is popped before state is saved.
		GuideFragment Guidefragment = (GuideFragment) getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
		if (Guidefragment != null && Guidefragment.isResumed()) {
			getSupportFragmentManager().popBackStack();
		}
		outState.putSerializable("saveSub", currentSubscription);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mTagModel = currentSubscription;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each button's id is set to its list index, which onPageSelected relies on when it calls
	 * categoryGroup.check(position). Null entries get no button.
	 */
	private void renderTabs(ArrayList<Subscription> tags) {
		if (tags != null) {
			categoryGroup.removeAllViews();
			final int len = tags.size();
			RadioButton tmpButton;
			for (int i = 0; i < len; i++) {
				tmpButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, categoryGroup, false);
				Subscription tmpTag = tags.get(i);
				if (tmpTag != null) {
					tmpButton.setId(i);
					tmpButton.setText(tmpTag.getName());
					tmpButton.setTag(tmpTag);
					tmpButton.setOnClickListener(createTabClickListener(i));
					categoryGroup.addView(tmpButton);
				}
			}
		}
	}

	/**
	 * Appends the subscription as a new last tab and re-renders every tab.
	 */
	public void replaceChannel(Subscription tagModel) {
		if (mTagModeList != null) {
			mTagModeList.add(tagModel);
			renderTabs(mTagModeList);
		}
	}

	/**
	 * Captures the index, so each button reports its own position in mTagModeList.
	 */
	private View.OnClickListener createTabClickListener(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClicked(index);
			}
		};
	}

	/**
	 * 顶部导航栏每个tab的点击事件
	 */
	final void onTabClicked(int index) {
		// Clicking the tab already selected only notifies the adapter; any other tab sends a
		// pingback with its name and id and switches the page.
		Subscription tag = mTagModeList.get(index);

		if (tag.getId() == currentSubscription.getId() && tag.getType() == currentSubscription.getType()) {
			pagerAdapter.notifyDataSetChanged();
		} else {
			//pingback
			PingBackBean _pingBackBean = new PingBackBean("011530005", "", "01153", "01153");
            PingBackExtra _pingBackExtra = new PingBackExtra();
            _pingBackExtra.setMap("e44", tag.getName());
            _pingBackExtra.setMap("e48", String.valueOf(tag.getId()));
            _pingBackBean.setJsonBeanExtra(_pingBackExtra);
            PingBackUtil.JsonToString(_pingBackBean, this);
			setCurrentSubscription(tag, index);
		}
	}

	/**
	 * ViewPager reports a real page change to onPageSelected, which also sets currentSubscription
	 * from the list.
	 */
	private void setCurrentSubscription(Subscription tagModel, int index) {
		pager.setCurrentItem(index);
		currentSubscription = tagModel;
	}

	/**
	 * Replaces the body with a new interest fragment that receives the tab list, adapter and
	 * recommend list, and puts it on the back stack. The order button stays disabled until
	 * hideInterestFragment. After 100 ms a REFRESHMAG message is sent. Grid clicks are allowed
	 * again and a new recommend task refills the same recommendList.
	 */
	final void showInterestFragment() {
		if (currentSubscription != null) {
			VivaApplication.getInstance().tagModel = currentSubscription.getName();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
			interestFragment = new InterestFragmentForMag(102, pagerAdapter, recommendList);
			interestFragment.magNoSwap = noSwapCount;
			Bundle b = new Bundle();
			b.putSerializable("intrest_data_key", mTagModeList);
			interestFragment.setArguments(b);
			fragmentTransaction.replace(R.id.rl_magazine_body, interestFragment);
			fragmentTransaction.addToBackStack(null);
			openOrderButton.setClickable(false);
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
			        InterestConfig.mHandler.sendEmptyMessage(InterestConfig.REFRESHMAG);
			
				}
			}, 100);
			fragmentTransaction.commitAllowingStateLoss();
			gridClickAllowed = true;
			recommendTask = new RecommendTagTask(recommendList, 102, VivaApplication.getUser(this).getUid());
	        AppUtil.startTask(recommendTask);
		}
	}

	/**
	 * Sends message 4 only if an overlay was showing, re-enables the order button and drops the
	 * reference; the fragment itself is not popped here.
	 */
	private void hideInterestFragment() {
		if(interestFragment!=null){
			InterestConfig.mHandler.sendEmptyMessage(4);
		}
		openOrderButton.setClickable(true);
		interestFragment = null;
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The nav bar offset is reset to 0 whenever the screen is paused.
		disMove = 0;
		navBar.scrollTo(0, disMove);
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry that onCreate registered under this class's simple name.
		VivaApplication.getInstance().getHomeActivity().remove(MagazineActivity.class.getSimpleName());
		DownloadService.stopService(this);

		if (interestFragment != null) {
			interestFragment.exit();
		}
		isFirst = true;
		// Recycles the GIF only if it loaded and is not already recycled.
		if (openAnimation != null && !openAnimation.isRecycled()) {
			openAnimation.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onOrderCloseMagazineClick() {
		hideInterestFragment();
		// An edited subscription list needs a new adapter; otherwise the current one is reused.
		if (InterestConfig.isEdited) {
			reloadData(false);
		} else {
			reloadData(true);
		}
		viva.reader.util.Log.d("", "viva.reader== onOrderCloseClick");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_magazine_maincontains_openorder_button:
			// Storing the click time means handleNewSubscriptions shows the red dot again only for
			// updates newer than this click.
			if (redMineView.getVisibility() == View.VISIBLE) {
				SharedPreferencesUtil.setMagazineTime(this, System.currentTimeMillis());
				handler.post(new Runnable() {
					@Override
					public void run() {
						redMineView.setVisibility(View.GONE);
					}
				});
			}
			//clicked, reset gif
			if (openAnimation != null) {
				openAnimation.reset();
			} else {
				showInterestFragment();
			}
			PingBackBean bean1 = new PingBackBean("011530004", "", "01153",
					"01153");
			PingBackUtil.JsonToString(bean1, this);
			break;
		// Both network-error views retry the load with auto-selection.
		case R.id.discover_net_error_image:
			reloadData(true);
			break;
		case R.id.discover_net_error_flush_text:
			reloadData(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGridItemMagazineClick(Subscription tag, int order) {
		// Clicks within one second of the last accepted click are ignored.
		if(isRapidClick()){
			return;
		}
		openOrderButton.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		hideInterestFragment();
		// Only the first grid click after the overlay was shown opens a subscription.
		if(gridClickAllowed){
			openSubscription(tag, order);
			gridClickAllowed = false;
		}
	}
    /**
     * Measures from the last accepted click only, because a rejected click does not update
     * lastClickTime. Example: clicks at 0, 600 and 1100 ms accept 0, reject 600 (600 ms) and
     * accept 1100 (1100 ms). An interval of 0 or less is accepted.
     */
    private boolean isRapidClick() {
    	long now = System.currentTimeMillis();
        long timeInterval =  now- lastClickTime;
        if(0 < timeInterval && timeInterval < 1000){
            return true;
        }else{
            lastClickTime = now;
            return false;
        }
    }
	/**
	 * Reloads the tab list first, so categoryIndex must refer to a position in the rebuilt list.
	 * The page switch is posted 80 ms later, and nothing happens if no tab exists at that index.
	 */
	private void openSubscription(final Subscription model, final int categoryIndex) {
		if (InterestConfig.isEdited) {
			reloadData(false);
		} else {
			reloadData(true);
		}

		RadioButton tmpButton = (RadioButton) categoryGroup.getChildAt(categoryIndex);
		final Subscription tmpTag = model;
		if (tmpButton != null) {
			scrollTabIntoView(categoryIndex);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setCurrentSubscription(tmpTag, categoryIndex);
				}
			}, 80);
			setPingack(4, tmpTag);
		}
	}

	/**
	 * Centres the tab in the scroller: scrollPos = left + width / 2 - screenWidth / 2. Example:
	 * left 600, width 120, screen 1080 gives 600 + 60 - 540 = 120. Afterwards only the tab at
	 * index is marked selected.
	 */
	final void scrollTabIntoView(int index) {
		categoryGroup.clearCheck();
		int tabcount = categoryGroup.getChildCount();
		View selectedTab;
		for (int i = 0; i < tabcount; i++) {
			selectedTab = categoryGroup.getChildAt(index);
			int selectedWidth = selectedTab.getMeasuredWidth();
			int scrollPos = selectedTab.getLeft() + selectedWidth / 2 - screenWidth / 2;
			scroller.smoothScrollTo(scrollPos, 0);
		}
		for (int i = 0; i < categoryGroup.getChildCount(); i++) {
			categoryGroup.getChildAt(i).setSelected(i == index);
		}
	}

	/**
	 * With an empty back stack and no "update" fragment, back goes to TabHome's
	 * press-twice-to-exit handling; otherwise the top fragment is popped.
	 */
	private void handleBackPress() {
		final FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0) {
			if (fm.findFragmentByTag("update") == null) {
				if (TabHome.tabHomeInstance != null) {
					TabHome.tabHomeInstance.exitBy2Click(this, "01137");
				}
			}
		} else {
			fm.popBackStack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 10001 for request 100 makes the returned "clickItem" the current
		// subscription.
		if (requestCode == 100 && 10001 == resultCode) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Subscription item = (Subscription) extras.get("clickItem");
				if (item != null) {
					currentSubscription = item;
				}
			}
		}else if(requestCode != 200 && resultCode == 12306){
				// 同步订阅频道
			try {
				interestFragment.syncSubs();
				pagerAdapter.notifyDataSetChanged();
				// 刷新订阅频道列表
				interestFragment.refreshSubAdapter();
			} catch (Exception e) {
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Makes a blocking network call, so it runs on a worker thread started by onPageSelected;
	 * handleNewSubscriptions posts its view changes back through the handler.
	 */
	private void fetchNewSubscriptions(Context context, int millis) {
		HttpHelper helper = new HttpHelper();
		Result<Sub_Model> result = helper.getSubModel();
		ArrayList<SubNew> newList = new ArrayList<SubNew>();
		if (result != null) {
			Sub_Model data = result.getData();
			if (data != null) {
				SubDataNew subDataNew = data.getSubDataNew();
				if (subDataNew != null) {
					newList.addAll(subDataNew.getNewList());
					handleNewSubscriptions(newList);
				}
			}
		}
	}

	/**
	 * Same fetch as fetchNewSubscriptions without handling; returns an empty list when the result,
	 * data or new-list part is missing.
	 */
	private ArrayList<SubNew> getNewSubscriptions(Context context, int millis) {
		HttpHelper helper = new HttpHelper();
		Result<Sub_Model> result = helper.getSubModel();
		ArrayList<SubNew> newList = new ArrayList<SubNew>();
		if (result != null) {
			Sub_Model data = result.getData();
			if (data != null) {
				SubDataNew subDataNew = data.getSubDataNew();
				if (subDataNew != null) {
					newList.addAll(subDataNew.getNewList());
				}
			}
		}
		return newList;
	}

	/**
	 * Entries with a bookmark above -1 are marked read. Unread entries add their name to mapName
	 * and take part in the newest-update check. Example: unread updates at 100 and 250 with a
	 * stored magazine time of 200 give 250 > 200, so the red dot is shown.
	 */
	private void handleNewSubscriptions(ArrayList<SubNew> newSubs) {
		int maxTime = 0;
		for (int i = 0; i < newSubs.size(); i++) {
			SubNew sub = newSubs.get(i);
			if (SharedPreferencesUtil.getBookmark(MagazineActivity.this,
					DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(), "" + sub.getMagId()) > -1) {
				sub.setReadType(true);
			} else {
				if (maxTime <= sub.getLastUpdate()) {
					maxTime = sub.getLastUpdate();
				}
				VivaApplication.mapName.put(sub.getName(), sub.getName());
			}
		}
		if (maxTime > SharedPreferencesUtil.getMagazineTime(this)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					redMineView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					redMineView.setVisibility(View.GONE);
				}
			});
		}
	}
	@Override
	public void finish() {
		// Clears pingback data and commits the user's subscriptions every time the activity
		// finishes.
		PingBackData.instance().clearData(this);
		//每次finish都commit，即便什么都没变
		Login.commitUserSubWithTask();
		super.finish();
	}

	/**
	 * Posted so loading runs after the current call returns, when the pager may have created the
	 * page's fragment; if it has not, loadFragmentData does nothing.
	 */
	private void postSelectPage(final int id, final int selectedIndex) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadFragmentData(id, selectedIndex);
			}
		});
	}

	/**
	 * Loads a page when its id has no entry or a true entry, or when the fragment reports no data,
	 * then records false. Example: the first visit to id 5 loads, a later visit with data skips,
	 * and after the map is cleared it loads again. MagRemitFragment pages are never told to load
	 * here.
	 */
	private void loadFragmentData(int id, int selectedIndex) {
		if (pagerAdapter == null) {
			return;
		}
		//当前在显示的杂志/模块Fragment
		android.support.v4.app.Fragment fragment = pagerAdapter.getCachedFragment(selectedIndex);
		if (fragment != null) {
			Boolean hasLoaded = hasLoadedMap.get(id);
			boolean toLoad = hasLoaded == null ? true : hasLoaded.booleanValue();
			boolean hasData = (fragment instanceof ChannelFragment) ? ((ChannelFragment) fragment)
					.isHasData(selectedIndex) : ((fragment instanceof MagRemitFragment) ? ((MagRemitFragment) fragment).isHasData()
							: ((BrandFragment) fragment).isHasData());
			if (toLoad || !hasData) {
				if (fragment instanceof ChannelFragment) {
					((ChannelFragment) fragment).init();
				} else if (fragment instanceof MagRemitFragment) {
				} else {
					((BrandFragment) fragment).loadData();
				}
			}
			hasLoadedMap.put(id, false);
		}
	}

	/**
	 * Builds one page fragment per entry of mTagModeList and keeps weak references to them by
	 * position.
	 */
	class MagazineTabPagerAdapter extends MyFragmentStatePagerAdapter {

		/**
		 * Weak references, so getCachedFragment returns null once a fragment is collected instead
		 * of keeping it alive.
		 */
		private SparseArray<WeakReference<android.support.v4.app.Fragment>> fragmentRefs;
		private android.support.v4.app.Fragment primaryFragment;
		FragmentManager fragmentManager;
		/**
		 * Number of getItemPosition calls still to answer with POSITION_NONE.
		 */
		private int pendingRefreshCount;

		public MagazineTabPagerAdapter(FragmentManager fm, Activity context) {
			super(fm, context);
			fragmentRefs = new SparseArray<WeakReference<android.support.v4.app.Fragment>>();
			this.fragmentManager = fm;
			pendingRefreshCount = 0;
		}

		/**
		 * After requestFullRefresh, the next five calls return POSITION_NONE, so those pages are
		 * destroyed and rebuilt on notifyDataSetChanged; any calls of the five that are not used
		 * stay pending for the next notify.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}

		public void requestFullRefresh() {
			pendingRefreshCount = 5;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// A position past the end of the list builds the first entry instead, and that
			// fragment is cached under 0.
			int pos = position;
			if (position >= mTagModeList.size()) {
				pos = 0;
			}
			Subscription tagModel = mTagModeList.get(pos);
			int tagModelType = tagModel.getType();
			android.support.v4.app.Fragment instance;
			// Type 8 or 2 gives a BrandFragment, id -6 a MagRemitFragment, anything else a
			// ChannelFragment. "isLoadData" is false because loadFragmentData starts loading.
			if(tagModelType==8||tagModelType == 2){
				instance = new BrandFragment();
				Bundle data = new Bundle();
				data.putSerializable("subscription_key", tagModel);
	            data.putSerializable("isLoadData",false);
				instance.setArguments(data);
			}else if(tagModel.getId() == -6){
				instance = new MagRemitFragment(
						VivaApplication.getUser(VivaApplication.getAppContext()).getSubscriptionSet());
			}else{
				instance = new ChannelFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription", tagModel);
		        bundle.putSerializable("isLoadData",false);
		        bundle.putString("mag", "mag");
				instance.setArguments(bundle);
			}
			fragmentRefs.put(pos, new WeakReference<android.support.v4.app.Fragment>(instance));
			return instance;
		}

		public android.support.v4.app.Fragment getCachedFragment(int index) {
			WeakReference<android.support.v4.app.Fragment> fr = fragmentRefs.get(index);
			return fr == null ? null : fr.get();
		}

		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		/**
		 * Returning null means no adapter state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Keeps the page the pager currently shows as primary.
			primaryFragment = (android.support.v4.app.Fragment) object;
		}
	}

	// Methods for implemetation of interfaces
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		userScrolled = true;
	}

	@Override
	public void onPageSelected(final int position) {
		// Works because renderTabs gives each button its list index as id.
		categoryGroup.check(position);
		currentSubscription = mTagModeList.get(position);
		RadioButton tabButton = (RadioButton) categoryGroup.getChildAt(position);
		if (tabButton != null) {
			String text = tabButton.getText().toString();
			// A tab whose name is in mapName has unseen updates: the new-subscription data is
			// fetched again on a worker thread and the name removed.
			if (VivaApplication.mapName.get(text) != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							fetchNewSubscriptions(MagazineActivity.this, 0);
						}
					}).start();
					VivaApplication.mapName.remove(text);

			}
			// The red dot is hidden once no tab with unseen updates remains.
			if (VivaApplication.mapName.size() <= 0) {
				redMineView.setVisibility(View.GONE);
			}
			scrollTabIntoView(position);
			postSelectPage(currentSubscription.getId(), position);

			if(!isSwitching){
				if(userScrolled){
					PingBackBean _pingBackBean = new PingBackBean("011530006", "", "01153", "01153");
					PingBackUtil.JsonToString(_pingBackBean, this);
				}
				onPageChanged();
				disMove = 0;
				navBar.scrollTo(0, disMove);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// If the overlay reports true for back, the reference is dropped and handleBackPress pops
		// it; if false, the key is consumed with no further action. Key-up events are always
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (interestFragment != null) {
				if (interestFragment.onKeyDown(keyCode, event)) {
					interestFragment.onKeyDown(keyCode, event);
					interestFragment = null;
				} else {
					return true;
				}
			}
			handleBackPress();
		}
		return true;

	}

	/**
	 * 设置订阅按钮是否可点击
	 */
	private void setSubscribeClickable(boolean clickable) {
		if (clickable) {
			openOrderButton.setClickable(true);
		} else {
			openOrderButton.setClickable(false);
		}
	}

	public Subscription getTagModel() {
		return currentSubscription;
	}

	/**
	 * Tells every cached ChannelFragment that the parent tab changed; fragments already collected
	 * are skipped. Always returns true.
	 */
	public boolean onPageChanged() {
		int count = mTagModeList.size();
		for (int i = 0; i < count; i++) {
			android.support.v4.app.Fragment f = pagerAdapter.getCachedFragment(i);
			if (f instanceof ChannelFragment) {
				((ChannelFragment) f).onParentTagChanged();
			}
		}
		return true;
	};

	/**
	 * The event is delivered first and its result returned unchanged. While the overlay shows, the
	 * nav bar is left alone. ACTION_DOWN decides whether this gesture may scroll the bar,
	 * ACTION_MOVE checks that the page is not refreshing, and every other action sets the flag to
	 * true so scrollTopBar sees the end of the gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = super.dispatchTouchEvent(ev);
		if(interestFragment!=null){
			return res;
		}
		android.support.v4.app.Fragment tmp = null;
		if(pagerAdapter!=null && pagerAdapter.getCount() > pager.getCurrentItem())
			tmp = pagerAdapter.getCachedFragment(pager.getCurrentItem()); 
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getY() < titleBarHeight) {
				canScrollTopBar = false;

			} else {
				if (tmp instanceof BrandFragment) {
					canScrollTopBar = !((BrandFragment) tmp).isRefreshing()
							&& ((BrandFragment) tmp).isNeedScroll();
				} else if (tmp instanceof MagRemitFragment) {
					canScrollTopBar = ((MagRemitFragment) tmp).isNeedScroll();
				} else if (tmp instanceof ChannelFragment) {
					canScrollTopBar = !((ChannelFragment) tmp).isRefreshing()
							&& ((ChannelFragment) tmp).isNeedScroll();
				} else {
					canScrollTopBar = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (canScrollTopBar) {
				if (tmp != null) {
					if (tmp instanceof BrandFragment) {
						topBarScrollable = !((BrandFragment) tmp).isRefreshing();
					} else if (tmp instanceof MagRemitFragment) {
						topBarScrollable = true;
					} else if (tmp instanceof ChannelFragment) {
						topBarScrollable = !((ChannelFragment) tmp).isRefreshing();
					} else {
						topBarScrollable = true;
					}
				} else {
					topBarScrollable = false;
				}
			} else {
				topBarScrollable = false;
			}
			break;
		default:
			topBarScrollable = true;
			break;
		}
		if (topBarScrollable) {
			scrollTopBar(ev, navBar);
		}
		return res;
	}

	/**
	 * Assumes the current page's fragment is a BaseFragment; it scrolls its list to the top and
	 * resets the nav bar offset.
	 */
	public void scrollTop() {
		int curIndex = pager.getCurrentItem();
		if (pagerAdapter!=null) {
			android.support.v4.app.Fragment tmp = pagerAdapter.getCachedFragment(curIndex);
			if (tmp != null) {
				((BaseFragment) tmp).setListViewPos(0);
			}
			disMove = 0;
			navBar.scrollTo(0, disMove);
		}
	}

	/**
	 * Frame 10 is the resting image and the GIF plays once; on completion it returns to frame 10
	 * and opens the overlay if none is showing. If loading throws IOException, a static image is
	 * used and openAnimation stays null, so onClick opens the overlay directly.
	 */
	private void initOpenAnimation() {
		try {
			openAnimation = new GifDrawable(getResources(), R.drawable.subscrib_btn_anim);
			if (openAnimation != null) {
				openAnimation.seekToFrame(10);
				openAnimation.setLoopCount(1);
				openAnimation.addAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationCompleted(int loopTime) {
						openAnimation.seekToFrame(10);
						if (interestFragment == null) {
							showInterestFragment();
						}
						openAnimation.stop();
					}
				});
				openOrderButton.setImageDrawable(openAnimation);
				openAnimation.stop();
			}
		} catch (IOException e) {
			e.printStackTrace();
			openOrderButton.setImageResource(R.drawable.insert_open);
		}
	}

	/**
	 * "杂志汇"页面相关pingback统计函数封装
	 * @param type 用于处理pingback时间分不同条件
	 * @param subscription 用于添加用户点击event
	 */
	public void setPingack(int type, Subscription subscription) {
		PingBackBean _pingBackBean = null;
		PingBackExtra _pingBackExtra = null;
		switch (type) {
		case 2:
			_pingBackBean = new PingBackBean("011080001", "01108",
					"01108", "01108");
			PingBackUtil.JsonToString(_pingBackBean, this);
			break;
		case 3:
			_pingBackBean = new PingBackBean("011080004", "01108",
					"01108", "01107");
			PingBackUtil.JsonToString(_pingBackBean, this);
			break;
			//跳转到此频道
		case 4:
			String tagName = subscription.getName();
			int eid = subscription.getId();
			int eType = subscription.getType();
			_pingBackBean = new PingBackBean("011080005", "01108",
					"01108", "01107");
			_pingBackExtra = new PingBackExtra();
			_pingBackExtra.setMap("e44", tagName);
			_pingBackExtra.setMap("e48", eid+"_"+eType);
			_pingBackBean.setJsonBeanExtra(_pingBackExtra);
			PingBackUtil.JsonToString(_pingBackBean, this);
			break;
		default:
			break;
		}
	}

}
