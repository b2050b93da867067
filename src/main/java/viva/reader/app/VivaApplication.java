/*
 * Holds process-wide state for the app. onCreate stores the application instance and context in
 * statics, builds the shared Config, reads channel and version from the manifest with build
 * fallbacks, starts the image caches and registers lifecycle callbacks. Those callbacks track
 * started top-level activities to record when the app goes to the background and to open the
 * hot-start ad when it comes back. The current Login is cached in a static and loaded lazily from
 * file. The rest are static flags and lists shared between screens, plus helpers that send app
 * broadcasts.
 */
package viva.reader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import viva.reader.BuildConfig;
import viva.reader.Config;
import viva.reader.activity.AdHotActivity;
import viva.reader.home.TabHome;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.meta.Login;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.tasks.PushMessageRegisterTask;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.util.image.VivaImageCache;

public class VivaApplication extends Application {

	private static final String TAG = "VivaApplication";

	/** 小米推送 */
	private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

	/**
	 * Set in onCreate, so getInstance and getAppContext return null if called before the
	 * application has been created.
	 */
	private static VivaApplication instance;

	public static Context context;

	public static Config config;

	/**
	 * Cached login; after setUser(null), the next getUser reloads it from file.
	 */
	private static Login user;

	/** 版本、渠道，取自 AndroidManifest 的 meta-data */
	public static String sVersion;
	public static String sChannel;
	public static String sJPUSH_APPKEY;
	public static String sPackageName;

	/** 环境：release_edition 正式，test_edition 测试，其他为开发 */
	public static String Builds = BuildConfig.IS_RELEASE ? "release_edition" : "test_edition";

	public static boolean buglyIsOpen = false;

	public static boolean isRunning = false;
	public static boolean isTabHomeRunning = false;
	public static boolean isFinish = false;
	public static boolean isFromSettingFragment = false;
	public static boolean isFromMeFavorite = false;
	public static boolean isFromInternest = false;
	public static boolean themeChanged = false;
	public static boolean alreadyCheckPush = false;

	/** 应用退到后台的时间，0 表示在前台 */
	public static long lastLeaveTime = 0;

	public static int tabIndex = -1;
	public static int hotCount;
	public static int systemCount;

	public static String WX_CODE = "";

	public static HashMap<String, String> mapName = new HashMap<String, String>();
	public static ArrayList<TopicBlock> listATopic = new ArrayList<TopicBlock>();
	public static ArrayList<SubscriptionSet> mData;
	public static ArrayList<Chapter> listChapter = new ArrayList<Chapter>();
	public static ArrayList<NewestListItem> newestList = new ArrayList<NewestListItem>();
	public static ArrayList<Comic> listComicBoy = new ArrayList<Comic>();
	public static ArrayList<Comic> listComicGirl = new ArrayList<Comic>();
	public static List<Integer> curAccountAllFollow;

	public String tagModel;
	public Subscription mTagModel;
	public Subscription mInterestTagModel;
	public Subscription mSelfMediaTagModel;
	public Subscription mVideoTagModel;
	public int mHotReaderTag;
	public int topicIndex = -1;
	public boolean isFirstStartHomePage = false;
	public boolean isReConnect = false;
	public boolean isShowNetChangeDialog = true;
	public boolean isFocusChanged = false;
	/** 广告id与曝光时间 */
	public HashMap<Long, Long> expusureAd;

	private double titude;
	private double gitude;

	/** 首页各个tab的activity */
	private HashMap<String, Activity> homeActivity = new HashMap<String, Activity>();

