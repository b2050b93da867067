/*
 * Shows the user's subscribed channels as a row of radio-button tabs above a ViewPager whose pages
 * TagPagerAdapter builds as BrandFragment, ChannelMineFragment or ChannelFragment.
 * reloadSubscriptions reads the subscription list from the user object or stored preferences and
 * drops certain types. It moves specially indexed entries to fixed slots, rebuilds tabs and
 * adapter, then loads the selected tab once through postSelectTab and loadTabData, tracked in
 * firstLoadMap. Tab clicks, swipes, broadcasts and result callbacks all update currentSubscription
 * and the static currTagIndex, which other methods use to reach the visible fragment for video,
 * scrolling and full screen. A GIF button opens an order fragment for editing subscriptions, and
 * closing it or picking an item there triggers a reload.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.VIVAMethod;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.AllTagModel;
import viva.reader.meta.guidance.OtherTagModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackData;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LoginTask;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.SystemBarTintManager;
import viva.reader.util.VideoHelper;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.ToastUtils;

public class InterestPageFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, NewInterestFragment_mag.OnGridItemMagazineClickListener {

	public static final String TAG = InterestPageFragmentActivity.class.getName();

	/**
	 * Broadcast action handled by TabChangeReceiver; its int extra "id" names the tag to jump to.
	 */
	public static final String PAGE_CHANGE_ACTION = "viva.reader.homepage.page_change";

	private RadioGroup tabRadioGroup;

	private TabChangeReceiver tabChangeReceiver;

	/**
	 * Position of currentSubscription in mTagModeList after the last reload, or -1 when it was not
	 * found.
	 */
	private int selectedTabIndex;
	/**
	 * Subscription of the visible tab. It is compared to list entries by id and type together,
	 * saved under "saveSub" in instance state and mirrored into the application's
	 * mInterestTagModel.
	 */
	private Subscription currentSubscription;
	/**
	 * Tab list and also the data source of TagPagerAdapter (getCount, getItem). Replacing or
	 * growing it must be followed by a tab rebuild and adapter refresh, or pages and tabs fall out
	 * of step.
	 */
	public ArrayList<Subscription> mTagModeList;

	// 返回用户所有子频道
	public ArrayList<Subscription> mTagZiModeList = new ArrayList<Subscription>();
	/**
	 * Keyed by subscription id. A missing key means the tab has not loaded yet, and loadTabData
	 * stores false after loading. It is cleared on create and after a long absence in onResume, so
	 * every tab loads again.
	 */
	public HashMap<Integer, Boolean> firstLoadMap = new HashMap<>();
	private ViewPager contentPager;
	private TagPagerAdapter pagerAdapter;
	/**
	 * When true, onPageSelected skips notifying fragments and closing the previous page's player.
	 */
	private boolean skipPageChangeHook = false;
	private NewInterestFragment_mag orderFragment;
	/**
	 * Gates onMagazineItemChosen so that only the first grid pick after the order fragment opens
	 * navigates. openOrderFragment and setIsRepead set it back to true.
	 */
	private boolean isRepeatAllowed = true;
	/**
	 * Cached AllTagTask result, handed to the next order fragment. Its first entry is the
	 * synthetic recommended group.
	 */
	private ArrayList<OtherTagModel> allTagList;

	private RelativeLayout rootLayout;
	private View navBar;
	private HorizontalScrollView tabScroller;
	private CircularProgress progressBar;
	private TextView loadInfoText;
	private LinearLayout netConnectionLayout;
	private ImageView netErrorImage;
	private TextView netErrorFlushText;
	/**
	 * User id seen at the previous onResume. A different id forces a full rebuild with a new
	 * adapter.
	 */
	private int lastUid = -1;
	Handler handler = new Handler();
	ImageView openOrderButton;
	/**
	 * Static index of the selected page, shared by every lookup of the visible fragment through
	 * getFragmentAt.
	 */
	public static int currTagIndex;

	private float touchStartX = 0;
	private float touchStartY = 0;

	/**
	 * Number of specially placed tags minus one, set by moveSpecialTagsToFront and passed to the
	 * order fragment as interestNoSwap. When a reload finds no special tags it keeps its previous
	 * value.
	 */
	public int noSwapCount = 0;

	@Override
	protected void onStart() {
		super.onStart();
		VivaApplication.isTabHomeRunning = true;
		showDailyPopups();
	}

	/**
	 * Opens the daily signature screen 500 ms later when either condition holds, so the home page
	 * is drawn first.
	 */
	private void showDailyPopups() {
		if (CommonUtils.hasShowDailySignature(this) || GuideShowJudgementUtil.isJustUpdated(VivaApplication.context)) {
			new Handler().postDelayed(new Runnable() {

				public void run() {
					CommonUtils.startDailySignatureActivity(InterestPageFragmentActivity.this);
				}
			}, 500);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy removes the same simple-name key from the application's home activity
		// registry.
		VivaApplication.getInstance().addActivity(InterestPageFragmentActivity.class.getSimpleName(), this);
		// Starting with an empty map makes every tab load its data on first selection.
		firstLoadMap.clear();
		Log.d("", "onCreate homepageActivity");
		setContentView(R.layout.activity_homepage);
		// Seeds the selection from the tag kept at application level, so the earlier tab is picked
		// again after reloadSubscriptions.
		currentSubscription = VivaApplication.getInstance().mInterestTagModel;
		findViews();

		if (GuideShowJudgementUtil.getIsFirstToApp(this)) {
			GuideShowJudgementUtil.setIsFirstToApp(this);
		}
		Login.setIsFirstToVersionApp(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// put current session into the preference.
		sp.edit().putLong("session", System.currentTimeMillis()).apply();

		// The sourceODP extra selects the e46 value sent by loginPingback: "3" when true, "1"
		// otherwise.
		final boolean isFromOdp = this.getIntent().getBooleanExtra("sourceODP", false);
		VivaApplication.getInstance().isFirstStartHomePage = true;
		// pingback
		if (!VivaApplication.isFromSettingFragment) {
			loginPingback(isFromOdp);
		}
		mTagZiModeList.ensureCapacity(100);
		// The receiver handles in-app tab jumps and the update_launcher_action result. It stays
		// registered until onDestroy.
		tabChangeReceiver = new TabChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAGE_CHANGE_ACTION);
		filter.addAction("update_launcher_action");
		this.registerReceiver(tabChangeReceiver, filter);
		
		// dispatchTouchEvent treats touches whose y is above this height as title-bar touches that
		// must not scroll the bar.
		titleBarHeight = (int) getResources().getDimension(R.dimen.homepage_category_bar_height);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the order fragment is open, resume does nothing more; the list is refreshed when
		// that fragment closes.
		if (orderFragment == null) {
			if (!VideoHelper.isFeedFullScreen) {
				TabHome.show();
			}
			VPlayerActivity.PUSH_SOURCE = "-1";
			ArticleActivity.PUSH_SOURCE = "-1";
			// 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes. After a longer absence every tab
			// is marked unloaded again.
			if (VivaApplication.lastLeaveTime > 0
					&& System.currentTimeMillis() - VivaApplication.lastLeaveTime > 20 * 60 * 1000) {
				firstLoadMap.clear();
			}
			int curr_uid = VivaApplication.getUser(this).getUid();
			// A changed user gets a new adapter and tab row (false). The same user only refreshes
			// the existing pages (true).
			if (curr_uid != lastUid) {
				reloadSubscriptions(false);

			} else {
				reloadSubscriptions(true);
			}
			lastUid = curr_uid;
			VivaApplication.lastLeaveTime = 0;

			// toWhereIndexTag is a pending jump target. Posting with a zero delay runs
			// skipRightPage after this resume pass, once the reload above has set up the pager.
			if (VivaApplication.config.toWhereIndexTag != -1 && !VivaApplication.config.jumpDownInterest) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						skipRightPage();
					}
				}, 0);
			} else {
				VivaApplication.config.jumpDownInterest = false;
				VivaApplication.config.toWhereIndexTag = -1;
			}

			// One-time flag: the first pass sets it to 1 and requests new magazines.
			if (SharedPreferencesUtil.getInt(this) == 0) {
				SharedPreferencesUtil.setInt(this, 1);
				VIVAMethod.instance().getNewMag(this);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI, the tab bar, the bottom tabs and the title so the video
		// has the whole screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横竖屏切换
			// 横屏
			VideoHelper.hideSystemUi(InterestPageFragmentActivity.this, null);

			hideRadioGroup();
			TabHome.hide();
			TabHome.tabHomeInstance.hideTitle();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			// Returning to portrait clears the feed full-screen flag and shows the hidden bars
			// again.
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();
			TabHome.show();
			TabHome.tabHomeInstance.showTitle();

		}

	}

	/**
	 * Handles only targets 0 and 1. The flag is cleared to -1 only when a jump happens, so it
	 * stays set if the pager is already on the target page. The radio group is cleared first so
	 * that only the target button ends up checked.
	 */
	public void skipRightPage() {
		if (contentPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1) {
			contentPager.setCurrentItem(1);
			tabRadioGroup.clearCheck();
			((RadioButton) tabRadioGroup.getChildAt(1)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;

		} else if (contentPager.getCurrentItem() != 0 && VivaApplication.config.toWhereIndexTag == 0) {
			contentPager.setCurrentItem(0);
			tabRadioGroup.clearCheck();
			((RadioButton) tabRadioGroup.getChildAt(0)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the shared player and stops video in the visible tab. disMove is reset to 0 so
		// the nav bar is fully shown when the user comes back.
		VivaPlayerInstance.onViewPause();
		stopPlayers();
		disMove = 0;
		navBar.scrollTo(0, disMove);
	}

	private void stopPlayers() {
		if (pagerAdapter != null) {
			// Returns null once the fragment at this position has been collected, and then nothing
			// is stopped.
			Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
			if(fragment instanceof ChannelFragment){
				((ChannelFragment)fragment).stopVideo();
			}
			if(fragment instanceof ChannelMineFragment){
				((ChannelMineFragment)fragment).stopVideo();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any ad popup shown by GetAd.
		GetAd.instance().dismissPopupWindow();
	}

	private void findViews() {
		netConnectionLayout = (LinearLayout) findViewById(R.id.net_connection_linearlayout);
		netConnectionLayout.setVisibility(View.GONE);
		netErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		netErrorFlushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netErrorImage.setOnClickListener(this);
		netErrorFlushText.setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);
		openOrderButton = (ImageView) findViewById(R.id.activity_homepage_maincontains_openorder_button);
		openOrderButton.setOnClickListener(this);
		// Must come after openOrderButton is assigned, because the GIF is set as that button's
		// drawable.
		initOpenOrderGif();
		tabScroller = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
		tabRadioGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
		contentPager = (ViewPager) findViewById(R.id.activity_homepage_container);
		contentPager.setOnPageChangeListener(this);
		// One page on each side of the current page is kept alive.
		contentPager.setOffscreenPageLimit(1);
		// Starts as an empty list, so size checks before the first reload see 0 rather than null.
		mTagModeList = new ArrayList<Subscription>();
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoText = (TextView) findViewById(R.id.interest_page_loadinfo);
		navBar = findViewById(R.id.rela_scroller_nav);
	}

	/**
	 * Looks up currentSubscription by id and type, falling back to 0 if absent. It moves the pager
	 * and checks the radio button as side effects, so tabs must already be built and
	 * currentSubscription must be non-null. Example: list ids [5, 9, 12] with current id 9 gives
	 * 1.
	 */
	private int findCurrentTabIndex() {
		int index = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (currentSubscription.getId() == (mTagModeList.get(i)).getId()
					&& currentSubscription.getType() == (mTagModeList.get(i)).getType()) {
				index = i;
				break;
			}
		}
		contentPager.setCurrentItem(index);
		tabRadioGroup.clearCheck();
		((RadioButton) tabRadioGroup.getChildAt(index)).setChecked(true);
		return index;
	}

	/**
	 * 读取订阅列表并刷新频道
	 * 
	 */
	private synchronized void reloadSubscriptions(boolean refreshCurrPage) {
		// Resets the loading and error views before deciding which one this reload needs.
		netConnectionLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoText.setVisibility(View.GONE);
		loadInfoText.setText(R.string.homepage_loading);
		mTagZiModeList.clear();
		ArrayList<Subscription> TagModeAllList = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> tmpSubs = VivaApplication.getUser(this).getmSubScription();
		if (!SharedPreferencesUtil.hasInterestInfo(this, uid) && !SharedPreferencesUtil.getIsFirstOpenInterest(this)) {
			filterAndSaveInterest(uid, TagModeAllList, VivaApplication.updateCustomSubscriptions(
					SharedPreferencesUtil.getInterestListKeyByUid(this, uid), tmpSubs));
			Log.i(TAG, "从本地文件中取数据...");
		} else {
			if (tmpSubs != null && tmpSubs.size() > 0) {
				SharedPreferencesUtil.setIsFirstOpenInterest(this, false);
				for (Subscription sub : tmpSubs) {
					if (sub.getType() == 2 || sub.getType() == 10 || sub.getType() == 4 || sub.getId() == -6
							|| sub.getId() == -2) {
						if (sub.getType() == 10 && mTagZiModeList != null) {
							mTagZiModeList.add(sub);
						}
						continue;
					} else {
						TagModeAllList.add(sub);
					}
				}
				// Replacing the field is enough for the adapter, which reads mTagModeList on every
				// call.
				mTagModeList = TagModeAllList;
				SharedPreferencesUtil.saveInterestListKey(this, uid, mTagModeList);

			}
			Log.i(TAG, "从server中取数据...");
		}
		// Empty list: with a network connection a LoginTask starts and the spinner shows in both
		// branches; offline, the retry layout appears. Later reload or error handling happens in
		// TabChangeReceiver's update_launcher_action branch.
		if (mTagModeList == null || mTagModeList.size() == 0) {
			if (NetworkUtil.isNetConnected(this)) {
				if (LoginTask.loginCount < 1) {
					AppUtil.startTask(new LoginTask(this));
					netConnectionLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoText.setText(R.string.homepage_loading);
					loadInfoText.setVisibility(View.VISIBLE);
				} else {
					AppUtil.startTask(new LoginTask(this));
					netConnectionLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoText.setText(R.string.homepage_loading);
					loadInfoText.setVisibility(View.VISIBLE);
				}
			} else {
				netConnectionLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Special placement runs before the index lookup so that positions reflect the final
			// tab order.
			moveSpecialTagsToFront(mTagModeList);
			if (mTagModeList != null && mTagModeList.size() > 0) {
				// -1 here makes getSubscriptionAt fall back to the first tab.
				selectedTabIndex = indexOfCurrentSubscription();
				currentSubscription = getSubscriptionAt(selectedTabIndex);
				buildTabButtons(mTagModeList);
				if (refreshCurrPage && selectedTabIndex != -1) {
					if (pagerAdapter == null) {
						pagerAdapter = new TagPagerAdapter(getSupportFragmentManager(), this);
						// Views are cleared before the first adapter is attached to this pager.
						contentPager.removeAllViews();
						contentPager.setAdapter(pagerAdapter);
					}
					pagerAdapter.notifyDataSetChanged();
				} else {
					// A fresh adapter rebuilds every page. Item 1 is only a temporary position,
					// because findCurrentTabIndex below moves to the real index.
					pagerAdapter = new TagPagerAdapter(getSupportFragmentManager(), this);
					contentPager.setAdapter(pagerAdapter);
					contentPager.setCurrentItem(1);
				}
				int index = findCurrentTabIndex();
				// 20 ms later the tab strip scrolls back to its start, the edit flag is cleared,
				// and any pending jump into InterestActivity is opened once.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tabScroller.smoothScrollTo(0, 0);
						InterestConfig.isEdited = false;
						if (VivaApplication.config.isJumpedInterest) {
							VivaApplication.config.isJumpedInterest = false;
							InterestActivity.invoke(InterestPageFragmentActivity.this, VivaApplication.config.jumpTagId, 5,
									VivaApplication.getUser(InterestPageFragmentActivity.this).getUid(), 2, "");

						}

					}
				}, 20);
				// Posted, so the fragment lookup in loadTabData happens after the current message,
				// when the pager may have created the page.
				postSelectTab(currentSubscription.getId(), index);
				currTagIndex = index;
			}
		}
	}

	// 指定哪个栏目在哪一个位置
	private void moveSpecialTagsToFront(ArrayList<Subscription> subs) {
		int len = subs == null ? 0 : subs.size();
		if (len == 0) {
			return;
		}
		ArrayList<Subscription> specials = new ArrayList<Subscription>();
		int spePos;
		for (Subscription s : subs) {
			spePos = s.getSpecialIndex();
			if (spePos > 0 && spePos <= subs.size()) {
				specials.add(s);
			}
		}

		int speLen = specials.size();
		if (speLen > 0) {
			subs.removeAll(specials);
			// For example, two specially placed tags give 1 and a single one gives 0.
			noSwapCount = specials.size() - 1;
			if (speLen > 1) {
				VivaApplication.config.sort(specials);
			}
			for (Subscription s : specials) {
				spePos = s.getSpecialIndex();
				// Converts the 1-based special index to a list position.
				spePos = spePos > 0 ? spePos - 1 : spePos;
				subs.add(spePos, s);
			}
		}
		specials.clear();

	}

	/**
	 * Applies the same filter as reloadSubscriptions: type-10 entries go to mTagZiModeList and the
	 * others kept here become the tab list, stored under this uid.
	 */
	private void filterAndSaveInterest(int uid, ArrayList<Subscription> allInterest, ArrayList<Subscription> originalTag) {
		Log.d("pingback--saveInterest", "dataHandle");
		for (Subscription sub : originalTag) {
			if (sub.getType() == 2 || sub.getType() == 10 || sub.getId() == -6 || sub.getType() == 4 || sub.getId() == -2) {
				if (sub.getType() == 10 && mTagZiModeList != null) {
					mTagZiModeList.add(sub);
				}
				continue;
			} else {
				allInterest.add(sub);
			}
		}
		mTagModeList = allInterest;

		SharedPreferencesUtil.saveInterestListKey(this, uid, mTagModeList);
	}

	/**
	 * A negative index selects the first entry. currentSubscription is overwritten as a side
	 * effect, and the list must not be empty.
	 */
	private Subscription getSubscriptionAt(int index) {
		if (index < 0) {
			currentSubscription = mTagModeList.get(0);
		} else {
			currentSubscription = mTagModeList.get(index);
		}
		return currentSubscription;
	}

	/**
	 * Matches on id and type together. Returns -1 when there is no current subscription or it is
	 * not in the list.
	 */
	private int indexOfCurrentSubscription() {
		if (currentSubscription != null) {
			for (int i = 0; i < mTagModeList.size(); ++i) {
				if (currentSubscription.getId() == (mTagModeList.get(i)).getId()
						&& currentSubscription.getType() == (mTagModeList.get(i)).getType()) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored before onResume, so the following reloadSubscriptions selects this
		// subscription.
		if (savedInstanceState != null) {
			currentSubscription = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mInterestTagModel = currentSubscription;
		}
		Log.d("", "onRestoreInstanceState==" + (currentSubscription == null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		GuideFragment guideFrag = (GuideFragment) getSupportFragmentManager()
				.findFragmentByTag(GuideFragment.TAG);
		// A visible guide fragment is popped before its state would be saved with the activity.
		if (guideFrag != null && guideFrag.isResumed()) {
			getSupportFragmentManager().popBackStack();
		}
		outState.putSerializable("saveSub", currentSubscription);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mInterestTagModel = currentSubscription;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds one RadioButton per non-null subscription. Each button has its list index as id, so
	 * RadioGroup.check(index) and getChildAt(index) address it, and the subscription as tag. Names
	 * of entries at specialIndex 2 go through StringUtil.getTagName.
	 */
	private void buildTabButtons(ArrayList<Subscription> subs) {
		if (subs == null) {
			ToastUtils.instance().showTextToast(this, "订阅数据为空");
			Log.e("channel", "订阅数据为空");
			return;
		}
		// Removing old buttons first keeps repeated rebuilds from duplicating tabs.
		tabRadioGroup.removeAllViews();
		int i, size;
		size = subs.size();
		RadioButton button = null;
		Subscription subscription = null;
		for (i = 0; i < size; ++i) {
			button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, tabRadioGroup,
					false);
			subscription = subs.get(i);
			if (subscription != null) {
				if (subscription.getSpecialIndex() == 2) {
					button.setId(i);
					button.setText(StringUtil.getTagName(subscription.getName()));
					button.setTag(subscription);
					button.setOnClickListener(createTabClickListener(i));
					tabRadioGroup.addView(button);
				} else {
					button.setId(i);
					button.setText(subscription.getName());
					button.setTag(subscription);
					button.setOnClickListener(createTabClickListener(i));
					tabRadioGroup.addView(button);
				}
			}
		}
	}

	/**
	 * Appends to the tab list and rebuilds the buttons; the pager adapter is not notified here.
	 */
	public void replaceChannel(Subscription sub) {
		if (mTagModeList != null) {
			mTagModeList.add(sub);
			buildTabButtons(mTagModeList);
		}
	}

	/**
	 * The captured index is the list position the button was built for.
	 */
	private View.OnClickListener createTabClickListener(final int id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTabClicked(id);
			}

		};
	}

	/**
	 * tab点击事件统一处理
	 * 
	 * @param index
	 */
	final void onTabClicked(int index) {
		Subscription $subscription = mTagModeList.get(index);
		if ($subscription.getId() == currentSubscription.getId()
				&& $subscription.getType() == currentSubscription.getType()) {
			pagerAdapter.notifyDataSetChanged();
		} else {
			PingBackBean _behavior = new PingBackBean("011070006", "01107", "01108", "01107");
			PingBackExtra _extras = new PingBackExtra();
			_extras.setMap("e44", $subscription.getName());// 订阅器名称
			// e48 joins id and type, for example id 12 with type 1 gives "12_1".
			String _id = String.valueOf($subscription.getId() + "_" + $subscription.getType());
			_extras.setMap("e48", _id);
			_behavior.setJsonBeanExtra(_extras);
			PingBackUtil.JsonToString(_behavior, this);

			selectTab($subscription, index);
		}

	}

	/**
	 * Setting currentSubscription here covers the case where the pager is already on this index,
	 * because ViewPager then raises no onPageSelected.
	 */
	private void selectTab(Subscription $subscription, int index) {
		contentPager.setCurrentItem(index);
		currentSubscription = $subscription;
	}

	// open/close order fragment

	final void openOrderFragment() {
		if (currentSubscription != null) {
			VivaApplication.getInstance().tagModel = currentSubscription.getName();
			orderFragment = new NewInterestFragment_mag(101, pagerAdapter);
			orderFragment.interestNoSwap = this.noSwapCount;
			if(allTagList != null && allTagList.size() > 0)
				orderFragment.setAllTagList(allTagList);
			Bundle _bundle = new Bundle();

			_bundle.putSerializable("intrest_data_key", mTagModeList);
			orderFragment.setArguments(_bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
			fragmentTransaction.replace(R.id.acitivty_homepage_root, orderFragment);
			fragmentTransaction.addToBackStack(null);
			// commitAllowingStateLoss lets the transaction proceed even after state has been
			// saved, for example when triggered by the GIF completion callback.
			fragmentTransaction.commitAllowingStateLoss();
			openOrderButton.setClickable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mTagModeList != null && mTagModeList.size() > 0)
						orderFragment.dataChanged(mTagModeList);
				}
			}, 200);
			isRepeatAllowed = true;
			if (allTagList == null || allTagList.size() <= 0 || !InterestConfig.isNetWorkData) {
				AppUtil.startTask(new AllTagTask(VivaApplication.getUser(this).getUid()));
			}
		}
	}

	/**
	 * Fetches every tag group for a uid off the main thread. Missing data is replaced with empty
	 * lists, and a synthetic group with id -1 holding the hot subscriptions is put in front. The
	 * result is cached in allTagList and handed to the order fragment if one is open.
	 */
	protected class AllTagTask extends AsyncTask<String, Integer, ArrayList<OtherTagModel>> {
		private int uid;

		public AllTagTask(int uid) {
			this.uid = uid;
		}

		@Override
		protected ArrayList<OtherTagModel> doInBackground(String... params) {
			AllTagModel allTagModel = new HttpHelper().getAllTag(uid);

			if (null == allTagModel || null == allTagModel.getOther()) {
				if (allTagModel == null) {
					allTagModel = new AllTagModel();
				}
				// Marking the data as not from the network makes the next openOrderFragment fetch
				// again.
				InterestConfig.isNetWorkData = false;
				allTagModel.setOther(new ArrayList<>(1));
			} else {
				InterestConfig.isNetWorkData = true;
			}
			if (null == allTagModel.getHot()) {
				allTagModel.setHot(new ArrayList<>(1));
			}

			OtherTagModel hotTag = new OtherTagModel();
			hotTag.setId(-1);
			hotTag.setName("推荐");
			hotTag.setSubscriptionList(allTagModel.getHot());

			// Inserted at position 0 so the hot group is always first.
			allTagModel.getOther().add(0, hotTag);

			return allTagModel.getOther();
		}

		@Override
		protected void onPostExecute(ArrayList<OtherTagModel> result) {
			super.onPostExecute(result);
			allTagList = result;
			if (null != result && null != orderFragment) {
				orderFragment.setAllTagModel(allTagList);
			}
		}

	}

	/**
	 * If the order fragment is open, message 4 goes to InterestConfig's handler. Then playback
	 * resumes, the order button becomes clickable again and the reference is dropped.
	 */
	private void closeOrderFragment() {
		if (orderFragment != null) {
			if ((InterestConfig.mHandler != null)) {
				InterestConfig.mHandler.sendEmptyMessage(4);
			}
		}
		VivaPlayerInstance.onViewResume();
		openOrderButton.setClickable(true);
		orderFragment = null;
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations from onCreate and releases the order fragment, the player and
		// the GIF before super.onDestroy.
		VivaApplication.getInstance().getHomeActivity().remove(InterestPageFragmentActivity.class.getSimpleName());
		DownloadService.stopService(this);
		PingBackData.instance().clearData(this);
		Login.commitUserSubWithTask();
		if (this.tabChangeReceiver != null)
			this.unregisterReceiver(this.tabChangeReceiver);
		if (orderFragment != null) {
			orderFragment.exit();
		}
		VivaPlayerInstance.onViewDestroy();
		allTagList = null;
		if (openOrderGif != null && !openOrderGif.isRecycled())
			openOrderGif.recycle();

		super.onDestroy();
	}

	/**
	 * An edited subscription list gets a full rebuild; otherwise only the current pages refresh.
	 */
	@Override
	public void onOrderCloseMagazineClick() {
		closeOrderFragment();
		if (InterestConfig.isEdited) {
			reloadSubscriptions(false);
		} else {
			reloadSubscriptions(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When the GIF loaded, reset replays it, and its completion listener opens the order
		// fragment. Without the GIF the fragment opens at once. Either way, video stops and a
		// pingback is sent.
		case R.id.activity_homepage_maincontains_openorder_button:
			if (openOrderGif != null) {
				openOrderGif.reset();
			} else {
				openOrderFragment();
			}
			stopPlayers();
			VivaPlayerInstance.onViewPause();
			PingBackUtil.JsonToString(new PingBackBean("011070005", "01107", "01107", "01108"), this);
			break;

		case R.id.discover_net_error_image:
		// The retry view restarts login only when the network is up; otherwise it shows a toast.
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(this)) {
				AppUtil.startTask(new LoginTask(this));
				netConnectionLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoText.setVisibility(View.VISIBLE);
				loadInfoText.setText(R.string.homepage_loading);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;

		}
	}

	/**
	 * Clicks within 800 ms of the last accepted one are ignored. Only the first pick after opening
	 * navigates, because isRepeatAllowed is then cleared. A background thread clears orderFragment
	 * again 200 ms later.
	 */
	@Override
	public void onGridItemMagazineClick(final Subscription tag, final int index) {
		if (!isDuplicateClick()) {
			openOrderButton.setClickable(true);
			android.util.Log.d(TAG, "onGridItemClick");
			closeOrderFragment();
			if (isRepeatAllowed) {
				onMagazineItemChosen(tag, index);
				isRepeatAllowed = false;
			}
			new Thread() {
				public void run() {
					try {
						Thread.sleep(200);
						if (orderFragment != null) {
							orderFragment = null;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

	/**
	 * Starts at 0, so the first click is never treated as a duplicate.
	 */
	private long lastClickTime;

	/**
	 * A click counts as a duplicate when it comes 1..799 ms after the last accepted click.
	 * Rejected clicks do not move lastClickTime. Example: clicks at 1000, 1500 and 1900 ms, with
	 * 1000 accepted, mean 1500 is rejected (500 ms) and 1900 is accepted (900 ms).
	 */
	private boolean isDuplicateClick() {
		boolean flag = false;
		long currentClickTime = System.currentTimeMillis();
		long elapsedTime = currentClickTime - lastClickTime;
		if (0 < elapsedTime && elapsedTime < 800)
			flag = true;
		else
			lastClickTime = currentClickTime;
		return flag;
	}

	/**
	 * Reloads first, so tab buttons match the edited list before the chosen index is highlighted.
	 * The page switch waits 80 ms, then a type-4 pingback records the pick.
	 */
	private void onMagazineItemChosen(final Subscription tag, final int index) {

		if (InterestConfig.isEdited) {
			reloadSubscriptions(false);
		} else {
			reloadSubscriptions(true);
		}
		RadioButton button = (RadioButton) tabRadioGroup.getChildAt(index);
		if (button != null) {
			updateTabSelection(index);
			if (null != tag) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectTab(tag, index);
					}
				}, 80);
				setPingack(4, tag);
			}

		}
	}

	/**
	 * Scrolls the tab strip so the chosen tab's centre lines up with the screen centre: dX = left
	 * + width / 2 - screenWidth / 2. Example: left 600, width 120, screen 1080 gives 600 + 60 -
	 * 540 = 120. The second loop marks only that tab as selected.
	 */
	final void updateTabSelection(int index) {
		tabRadioGroup.clearCheck();
		int lenTabParent = tabRadioGroup.getChildCount();
		for (int i = 0; i < lenTabParent; i++) {
			View tabView = tabRadioGroup.getChildAt(index);
			int w_tabView = tabView.getMeasuredWidth();
			int dX = tabView.getLeft() + w_tabView / 2 - (VivaApplication.config.getWidth()) / 2;
			int dY = 0;
			tabScroller.smoothScrollTo(dX, dY);
		}
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
			tabRadioGroup.getChildAt(i).setSelected((i == index) ? true : false);

		}

	}

	/**
	 * A page-change broadcast with an "id" extra jumps to that tag; -999 means the extra is
	 * absent. A successful update_launcher_action hides the error view and refreshes. A failed
	 * one, after at least one login attempt, stops the spinner and shows the error view if there
	 * are still no tabs.
	 */
	class TabChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PAGE_CHANGE_ACTION)) {
				int tagId = intent.getIntExtra("id", -999);
				if (intent != null && tagId != -999) {
					jumpToTagById(tagId);
				}
			} else if (intent.getAction().equals("update_launcher_action")) {
				boolean success = intent.getBooleanExtra("isSuccess", false);
				if (success) {
					if (netConnectionLayout != null) {
						netConnectionLayout.setVisibility(View.GONE);
					}

					reloadSubscriptions(true);
				} else {
					if (LoginTask.loginCount >= 1 && progressBar != null) {
						progressBar.stopSpinning();
						progressBar.setVisibility(View.GONE);
						loadInfoText.setVisibility(View.GONE);
						if (netConnectionLayout != null
								&& (mTagModeList == null || mTagModeList.size() == 0))
							netConnectionLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Overridden to do nothing, so finish() calls do not close this activity.
	 */
	@Override
	public void finish() {

	}

	/**
	 * Deferring the load to a handler message gives the pager a chance to create the page first.
	 * If the page does not exist yet, loadTabData returns without loading.
	 */
	private void postSelectTab(final int tabId, final int index) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadTabData(tabId, index);
			}

		});
	}

	/**
	 * Loads a tab when this is its first selection by id or its fragment holds no data, then marks
	 * it loaded. Any fragment that is not a channel type is treated as BrandFragment, matching the
	 * three types getItem creates.
	 */
	private void loadTabData(int tabID, int index) {
		if (pagerAdapter == null) {
			return;
		}
		Fragment fragment = pagerAdapter.getFragmentAt(index);
		if (fragment == null) {
			return;
		}
		Boolean isFirstLoad = firstLoadMap.get(tabID);
		// A missing entry means the tab has not loaded yet.
		isFirstLoad = isFirstLoad == null ? true : isFirstLoad;
		boolean isHasData = false;
		if (fragment instanceof ChannelFragment) {
			isHasData = ((ChannelFragment) fragment).isHasData(index);
		} else if (fragment instanceof ChannelMineFragment) {
			isHasData = ((ChannelMineFragment) fragment).isHasData(index);
		} else {
			isHasData = ((BrandFragment) fragment).isHasData();
		}
		if (isFirstLoad || !isHasData) {
			if (fragment instanceof ChannelFragment) {
				((ChannelFragment) fragment).init();
			} else if (fragment instanceof ChannelMineFragment) {
				((ChannelMineFragment) fragment).init();
			} else {
				((BrandFragment) fragment).loadData();
			}
		}
		firstLoadMap.put(tabID, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Resets the nav bar, records the new index, checks the radio button and updates
	 * currentSubscription. Then it centres the tab, queues the data load, notifies every fragment
	 * and closes the player of the page being left.
	 */
	@Override
	public void onPageSelected(int index) {
		if (navBar != null) {
			disMove = 0;
			navBar.scrollTo(0, disMove);// category_bar
		}

		// Captured before currTagIndex is overwritten, so the previous page's player can be found.
		int prevIndex = currTagIndex;
		currTagIndex = index;
		tabRadioGroup.check(index);
		currentSubscription = mTagModeList.get(index);
		RadioButton $button = (RadioButton) tabRadioGroup.getChildAt(index);

		if ($button != null) {
			updateTabSelection(index);
			postSelectTab(currentSubscription.getId(), index);
			if (!skipPageChangeHook) {

				onPageChanged();
				Fragment fragment = pagerAdapter.getFragmentAt(prevIndex);
				if(fragment instanceof ChannelFragment){
					((ChannelFragment)fragment).closePlayer();
				}else if(fragment instanceof ChannelMineFragment){
					((ChannelMineFragment)fragment).closePlayer();
				}
			}
		}
	}

	public boolean isCurrPageFragment(Fragment fragment) {
		return fragment == pagerAdapter.getFragmentAt(currTagIndex);
	}

	/**
	 * Creates one fragment per subscription by type or id and remembers each one weakly by
	 * position, so the activity can reach live pages without keeping destroyed ones in memory.
	 */
	class TagPagerAdapter extends MyFragmentStatePagerAdapter {
		FragmentManager fragmentManager;
		private Fragment currentPrimaryFragment;
		private SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<WeakReference<Fragment>>();
		/**
		 * For this many calls getItemPosition answers POSITION_NONE, which forces pages to be
		 * recreated. It starts at 0.
		 */
		private int pendingNotifyCount;

		public TagPagerAdapter(FragmentManager fm, Activity context) {
			super(fm, context);
			fragmentManager = fm;
			pendingNotifyCount = 0;
		}

		@Override
		public Fragment getItem(int i) {
			// An out-of-range position falls back to the first subscription.
			i = i >= mTagModeList.size() ? 0 : i;
			Subscription tagModel = mTagModeList.get(i);
			Fragment fragment = null;
			Bundle args = null;
			// Type 8 or 2 yields a BrandFragment (key "subscription_key"), id 143 a
			// ChannelMineFragment, and everything else a ChannelFragment. isLoadData false leaves
			// loading to loadTabData.
			if (tagModel.getType() == 8 || tagModel.getType() == 2) {
				fragment = new BrandFragment();
				args = new Bundle();
				args.putSerializable("subscription_key", tagModel);
				args.putSerializable("isLoadData", false);
				fragment.setArguments(args);
			} else if (tagModel.getId() == 143) {
				fragment = new ChannelMineFragment();
				args = new Bundle();
				args.putSerializable("subscription", tagModel);
				args.putSerializable("isLoadData", false);
				fragment.setArguments(args);
			} else {
				fragment = new ChannelFragment();
				args = new Bundle();
				args.putSerializable("subscription", tagModel);
				args.putSerializable("isLoadData", false);
				fragment.setArguments(args);
			}
			// Re-creating a page overwrites the reference stored for its position.
			fragmentRefs.put(i, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		public Fragment getFragmentAt(int position) {
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			Fragment fragment = fragRef == null ? null : fragRef.get();
			return fragment;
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
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentPrimaryFragment = (Fragment) object;
		}

		@Override
		public int getItemPosition(Object object) {
			int reuslt = POSITION_UNCHANGED;
			if (pendingNotifyCount > 0) {
				reuslt = POSITION_NONE;
				pendingNotifyCount--;
			}
			return reuslt;
		}
	}

	/**
	 * Tells each live channel fragment that the selected tag changed. Collected or brand pages are
	 * skipped, and the result is always true.
	 */
	public boolean onPageChanged() {
		int len = mTagModeList.size();
		Fragment fragment;
		for (int i = 0; i < len; i++) {
			fragment = pagerAdapter.getFragmentAt(i);
			if (fragment instanceof ChannelFragment) {
				((ChannelFragment) fragment).onParentTagChanged();
			} else if(fragment instanceof ChannelMineFragment){
				((ChannelMineFragment) fragment).onParentTagChanged();
			}
		}
		return true;
	}

	/**
	 * Matches on id only and takes the first hit. When the tag is not in the tab list, or there is
	 * no pager, InterestActivity opens for it.
	 */
	private void jumpToTagById(int tagId) {
		boolean foundInItems = false;
		if (mTagModeList != null && mTagModeList.size() > 0) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModeList.get(i).getId() == tagId) {
					if (contentPager != null) {
						contentPager.setCurrentItem(i);
						foundInItems = true;
					}
					break;
				}
			}
		}
		if (!foundInItems) {
			InterestActivity.invoke(this, tagId, 1, VivaApplication.getUser(this).getUid(), 1, "");
		}
	}

	/**
	 * Back first leaves feed full screen on a channel page. With the order fragment open, a false
	 * answer from its onKeyDown consumes the key; a true answer calls it again and drops the
	 * reference, and then handleBackAction pops the back stack. Every key-up is reported as
	 * handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VideoHelper.isFeedFullScreen && pagerAdapter != null && contentPager != null) {
				Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
				if (fragment != null && fragment instanceof ChannelFragment) {
					((ChannelFragment) fragment).zoomIn();
					return true;
				}
				if (fragment != null && fragment instanceof ChannelMineFragment) {
					((ChannelMineFragment) fragment).zoomIn();
					return true;
				}
			}
			if (orderFragment != null) {
				if (!orderFragment.onKeyDown(keyCode, event)) {
					return true;
				}
				orderFragment.onKeyDown(keyCode, event);
				orderFragment = null;
			}
			handleBackAction();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public void setIsRepead(boolean isRepead) {
		this.isRepeatAllowed = isRepead;
	}

	/**
	 * Rebuilds the tabs, checks the button at currTagIndex (which must exist), makes that
	 * subscription current, and refreshes the pages.
	 */
	public void resetFragmentContent() {
		buildTabButtons(mTagModeList);
		tabRadioGroup.check(currTagIndex);
		View tabView = tabRadioGroup.getChildAt(currTagIndex);
		tabView.setSelected(true);
		getSubscriptionAt(currTagIndex);
		reloadSubscriptions(true);
	}

	/**
	 * 处理回退事件
	 */
	private void handleBackAction() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() == 0) {
			if (fragmentManager.findFragmentByTag("update") == null && TabHome.tabHomeInstance != null) {
				TabHome.tabHomeInstance.exitBy2Click(this, "01107");
			}
		} else {
			SharedPreferencesUtil.setHasShowChangeTheme(this);
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Forwards playback to the visible channel page with the position shifted by one and the width
	 * reduced by top_bar_height. Example: width 1080 and a dimension of 96 px give 984.
	 */
	public void play(VivaPlayerFeedView videoView, int currentPosition, int playPosition, int width, int totleDuration, int currentDuration,
			VivaVideo video) {
		Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
		int containerWidth = (int) (width - getResources().getDimension(R.dimen.top_bar_height));
		if(fragment != null && fragment instanceof ChannelFragment){
			((ChannelFragment) fragment).play(videoView, currentPosition+1, playPosition, containerWidth, totleDuration, currentDuration, video);
		}else if(fragment != null && fragment instanceof ChannelMineFragment){
			((ChannelMineFragment) fragment).play(videoView, currentPosition+1, playPosition, containerWidth, totleDuration, currentDuration, video);
		}
	}

	public void forwardDetail(int position, TopicItem topic) {
		Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
		if(fragment != null && fragment instanceof ChannelFragment){
			((ChannelFragment) fragment).forwardDetail(position, topic);
		}else if(fragment != null && fragment instanceof ChannelMineFragment){
			((ChannelMineFragment) fragment).forwardDetail(position, topic);
		}
	}

	/**
	 * Returns -2 when there is no adapter or the visible page is not a channel page.
	 */
	public int getmCurrentPosition() {
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
			if (fragment != null && fragment instanceof ChannelFragment) {
				return ((ChannelFragment) fragment).getmCurrentPosition();
			}
			if (fragment != null && fragment instanceof ChannelMineFragment) {
				return ((ChannelMineFragment) fragment).getmCurrentPosition();
			}
		}
		return -2;
	}

	public void setmCurrentPosition(int mCurrentPosition) {
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
			if (fragment != null && fragment instanceof ChannelFragment) {
				((ChannelFragment) fragment).setmCurrentPosition(mCurrentPosition);
			} else if (fragment != null && fragment instanceof ChannelMineFragment) {
				((ChannelMineFragment) fragment).setmCurrentPosition(mCurrentPosition);
			}
		}
	}

	/**
	 * Sends the login pingback with e46 set to "3" for the flagged source and "1" otherwise.
	 * pageID comes from the base activity.
	 */
	public void loginPingback(boolean isFrom4X) {
		PingBackBean pingBackBean = null;
		pingBackBean = new PingBackBean("00010001", "", pageID, "");
		PingBackExtra pingBackExtra = new PingBackExtra();

		if (isFrom4X) {
			pingBackExtra.setMap("e46", "3");
		} else {
			pingBackExtra.setMap("e46", "1");
		}

		pingBackBean.setJsonBeanExtra(pingBackExtra);
		PingBackUtil.JsonToString(pingBackBean, this);

	}

	/**
	 * The visible page is cast to BaseFragment, and the list and nav bar both scroll back to the
	 * top.
	 */
	public void scrollTop() {
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
			if (fragment != null) {
				((BaseFragment) fragment).setListViewPos(0);
			}
			disMove = 0;
			navBar.scrollTo(0, disMove);
		}
	}

	public void hideRadioGroup() {
		if (navBar != null) {
			if (navBar.isShown()) {
				navBar.setVisibility(View.GONE);
			}
		}
	}

	public void showRadioGroup() {
		if (navBar != null) {
			if (!navBar.isShown()) {
				navBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts a fresh instance carrying the is4Xuser extra, then calls finish on the given context,
	 * which must be an Activity.
	 */
	public static void invoke(Context context, boolean is4Xuser) {
		startSelf(context, is4Xuser);
		((Activity) context).finish();
	}

	private static void startSelf(Context context, boolean is4Xuser) {
		Intent intent = new Intent();
		intent.setClass(context, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", is4Xuser);
		context.startActivity(intent);
	}

	public NewInterestFragment_mag getOrderFragment() {
		return orderFragment;
	}

	public void deleteMineData(TopicItem topic) {
		if (pagerAdapter != null) {
			Fragment currFragment = pagerAdapter.getFragmentAt(currTagIndex);
			if (currFragment != null && currFragment instanceof ChannelMineFragment) {
				((ChannelMineFragment) currFragment).deleteMineData(topic);
			}
		}
	}

	public static void invokeFromOdp(Context context) {
		TabHome.invokeFromOdp(context);
	}

	public static void invokeFromHtml(Context context) {
		TabHome.invokeFromHTML(context);
	}

	/**
	 * Both are recomputed in dispatchTouchEvent and decide whether scrollTopBar moves the nav bar
	 * with a gesture.
	 */
	private boolean needScrollBar = true;
	private boolean canScrollTopBar = true;

	/**
	 * Passes the mode to the visible channel page and turns off the status bar tint while in full
	 * screen.
	 */
	public void setFullScreen(boolean full) {
		Fragment fragment = pagerAdapter.getFragmentAt(currTagIndex);
		if (fragment != null && fragment instanceof ChannelMineFragment) {
			((ChannelMineFragment) fragment).setFullScreen(full);
		} else if(fragment != null && fragment instanceof ChannelFragment) {
			((ChannelFragment) fragment).setFullScreen(full);
		}
		switchBarTint(full);
	}

	/**
	 * true disables both the tint and the translucent status bar; false enables them.
	 */
	public void switchBarTint(boolean enable) {
		SystemBarTintManager tintManager = TabHome.tabHomeInstance.getTintManager();
		if (tintManager != null) {
			tintManager.setStatusBarTintEnabled(!enable);
			SystemBarTintManager.setTranslucentStatus(TabHome.tabHomeInstance, !enable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 10001 for request 100 carries the chosen "clickItem", which becomes current and
		// is selected at the next reload. Result 12306 for any request other than 200 resyncs the
		// open order fragment, which must then exist, and refreshes the pages.
		if (requestCode == 100 && 10001 == resultCode) {
			Bundle bd = data.getExtras();
			if (null != bd) {
				Subscription tmp = (Subscription) bd.get("clickItem");
				if (tmp != null) {
					currentSubscription = tmp;
				}
			}
		} else {
			if (requestCode != 200 && resultCode == 12306) {
				orderFragment.syncSubs();
				pagerAdapter.notifyDataSetChanged();
				orderFragment.refreshSubAdapter();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only when the visible page exists and is not refreshing; false otherwise.
	 */
	public boolean needScrollTopBar() {
		Fragment fragment = null;
		if (pagerAdapter != null && pagerAdapter.getCount() > contentPager.getCurrentItem()) {
			fragment = pagerAdapter.getFragmentAt(contentPager.getCurrentItem());
		}
		if (fragment != null) {
			if (fragment instanceof ChannelFragment) {
				return !((ChannelFragment) fragment).isRefreshing();
			}
			if (fragment instanceof BrandFragment) {
				return !((BrandFragment) fragment).isRefreshing();
			}
			if (fragment instanceof ChannelMineFragment) {
				return !((ChannelMineFragment) fragment).isRefreshing();
			}
		}
		return false;
	}

	/**
	 * On down, a touch above the title bar height or a page that is refreshing or needs no scroll
	 * turns bar scrolling off. Move events in feed full screen are consumed without dispatch.
	 * Other actions, including up, restore needScrollBar to true. While the order fragment is open
	 * the bar never moves.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getY() < titleBarHeight) {
				canScrollTopBar = false;
				break;
			}
			Fragment fragment = null;
			if (pagerAdapter != null && pagerAdapter.getCount() > contentPager.getCurrentItem()) {
				fragment = pagerAdapter.getFragmentAt(contentPager.getCurrentItem());
			}
			if (fragment instanceof ChannelFragment) {
				ChannelFragment channelFragment = (ChannelFragment) fragment;
				canScrollTopBar = !channelFragment.isRefreshing() && channelFragment.isNeedScroll();
			} else if (fragment instanceof BrandFragment) {
				BrandFragment brandFragment = (BrandFragment) fragment;
				canScrollTopBar = !brandFragment.isRefreshing() && brandFragment.isNeedScroll();
			} else if (fragment instanceof ChannelMineFragment){
				ChannelMineFragment channelMineFragment = (ChannelMineFragment) fragment;
				canScrollTopBar = !channelMineFragment.isRefreshing() && channelMineFragment.isNeedScroll();
			} else {
				canScrollTopBar = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (VideoHelper.isFeedFullScreen) {
				// Returning true here keeps move events from reaching the views while the feed is
				// full screen.
				return true;
			}
			if (canScrollTopBar) {
				needScrollBar = needScrollTopBar();
			} else {
				needScrollBar = false;
			}
			break;
		default:
			needScrollBar = true;
			break;
		}
		boolean b;
		if (orderFragment != null) {
			b = super.dispatchTouchEvent(ev);
		} else {
			if (needScrollBar) {
				scrollTopBar(ev, navBar);
			}
			b = super.dispatchTouchEvent(ev);
		}
		return b;
	}

	private GifDrawable openOrderGif;

	/**
	 * Shows frame 10 as a still image and allows one loop, whose completion opens the order
	 * fragment. If loading fails, the button gets a static image and openOrderGif stays null, so
	 * onClick opens the fragment directly.
	 */
	private void initOpenOrderGif() {
		try {
			openOrderGif = new GifDrawable(getResources(), R.drawable.subscrib_btn_anim);
			if (openOrderGif != null) {
				openOrderGif.seekToFrame(10);
				openOrderGif.setLoopCount(1);
				openOrderGif.addAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationCompleted(int loopNumber) {
						openOrderFragment();
					}
				});
				openOrderButton.setImageDrawable(openOrderGif);
				openOrderGif.stop();
			}
		} catch (IOException e) {
			e.printStackTrace();
			openOrderButton.setImageResource(R.drawable.insert_open);
		}
	}

	/**
	 * Codes 2 and 3 send fixed pingbacks. Code 4 needs a non-null tag and reports its name and
	 * "id_type" pair.
	 */
	public void setPingack(int viewID, Subscription tag) {
		switch (viewID) {
		case 2:
			PingBackUtil.JsonToString(new PingBackBean("011080001", "01108", "01108", "01108"), this);
			break;
		case 3:
			PingBackUtil.JsonToString(new PingBackBean("011080004", "01108", "01108", "01107"), this);
			break;
		case 4: {
			String $tagname = tag.getName();
			int $tagid = tag.getId();
			int $tagTp = tag.getType();
			PingBackBean _behavior = new PingBackBean("011080005", "01108", "01108", "01107");
			PingBackExtra _extras = new PingBackExtra();
			_extras.setMap("e44", $tagname);// 订阅器名称
			String _id = String.valueOf($tagid + "_" + $tagTp);
			_extras.setMap("e48", _id);
			_behavior.setJsonBeanExtra(_extras);
			PingBackUtil.JsonToString(_behavior, this);
		}
			break;
		}

	}


}
