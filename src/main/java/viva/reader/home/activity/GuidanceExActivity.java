/*
 * Runs the app's launch screen: on a first start it shows a privacy dialog, then shows either a
 * guide fragment or the splash layout, and it ends by opening TabHome and finishing itself.
 * onCreate picks the layout through showNext and sets isShowAd when the splash is used.
 * startActive then starts the ad SDK, crash reporting and a background init, and shows the splash
 * ad only if isShowAd was set. The splash reaches home through delayed posts on mHandler or
 * through the ad's click and skip listeners, which share runnable and clickedAdView. Static
 * helpers give a launch intent and pick a random welcome line from time-of-day, general and
 * date-keyed string arrays.
 */
package viva.reader.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.home.TabHome;
import viva.reader.home.persenter.GuidanceExPersenter;
import viva.reader.home.widget.AgreePrivacyDialog;
import viva.reader.home.widget.PrivacyDialog;
import viva.reader.meta.Login;
import viva.reader.mine.activity.SecretActivity;
import viva.reader.mine.activity.UserAgreementActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.service.DailySignatureService;
import viva.reader.service.LoginService;
import viva.reader.store.VivaSQLiteOpenHelper;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;

/**
 * The presenter built by getPresenter is reached through mPresenter, which onPermissionsGranted
 * uses to request the server domain name.
 */
public class GuidanceExActivity extends NewBaseFragmentActivity<GuidanceExPersenter> {

	public static final String TAG = "GuidanceExActivity";
	public static final String PREFERENCE_NAME_UPDATE = "update_preference";
	/**
	 * Name of the SharedPreferences file in which createShortCut keeps, under the key "shortcut",
	 * the version code for which a shortcut was last added.
	 */
	public static final String first_tip = "first_time_start";
	/**
	 * Set only by showNext when no guide is needed; it is what makes startActive show the splash
	 * ad.
	 */
	private boolean isShowAd = false;
	/**
	 * Set to true by startActive and never cleared in this class.
	 */
	public boolean guidanceGiftFragmentIsClick = false;
	
	@Override
	protected GuidanceExPersenter getPresenter() {
		return new GuidanceExPersenter(this);
	}

	@Override
	protected void setStatusbarPaddingTop() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and before any
        // setContentView, which happens in showNext a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		/**判断程序是否已在运行，若已运行则结束当前页面**/
		if(VivaApplication.config.isAppRunning(GuidanceExActivity.this,true)){
			this.finish();
			return ;
		}
		
		showNext();

		// Permission handling is done by the base class; onPermissionsGranted is the callback that
		// this class implements for it.
		appInitRequestPermission(0);
		
		if(AndroidUtil.checkHasBottomBar(this)){
			AndroidUtil.hidebottomBar(getWindow());
		}