	/** 已 start 未 stop 的 activity */
	private HashSet<Activity> startedActivities = new HashSet<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The statics and config are set before the callbacks are registered, because
		// onActivityStarted reads config.isBackground.
		instance = this;
		context = getApplicationContext();
		config = new Config(this);
		sPackageName = getPackageName();
		readManifestMetaData();
		VivaImageCache.initFeitonImageCache(this);
		// The guard keeps an ImageLoader that is already set up from being initialised a second
		// time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		registerActivityLifecycleCallbacks(new ForegroundCallbacks());
	}

	private void readManifestMetaData() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Meta-data may be absent. Then the three fields stay null: the fallbacks below fill
			// channel and version, while sJPUSH_APPKEY stays null.
			if (metaData != null) {
				sChannel = metaData.getString("CHANNEL");
				sVersion = metaData.getString("VERSION");
				sJPUSH_APPKEY = metaData.getString("JPUSH_APPKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			VivaLog.d(TAG, e);
		}
		// Channel falls back to the build flavor, and version falls back to the installed
		// versionName.
		if (sChannel == null) {
			sChannel = BuildConfig.FLAVOR;
		}
		if (sVersion == null) {
			sVersion = getAppVerison();
		}
	}

	public static VivaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return context;
	}

	public static Login getUser(Context c) {
		// Loaded from file on the first call only; later calls return the cached object until
		// setUser replaces it.
		if (user == null) {
			user = Login.createLoginFromFile(c);
		}
		return user;
	}

	public static void setUser(Login login) {
		user = login;
	}

	public static boolean isMiPhone() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static int getVersionCode(Context c) {
		try {
			// Returns 0 when the package can't be found.
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			VivaLog.d(TAG, e);
			return 0;
		}
	}

	public String getAppVerison() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			VivaLog.d(TAG, e);
			// Falls back to the build's version name when the package lookup fails.
			return BuildConfig.VERSION_NAME;
		}
	}

	/**
	 * 按保存的 key（userId_type_id）的顺序从订阅列表中取出对应的订阅
	 */
	public static ArrayList<Subscription> updateCustomSubscriptions(ArrayList<String> keys, ArrayList<Subscription> subs) {
		// Result order follows keys, not subs. Each key takes the first subscription whose
		// user_id, type and id, joined with underscores, equal it; keys with no match are skipped,
		// and a repeated key adds its match again. Example: keys ["7_1_30"] with a subscription of
		// user_id 7, type 1 and id 30 returns that one subscription. Null arguments give an empty
		// list, while a null element in keys would throw.
		ArrayList<Subscription> result = new ArrayList<Subscription>();
		if (keys == null || subs == null) {
			return result;
		}
		for (String key : keys) {
			for (Subscription sub : subs) {
				if (key.equals(sub.getUser_id() + "_" + sub.getType() + "_" + sub.getId())) {
					result.add(sub);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 发现页数据：用户还没有数据时给一个空列表
	 */
	public static void getDiscoverDefalutData(Context c) {
		Login login = getUser(c);
		// Only fills a missing set; an existing one is kept, even if empty.
		if (login.getSubscriptionSet() == null) {
			login.setSubscriptionSet(new ArrayList<SubscriptionSet>());
		}
	}

	/** 把推送注册id发给服务器 */
	public static void sendRegisterIdToServer() {
		// The task gets four strings: three empty ones and the push registration id saved in
		// shared preferences.
		AppUtil.startTask(new PushMessageRegisterTask(), new String[]{"", "", "",
				SharedPreferencesUtil.getPushRegId(getAppContext())});
	}

	/** 强制更新时退出应用 */
	public static void exit(FragmentActivity activity) {
		// Each step runs on its own when the other target is missing, so a null activity with a
		// live TabHome still calls exitApp.
		if (TabHome.tabHomeInstance != null) {
			TabHome.tabHomeInstance.exitApp();
		}
		if (activity != null) {
			activity.finish();
		}
	}

	public HashMap<String, Activity> getHomeActivity() {
		return homeActivity;
	}

	public void addActivity(String tag, Activity activity) {
		// Keyed by tag, so adding under an existing tag replaces the earlier activity.
		homeActivity.put(tag, activity);
	}

	public double getTitude() {
		return titude;
	}

	public double getGitude() {
		return gitude;
	}

	public void setCurAccountFollowList(List<Integer> list) {
		curAccountAllFollow = list;
	}

	public void exitBy2Click(Activity activity, String pageId) {
		// Without a TabHome instance the activity is finished at once, so activity must not be
		// null in that case.
		if (TabHome.tabHomeInstance != null) {
			TabHome.tabHomeInstance.exitBy2Click(activity);
		} else {
			activity.finish();
		}
	}

	public void registerMiPush() {
		MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
	}

	public void sendMineBroadCast(boolean needShow, String action) {
		// Receivers read the flag under the Config.NEED_SHOW key.
		Intent intent = new Intent(action);
		intent.putExtra(Config.NEED_SHOW, needShow);
		sendBroadcast(intent);
	}

	public void sendThreeViewHeaderRedPointBroadCast(boolean needShow) {
		sendMineBroadCast(needShow, Config.THREE_VIEW_HEADER_BROADCAST_FINAL);
	}

	public void sendMineItemBroadCast() {
		sendBroadcast(new Intent(Config.MINE_ITEM_BROADCAST_FINAL));
	}

	/** 头像等用户信息变了，我的页面重新获取用户信息 */
	public void sendUserHeaderChangedBroadCast() {
		Intent intent = new Intent("me_refresh_action");
		intent.putExtra("me_refresh_all", 1);
		sendBroadcast(intent);
	}

	/**
	 * Sends the same action as the overload below but with no isLogout extra, so receivers fall
	 * back to their own default for it.
	 */
	public void loginChangedBroadCast() {
		sendBroadcast(new Intent("viva.reader.login_changed_action_final"));
	}

	public void loginChangedBroadCast(boolean isLogout) {
		Intent intent = new Intent("viva.reader.login_changed_action_final");
		intent.putExtra("isLogout", isLogout);
		sendBroadcast(intent);
	}

	public void sendGetNewCouponsBroadCast(String action) {
		Intent intent = new Intent("viva.reader.receiver.GET_NEW_COUPONS");
		intent.putExtra("action", action);
		sendBroadcast(intent);
	}

	/**
	 * 记录应用退到后台的时间；按 Home 键离开后回到前台时显示热启动广告
	 */
	private class ForegroundCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityStarted(Activity activity) {
			if (activity.isChild()) { // TabHome's tab pages are never stopped: only its own start and stop count
				return;
			}
			// The set is empty only when no top-level activity is started, so the first start
			// after that is a return from the background or the first launch.
			boolean fromBackground = startedActivities.isEmpty();
			startedActivities.add(activity);
			// The ad opens only if config.isBackground is also true. The flag is cleared at once,
			// so one return opens the ad at most once, and it never opens over AdHotActivity
			// itself or GuidanceExActivity.
			if (fromBackground && config.isBackground) {
				config.isBackground = false;
				if (!(activity instanceof AdHotActivity) && !(activity instanceof GuidanceExActivity)) {
					AdHotActivity.invoke(activity);
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// remove returns false for child activities, which were never added, so they can't end
			// the foreground. The leave time is stamped only when the last started activity stops.
			if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
				lastLeaveTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Removing the activity here too means the set holds no activity after it is
			// destroyed, even one that was never stopped.
			startedActivities.remove(activity);
		}
	}
}
