/*
 * Launch screen activity: on a cold start it shows either the guidance fragment or a start-ad
 * splash, then hands off to TabHome, or to UpdateActivity when an update record asks for it.
 * onCreate picks the screen. onResume runs chores on each visit: a one-time database upgrade hook,
 * message uploads, login or magazine table naming, launcher shortcut sync, the skin service and
 * the push resume call. showHome and showHomeNoFirst do the final hand-off, and both first call
 * checkUpdateRedirect and skip their own navigation when it returns true. The shared handler holds
 * delayed runnables that onDestroy cancels, and the overridden finish clears the application's
 * running flag on every exit path.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solnorix.manager.AdManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.LoginTask;
import viva.reader.store.VivaSQLiteOpenHelper;
import viva.reader.tasks.GetDailySignatureTask;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

public class GuidanceExActivity extends BaseFragmentActivity {

	public static final String TAG = "GuidanceExActivity";

	public static final String PREFERENCE_NAME_UPDATE = "update_preference";
	/**
	 * Name of the preferences file that stores, under key shortcut, the version code for which the
	 * launcher shortcut was last installed.
	 */
	public static final String first_tip = "first_time_start";

	int splashDelay = 4000;

	FrameLayout splashLayout;
	ImageView welcomeImage;
	TextView welcomeText;

	/**
	 * Main-thread handler; onDestroy removes every callback queued here, so delayed runnables
	 * posted through it do not run after the activity is gone.
	 */
	Handler handler = new Handler();
	Runnable delayRunnable = new StartDelayRunnable(this);

	/**
	 * When true, the next onResume goes to the home screen through showHomeNoFirst and resets the
	 * flag, so the hand-off happens once.
	 */
	boolean showHomeOnResume = false;
	LinearLayout logoLayout = null;

	/**
	 * GIF logo loaded by initLogoGif; it stays null if loading fails, so every use checks it
	 * first, and onDestroy recycles it.
	 */
	GifDrawable logoDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//改为黑色背景
		AppUtil.showBlackBackground(this, true);
		// requestWindowFeature must run before any content view is set, so title removal and the
		// full-screen flags come ahead of super.onCreate and ahead of the layout chosen in
		// showGuidanceOrAd.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// If the app is already running, this second launch closes at once; the overridden finish
		// still runs its cleanup.
		boolean running = VivaApplication.config.isAppRunning(this);
		if (running) {
			finish();
			return;
		} else {//应用未启动
			showGuidanceOrAd();
			if (CommonUtils.hasShowDailySignature(this) || GuideShowJudgementUtil.isJustUpdated(this)) { //每日签名 应用在一定条件下更新 需更新首页以下的界面获取每日签名
				AppUtil.startTask(new GetDailySignatureTask(null));//异步获取每日签名
			}
		}
	}

	private void initMagTable() {
		// Online, the login task runs; offline, the magazine table name is built from the stored
		// login id, e.g. id 42 gives viva_mag_42.
		if (NetworkUtil.isNetConnected(this)) {
			startLoginTask();
		} else {
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(GuidanceExActivity.this);
		}
	}

	/**
	 * Starts this activity from any context with an explicit intent and no extras.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GuidanceExActivity.class);
		context.startActivity(intent);
	}

	private void startLoginTask() {
		AppUtil.startTask(new LoginTask(VivaApplication.context));
	}

	public void showHome(View view) {
		// Returns without doing anything when checkUpdateRedirect has already navigated and
		// finished.
		if (!checkUpdateRedirect()) {
			PingBackUtil.JsonToString(new PingBackBean("011000007", "", "01100", "01107"), this);
			SharedPreferencesUtil.setFirstNightMode(this, false);

			// hasDB is true only when a database named VMAGDATABASE can be opened through
			// getDBFrom4X; the handle is closed right away, because only its presence is passed to
			// TabHome.
			boolean hasDB = false;
			if ( getDatabasePath("VMAGDATABASE") != null) {
				String DBPath = getDatabasePath("VMAGDATABASE").getPath();
				if (DBPath != null) {
					SQLiteDatabase magDB = SqlLiteUtil.instance().getDBFrom4X(DBPath);
					if (magDB != null) {
						hasDB = true;
						SqlLiteUtil.instance().closeDB(magDB);
					}
				}
			}
			TabHome.invoke(this, hasDB, -1);
			finish();
		}
	}

	/**
	 * Same hand-off as showHome but without the pingback or the database probe; TabHome always
	 * gets false for the database flag.
	 */
	public void showHomeNoFirst() {
		if (!checkUpdateRedirect()) {
			SharedPreferencesUtil.setFirstNightMode(this, false);
			TabHome.invoke(this, false, -1);
			finish();
		}
	}

	private void updateShortcut() {
		SharedPreferences preferences = getSharedPreferences(first_tip, MODE_PRIVATE);
		// Example: stored 5 and installed 6 removes and re-adds the shortcut, then stores 6;
		// stored 0 (never set) only installs. If the package lookup fails, currentVersion stays 0.
		int lastVersion = preferences.getInt("shortcut", 0);
		int currentVersion = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (lastVersion == 0) {
			installShortcut();
			preferences.edit().putInt("shortcut", currentVersion).apply();
		} else if (lastVersion < currentVersion) {
			removeOldShortcut();
			uninstallShortcut();
			installShortcut();
			preferences.edit().putInt("shortcut", currentVersion).apply();
		}
	}

	private void installShortcut() {
		// Launcher shortcut broadcast; duplicate false asks the launcher not to add a second icon
		// with the same name, and the target intent relaunches this activity as a fresh task.
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addShortcutIntent.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(GuidanceExActivity.this, GuidanceExActivity.this.getClass().getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(GuidanceExActivity.this, R.drawable.ic_launcher);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(addShortcutIntent);
	}

	private void uninstallShortcut() {
		// The launcher matches the removal by the same name and launch intent that installShortcut
		// uses, so the two methods must stay in step.
		Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(GuidanceExActivity.this, GuidanceExActivity.this
				.getClass().getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(removeShortcutIntent);
	}

	private void removeOldShortcut() {
		// Uninstall broadcast keyed only by the app name, sent before uninstallShortcut when the
		// version goes up.
		Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(GuidanceExActivity.this, GuidanceExActivity.this.getClass().getName());
		sendBroadcast(removeShortcutIntent);
	}

	final void findWelcomeViews() {
		welcomeImage = (ImageView) findViewById(R.id.welcome_img);
		welcomeText = (TextView) findViewById(R.id.welcome_text);
	}

	public void showStartAd() {
		// With an AdManager, OpenViewCallback receives the ad view; without one, the bottom bar is
		// shown and the home runnable fires after 900 ms.
		setContentView(R.layout.fragment_splash);
		AdManager adManager = GetAd.instance().getAdManager();
		if(adManager != null){
			adManager.getOpenView(this, new OpenViewCallback(this));
		}else{
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			handler.postDelayed(new ShowHomeDelayedRunnable(this), 900);
			if (logoDrawable != null){
				// Jumps the logo animation to frame 100, but only when the GIF has been loaded.
				logoDrawable.seekToFrame(100);
			}
		}
	}

	private void showGuidanceOrAd() {
		// GuideShowJudgementUtil decides: the guide path sets its own layout holding
		// GuidanceGiftFragment, and otherwise the splash layout is used.
		if (GuideShowJudgementUtil.isNeedShowGuide(this)) {
			showGuidanceFragment();
		} else {
			showStartAd();
		}
	}

	private void showGuidanceFragment() {
		setContentView(R.layout.activity_guidance_ex);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.guidance, GuidanceGiftFragment.getInstance())
				.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag defaults to true and is written false before posting, so the upgrade runnable
		// is scheduled at most once, and only when the old database version is below 1. It is
		// posted on a new Handler, so onDestroy does not cancel it.
		boolean isUpgrade = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("viva_db_upgrade", true);
		int version = VivaSQLiteOpenHelper.getOldVersion();
		VivaLog.d(TAG, "db_upgrade: " + isUpgrade + " version:" + version);
		if (version < 1 && isUpgrade){
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("viva_db_upgrade",false).apply();
			new Handler().postDelayed(new DbUpgradeDelayRunnable(this),500);
		}

		// These steps run on every resume, not only the first one.
		CommonUtils.UpLoadMessage(1);
		CommonUtils.UpLoadMessage(2);
		initMagTable();
		updateShortcut();
		startService(new Intent(this, ChangeSkinService.class));
		if (showHomeOnResume) {
			showHomeNoFirst();
			showHomeOnResume = false;
		}
		// Push SDK lifecycle calls are skipped on Mi phones, both here and in onPause.
		if (!VivaApplication.isMiPhone()) {
			JPushInterface.onResume(this);
		}
		SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!VivaApplication.isMiPhone()) {
			JPushInterface.onPause(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only while the guide fragment is visible; on the splash screen
		// it does nothing, because super is not called.
		GuidanceGiftFragment guideFragment = (GuidanceGiftFragment) getSupportFragmentManager().findFragmentById(R.id.guidance);
		if (guideFragment != null && guideFragment.isVisible()) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Overriding finish makes every exit path, including the early exit in onCreate, commit
		// user subscriptions when online and clear the running flag.
		if (NetworkUtil.isNetConnected(this)){
			Login.commitUserSubWithTask();
		}
		VivaApplication.isRunning = false;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity result, whatever its request or result code, leads to the home hand-off.
		showHome(null);
	}

	/**
	 * Returns true when this method already started TabHome or UpdateActivity. Callers then skip
	 * their own navigation.
	 */
	private boolean checkUpdateRedirect() {
		if (!UpdateActivity.isShowing) {
			UpdateInfoModel updateInfoModel = VivaApplication.getUser(this).getUpdateInfoModel();
			if (updateInfoModel != null && updateInfoModel.isUpd()) {
				if (updateInfoModel.getType() == 0) {
					// For type 0 updates the preferences hold a count per version; if the current
					// version has no key yet, counts for other versions are wiped. Example: a
					// count of 3 exceeds 2, so no redirect happens.
					SharedPreferences sharedPreference = getSharedPreferences(PREFERENCE_NAME_UPDATE, 8);
					if (!sharedPreference.contains(updateInfoModel.getVersion())) {
						sharedPreference.edit().clear().apply();
					}
					int num = sharedPreference.getInt(updateInfoModel.getVersion(), 0);
					if (num > 2) {
						return false;
					}
				}
				// Data types 1 and 2 open TabHome first, then UpdateActivity on top unless
				// config.showUpdate is set; in both cases this activity finishes and true is
				// returned. Any other data type returns false.
				if (updateInfoModel.getDataType() == 2 || updateInfoModel.getDataType() == 1) {
					TabHome.invoke(GuidanceExActivity.this, true, -1);
					if (!VivaApplication.config.showUpdate) {
						Intent intent = new Intent(this, UpdateActivity.class);
						intent.putExtra("from_me", false);
						Bundle bundle = new Bundle();
						bundle.putSerializable("updatemodel", updateInfoModel);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						return true;
					} else {
						finish();
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling queued callbacks first keeps delayed runnables from reaching a destroyed
		// activity.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		// Recycling the GIF and emptying the view containers releases the bitmap and the views.
		if(logoDrawable!=null && !logoDrawable.isRecycled()){
			logoDrawable.recycle();
		}
		if(logoLayout != null){
			logoLayout.removeAllViews();
		}
		if(splashLayout != null){
			splashLayout.removeAllViews();
		}
		if(splashLayout != null){
			splashLayout.setBackgroundResource(0);
		}
	}

	final void initLogoGif() {
		// Expects a layout containing R.id.logo to be set already; if the GIF fails to load,
		// logoDrawable stays null and the layout is left untouched.
		logoLayout = (LinearLayout) findViewById(R.id.logo);
		try {
			logoDrawable = new GifDrawable(getResources(), R.drawable.logo_6_3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (logoDrawable != null) {
			ImageView imageView = new ImageView(this);
			// Starts at frame 10 and plays only once.
			logoDrawable.seekToFrame(10);
			logoDrawable.setLoopCount(1);
			imageView.setImageDrawable(logoDrawable);
			logoLayout.removeAllViews();
			logoLayout.addView(imageView);
		}
	}

	final String pickWelcomeText() {
		// Each position in this array matches a 1-based number returned by
		// DateUtil.getWelcomeText, so reordering changes which texts a number selects.
		int[] ids= new int[]{R.array.welcome_1_1,R.array.welcome_2_14,
				R.array.welcome_3_12,R.array.welcome_3_15,R.array.welcome_4_1,
				R.array.welcome_5_1,R.array.welcome_5_4,R.array.welcome_6_1,
				R.array.welcome_7_1,R.array.welcome_8_1,R.array.welcome_9_28,
				R.array.welcome_9_29,R.array.welcome_9_30,R.array.welcome_10_1, R.array.welcome_10_2,
				R.array.welcome_10_3,R.array.welcome_10_4,
				R.array.welcome_10_5,R.array.welcome_10_6,
				R.array.welcome_10_7,R.array.welcome_12_24, R.array.welcome_12_25,
				R.array.welcome_2017_1_5,R.array.welcome_2017_1_20,
				R.array.welcome_2017_1_26,R.array.welcome_2017_1_27,R.array.welcome_2017_1_28,R.array.welcome_2017_1_29,R.array.welcome_2017_1_30,R.array.welcome_2017_1_31,
				R.array.welcome_2017_2_1,R.array.welcome_2017_2_2,R.array.welcome_2017_2_3,R.array.welcome_2017_2_4,R.array.welcome_2017_2_11,R.array.welcome_2017_2_18,
				R.array.welcome_2017_3_5,R.array.welcome_2017_3_20,R.array.welcome_2017_4_4,R.array.welcome_2017_4_20,R.array.welcome_2017_4_22,R.array.welcome_2017_4_29,R.array.welcome_2017_4_30,
				R.array.welcome_2017_5_5,R.array.welcome_2017_5_14,R.array.welcome_2017_5_21,R.array.welcome_2017_6_5,R.array.welcome_2017_6_18,R.array.welcome_2017_6_21,
				R.array.welcome_2017_7_7,R.array.welcome_2017_7_22,R.array.welcome_2017_8_7,R.array.welcome_2017_8_23,R.array.welcome_2017_9_7,R.array.welcome_2017_9_23,
				R.array.welcome_2017_10_4,R.array.welcome_2017_10_8,R.array.welcome_2017_10_23,R.array.welcome_2017_11_7,R.array.welcome_2017_11_22,R.array.welcome_2017_12_7,
				R.array.welcome_2017_12_22,R.array.welcome_2018_1_5,R.array.welcome_2018_1_20
				,R.array.extral_1_5,R.array.extral_1_11,R.array.extral_2_27,R.array.extral_3_8,R.array.extral_3_15
				,R.array.extral_5_20,R.array.extral_11_11,R.array.extral_12_31,};
		List<String> tempList = new ArrayList<String>();
		String[] welcomeAll = getResources().getStringArray(R.array.welcome_all);
		String[] welcomeTime = null;
		// welcomeTimeParser yields 1 to 7 for the time slot; any other value adds no time-specific
		// texts.
		int timeId = (int) DateUtil.welcomeTimeParser(System.currentTimeMillis());
		if(timeId == 1){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_6_to_9);
		}else if(timeId == 2){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_9_to_12);
		}else if(timeId ==3){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_12_to_13);
		}else if(timeId==4){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_13_to_17);
		}else if(timeId==5){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_17_to_23);
		}else if(timeId ==6){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_23_to_2);
		}else if(timeId==7){
			welcomeTime = getResources().getStringArray(R.array.welcome_time_2_to_6);
		}
		if(welcomeTime != null)
			tempList.addAll(Arrays.asList(welcomeTime));
		if(welcomeAll != null)
			tempList.addAll(Arrays.asList(welcomeAll));

		// Each non-empty entry is a 1-based index into ids, e.g. 3 adds the texts of ids[2].
		String s_array[]=DateUtil.getWelcomeText(this);

		if(s_array!=null){
			for(int i=0;i<s_array.length;i++){
				if(!TextUtils.isEmpty(s_array[i])){
					Integer j=Integer.parseInt(s_array[i]);
					j=j-1;
					String[] textCata=getResources().getStringArray(ids[j]);
					tempList.addAll(Arrays.asList(textCata));
				}
			}
		}
		// With fewer than two candidates the empty string is returned; otherwise the index comes
		// from nextInt(size - 1), so it ranges from 0 to size - 2.
		if (tempList.size() > 1) {
			int i = new Random().nextInt(tempList.size()-1);
			return tempList.get(i);
		} else {
			return "";
		}
	}
}
