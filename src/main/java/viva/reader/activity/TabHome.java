/*
 * Runs the app's main screen as a TabActivity whose tabs each host their own activity through
 * intents: interest, magazine, an optional video tab, community and me. onCreate stores the screen
 * size, builds the tabs and the shared title bar (search, messages, animated ball), and registers
 * receivers that switch per-tab red dots and handle login results. Static fields (tabHost,
 * tabWidget, tabHomeInstance, fromWhere, is4XUser) let other screens start this activity, pick
 * tabs and hide or show the bar; invoke must set fromWhere before launch because setupTabs reads
 * it during onCreate. An RxJava interval polls system-message red points every 120 seconds.
 * onDestroy, or a second exitBy2Click call within two seconds, unregisters receivers and clears
 * global state.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solnorix.player.utils.VivaPlayerInstance;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.CommunityActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackData;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.LoginTask;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.RedPointBR;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.SystemBarTintManager;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.image.VivaImageCache;
import viva.reader.widget.TabIndicator;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.ballAnim.BallSurfaceView;

public class TabHome extends TabActivity implements OnClickListener, TabContentFactory{
	private static final String CLASS_NAME = TabHome.class.getName();
	/**
	 * Set in initView and nulled by exitBy2Click; invoke and confirmExit finish whichever instance
	 * it holds at the time of the call.
	 */
	public static TabHome tabHomeInstance;
	/**
	 * Static so hide and show work without an instance; it is nulled by exitBy2Click, so every
	 * user in this class checks it for null.
	 */
	static TabWidget tabWidget;
	/**
	 * getTabIndex reads this without a null check, so callers of that method need the tabs to be
	 * built and exitBy2Click not yet run.
	 */
	public static TabHost tabHost;
	private TextView newsNumText;
	/**
	 * TabReceiver sets this to true only when a login fails and LoginTask.loginCount is already at
	 * least 1, meaning the one automatic retry has been used.
	 */
	public static boolean isLoginFail = false;
	/**
	 * Stored by invoke and sent as the "is4Xuser" extra to the interest and magazine tabs when
	 * setupTabs builds them.
	 */
	private static boolean is4XUser;
	/**
	 * Chooses the starting tab in setupTabs (1 through 5) when VivaApplication.tabIndex is -1;
	 * invokeFromOdp and invokeFromHTML set it to 1.
	 */
	private static int fromWhere;
	/**
	 * Time of the last single tap on the title bar; a second tap within 500 ms counts as a double
	 * tap and resets this to 0, so a third tap starts a new pair.
	 */
	private long lastBackClickTime = 0;

	/**
	 * Built in onCreate with the message-count text and the me-tab dot, so it can only be created
	 * after setupTabs has found those views.
	 */
	private BroadcastReceiver redPointReceiver;

	TextView titleText;

	/**
	 * Created during field setup on the thread that builds the activity; the delayed posts in
	 * setupTabs and the title methods run there.
	 */
	Handler handler = new Handler();

	int tabIndexHint = 0;

	/**
	 * Holds at most the one interval subscription, because scheduleRedPointRefresh clears it
	 * before adding a new one; onDestroy clears it too.
	 */
	CompositeDisposable disposables = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ad SDK is initialised only while VivaApplication.themeChanged is false; TabReceiver
		// clears that flag on the next broadcast it receives.
		if(!VivaApplication.themeChanged) {
			//初始化聚效广告
			GetAd.instance().initAdSdk(CLASS_NAME);
		}

		// A stored width of 0 means the shared config has not yet received display metrics, so
		// they are measured once and later creations reuse them.
		if (VivaApplication.config.getWidth() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			VivaApplication.config.setWidth(dm.widthPixels);
			VivaApplication.config.setHeight(dm.heightPixels);
			VivaApplication.config.setDensity(dm.density);
			VivaApplication.config.setDensityDpi(dm.densityDpi);
		}
		VivaApplication.sendRegisterIdToServer();
		super.onCreate(savedInstanceState);
		// tab_home must be inflated before initView, because setupTabs looks up the title bar
		// views by id.
		setContentView(R.layout.tab_home);

		tintManager = SystemBarTintManager.createSytemBarTintManager(this);
		// Adds a dim full-screen overlay only when the theme preference is set; see
		// showTBBlackBackground.
		showTBBlackBackground();


		// Zero for both animations removes the transition shown when this activity opens.
		overridePendingTransition(0, 0);

		initView();

		// First poll after 3 seconds, then one every 120 seconds.
		scheduleRedPointRefresh(3, false);

		IntentFilter redPointFiliter = new IntentFilter("viva.reader.three_view_header_broadcast_final");
		// newsNumText and meRedDot are filled in by initView above; creating the receiver earlier
		// would hand it null views.
		redPointReceiver = new RedPointBR(newsNumText, meRedDot, 5);
		this.registerReceiver(redPointReceiver, redPointFiliter);
	}

	/**
	 * Clears any running poll, then, unless isCancel is true, starts an interval that first fires
	 * after dur seconds and then every 120 seconds, delivered on the main thread. For example
	 * resetHeart passes 0 for an immediate poll and exitBy2Click passes isCancel true to stop
	 * polling. If disposables is null, nothing happens.
	 */
	void scheduleRedPointRefresh(int dur , boolean isCancel)
	{
		if(disposables != null) disposables.clear();
		else return;
		if(!isCancel)
		{
			disposables.add(Observable.interval(dur, 120, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(new DisposableObserver<Long>() {
						@Override
						public void onNext(Long aLong) {

							// The config's interest names are copied in order into a new list, and
							// that new list is what SysMsgHelper receives.
							List<String> interset_name_list = VivaApplication.config.getInterestNameListByID();

							List<String> intests_name = new ArrayList<String>();

							for (int i = 0; i < interset_name_list.size(); i++) {

								intests_name.add(interset_name_list.get(i));

							}

							SysMsgHelper.getIntance().getSysMsgRedPoint(intests_name, getApplicationContext());

						}

						@Override
						public void onError(Throwable e) {
							// An error ends the interval stream, so polling stays stopped until
							// scheduleRedPointRefresh is called again.
							e.printStackTrace();
						}

						@Override
						public void onComplete() {

						}
					}));
		}
	}

	public void initView() {

		// The saved skin preference goes to setupTabs, which still falls back to the default
		// images when ChangeSkinService.getPic() is false.
		setupTabs(SharedPreferencesUtil.getIsChange(this));

		registerReceivers();
		// Published only after the tabs and receivers exist, so static callers never see an
		// instance that has no tabs.
		tabHomeInstance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume so the me-tab dot matches the config after returning from another
		// screen.
		checkAndSetRedPoint();

		VivaApplication.isRunning = true;

		// The ball shows only when the current tab is not me and the title bar is visible; with no
		// current tab view yet it is shown by default.
		if(tabHost != null && tabHost.getCurrentTabView() != null){
			String tabTag = (String)tabHost.getCurrentTabView().getTag();
			if(ME_TAG.equals(tabTag)){
				ballView.setBallVisibility(false);
			} else {
				if(titleBar.getVisibility() == View.VISIBLE){
					ballView.setBallVisibility(true);
				} else {
					ballView.setBallVisibility(false);
				}
			}
		} else {
			ballView.setBallVisibility(true);
		}
	}

	/**
	 * Hides the me-tab dot directly, without changing the state saved in the config.
	 */
	public void meRedPoint(){
		meRedDot.setVisibility(View.GONE);
	}

	/**
	 * Sends the config's decision unchanged as the broadcast flag, true when the me-tab red point
	 * should show.
	 */
	public void checkAndSetRedPoint() {
		if (VivaApplication.config.mathMeTabRedPointNeedShow()){
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		}else{
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		}
	}

	/**
	 * Handles badge broadcasts for the magazine and mine tabs, and the login result broadcast
	 * "update_launcher_action".
	 */
	class TabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast after a theme change is dropped whatever its action; only the
			// flag is cleared.
			if(VivaApplication.themeChanged){
				VivaApplication.themeChanged = false;
				return;
			}
			if(intent == null) return;
			boolean needShow = intent.getBooleanExtra("need_show", false);
			String action = intent.getAction();
			if(TextUtils.isEmpty(action))
				return;
			// The numbers are child positions in the tab widget: 1 for magazine and 3 for mine.
			if (action.equals("viva.reader.mag_broadcast_final")) {
				updateBadge(1, needShow);
			} else if (action.equals("viva.reader.mine_broadcast_final")) {
				updateBadge(3, needShow);
			} else if (action.equals("update_launcher_action")) {
				// On success the fail flag is cleared and config.updateLogic runs. On failure a
				// LoginTask is started again only while loginCount is below 1; after that the fail
				// flag is set and an error toast is shown.
				if (intent.getBooleanExtra("isSuccess",false)) {
					isLoginFail = false;
					VivaApplication.config.updateLogic(TabHome.this);
				} else {
					if(LoginTask.loginCount < 1){ //login fail
						isLoginFail = false;
						AppUtil.startTask(new LoginTask(TabHome.this));
					}else {
						isLoginFail = true;
						ToastUtils.instance().showTextToast(context, R.string.error_login);
					}

				}
			}
		}

		/**
		 * Indexes at or beyond the widget's child count are ignored, and index 3 is never changed
		 * here. On the current tab the badge is hidden and false is saved; on other tabs the badge
		 * follows needShow and that value is saved. Example: a magazine broadcast with need_show
		 * true while tab 0 is selected shows tab 1's dot and saves true for index 1.
		 */
		private void updateBadge(int index, boolean needShow) {
			if (tabHost == null || tabWidget == null) return;
			if (tabWidget.getChildCount() <= index) return;
			View tab = tabWidget.getChildAt(index);
			View tabBadge = tab.findViewById(R.id.tab_indicator_have_new_message);
			if (tabHost.getCurrentTab() == index) {
				//面对当前页时需要处理的小红点
				if (index == 3) {
					// 我的页面小红点此处不处理
				} else {
					applyBadge(index, false, tabBadge, View.GONE);// 其余页面点击后暗掉
				}
			} else {
				//如果not 面对当前页时需要处理的小红点
				if (index == 3) {//我的
					// 我的页面小红点此处不处理
				} else {
					if (needShow) {
						applyBadge(index, needShow, tabBadge, View.VISIBLE);
					} else {
						applyBadge(index, needShow, tabBadge, View.GONE);
					}
				}
			}
		}

		/**
		 * Visibility is changed only for tabs other than 3, but the needRedPointNextTime value is
		 * saved to the config for every index passed in.
		 */
		private void applyBadge(int tabIndex, boolean needRedPointNextTime, View tabBadge, int visible) {
			if (tabIndex != 3) { // 我的页面小红点不在此处处理
				tabBadge.setVisibility(visible);
			}
			VivaApplication.config.saveTabState(tabIndex, needRedPointNextTime);
		}
	}


	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	TabReceiver tabReceiver;

	/**
	 * Registers three receivers; onDestroy unregisters all three along with redPointReceiver, so
	 * every one must be registered here first.
	 */
	private void registerReceivers() {
		tabReceiver = new TabReceiver();
		IntentFilter tabFilter = new IntentFilter();
		tabFilter.addAction("viva.reader.mag_broadcast_final");
		tabFilter.addAction("viva.reader.mine_broadcast_final");
		tabFilter.addAction("update_launcher_action");
		registerReceiver(tabReceiver, tabFilter);

		IntentFilter closeFilter = new IntentFilter();
		// Closing system dialogs and screen on make systemEventReceiver hide the soft keyboard;
		// screen off is also delivered but matches neither of its checks.
		closeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		closeFilter.addAction(Intent.ACTION_SCREEN_OFF);
		closeFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(systemEventReceiver,
				closeFilter);

		IntentFilter syncFilter = new IntentFilter();
		syncFilter.addAction("viva_task_sync");
		registerReceiver(taskSyncReceiver, syncFilter);
	}

	/**
	 * Starts this activity on tab 0 (fromWhere 1). NEW_TASK lets a non-activity context start it,
	 * and CLEAR_TOP removes activities stacked above an existing instance. fromWhere only takes
	 * effect when setupTabs runs from onCreate.
	 */
	public static void invokeFromOdp(Context context) {
		fromWhere = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sourceODP",true);
		context.startActivity(intent);
	}

	public static void invokeFromHTML(Context context) {
		// Clears the H5-link flag before reopening on tab 0, using the same flags as
		// invokeFromOdp.
		VivaApplication.config.isFromH5Link = false;
		fromWhere = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hidden on the me tab and shown on every other tab by the tab change listener; the ball's
	 * visibility follows it.
	 */
	public RelativeLayout titleBar;

	ImageView titleIcon;
	private ImageView searchIcon;
	private ImageView newsIcon;

	/**
	 * Holds the skin logo after it is scaled by density in setupTabs.
	 */
	Bitmap logoBitmap;

	/**
	 * The me-tab badge; TabReceiver never changes index 3, so this view is set by meRedPoint and
	 * by RedPointBR, which is given it in onCreate.
	 */
	View meRedDot;

	TabSpec interestTabSpec;
	TabSpec magazineTabSpec;
	TabSpec videoTabSpec;
	TabSpec meTabSpec;
	TabSpec communityTabSpec;

	/**
	 * Replaced by a new instance each time addOrRemoveBall(true) runs.
	 */
	BallSurfaceView ballView;
	/**
	 * Built on the first addOrRemoveBall call and reused for later balls.
	 */
	RelativeLayout.LayoutParams ballLayoutParams;
	SystemBarTintManager tintManager;



	/**
	 * Finds the title bar views, builds the tabs in a fixed order (interest 0, magazine 1, video 2
	 * only when the function switch is "1", then community and me), attaches the tab change
	 * listener, chooses the starting tab, and then applies either skin files or default resources.
	 * Community and me therefore move down one index when there is no video tab.
	 */
	private void setupTabs(boolean changeTheme) {

		// Without skin pictures on disk the default drawables are used, whatever the saved
		// preference says.
		if(!ChangeSkinService.getPic())
			changeTheme = false;

		titleBar = (RelativeLayout)findViewById(R.id.home_title_bar);
		titleIcon = (ImageView) findViewById(R.id.activity_tab_title);
		titleText = (TextView) findViewById(R.id.activity_tab_text_title);
		searchIcon = (ImageView) findViewById(R.id.activity_tab_search);
		newsIcon = (ImageView) findViewById(R.id.activity_tab_news);
		newsNumText = (TextView) findViewById(R.id.activity_tab_news_num);

		// The ball must exist before the tab listener, tab selection and skin code below use
		// ballView.
		addOrRemoveBall(true);

		searchIcon.setOnClickListener(this);
		newsIcon.setOnClickListener(this);

		titleBar.setOnClickListener(this);

		// Badge text for the combined count: 1 to 9 is padded with spaces (5 gives " 5 "), 10 to
		// 99 is shown as is (42 gives "42"), above 99 shows "99+", and 0 or less hides the badge.
		int redPointCounts = VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount();

		if(redPointCounts > 0) {
			newsNumText.setVisibility(View.VISIBLE);
			if(redPointCounts <= 9) {
				newsNumText.setText(" " + redPointCounts + " ");
			} else if (redPointCounts > 9 && redPointCounts <= 99) {
				newsNumText.setText("" + redPointCounts);
			} else {
				newsNumText.setText("99+");
			}
		} else {
			newsNumText.setVisibility(View.GONE);
		}



		tabHost = getTabHost();
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		Intent intent = new Intent(this, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", is4XUser);
		TabIndicator tabIndicator1;

		tabIndicator1 = new TabIndicator(this);
		if(changeTheme) {
			// Each skin tab uses two files, "Nw.png" for the normal image and "Ncw.png" for the
			// selected one, combined by createTabIcon.
			Drawable d1 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"1w.png").getAbsolutePath());
			Drawable d2 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"1cw.png").getAbsolutePath());
			tabIndicator1.setLabel("资讯", createTabIcon(d1, d2));

		} else {
			tabIndicator1.setLabel("资讯",R.drawable.tab_insernest);
		}

		// Shows or hides this tab's new-message dot from the state the config saved under the
		// given key.
		isNeedShow("internest_key", tabIndicator1);

		interestTabSpec = tabHost.newTabSpec(
				"资讯页").setContent(intent);
		// The indicator view's tag, a simple class name, is what onResume, showTitle, onClick and
		// the tab listener read to identify the tab. The TabSpec tag string is separate and
		// reaches the listener as arg0.
		tabIndicator1.setTag(INTEREST_TAG);
		interestTabSpec.setIndicator(tabIndicator1);
		tabHost.addTab(interestTabSpec);

		intent = new Intent(this, MagazineActivity.class);
		intent.putExtra("is4Xuser", is4XUser);
		intent.putExtra("from_where", fromWhere);
		tabIndicator1 = new TabIndicator(this);
		tabIndicator1.setTag(MAGAZINE_TAG);
		isNeedShow("mag_broadcast_key", tabIndicator1);
		if(changeTheme) {
			Drawable d1 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"2w.png").getAbsolutePath());
			Drawable d2 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"2cw.png").getAbsolutePath());
			tabIndicator1.setLabel("杂志", createTabIcon(d1, d2));
		} else {
			tabIndicator1.setLabel("杂志", R.drawable.tab_mag);
		}

		magazineTabSpec = tabHost.newTabSpec(
				"原杂志页").setContent(intent);
		magazineTabSpec.setIndicator(tabIndicator1);
		tabHost.addTab(magazineTabSpec);

		// Only the value "1" adds the video tab; any other value, including null, leaves it out.
		String funSwitch = SharedPreferencesUtil.getFuncSwitch(this);

		if("1".equals(funSwitch)) {
			intent = new Intent(this, AudiovisualActivity.class);
			tabIndicator1 = new TabIndicator(this);
			tabIndicator1.setTag(AUDIOVISUAL_TAG);
			if(changeTheme) {
				Drawable d1 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"3w.png").getAbsolutePath());
				Drawable d2 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"3cw.png").getAbsolutePath());
				tabIndicator1.setLabel("视频", createTabIcon(d1, d2));
			} else {
				tabIndicator1.setLabel("视频", R.drawable.tab_video);
			}

			videoTabSpec = tabHost.newTabSpec(
					"视频页面").setContent(intent);
			videoTabSpec.setIndicator(tabIndicator1);
			tabHost.addTab(videoTabSpec);

			isNeedShow("discover_key", tabIndicator1);
		}

		intent = new Intent();
		intent.putExtra("from_where", fromWhere);
		intent.setClass(this,CommunityActivity.class);
		tabIndicator1 = new TabIndicator(this);
		tabIndicator1.setTag(COMMUNITY_TAG);
		if(changeTheme) {
			Drawable d1 = Drawable.createFromPath(new File(ChangeSkinService.skinFile, "4w.png").getAbsolutePath());
			Drawable d2 = Drawable.createFromPath(new File(ChangeSkinService.skinFile, "4cw.png").getAbsolutePath());
			tabIndicator1.setLabel("社区", createTabIcon(d1, d2));
		} else {
			tabIndicator1.setLabel("社区", R.drawable.tab_community_select);
		}
		communityTabSpec = tabHost.newTabSpec(
				"原我的页面").setContent(intent);
		communityTabSpec.setIndicator(tabIndicator1);
		tabHost.addTab(communityTabSpec);

		/////我的页面
		intent = new Intent(this, MeActivityMe.class);
		tabIndicator1 = new TabIndicator(this);
		tabIndicator1.setTag(ME_TAG);
		if(changeTheme) {
			Drawable d1 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"5w.png").getAbsolutePath());
			Drawable d2 = Drawable.createFromPath(new File(ChangeSkinService.skinFile ,"5cw.png").getAbsolutePath());
			tabIndicator1.setLabel("我的", createTabIcon(d1, d2));
		} else {
			tabIndicator1.setLabel("我的", R.drawable.tab_my);
		}
		//设置我的页面小红点
		meRedDot = tabIndicator1.findViewById(R.id.tab_indicator_have_new_message);

		meTabSpec = tabHost.newTabSpec(
				"我的页面").setContent(intent);
		meTabSpec.setIndicator(tabIndicator1);
		tabHost.addTab(meTabSpec);

		if (SharedPreferencesUtil.currVersionIsFirstOpen(this)) {
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
		}


		// On each switch this records the click time and sends a false header red-point broadcast,
		// sets the title bar for the new tab, calls isFirstIn on the hosted activity, and then
		// shows the ball only when the title bar is visible and the tab is not me.
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			@Override
			public void onTabChanged(String arg0) {
				String currentTag = (String)tabHost.getCurrentTabView().getTag();
				VivaApplication.config.setDynamicMessageCountClickTimeToNow();
				VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);

				if(MAGAZINE_TAG.equals(currentTag)) {// 杂志
					titleBar.setVisibility(View.VISIBLE);
					// The count badge is recoloured only when switching to magazine; the other
					// tabs keep whatever colour it already has.
					newsNumText.setBackgroundColor(getResources().getColor(R.color.red_bg));
				} else if(INTEREST_TAG.equals(currentTag) || AUDIOVISUAL_TAG.equals(currentTag) || COMMUNITY_TAG.equals(currentTag)) {
					titleBar.setVisibility(View.VISIBLE);
				} else if(ME_TAG.equals(currentTag)) {// 我的页面
					titleBar.setVisibility(View.GONE);
				}

				// The home-activity map is keyed by the same simple class names used as indicator
				// tags. A missing entry gives null, which matches none of the instanceof branches
				// below.
				BaseFragmentActivity actInHome = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(currentTag);

				if (actInHome instanceof InterestPageFragmentActivity) {
					if (arg0.equals("资讯页"))
						titleText.setText("资讯");
					((InterestPageFragmentActivity) actInHome).isFirstIn();
				} else if (actInHome instanceof MagazineActivity) {
					if (arg0.equals("原杂志页"))
						titleText.setText("杂志");
					newsNumText.setBackgroundColor(getResources().getColor(R.color.red_bg));
					((MagazineActivity) actInHome).isFirstIn();
				} else if (actInHome instanceof AudiovisualActivity) {
					if (arg0.equals("视频页面"))
						titleText.setText("视频");
					((AudiovisualActivity) actInHome).isFirstIn();
				} else if (actInHome instanceof CommunityActivity) {
					if (arg0.equals("社区"))
						titleText.setText("社区");
					((CommunityActivity) actInHome).isFirstIn();
				}

				if(ME_TAG.equals(currentTag)) {
					ballView.setBallVisibility(false);
				} else {
					if (titleBar.getVisibility() == View.GONE) {
						ballView.setBallVisibility(false);
					} else {
						ballView.setBallVisibility(true);
					}
				}
			}
			})	;

		// A pending VivaApplication.tabIndex takes priority over fromWhere and is reset to -1
		// after one use, so later creations fall back to fromWhere. Example: tabIndex 1 gives 2,
		// which selects tab 1 and queues the video-position message.
		if (VivaApplication.tabIndex != -1) {
			int index = 0;
			if("1".equals(funSwitch))
				index = 0;
			else
				index = -1 ;
			// Tab 0..3 on the left (VivaApplication.tabIndex + 1) are positions counted with the
			// video tab present; index is 0 when the video tab exists and -1 when it does not, so
			// positions after it land one tab lower. Example: tabIndex 3 with the video tab hidden
			// gives 4 == -1+5, so tab 3 (the last tab, 我的) is chosen.
			if (VivaApplication.tabIndex + 1 == (index+5)) {
				this.tabHost.setCurrentTab(index+4);
			} else if (VivaApplication.tabIndex + 1 == (index+4)) {
				this.tabHost.setCurrentTab(index+3);
			} else if (VivaApplication.tabIndex + 1 == (3)) {
				this.tabHost.setCurrentTab(2);
			}else if (VivaApplication.tabIndex + 1 == (2)) {
				// The 200 ms post runs after setCurrentTab below, so InterestActivityNew's
				// handler, if set, gets UPDATE_VIDEO_POSITION with 0 after the switch.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(InterestActivityNew.mHandler != null)
							InterestActivityNew.mHandler.sendMessage(InterestActivityNew.mHandler.obtainMessage(InterestActivityNew.UPDATE_VIDEO_POSITION,0));
					}
				}, 200);
				this.tabHost.setCurrentTab(1);
			}else if (VivaApplication.tabIndex + 1 == (1)) {

				this.tabHost.setCurrentTab(0);
			}

			VivaApplication.tabIndex = -1;
		} else {
			// fromWhere 5 selects the last tab (4, or 3 without video), 4 selects community (3 or
			// 2), 3 selects index 2 in both layouts, 2 selects tab 1 with the delayed video
			// message, and 1 selects tab 0; any other value keeps the default tab.
			if (fromWhere == 5) {
				if("1".equals(funSwitch))
					this.tabHost.setCurrentTab(4);
				else
					this.tabHost.setCurrentTab(3);
			} else if (fromWhere == 4) {
				if("1".equals(funSwitch))
					this.tabHost.setCurrentTab(3);
				else
					this.tabHost.setCurrentTab(2);

			} else if (fromWhere == 3) {
				this.tabHost.setCurrentTab(2);
			} else if (fromWhere == 2) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(InterestActivityNew.mHandler != null)
							InterestActivityNew.mHandler.sendMessage(InterestActivityNew.mHandler.obtainMessage(InterestActivityNew.UPDATE_VIDEO_POSITION,0));
					}
				}, 200);
				this.tabHost.setCurrentTab(1);
			} else if (fromWhere == 1) {
				this.tabHost.setCurrentTab(0);
			}
		}

		if(changeTheme) {
			// Skin images are scaled by half the screen density: a density of 3.0 gives 1.5, and
			// 2.0 leaves the logo at its file size.
			float scale = this.getResources().getDisplayMetrics().density / 2 ;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale); //长和宽放大缩小的比例

			Drawable tabWidgetBg = Drawable.createFromPath(ChangeSkinService.skinFile + "/0w.png");
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= 16)
				tabWidget.setBackground(tabWidgetBg);
			else
				tabWidget.setBackgroundDrawable(tabWidgetBg);

			Drawable titleBarBg = Drawable.createFromPath(ChangeSkinService.skinFile + "/topBg.png");
			if(Build.VERSION.SDK_INT >= 16)
				titleBar.setBackground(titleBarBg);
			else
				titleBar.setBackgroundDrawable(titleBarBg);

			Bitmap logo = BitmapFactory.decodeFile(ChangeSkinService.skinFile + "/logo.png");
			// Only the scaled copy is kept in logoBitmap and shown in the title icon.
			logoBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
			titleIcon.setImageBitmap(logoBitmap);


			Drawable search = Drawable.createFromPath(ChangeSkinService.skinFile + "/1icon.png");
			searchIcon.setImageDrawable(search);

			Drawable news = Drawable.createFromPath(ChangeSkinService.skinFile + "/3icon.png");
			newsIcon.setImageDrawable(news);

			Bitmap b2 = BitmapFactory.decodeFile(ChangeSkinService.skinFile + "/2icon.png");
			// The skin's ball image is set before the animation starts.
			ballView.setBitmap(b2);
			ballView.startAnim();
		} else {
			tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_day);

			ballView.startAnim();
			titleBar.getBackground();
		}


	}

	/**
	 * Builds a state-list icon: the normal image applies only when the tab is not focused, not
	 * selected and not pressed, and any focus, selection or press shows the selected image.
	 */
	private Drawable createTabIcon(Drawable normal, Drawable selected) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] {-android.R.attr.state_focused , -android.R.attr.state_selected , -android.R.attr.state_pressed}, normal);
		drawable.addState(new int[] {-android.R.attr.state_focused , android.R.attr.state_selected , -android.R.attr.state_pressed}, selected);
		drawable.addState(new int[] {android.R.attr.state_focused , -android.R.attr.state_selected , -android.R.attr.state_pressed}, selected);
		drawable.addState(new int[] {android.R.attr.state_focused , android.R.attr.state_selected , -android.R.attr.state_pressed}, selected);
		drawable.addState(new int[] {android.R.attr.state_selected ,  android.R.attr.state_pressed}, selected);
		drawable.addState(new int[] {android.R.attr.state_pressed}, selected);

		return drawable;

	}

	/**
	 * Static and a no-op when the widget has been nulled or is already hidden.
	 */
	public static void hide() {
		if (tabWidget != null) {
			if (tabWidget.isShown())
				tabWidget.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the title bar is hidden here; the ball's visibility is not changed.
	 */
	public void hideTitle(){

		titleBar.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}

	public static void show() {
		if (tabWidget != null) {
			if (!tabWidget.isShown())
				tabWidget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The title is never shown on the me tab. This reads tabHost directly, so the tabs must
	 * already be built.
	 */
	public void showTitle(){
		String tabTag = (String)tabHost.getCurrentTabView().getTag();
		if(!ME_TAG.equals(tabTag)){
			titleBar.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 50);
		}
	}

	/**
	 * These simple class names serve as indicator tags and as keys into the application's
	 * home-activity map.
	 */
	static final String INTEREST_TAG = InterestPageFragmentActivity.class.getSimpleName();

	static final String MAGAZINE_TAG = MagazineActivity.class.getSimpleName();

	static final String AUDIOVISUAL_TAG = AudiovisualActivity.class.getSimpleName();

	static final String COMMUNITY_TAG = CommunityActivity.class.getSimpleName();

	static final String ME_TAG = MeActivityMe.class.getSimpleName();

	/**
	 * Stores is4X and fromWhere in static fields before launching, because setupTabs reads those
	 * fields and not the intent extras. When opened from settings, tabHomeInstance still points to
	 * the running instance at this point, and that instance is finished.
	 */
	public static void invoke(Context context, boolean is4X,int fromWhere) {
		is4XUser = is4X;
		TabHome.fromWhere = fromWhere;

		startTabHome(context, is4X, fromWhere);
		if (VivaApplication.isFromSettingFragment) {
			if(TabHome.tabHomeInstance!= null){
				TabHome.tabHomeInstance.finish();
			}
		}
	}

	/**
	 * Unlike invokeFromOdp, this adds no intent flags.
	 */
	private static void startTabHome(Context context, boolean is4X,
									 int fromWhere) {
		Intent intent = new Intent();
		intent.setClass(context, TabHome.class);
		intent.putExtra("is4Xuser", is4X);
		intent.putExtra("from_where", fromWhere);
		context.startActivity(intent);
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	/**
	 * Synchronized on the activity; the badge view is looked up inside the given indicator, so
	 * each indicator must contain tab_indicator_have_new_message.
	 */
	public synchronized void isNeedShow(String key, View tabIndicator){
		boolean isneedShow = VivaApplication.config.getTabIsNeedShow(key);
		View notice = tabIndicator.findViewById(R.id.tab_indicator_have_new_message);
		if (isneedShow){
			notice.setVisibility(View.VISIBLE);
		}
		else{
			notice.setVisibility(View.GONE);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy()
	{

		// The teardown order ends with super.onDestroy followed by dropping tintManager, so
		// getTintManager returns null afterwards.
		if(VivaApplication.config != null)
		{
			VivaApplication.config.clearData();
		}

		ToastUtils.instance().cancle();
		disposables.clear();
		// unregisterReceiver throws for a receiver that is not registered, so these four calls
		// depend on onCreate having registered all four.
		unregisterReceiver(tabReceiver);
		unregisterReceiver(systemEventReceiver);
		unregisterReceiver(taskSyncReceiver);
		unregisterReceiver(redPointReceiver);

		VivaApplication.isRunning = false;
		VivaApplication.isTabHomeRunning = false;

		VivaPlayerInstance.onViewDestroy();
		VivaImageCache.getInstance().VivaCheckImgCache();

		CommonUtils.getCommonInstance().stopLocate();
		CommonUtils.resetInstance();
		VivaGeneralUtil.clearVivaCache();

		// Resets the first-open flag so the interest page treats the next launch as a first open.
		SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
		super.onDestroy();
		tintManager = null;
	}

	/**
	 * Acts only for "DiscoverViewPagerActivity": where 1 stores index tag 1, where 2 stores 0,
	 * other values leave it unchanged; tab 1 is then selected if the tab host still exists.
	 */
	public static void moreActivity( String activityName, int where ){

		if( activityName.equals( "DiscoverViewPagerActivity" ) ){
			if( where == 1 ){
				VivaApplication.config.toWhereIndexTag = 1;
			}
			else if( where == 2 ){
				VivaApplication.config.toWhereIndexTag = 0;
			}
			if(tabHost!=null)
			tabHost.setCurrentTab(1);
		}
	}

	Intent pendingIntent = null;
	/**
	 * True during the two seconds after a first exitBy2Click call; a second call within that
	 * window exits.
	 */
	Boolean exitPending=false;

	/**
	 * The first call shows the quit toast and arms a Timer that clears exitPending after 2000 ms
	 * on the Timer's own thread. A second call inside that window stops the player, the ad SDK,
	 * downloads and the skin service, sends the exit pingback, clears the shared models and
	 * caches, and finishes this instance.
	 */
	public void exitBy2Click(Context context,String tab_id) {
		if(!exitPending){
			exitPending=true;
			if(context!=null) {
				ToastUtils.instance().showTextToast(context, R.string.quit_message);
			}
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask(){
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			VivaPlayerInstance.onViewDestroy();
                GetAd.instance().setEnterHome(true);    // 设置是否在首页
			GetAd.instance().exitAdSDK();//聚效退出广告sdk日志
			GetAd.instance().destory(); //聚效销毁广告
			FileUtil.cleanFileUtil();

			VivaApplication.themeChanged = false;
			VivaApplication.tabIndex = -1;
			if(VivaApplication.config != null)
				VivaApplication.config.clearData();
			DownloadService.stopService(this);

			stopService(new Intent(TabHome.this,ChangeSkinService.class));

			// Same exit event and e47 value as confirmExit sends.
			PingBackBean pingBackBean = new PingBackBean("00010002", "", tab_id, "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e47","2");
			pingBackBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pingBackBean, context);
			PingBackData.instance().clearData(TabHome.this);

			VivaApplication.getInstance().mTagModel=null;
			VivaApplication.getInstance().mInterestTagModel=null;
			VivaApplication.getInstance().mVideoTagModel=null;
			VivaApplication.getInstance().mSelfMediaTagModel=null;
			VivaApplication.getInstance().isFirstStartHomePage = false;
			VivaApplication.getInstance().topicIndex = -1;
			SharedPreferencesUtil.saveRedsState(TabHome.this,Login.getLoginId(VivaApplication.getAppContext())+"");

			clearCaches();
			// isCancel true only clears the poll; no new interval starts.
			scheduleRedPointRefresh(0, true);

			ArrayList<SubscriptionSet> subscriptionSets=VivaApplication.getUser(this).getSubscriptionSet();
			if(subscriptionSets!=null){
				subscriptionSets.clear();
			}

			ArrayList<SubscriptionSet> subscriptionListSubscriptionSet=VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
			if(subscriptionListSubscriptionSet != null){
				subscriptionListSubscriptionSet.clear();
			}

			if(tabHomeInstance!= null){
				tabHomeInstance.finish();
			}
			VivaApplication.getInstance().getHomeActivity().clear();
			GlideUtil.clearMemory(this);
			VivaApplication.isRunning = false;
			VivaApplication.isTabHomeRunning = false;
			SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
			MediaDiscoverFragment.resetItem();
			// With these statics null, hide, show, updateBadge and moreActivity do nothing, and
			// getTabIndex must not be called.
			tabHomeInstance = null;
			tabWidget = null;
			tabHost = null;
			InterestConfig.mHandler=null;
		}

	}
	@SuppressLint("NewApi")
	@Override
	public void finish() {
		super.finish();
	}

	
	/**
	 * A lighter exit than exitBy2Click: it optionally stops downloads, sends the same exit
	 * pingback, drops the tag models and finishes, but leaves the caches, the static fields and
	 * the red-point poll in place.
	 */
	public void confirmExit(String tab_id,boolean needStopDownload)
	{
		if(needStopDownload)
		DownloadService.stopService(this);
		PingBackBean pingBackBean = new PingBackBean("00010002", "", tab_id, "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e47","2");
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, this);
		PingBackData.instance().clearData(this);
		VivaApplication.getInstance().mTagModel=null;
		VivaApplication.getInstance().mInterestTagModel=null;
		VivaApplication.getInstance().mSelfMediaTagModel=null;
		VivaApplication.getInstance().mVideoTagModel=null;
		VivaApplication.getInstance().isFirstStartHomePage = false;
		VivaPlayerInstance.onViewDestroy();
		if(tabHomeInstance!= null){
			tabHomeInstance.finish();
		}
	}
	/**
	 * 清除一些缓存
	 */
	private void clearCaches(){

		// Shared by exitBy2Click and onTrimMemory; only mData is null-checked, so the other
		// collections are expected to exist.
		VivaApplication.listATopic.clear();
		VivaApplication.mapName.clear();
		VivaApplication.listChapter.clear();
		CollectionUtil.clearData();
		if(VivaApplication.mData != null)
		VivaApplication.mData.clear();
		VivaApplication.alreadyCheckPush = false;

	}

	/**
	 * A negative current index, reported when no tab is selected, is returned as 0.
	 */
	public static int getTabIndex() {
		int currentIndex = tabHost.getCurrentTab();
		if (currentIndex > -1) {
			return currentIndex;
		} else {
			return 0;
		}
	}

	public void resetHeart(){
		// A delay of 0 makes the restarted poll fire immediately.
		scheduleRedPointRefresh(0, false);
	}

	@Override
	public void onClick(View v) {
		// The ball, title bar, search and news icons all route here because setupTabs and
		// addOrRemoveBall set this activity as their listener.
		switch (v.getId()) {
			case R.id.ball_view:
				PingBackUtil.JsonToString(new PingBackBean("011550009","","01155","01203"),TabHome.this);
				// The ball stops animating before the hot-article screen opens.
				ballView.stopAnim();
				HotArticlePushActivity.invoke(TabHome.this);
				break;
			case R.id.home_title_bar:
				long clickTime = System.currentTimeMillis();
				// Example: taps at 1000 ms and 1300 ms are 300 ms apart, below 500, so the current
				// tab's activity scrolls to the top and the timer resets to 0.
				if (clickTime - lastBackClickTime < 500) {
					// 双击 .
					String topTag = (String)tabHost.getCurrentTabView().getTag();
					BaseFragmentActivity actInHome = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(topTag);
					if(actInHome instanceof InterestPageFragmentActivity){
						((InterestPageFragmentActivity) actInHome).scrollTop();
					} else if(actInHome instanceof MagazineActivity) {
						((MagazineActivity) actInHome).scrollTop();
					} else if(actInHome instanceof AudiovisualActivity) {
						((AudiovisualActivity) actInHome).scrollTop();
					} else if(actInHome instanceof CommunityActivity) {
						((CommunityActivity) actInHome).scrollTop();
					}
					lastBackClickTime = 0;
				} else {
					// 单击.
					lastBackClickTime = clickTime;
				}
				break;
			case R.id.activity_tab_search:
				PingBackUtil.JsonToString(new PingBackBean("011550007","","01155","01104"),TabHome.this);
				SearchActivity.invoke(TabHome.this, "");
				break;
			case R.id.activity_tab_news:
				PingBackUtil.JsonToString(new PingBackBean("011550008", "", "01155", "01195"), TabHome.this);
				// Clears the keep-red-dot flag before opening the messages screen.
				Config.redDotKeep = false;
				Bundle bundle = new Bundle();
				MessagesActivity.invoke(TabHome.this, bundle);
				break;
		}
	}

	/**
	 * When the theme preference is set, adds a full-screen translucent view in the overlay colour
	 * through WindowManager. It is neither focusable nor touchable, so input passes to the
	 * activity beneath. Each call adds a new view, and blackBackground refers only to the latest
	 * one.
	 */
	public void showTBBlackBackground(){
		if(SharedPreferencesUtil.getTheme()) {

			if(windowManager == null)
				windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams tabWidgetLayout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,

					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			tabWidgetLayout.gravity = Gravity.CENTER;

			blackBackground = new View(this);
			blackBackground.setEnabled(false);
			blackBackground.setFocusableInTouchMode(false);
			blackBackground.setFocusable(false);
			blackBackground.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
			windowManager.addView(blackBackground, tabWidgetLayout);

		}
	}

	View blackBackground = null;

	/**
	 * Removes the overlay view most recently added; exceptions from the removal are ignored.
	 */
	public void showTBWhiteBackground() {
		if (windowManager != null && blackBackground != null) {
			try{
				windowManager.removeViewImmediate(blackBackground);
			}catch(Exception e){
			}
		}
	}

	WindowManager windowManager = null;

	@Override
	public void onTrimMemory(int level) {
		// Caches are cleared only for the moderate, complete and background trim levels; every
		// level is still passed on to super.
		if (level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_BACKGROUND) {
			CommonUtils.resetInstance();
			VivaGeneralUtil.clearVivaCache();
			clearCaches();
		}
		super.onTrimMemory(level);
	}

	public SystemBarTintManager getTintManager(){
		return tintManager;
	}

	/**
	 * Removes the current ball from the title bar. When isAnim is true it adds a new clickable
	 * ball: a square the size of the top bar, aligned left with a 20 dp margin.
	 */
	public void addOrRemoveBall(boolean isAnim) {

		titleBar.removeView(ballView);

		if(isAnim){

			ballView = new BallSurfaceView(TabHome.this);
			ballView.setId(R.id.ball_view);
			ballView.setOnClickListener(TabHome.this);

			int ballHeight = (int) getResources().getDimension(R.dimen.top_bar_height);
			int ballWitdh = ballHeight;

			if(ballLayoutParams == null) {
				ballLayoutParams = new RelativeLayout.LayoutParams(ballWitdh, ballHeight);
				ballLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				ballLayoutParams.leftMargin = (int) AndroidUtil.dip2px(TabHome.this, 20);
			}

			titleBar.addView(ballView, ballLayoutParams);
		}
	}

	/**
	 * Hides the soft keyboard when system dialogs close or the screen turns on, but only if a
	 * focused view with a window token exists.
	 */
	private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null ) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)||  Intent.ACTION_SCREEN_ON.equals(action)) {
					// 收起软键盘
					View view=getCurrentFocus();
					if (view!=null&&view.getWindowToken()!=null){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	};

	/**
	 * Registered for "viva_task_sync" in registerReceivers and unregistered in onDestroy.
	 */
	private BroadcastReceiver taskSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};
}