		//华为的Push的初始化
		pHuaweiPushInterface = new JPluginPlatformInterface(getApplicationContext());
	}

	/**
	 * Runs on a worker thread, then posts shortcut creation back to the UI thread, so the database
	 * check always finishes before createShortCut starts.
	 */
	private void init(){
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				boolean dbUpgrade = PreferenceManager.getDefaultSharedPreferences(GuidanceExActivity.this).getBoolean("viva_db_upgrade",true);
				int db_version = VivaSQLiteOpenHelper.getOldVersion();
                VivaLog.d(TAG,"db_upgrade: "+dbUpgrade+" version:"+db_version);
                // The upgrade runs only when the stored schema version is below 1 and the
                // preference flag is still true. The flag is written false before upgradeData
                // starts, so even an upgrade that throws is not tried again on a later launch.
                if(db_version<1){
                    if(dbUpgrade) {
                        PreferenceManager.getDefaultSharedPreferences(GuidanceExActivity.this).edit().putBoolean("viva_db_upgrade", false).apply();
                        SqlLiteUtil.instance().upgradeData();
                    }
                }

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createShortCut();
					}
				});
			}
		});
	}

	/**
	 * Login and daily-signature services start only when a network is present. Offline, only the
	 * magazine table name is pointed at the current login id, so local data is read from that
	 * user's table.
	 */
	private void initCrash() {

		if(NetworkUtil.isNetConnected(this)) {
			initTask();
		}else {
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_"+ Login.getLoginId(this);
		}

		// The crash-report strategy is tagged with the app's channel, version and package name
		// before Bugly.init; the false argument turns off Bugly's debug mode.
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(VivaApplication.context);
		strategy.setAppChannel(VivaApplication.sChannel);
		strategy.setAppVersion(VivaApplication.sVersion);
		strategy.setAppPackageName(VivaApplication.sPackageName);
		// 初始化Bugly
		Bugly.init(VivaApplication.getAppContext(), "YOUR_BUGLY_APP_ID", false, strategy);
	}

    /**
     * Starts this activity with a bare intent; a caller that is not an Activity context may need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GuidanceExActivity.class);
		context.startActivity(intent);
	}

	private void initTask() {
		LoginService.invoke(this);
		// The daily signature loads when either check passes, for example when the app has just
		// been updated even though the signature was not shown today.
		if(CommonUtils.hasShowDailySignature(this) || GuideShowJudgementUtil.isJustUpdated(GuidanceExActivity.this)){
			DailySignatureService.invoke(this);
		}
	}

	/**
	 * Guards showHome so that repeated calls, such as several activity results, start TabHome only
	 * once; showHomeNoFirst has no such guard.
	 */
	boolean isShowHome = false;
	public void showHome(View view){
		if(!isShowHome) {
			isShowHome = true;
			TabHome.invoke(this, true);
			finish();
		}
	}

	public void showHomeNoFirst(){
		TabHome.invoke(this, true);
		finish();
	}

	@SuppressLint("WrongConstant")
	private void createShortCut() {
		// A stored value of 0 means no shortcut was ever added. Example: stored 0 with versionCode
		// 120 adds one and stores 120; stored 110 with 120 removes both old forms, adds one and
		// stores 120; stored 120 with 120 does nothing.
		SharedPreferences sp = this.getSharedPreferences(first_tip, 0);
		int shortcut = sp.getInt("shortcut",0);
		int versionCode = 0;
		int oldVersionCode = shortcut;
		try {
			// If the package lookup fails, versionCode stays 0, so a first run stores 0 and the
			// shortcut is added again on the next launch.
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if(oldVersionCode == 0){
			addShortcut();
			sp.edit().putInt("shortcut", versionCode).apply();
		}else if(oldVersionCode < versionCode){
			delShortcut_old();
			delShortcut();
			addShortcut();
			sp.edit().putInt("shortcut",versionCode).apply();
		}
	}

	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		String title = getString(R.string.app_name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// Asks the launcher not to create a second icon when one with this name already exists.
		shortcut.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The shortcut opens this same activity as a launcher entry, so tapping it goes through
		// the full launch flow.
		intent.setClassName(this, this.getClass().getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The uninstall intent carries the same flags so the launcher matches it to the installed
		// shortcut.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	private void delShortcut() {
		// Removal matches the installed shortcut by name and by a target intent with the same
		// action, category and flags that addShortcut used.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		String title = getString(R.string.app_name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(this, this.getClass().getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}
	private void delShortcut_old() {
		// Sends an uninstall request that carries only the shortcut name, unlike delShortcut.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		String title = getString(R.string.app_name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(this, this.getClass().getName());
		sendBroadcast(shortcut);
	}

	private void initView() {
		welcome_img = findViewById(R.id.welcome_img);
	}

	/**
	 * Holds either the ad view or the default splash background; onDestroy empties it and clears
	 * its background.
	 */
	private FrameLayout mContainLayout;
	public void showStartAd(){
		// Sets the splash layout again because the ad runs after the guide layout may have been
		// used; every view looked up below comes from this layout.
		setContentView(R.layout.fragment_splash);
		// There are three outcomes: no ad manager (home after 900 ms), an ad request that returns
		// no ad (default splash, home after 2000 ms), or a real ad (home when runnable fires, when
		// skipped or when clicked).
		AdManager advertManager  = GetAd.instance().getAdManager();
		if(advertManager!=null){
			advertManager.getOpenView(this, new OnGetDataListener() {

				@Override
				public void onGetData(AdData adData) {
					if(adData == null){
						initView();
						findViewById(R.id.bottom_layout).setVisibility(View.GONE);
						mContainLayout = findViewById(R.id.splash_half);
						// With no ad, the bottom bar is hidden and the half-screen container shows
						// the default splash image plus a head icon that plays the welcome
						// animation.
						mContainLayout.setBackgroundResource(R.drawable.default_welcome_splash);

						VivaApplication.config.loadHeadIcon(GuidanceExActivity.this,welcome_img);
						welcome_img.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(
								GuidanceExActivity.this, R.anim.welcome_anima);
						welcome_img.setAnimation(animation);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showHomeNoFirst();
							}
						}, 2000);
					}
					else{
						// Loads the logo GIF into the logo area before the ad view is added.
						setGifImage();
						mContainLayout =findViewById(R.id.splash_half);
						final AdOpenView adView = new AdOpenView(GuidanceExActivity.this);
						adView.setAdData(adData);
						adView.create();

						// A half-screen ad leaves the bottom bar visible. That bar swallows every
						// touch so taps there reach neither the ad nor anything under it.
						boolean ishalf = adView.isHalfOpenTheme();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						if(ishalf){
							findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.bottom_layout).setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return  true;
								}
							});
						}else{
							findViewById(R.id.bottom_layout).setVisibility(View.GONE);
						}

						adView.setCustomerClickListener(new AdView.OnCustomerClickListener() {
							
							@Override
							public void onCustomerClick(AdData ad) {
								OnShareListener onShareListener = getOnShareListener();
								// The first call with false only checks whether the ad can be
								// opened. Only then does the screen go home, the detail open for
								// real with true, and the pending timeout get cancelled.
								if(GetAd.instance().forwardAdDetail(GuidanceExActivity.this, ad, onShareListener, false)){
									showHomeNoFirst();
									GetAd.instance().forwardAdDetail(GuidanceExActivity.this, ad, onShareListener, true);
									clickedAdView = true;
									mHandler.removeCallbacks(runnable);
								}else{
									clickedAdView = false;
								}
							}
						});
						adView.setJumpListener(new AdOpenView.OnJumpListener() {
							
							@Override
							public void onJump() {
								// The jump listener is cleared first so a second skip tap cannot
								// open home again.
								adView.setJumpListener(null);
								mHandler.removeCallbacks(runnable);
								showHomeNoFirst();
							}
						});
						mContainLayout.addView(adView,params);
						// The ad's seconds become the delay, capped at 4000 ms. Example: 3 seconds
						// gives 3000 ms and 6 seconds gives 4000 ms; a value of 0 or less keeps
						// the current mDelayMillis.
						if(adView.getAdData()!=null&&adView.getAdData().second>0)
							mDelayMillis = adView.getAdData().second*1000;
						if(mDelayMillis>4000)
							mDelayMillis = 4000;
						mHandler.postDelayed(runnable, mDelayMillis);
					}
				}
			});
		}else{
			// Without an ad manager, the splash stays 900 ms with the bottom bar shown.
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showHomeNoFirst();
				}
			}, 900);
			// gifDrawable is set only by setGifImage, so here it is non-null only if an earlier ad
			// splash loaded it.
			if(gifDrawable!=null)
				gifDrawable.seekToFrame(100);
		}
	}

	/**
	 * Gives the ad detail screen a listener that shares the ad through GetAd and sends app-jump
	 * clicks through TopicItemClickUtil.
	 */
	private OnShareListener getOnShareListener(){
		return new OnShareListener() {

			@Override
			public void onShare(AdData adData) {
				GetAd.instance().adShare(GuidanceExActivity.this, adData);
			}
			
			@Override
			public void onJumpApp(Context context, AdData adData) {
				TopicItemClickUtil.adOnClick(context, adData, null);
			}
		};
	}

	private void showNext() {
		// The privacy dialog is shown on top of whichever layout is chosen next, and it does not
		// delay that choice.
		if(GuideShowJudgementUtil.getIsFirstToApp(this)) {
			showPrivacy();
		}

		if (GuideShowJudgementUtil.isNeedShowGuide(this)) {
			showGuide();
		}
		else {
			isShowAd = true;
			setContentView(R.layout.fragment_splash);
		}
	}

	private void showPrivacy(){
		final PrivacyDialog privacyDialog = new PrivacyDialog(this);
		final TextView tv_tips = privacyDialog.findViewById(R.id.tv_privacy_tips);
		tv_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView exit = privacyDialog.findViewById(R.id.btn_exit);
		TextView enter = privacyDialog.findViewById(R.id.btn_enter);
		privacyDialog.show();
		//设置需要高亮的文字
		String str_tips = getResources().getString(R.string.privacy_tips);
		String key1 = getResources().getString(R.string.privacy_tips_key1);
		String key2 = getResources().getString(R.string.privacy_tips_key2);
		int color = getResources().getColor(R.color.colorBlue);
		int flag = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
		int start1 = str_tips.indexOf(key1);
		int start2 = str_tips.indexOf(key2);
		SpannableString ss_str = new SpannableString(str_tips);
		ss_str.setSpan(new ForegroundColorSpan(color),start1,start1+key1.length(),flag);
		ss_str.setSpan(new ForegroundColorSpan(color),start2,start2+key2.length(),flag);

		// The first key opens the user agreement and the second opens the privacy page; both stay
		// the highlight color without an underline.
		ss_str.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(GuidanceExActivity.this, UserAgreementActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);        //是否设置下划线
			}
		},start1,start1+key1.length(),flag);

		ss_str.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(GuidanceExActivity.this,SecretActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);        //是否设置下划线
			}
		},start2,start2+key2.length(), flag);
		tv_tips.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
		// LinkMovementMethod replaces the scrolling method set earlier; it extends
		// ScrollingMovementMethod, so the text can still scroll while the spans become clickable.
		tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
		tv_tips.setText(ss_str);
		// 设置dialog宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = privacyDialog.getWindow().getAttributes();
		// The dialog is 80% of the display width; on a 1080 px wide screen that is 864 px.
		lp.width = (int) (display.getWidth() * 0.80);
		privacyDialog.getWindow().setAttributes(lp);

		// Declining does not exit straight away: it opens a second confirm dialog, and the first
		// dialog is dismissed.
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgreePrivacy();
				privacyDialog.dismiss();
			}
		});

		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyDialog.dismiss();
			}
		});
	}

	/**
	 * Exit here finishes the activity, while enter reopens the privacy dialog, so the user goes
	 * back and forth until they accept or leave.
	 */
	private void showAgreePrivacy(){
		final AgreePrivacyDialog agreePrivacyDialog = new AgreePrivacyDialog(this);
		TextView exit = agreePrivacyDialog.findViewById(R.id.btn_exit);
		TextView enter = agreePrivacyDialog.findViewById(R.id.btn_enter);
		agreePrivacyDialog.show();

		// 设置dialog宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = agreePrivacyDialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.80);
		agreePrivacyDialog.getWindow().setAttributes(lp);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreePrivacyDialog.dismiss();
				finish();
			}
		});

		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreePrivacyDialog.dismiss();
				showPrivacy();
			}
		});
	}

	private  void showGuide() {
		setContentView(R.layout.activity_guidance_ex);
		// The fragment goes into R.id.guidance, the container that onBackPressed looks up.
		getSupportFragmentManager().beginTransaction().add(R.id.guidance, GuidanceGiftFragment.getInstance()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush lifecycle calls are skipped on phones for which VivaApplication.isMiPhone returns
		// true.
		if (!VivaApplication.isMiPhone()) {
			JPushInterface.onResume(this);
		}
		// The splash ad's time ran out while the app was in the background: home opens on return.
		if (clickedAdView) {
			showHomeNoFirst();
		}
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
		// Back closes the screen only while the guide fragment is visible; on the splash screen
		// the press is ignored.
		GuidanceGiftFragment fragment = (GuidanceGiftFragment) getSupportFragmentManager().findFragmentById(R.id.guidance);
		if(fragment!=null&&fragment.isVisible()){
			finish();
		}
	}

	@Override
	public void finish() {
		// Every finish in this class, including the early one in onCreate, passes through here and
		// clears the global running flag.
		VivaApplication.isRunning = false;
		super.finish();
	}
	
	/**
	 * Shared by every delayed home launch and by the ad timeout, so removing callbacks in
	 * onDestroy stops all of them at once.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Starts at 4000 ms, the upper cap that showStartAd applies to an ad's own duration.
	 */
	private int mDelayMillis = 4000;
	/**
	 * The ad timeout posted by showStartAd; the skip and click listeners remove it once they have
	 * handled navigation.
	 */
	Runnable runnable=new Runnable(){  
        @Override  
        public void run() {
			// If the ad was clicked or the app is in the background, home is not opened here and
			// the click flag is set, so onResume opens it when the user comes back.
			if(!clickedAdView && !VivaApplication.config.isBackground){
				showHomeNoFirst();
			}else{
				clickedAdView = true;
			}
        }
	};
	private ImageView welcome_img;

	/**
	 * Set by runnable or by a successful ad click, and read by onResume to open home when the user
	 * returns.
	 */
	private boolean clickedAdView = false;

	LinearLayout layout = null;
	GifDrawable gifDrawable = null;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for request code 10001 are passed to the push plugin. Code 16061 closes the
		// screen, and any other result goes home through the guarded showHome.
		if(requestCode == 10001){
			pHuaweiPushInterface.onActivityResult(this,requestCode,resultCode,data);
		}
		
		if(requestCode==16061){
			this.finish();
			return;
		}
		showHome(null);
	}
	
	@Override
	protected void onDestroy() {
		// Removing every pending callback stops a delayed showHomeNoFirst from starting TabHome
		// after this activity is gone.
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		// The GIF keeps native frame memory, so it is recycled here unless it already was.
		if(gifDrawable!=null&&!gifDrawable.isRecycled()){
			gifDrawable.recycle();
		}
		
		if(layout!=null){
			layout.removeAllViews();
		}

		if (mContainLayout != null) {
			mContainLayout.removeAllViews();
		}
		if (mContainLayout != null) {
			mContainLayout.setBackgroundResource(0);
		}
		if (pHuaweiPushInterface != null) {
			pHuaweiPushInterface = null;
		}
	}
	
	
	/**
	 * If the resource fails to decode, gifDrawable stays null and the logo area is left as it is.
	 * Otherwise playback starts at frame 10, plays once, and replaces whatever the logo layout
	 * held.
	 */
	private void setGifImage() {
		layout = findViewById(R.id.logo);
		try {
			gifDrawable = new GifDrawable(getResources(), R.drawable.logo_6_3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(gifDrawable!=null){
			ImageView gifImageView = new ImageView(this);
			gifDrawable.seekToFrame(10);
			gifDrawable.setLoopCount(1);
			gifImageView.setImageDrawable(gifDrawable);
			
			layout.removeAllViews();
			layout.addView(gifImageView);
		}	
	}
	
	/**
	 * Builds one pool from the time-of-day array for the current slot (1 to 11; any other value
	 * adds nothing), the general welcome_all array, and each date-keyed array. It returns "" for a
	 * null context or when the pool has no more than one entry.
	 */
	public static String getWelcomeText(Context context) {
		if	(context == null) {
			return "";
		}
		// 节日欢迎语资源，DateUtil.getWelcomeText 返回的序号从 1 开始对应此数组
		int welcome[] = {
			R.array.welcome_1_1,
			R.array.welcome_3_8,
			R.array.welcome_3_12,
			R.array.welcome_4_1,
			R.array.welcome_5_4,
			R.array.welcome_5_13,
			R.array.welcome_6_1,
			R.array.welcome_6_17,
			R.array.welcome_7_1,
			R.array.welcome_8_1,
			R.array.welcome_9_10,
			R.array.welcome_9_28,
			R.array.welcome_9_29,
			R.array.welcome_9_30,
			R.array.welcome_10_1,
			R.array.welcome_10_2,
			R.array.welcome_10_3,
			R.array.welcome_10_4,
			R.array.welcome_10_5,
			R.array.welcome_10_6,
			R.array.welcome_10_7,
			R.array.welcome_12_24,
			R.array.welcome_12_25,
			R.array.welcome_12_31,
			R.array.welcome_2018_1_5,
			R.array.welcome_2018_1_20,
			R.array.welcome_2018_1_24,
			R.array.welcome_2018_2_4,
			R.array.welcome_2018_2_8,
			R.array.welcome_2018_2_14,
			R.array.welcome_2018_2_15,
			R.array.welcome_2018_2_16,
			R.array.welcome_2018_2_17,
			R.array.welcome_2018_2_18,
			R.array.welcome_2018_2_19,
			R.array.welcome_2018_2_20,
			R.array.welcome_2018_2_21,
			R.array.welcome_2018_2_22,
			R.array.welcome_2018_2_23,
			R.array.welcome_2018_3_2,
			R.array.welcome_2018_3_5,
			R.array.welcome_2018_3_18,
			R.array.welcome_2018_3_21,
			R.array.welcome_2018_4_5,
			R.array.welcome_2018_4_20,
			R.array.welcome_2018_4_22,
			R.array.welcome_2018_4_29,
			R.array.welcome_2018_4_30,
			R.array.welcome_2018_5_1,
			R.array.welcome_2018_5_5,
			R.array.welcome_2018_5_21,
			R.array.welcome_2018_6_6,
			R.array.welcome_2018_6_18,
			R.array.welcome_2018_6_21,
			R.array.welcome_2018_7_7,
			R.array.welcome_2018_7_23,
			R.array.welcome_2018_8_7,
			R.array.welcome_2018_8_17,
			R.array.welcome_2018_8_23,
			R.array.welcome_2018_8_25,
			R.array.welcome_2018_9_8,
			R.array.welcome_2018_9_23,
			R.array.welcome_2018_9_24,
			R.array.welcome_2018_10_8,
			R.array.welcome_2018_10_17,
			R.array.welcome_2018_10_23,
			R.array.welcome_2018_11_7,
			R.array.welcome_2018_11_8,
			R.array.welcome_2018_11_22,
			R.array.welcome_2018_12_7,
			R.array.welcome_2018_12_22,
			R.array.welcome_2019_1_5,
			R.array.welcome_2019_1_20,
			R.array.welcome_2019_1_28,
			R.array.extral_1_11,
			R.array.extral_3_15,
			R.array.extral_3_18,
			R.array.extral_5_20,
			R.array.extral_6_30,
			R.array.extral_10_24,
			R.array.extral_11_11,
		};
		List<String> list = new ArrayList<>();
		String[] all = context.getResources().getStringArray(R.array.welcome_all);
		String[] time = null;
		int time_d = DateUtil.welcomeTimeParser(System.currentTimeMillis());
		if (time_d == 1) {
			time = context.getResources().getStringArray(R.array.welcome_time_6_to_7_59);
		} else if (time_d == 2) {
			time = context.getResources().getStringArray(R.array.welcome_time_8_to_8_59);
		} else if (time_d == 3) {
			time = context.getResources().getStringArray(R.array.welcome_time_9_to_9_59);
		} else if (time_d == 4) {
			time = context.getResources().getStringArray(R.array.welcome_time_10_to_11_59);
		} else if (time_d == 5) {
			time = context.getResources().getStringArray(R.array.welcome_time_12_to_13_59);
		} else if (time_d == 6) {
			time = context.getResources().getStringArray(R.array.welcome_time_14_to_16_59);
		} else if (time_d == 7) {
			time = context.getResources().getStringArray(R.array.welcome_time_17_to_17_59);
		} else if (time_d == 8) {
			time = context.getResources().getStringArray(R.array.welcome_time_18_to_19_59);
		} else if (time_d == 9) {
			time = context.getResources().getStringArray(R.array.welcome_time_20_to_21_59);
		} else if (time_d == 10) {
			time = context.getResources().getStringArray(R.array.welcome_time_22_to_23_59);
		} else if (time_d == 11) {
			time = context.getResources().getStringArray(R.array.welcome_time_0_to_5_59);
		}

		if (time != null) {
			list.addAll(Arrays.asList(time));
		}
		if (all != null) {
			list.addAll(Arrays.asList(all));
		}

		String[] date = DateUtil.getWelcomeText(context);
		if (date != null) {
			for (int i = 0; i < date.length; i++) {
				if (TextUtils.isEmpty(date[i])) {
					continue;
				}
				// Each non-empty entry must be a decimal number from 1 to 81, the length of
				// welcome. For example, "3" gives index 2 and welcome_3_12. A non-numeric entry
				// throws NumberFormatException and a number out of range throws
				// ArrayIndexOutOfBoundsException.
				Integer index = Integer.parseInt(date[i]) - 1;
				list.addAll(Arrays.asList(context.getResources().getStringArray(welcome[index])));
			}
		}
		
		if (list.size() > 1) {
			return list.get(new Random().nextInt(list.size() - 1));
		}

		return "";
	}
	
	public void onPermissionsGranted() {
		mPresenter.getServerDomainName();
	}

	/**
	 * Order matters: the ad SDK is started before showStartAd asks GetAd for its manager. The
	 * background init runs last, so shortcut creation follows the splash setup.
	 */
	public void startActive(){
		guidanceGiftFragmentIsClick= true;
		GetAd.instance().initAdSdk(TAG);
		initCrash();
		if (isShowAd) {
			showStartAd();
		}
		init();
	}

	//华为
	private JPluginPlatformInterface pHuaweiPushInterface;
	/**
	 * The plugin is created at the end of onCreate, which runs before onStart, so it already
	 * exists here; onStop forwards the matching event.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pHuaweiPushInterface.onStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		pHuaweiPushInterface.onStop(this);

	}


}
