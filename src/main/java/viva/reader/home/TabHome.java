/*
 * Hosts the home screen: a row of five TabIndicator buttons over a ChangduViewPager whose pages
 * are the decor views of child activities started through a LocalActivityManager. onCreate builds
 * the first page from ChangDuFragmentActivity straight away and, 500 ms later, has the presenter
 * append the other pages to the same list the adapter reads. Many lifecycle callbacks, back
 * presses, new intents and configuration changes are passed to the child activity that
 * VivaApplication's home-activity map holds under the tag of the current page. A static
 * tabHomeInstance lets other code start this screen and hide or show its bottom bar. Two broadcast
 * receivers and an EventBus subscription turn music, login, home-key and screen events into
 * presenter calls.
 */
package viva.reader.home;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.music.VivaMusicUtil;
import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.HotArticlePushActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AkblActivity;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.ClassVideoActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.persenter.TabhomePresenter;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.service.LoginService;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StatusBarUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.image.VivaImageCache;
import viva.reader.widget.ChangduViewPager;
import viva.reader.widget.CustomDrawerLayout;
import viva.reader.widget.TabIndicator;
import viva.reader.widget.ToastUtils;

/**
 * The presenter made by getPresenter is reached through mPresenter, and the music, heartbeat and
 * page-loading work is delegated to it.
 */
public class TabHome extends NewBaseFragmentActivity<TabhomePresenter> implements View.OnClickListener {
    private static final String TAG = TabHome.class.getName();

    private ChangduViewPager tab_content;
    private LinearLayout    tab_bottom_nav;

    View meRedPoint;

    /**
     * Each constant is a pager position and also a TabIndicator index. TAB_FIVE is 2 and TAB_TWO
     * is 5, so the class-video tab, labelled TAB_FIVE, is the third page and the third button in
     * the bar.
     */
    public static final int TAB_ZERO              = 0;
    public static final int TAB_ONE               = 1;
    public static final int TAB_FIVE              = 2;
    public static final int TAB_THREE             = 3;
    public static final int TAB_FOUR              = 4;
    public static final int TAB_TWO               = 5;
    /**
     * Each tag is a child activity's simple class name. getTag turns a pager position into one of
     * these tags, which is then used as the LocalActivityManager id and as the key into the
     * home-activity map.
     */
    public static final String TAB_TAG_CHANGDU     = ChangDuFragmentActivity.class
            .getSimpleName();
    public static final String TAB_TAG_VIP         = VipActivity.class
            .getSimpleName();
    public static final String TAB_TAG_AKBL        = AkblActivity.class
            .getSimpleName();
    public static final String TAB_TAG_DISCOVER    = DiscoverActivity.class
            .getSimpleName();
    public static final String TAB_TAG_ME  = MeActivityMe.class
            .getSimpleName();
    public static final String TAB_TAG_CLASSVIDEO    = ClassVideoActivity.class
            .getSimpleName();
    /* 是否指定跳转首页tab的标记 */
    public static final String TAB_HOME       = "tabhome";
    //跳转私塾页时选中的tab index
    public static final String TAB_HOME_INDEX = "tabhome_index";
    View     tabLine;
    private CustomDrawerLayout mDrawerLayout;
    private boolean               menuIsOpen        = false;
    /**
     * Flipped to true by the first back press in exitBy2Click; a Timer thread resets it 2000 ms
     * later.
     */
    private Boolean               isExit            = false;
    private boolean               liveUpdate;
    private ImageView m_iv_yindao_pindao, m_iv_yindao_discover, m_iv_yindao_zh_live;
    /**
     * 加载Activity
     */
    private LocalActivityManager localActivityManager;
    /**
     * This list object is shared with the adapter and with mPresenter.initActivityView, so adding
     * pages to it and then calling notifyDataSetChanged makes the pager longer.
     */
    private ArrayList<View>      contentViewList;
    MyBroadcastRecever   mMyBroadcastRecever;
    
    private TabIndicator interestView,vipView,classView,topicView,mineView;
    
    private TabViewPagerAdapter adapter;


    /*------------首页状态栏占位view------------*/
    private View status_view;

    @Override
    protected TabhomePresenter getPresenter() {
        return new TabhomePresenter(this);
    }

    /**
     * 针对退出首页后清除静态变量 及其它变量
     */
    private void cleanStatic() {
        // Called from exitApp and from onTrimMemory at moderate, complete or background levels.
        VivaApplication.listATopic.clear();

        CollectionUtil.clearData();

        VivaApplication.alreadyCheckPush = false;
    }

    public void resetHeart() {
        mPresenter.heartBeat(0, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ball_view is the only view that init registers with this listener.
        if (id == R.id.ball_view) {
            HotArticlePushActivity.invoke(TabHome.this);
        }
    }

    View tv = null;

    /**
     * When SharedPreferencesUtil.getTheme() is true, a full-screen translucent view is placed over
     * the activity in its own application window. The flags make it neither focusable nor
     * touchable, so input still reaches the content below. The view is kept in tv so that
     * showTBWhiteBackground can remove it.
     */
    public void showTBBlackBackground() {
    	if(!SharedPreferencesUtil.getTheme()){
            return;
        }

        // The WindowManager is fetched lazily here unless setManager supplied one first; onDestroy
        // sets it back to null.
        if(manager == null){
        	manager =  ((WindowManager) getSystemService(Context.WINDOW_SERVICE)) ;
        }
        
        final WindowManager.LayoutParams layoutParams =
                     new WindowManager.LayoutParams(
                                     WindowManager.LayoutParams.MATCH_PARENT,
                                     WindowManager.LayoutParams.MATCH_PARENT,
                                     WindowManager.LayoutParams.TYPE_APPLICATION,
                                     WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                     | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                     PixelFormat.TRANSLUCENT);

         //设置窗口初始停靠位置.
        layoutParams.gravity = Gravity.CENTER;

        tv = new View(this);
        tv.setEnabled(false);
        tv.setFocusableInTouchMode(false);
        tv.setFocusable(false);
        tv.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
        
        manager.addView(tv,layoutParams);
    }
    
    public void showTBWhiteBackground(){
    	// Nothing happens unless an overlay was added. tv is cleared after removal, so a second
    	// call does nothing.
    	if(manager != null && tv != null){
	    	try {
	    		
	    		manager.removeViewImmediate(tv);
	    		
	    		tv = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    private WindowManager manager = null;
    
    public WindowManager getManager() {
        return manager;
    }

    public void setManager(WindowManager manager) {
        this.manager = manager;
    }

    /**
     * Handles the two custom actions that registerBroadCast subscribes it to; an intent that is
     * null or has an empty action is ignored.
     */
    private class MyBroadcastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String actionValue = intent.getAction();
            if (TextUtils.isEmpty(actionValue)) {
                return;
            }
            if (actionValue.equals("update_launcher_action")) {
                boolean isUpdate = intent.getBooleanExtra("isSuccess", false);
                if (!isUpdate) {
                    // After a failed update broadcast, the first failure (loginCount below 1)
                    // retries login through LoginService; later failures only show the error
                    // toast.
                    if (LoginService.loginCount < 1) {
                        LoginService.invoke(TabHome.this);
                    } else {
                        ToastUtils.instance().showTextToast(context, R.string.error_login);
                    }
                }
            }else if(actionValue.equals("music_action")){
                // The extra defaults to -1, so a music broadcast without the extra falls into the
                // close case. Codes come in pairs that do the same thing: 1/6 play, 2/7 pause, 3/8
                // close, 4/9 next, 5/10 previous.
                int musicAction = intent.getIntExtra("music_action",-1);
                switch (musicAction){
                    case 1:
                    case 6:
                        mPresenter.playMusic();
                        break;
                    case 2:
                    case 7:
                        mPresenter.pauseMusic();
                        break;
                    case -1:
                    case 3:
                    case 8:
                        mPresenter.closeMusic();
                        break;
                    case 4:
                    case 9:
                        mPresenter.playNext();
                        break;
                    case 5:
                    case 10:
                        mPresenter.playBefore();
                        break;

                }
            }
        }

    }

    /**
     * 快捷跳转入口
     */
    public static void invokeFromOdp(Context context) {
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP removes any
        // activities stacked above an existing home instance.
        Intent intent = null;
        intent = new Intent(context, TabHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 杂志下载快捷跳转入口
     */
    public static void invokeFromDownLoadMag(Context context) {
        Intent intent = null;
        intent = new Intent(context, TabHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SINGLE_TOP together with CLEAR_TOP hands an existing top instance the intent through
        // onNewIntent instead of recreating it. Because NEW_TASK is not set, the context normally
        // has to be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void invokeFromHTML(Context context) {
        // The H5-link flag is cleared first, so it is reset even when the method returns early
        // because the app is already running.
        VivaApplication.config.isFromH5Link = false;

        // 应用已运行时不再启动首页
        if (VivaApplication.config.isAppRunning(context, true)) {
            return;
        }

        Intent intent = null;
        intent = new Intent(context, TabHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK and registration id are set up before super.onCreate. After super, the
        // LocalActivityManager must receive dispatchCreate before init calls its startActivity,
        // and setContentView must come before initView because init looks up views by id.
        GetAd.instance().initAdSdk(TAG);
        VivaApplication.sendRegisterIdToServer();

        // 清楚默认的启动过渡动画
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // singleMode is true, so the manager keeps at most one embedded activity resumed at a
        // time.
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        setContentView(R.layout.tab_home);

        setTabHomeInstance(this);
        
        showTBBlackBackground();//dark mode
        
        initView();

        mPresenter.heartBeat(3,false);
        // Registered here and unregistered in onDestroy; onEvent receives VivaApplicationEvent
        // posts while the activity exists.
        EventBus.getDefault().register(this);
        
        mPresenter.getLiveGiftZip(this);
        // Refreshes the red dot on the mine tab (code 4) from the stored flag.
        isNeedShow(4);
        mPresenter.setUpdata();
        
    }

    /**
     * init has to run first because the receivers registered afterwards act on the views and pages
     * it creates.
     */
    public void initView() {
        init();
        registerBroadCast();
    }
    @Override
    protected void onResume() {
        // setTabHomeInstance only assigns when the static is null, so calling it here and in the
        // other callbacks puts the instance back after finish or exitApp has cleared it.
        setTabHomeInstance(this);
        super.onResume();

        checkAndSetRedPoint();

        VivaApplication.isRunning = true;

        // getTag reads the pager's current position, so the callback goes only to the child
        // activity of the visible page.
        BaseFragmentActivity currActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != currActivity) {
            currActivity.mineOnResume();        
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        BaseFragmentActivity currActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != currActivity) {
            currActivity.mineOnPause();        
        }
    }
    
    /**
     * The red-point check runs on a background task through AppUtil.startUnImportTask, and its
     * result is posted back to the UI thread before the header broadcast is sent.
     */
    public void checkAndSetRedPoint() {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                boolean show = VivaApplication.config.mathMeTabRedPointNeedShow();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(show);
                    }
                });
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void registerBroadCast() {

        // Both receivers registered here are unregistered in onDestroy. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so the two methods
        // must stay paired.
        mMyBroadcastRecever = new MyBroadcastRecever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("music_action");
        intentFilter.addAction("update_launcher_action");
        registerReceiver(mMyBroadcastRecever, intentFilter);
        
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter2.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mHomeKeyEventReceiver, intentFilter2);
    }

    /**
     * new Home key pressed and screen off/on
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra, which is "homekey"
        // when the home button is pressed.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A home-key press marks the app as in the background, resets the ad flags and
                // calls heartBeat(3, true), the same call the screen-off branch makes.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    GetAd.instance().setEnterHome(true);
                    GetAd.instance().setInterValid(false);
                    VivaApplication.config.isBackground = true;
                    mPresenter.heartBeat(3,true);
                }
            }

            // These actions are exclusive, so a close-dialogs intent never reaches the screen
            // branches. Screen off also calls invokeMusicLocalActivity; screen on calls
            // heartBeat(3, false).
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mPresenter.heartBeat(3,true);
                mPresenter.invokeMusicLocalActivity();
            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                mPresenter.heartBeat(3,false);
            }
        }
    };


    private void init() {
        tab_content = (ChangduViewPager) findViewById(R.id.tab_content);
        tab_bottom_nav = (LinearLayout) findViewById(R.id.tab_bottom_nav);
        contentViewList = new ArrayList<View>();
        // pageIndex holds the previously selected page and starts at TAB_ZERO.
        // setBottomButtonCheck resumes the newly current page's child first; then the old page's
        // child is paused and stopped through getTag(pageIndex).
        tab_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pageIndex = TAB_ZERO;

            @Override
            public void onPageSelected(int position) {
                setBottomButtonCheck(position);
                statusChange(position);
                BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag(pageIndex));
                if (null != mBaseFragmentActivity) {
                    mBaseFragmentActivity.mineOnPause();
                    mBaseFragmentActivity.mineOnStop();
                }
                // Moving onto the vip tab from a different page sends the coupon broadcast with
                // the ids "1,3,5,21,25,26". Selecting the page it is already on sends nothing.
                if (position == vipView.getIndex() && position != pageIndex) {
                    StringBuilder productId = new StringBuilder();
                    productId.append(1);
                    productId.append(",").append(3);
                    productId.append(",").append(5);
                    productId.append(",").append(21);
                    productId.append(",").append(25);
                    productId.append(",").append(26);
                    VivaApplication.getInstance().sendGetNewCouponsBroadCast(productId.toString());
                    productId.setLength(0);
                }
                pageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLine = findViewById(R.id.tab_line);
        findViewById(R.id.ball_view).setOnClickListener(this);
        initTabBottomView();
        initDrawerLayout();

        // 初始化第一个Tab, 默认为Chnagdu
        Intent intent = ChangDuFragmentActivity.getIntent(this);
        // The returned Window's decor view becomes page 0. If the window is null, a null entry is
        // stored and the adapter shows an empty placeholder for it.
        Window window = localActivityManager.startActivity(
                TAB_TAG_CHANGDU, intent);
        View decorview = null;
        if (window != null) {
            decorview = window.getDecorView();
        }
        contentViewList.add(decorview);
        // With a limit of 5, a pager of six or fewer pages keeps every page attached, so
        // destroyItem does not detach the embedded activities' views during swipes.
        tab_content.setOffscreenPageLimit(5); // 设置缓存页数
        adapter = new TabViewPagerAdapter(contentViewList);
        tab_content.setAdapter(adapter);

        // 延迟载入其它Tab
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.initActivityView(contentViewList,localActivityManager);
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Pages are the views themselves, so isViewFromObject is an identity check and instantiateItem
     * returns the view it adds.
     */
    private class TabViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> mList;

        public TabViewPagerAdapter(ArrayList<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The size check covers a list emptied by clearData before the pager destroys its
            // items.
            if (mList.size() > position) {
                container.removeView(mList.get(position));
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mList.get(position);
            if (view == null) {
                // A null page yields a fresh placeholder View that is returned without being added
                // to the container.
                return new View(TabHome.this);
            }
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            container.addView(view, 0);
            return view;
        }

        /**
         * Called from finish. It empties the list shared with contentViewList, which removes every
         * page.
         */
        public void clearData() {
            if(null != mList) {
                mList.clear();
            }
            this.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view,@NonNull Object object) {
            return view == (object);
        }

    }

    /**
     * Indicators are added in bar order interest, vip, class, topic, mine, so their child indexes
     * 0 to 4 equal their TAB values (class is TAB_FIVE, 2). Widths come from the screen width:
     * with 1080 px, 1080/5 = 216, so the outer tabs get 246, vip and topic 196, and class 206.
     */
    private void initTabBottomView() {
		LinearLayout.LayoutParams layoutParams;
        int width = VivaApplication.config.getWidth();

		int offset = 30;
		layoutParams = new LinearLayout.LayoutParams(width/5 + offset, LinearLayout.LayoutParams.MATCH_PARENT);
        interestView = new TabIndicator(this);
        // The third argument is the index that getIndex() later returns, which the page listener
        // and statusChange compare against pager positions.
        interestView.setLabel("\u8d44\u8baf", R.drawable.tab_insernest, TAB_ZERO);
        interestView.setTag(TAB_TAG_CHANGDU);
        interestView.setSelected(true);
        interestView.setOnClickListener(null);
        interestView.setPadding(40, 0, 0, 0);
        tab_bottom_nav.addView(interestView, layoutParams);
        
		layoutParams = new LinearLayout.LayoutParams(width/5 - (offset-10), LinearLayout.LayoutParams.MATCH_PARENT);
        vipView = new TabIndicator(this);
        vipView.setLabel("\u79c1\u587e", R.drawable.tab_vip_select, TAB_ONE);
        vipView.setTag(TAB_TAG_VIP);
        vipView.setOnClickListener(null);
        vipView.setPadding(15, 0, 0, 0);
        tab_bottom_nav.addView(vipView, layoutParams);
        
        // The class tab gets a fixed 300 px height and 60 px of bottom padding, unlike the others,
        // which match the bar's height.
        layoutParams = new LinearLayout.LayoutParams(width/5 - 10, 300);
        classView = new TabIndicator(this);
        classView.setLabel("\u8bfe\u5802", R.drawable.tab_class_select, TAB_FIVE);
        classView.setPadding(0, 0, 0, 60);
        classView.setTag(TAB_TAG_CLASSVIDEO);
        classView.setOnClickListener(null);
        tab_bottom_nav.addView(classView, layoutParams);
        
		layoutParams = new LinearLayout.LayoutParams(width/5 - (offset - 10), LinearLayout.LayoutParams.MATCH_PARENT);
        topicView = new TabIndicator(this);
        topicView.setLabel("\u793e\u533a", R.drawable.tab_community_select, TAB_THREE);
        topicView.setTag(TAB_TAG_DISCOVER);
        topicView.setOnClickListener(null);
        topicView.setPadding(0, 0, 15, 0);
        tab_bottom_nav.addView(topicView,layoutParams);
        
		layoutParams = new LinearLayout.LayoutParams(width/5 + offset, LinearLayout.LayoutParams.MATCH_PARENT);
        mineView = new TabIndicator(this);
        mineView.setLabel("\u6211\u7684", R.drawable.tab_my, TAB_FOUR);
        mineView.setTag(TAB_TAG_ME);
        // Keeps a reference to the mine indicator's new-message dot.
        meRedPoint = mineView.findViewById(R.id.tab_indicator_have_new_message);
        mineView.setOnClickListener(null);
        mineView.setPadding(0, 0, 40, 0);
        tab_bottom_nav.addView(mineView, layoutParams);
        
    }

    /**
     * 初始化侧滑菜单
     */
    private void initDrawerLayout() {
        // On KitKat and later, the status placeholder is sized to the status bar height and the
        // drawer gets a transparent, light-mode status bar; on older versions the placeholder is
        // hidden.
        mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.tab_drawerlayout);
        /*----------------首页status statu_view-----------------*/
        status_view = findViewById(R.id.m_statu_view);
        if(!AppUtil.hasKitkat()){
            status_view.setVisibility(View.GONE);
        }else {
            LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) status_view.getLayoutParams();
            layout_params.height = AppUtil.getStatusBarHeight(this);
            StatusBarUtil.setTranslucentForDrawerLayout(this,mDrawerLayout,Color.TRANSPARENT);
            StatusBarUtil.setLightMode(this);
            }

        /**---------dismiss drawlayout---------**/
        setLockMode(0,true);
    }

    /**
     * 初始化左侧菜单界面
     *
     * @param decorView
     */
    @SuppressWarnings("deprecation")
    private void initMenuView(View decorView) {
        LinearLayout rootLayout = (LinearLayout) decorView.findViewById(R.id.home_menu_rootview);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setPadding(0, 93, 130, 93);

        RelativeLayout videoLayout = (RelativeLayout) decorView.findViewById(R.id.home_menu_video_layout);
        RelativeLayout classLayout = (RelativeLayout) decorView.findViewById(R.id.home_menu_class_layout);
        RelativeLayout magazineLayout = (RelativeLayout) decorView.findViewById(R.id.home_menu_magazine_layout);
        RelativeLayout shortVideoLayout = (RelativeLayout) decorView.findViewById(R.id.home_menu_shortvideo_layout);
        RelativeLayout liveLayout = (RelativeLayout) decorView.findViewById(R.id.home_menu_live_layout);
    }

    /**
     * Returns "" when the pager is null, which finish causes, or when the position has no mapping.
     * Position 2 gives the class-video tag and position 5 gives the AKBL tag.
     */
    private String getTag() {
        if (null == tab_content) {
            return "";

        }
        int currentItem = tab_content.getCurrentItem();
        if (currentItem == TAB_ZERO) {
            return TAB_TAG_CHANGDU;
        }
        if (currentItem == TAB_ONE) {
            return TAB_TAG_VIP;
        }
        if (currentItem == TAB_TWO) {
            return TAB_TAG_AKBL;
        }
        if (currentItem == TAB_THREE) {
            return TAB_TAG_DISCOVER;
        }
        if (currentItem == TAB_FOUR) {
            return TAB_TAG_ME;
        }
        if (currentItem == TAB_FIVE) {
            return TAB_TAG_CLASSVIDEO;
        }
        return "";

    }

    /**
     * Uses the same position-to-tag mapping as getTag(), applied to an explicit index.
     */
    private String getTag(int index) {
        if (index == TAB_ZERO) {
            return TAB_TAG_CHANGDU;
        }
        if (index == TAB_ONE) {
            return TAB_TAG_VIP;
        }
        if (index == TAB_TWO) {
            return TAB_TAG_AKBL;
        }
        if (index == TAB_THREE) {
            return TAB_TAG_DISCOVER;
        }
        if (index == TAB_FOUR) {
            return TAB_TAG_ME;
        }
        if (index == TAB_FIVE) {
            return TAB_TAG_CLASSVIDEO;
        }
        return "";

    }


    /**
     * 设置指定位置tab的图标
     *
     *
     * @param index         index of tab
     * @param isShowNewPoint is need refresh
     * @param drawableId  id of icon
     */
    public void setRefershView(int index, boolean isShowNewPoint,int drawableId) {
        // Both checks make calls after finish, when tab_content is null, do nothing. index is a
        // child position in the bar, which matches the TAB values given the order in
        // initTabBottomView.
        if (null == tab_content) {
            return;

        }
        if (null == tab_bottom_nav) {
            return;
        }
        TabIndicator tabIndicator = (TabIndicator) tab_bottom_nav.getChildAt(index);
        if (null != tabIndicator) {
            tabIndicator.setRefershAndIcon(isShowNewPoint, drawableId);
            tabIndicator.setCheck(isShowNewPoint);
        }


    }


    /**
     * 根据跳转设置tab的图标和请求刷新数据
     *
     * @param index       index of tab
     * @param isRefersh is need refresh
     */
    public void setCurrentTabOrRefershData(int index, boolean isRefersh) {
        // When isRefersh is true, index is ignored and the current page's child, if it is one of
        // the three known types, scrolls to the top and refreshes. Otherwise the pager switches to
        // index.
        if (null == tab_content) {
            return;
        }
        BaseFragmentActivity lastActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (isRefersh) {
            if (null != lastActivity) {
                if (lastActivity instanceof ChangDuFragmentActivity) {
                    ((ChangDuFragmentActivity) lastActivity).scrollTopAndRefersh();
                }else if(lastActivity instanceof VipActivity) {
                    ((VipActivity) lastActivity).scrollTopAndRefersh();
                }else if(lastActivity instanceof DiscoverActivity){
                    ((DiscoverActivity) lastActivity).scrollTopAndRefersh();
                }
            }
        } else {
            tab_content.setCurrentItem(index);
            // Called directly because ViewPager does not fire onPageSelected when index is already
            // the current item, so the icons would not update otherwise.
            statusChange(index);
        }
    }


    /**
     * 设置底部按钮状态
     *
     * @param index
     */
    @SuppressWarnings("deprecation")
    private void setBottomButtonCheck(int index) {
        // Exactly one indicator ends up selected, except for TAB_TWO (5), which has no button in
        // the bar and deselects all five.
        if (index == TAB_ZERO) {
            interestView.setSelected(true);

            vipView.setSelected(false);

            topicView.setSelected(false);
            mineView.setSelected(false);
            classView.setSelected(false);
        } else if (index == TAB_ONE) {
            interestView.setSelected(false);

            vipView.setSelected(true);

            topicView.setSelected(false);
            mineView.setSelected(false);
            classView.setSelected(false);
        } else if (index == TAB_TWO) {
            interestView.setSelected(false);

            vipView.setSelected(false);

            topicView.setSelected(false);
            mineView.setSelected(false);
            classView.setSelected(false);
        } else if (index == TAB_THREE) {
            interestView.setSelected(false);

            vipView.setSelected(false);

            topicView.setSelected(true);
            mineView.setSelected(false);
            classView.setSelected(false);
        } else if (index == TAB_FOUR) {
            interestView.setSelected(false);

            vipView.setSelected(false);

            topicView.setSelected(false);
            classView.setSelected(false);
            mineView.setSelected(true);
        } else if (index == TAB_FIVE) {
            interestView.setSelected(false);

            vipView.setSelected(false);

            topicView.setSelected(false);
            classView.setSelected(true);
            mineView.setSelected(false);
        }
        // Resumes the child of the page that is now current; the page listener pauses the previous
        // one afterwards.
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if(null != mBaseFragmentActivity) {
            mBaseFragmentActivity.mineOnResume();
        }
    }

    /**
     * tab item判断刷新状态与选中
     *
     * @param index
     */
    private void statusChange(int index) {
        // Every icon is first reset to its normal drawable, then only the tab at index is redrawn.
        // For example, selecting topic (3) while topicView.isCheck() is true shows
        // tab_return_top_refersh. The unchecked class tab uses tab_class_click rather than its
        // reset icon.
        setTabHomeInstance(this);
        interestView.setRefershAndIcon(false, R.drawable.tab_insernest);
        vipView.setRefershAndIcon(false, R.drawable.tab_vip_select);
        classView.setRefershAndIcon(false, R.drawable.tab_class_select);
        topicView.setRefershAndIcon(false, R.drawable.tab_community_select);
        mineView.setRefershAndIcon(false, R.drawable.tab_my);

        setLockMode(index,false);

        if (index == interestView.getIndex() ) {
            interestView.setRefershAndIcon( interestView.isCheck(),  interestView.isCheck() ? R.drawable.tab_return_top_refersh : R.drawable.tab_insernest);
        } else if (index == vipView.getIndex()) {
            vipView.setRefershAndIcon(vipView.isCheck(), vipView.isCheck() ? R.drawable.tab_return_top_refersh : R.drawable.tab_vip_select);
        } else if (index == topicView.getIndex()) {
            topicView.setRefershAndIcon(topicView.isCheck(),  topicView.isCheck() ? R.drawable.tab_return_top_refersh : R.drawable.tab_community_select);
        } else if (index == mineView.getIndex()) {
            mineView.setRefershAndIcon(mineView.isCheck(),  mineView.isCheck()  ? R.drawable.tab_return_top_refersh : R.drawable.tab_my);
        } else if (index == classView.getIndex()) {
            classView.setRefershAndIcon(classView.isCheck(),  classView.isCheck() ? R.drawable.tab_return_top_refersh : R.drawable.tab_class_click);
        }

        VivaPlayerInstance.onBackInit();
    }

    /**
     * Set only while it is null, by setTabHomeInstance, and cleared by finish and exitApp.
     */
    public static TabHome tabHomeInstance;

    /**
     * Does nothing when no instance exists. The isShown checks skip views that are already hidden.
     */
    public static void hide() {
        if (tabHomeInstance == null) {
            return;
        }
        tabHomeInstance.goneView();
    }

    private void goneView() {
        if (tab_bottom_nav != null && tab_bottom_nav.isShown())
            tab_bottom_nav.setVisibility(View.GONE);
        if (tabLine != null && tabLine.isShown())
            tabLine.setVisibility(View.GONE);
    }

    private void visibleView() {
        if (tab_bottom_nav != null && !tab_bottom_nav.isShown())
            tab_bottom_nav.setVisibility(View.VISIBLE);
        if (tabLine != null && !tabLine.isShown())
            tabLine.setVisibility(View.VISIBLE);
    }

    public static void show() {
        if (tabHomeInstance == null)
            return;
        tabHomeInstance.visibleView();

    }

    /**
     * Returns 0 until the bar has been laid out.
     */
    public int gettabWidgetHeight() {
        return tab_bottom_nav.getHeight();
    }

    /**
     * 判断显示首页面实例对象
     *
     * @param instance
     */
    public static void setTabHomeInstance(TabHome instance) {
        // The first instance assigned wins; later calls are ignored until the field is cleared.
        if (tabHomeInstance == null) {
            synchronized (TabHome.class) {
                if (tabHomeInstance == null) {
                    tabHomeInstance = instance;
                }
            }
        }
    }

    /**
     * Starts the screen only when no instance exists and isAppRunning reports the app is not
     * running.
     */
    public static void invoke(Context context, boolean isFinsh) {
		if (tabHomeInstance == null) {
			// 判断app是否在运行, 未运行直接启动首页
			if (!VivaApplication.config.isAppRunning(context, isFinsh)) {
				startHome(context);
            }
        }
    }

    /**
     * startHome
     *
     * @param context
     */
    private static void startHome(Context context) {
        Intent intent = null;
        intent = new Intent(context, TabHome.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 以single top方式打开首页并指定tab
     *
     * @param context
     */
    public static void startFunctionSingTopHome(Context context, int tabIndex) {
        // The TAB_HOME and TAB_HOME_INDEX extras are read in onNewIntent through
        // setCurrentTabVipActivity when an existing instance receives this intent.
        Intent intent = null;
        intent = new Intent(context, TabHome.class);
        intent.putExtra(TAB_HOME,true);
        intent.putExtra(TAB_HOME_INDEX,tabIndex);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 判断是否要显示小红点
     * @param tab
     */
    public synchronized void isNeedShow(int tab){
        // Only codes 1, 3 and 4 are handled, mapped to the interest, topic and mine indicators and
        // their preference keys; any other code does nothing. Each indicator is expected to
        // contain the red-dot view.
        View view = null;
        String key = null;
        if(tab == 1){
            view = interestView;
            key = "internest_key";
        }else if(tab == 3){
            view = topicView;
            key = "discover_key";
        }else if(tab == 4){
            view = mineView;
            key = "mine_key";
        }

        if(view!=null&&key!=null){
            boolean isNeedShow = VivaApplication.config.getTabIsNeedShow(key);
            View redView = view.findViewById(R.id.tab_indicator_have_new_message);
            if(isNeedShow){
                redView.setVisibility(View.VISIBLE);
            }else{
                redView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The arguments are ignored; 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED.
     */
    public void setLockMode(int index, boolean isInit) {
        // 始终锁定侧滑菜单为关闭状态
        mDrawerLayout.setDrawerLockMode(1);
    }

    /**
     * 关闭首页
     */
    public void confirmExit(boolean logoutUser) {
        // logoutUser is not used; finish clears the static instance.
        VivaPlayerInstance.onViewDestroy();
        if (tabHomeInstance != null) {
            tabHomeInstance.finish();
        }
    }

    /**
     * 退出app
     */
    @Override
    public void exitApp() {
        // The red-dot state is saved under the current login id before cleanStatic and the config
        // reset. Subscriptions are cleared, then the activity finishes, then the home-activity map
        // and image memory are emptied. The static is cleared again at the end, after finish.
        VivaPlayerInstance.onViewDestroy();
        GetAd.instance().setEnterHome(true);
        GetAd.instance().exitAdSDK();
        GetAd.instance().destory();
        FileUtil.cleanFileUtil();

        if(VivaApplication.config != null) {
            VivaApplication.config.clearData();
        }

        SharedPreferencesUtil.saveRedsState(this, "" + Login.getLoginId(VivaApplication
                .getAppContext()));

        cleanStatic();

        mPresenter.heartBeat(0, false);
        // 清空用户订阅的杂志
        ArrayList<SubscriptionSet> subscriptionSets = VivaApplication.getUser(this).getSubscriptionSet();
        if(subscriptionSets != null) {
            subscriptionSets.clear();
        }

        ArrayList<SubscriptionSet> discoverSubscriptionSets = VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
        if(discoverSubscriptionSets != null) {
            discoverSubscriptionSets.clear();
        }

        if (tabHomeInstance != null) {
            tabHomeInstance.finish();
        }

        VivaApplication.getInstance().getHomeActivity().clear();
        GlideUtil.clearMemory(this);
        VivaApplication.isRunning = false;

        SharedPreferencesUtil.setIsFirstOpenInterest(this, true);

        tabHomeInstance = null;

        InterestConfig.mHandler = null;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current child is told first. Landscape hides the system UI, blocks swiping and hides
        // the status placeholder; portrait restores all three and sets light mode again.
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != mBaseFragmentActivity) {
            mBaseFragmentActivity.onConfigurationChanged(newConfig);
        }
        int ori =  newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE){//横屏
            VideoHelper.hideSystemUi(this, null);
            //disable the sliding action only when vertical to horizontal
            tab_content.setCanSroll(false);

            /*----------------------隐藏首页state_view-------------------------*/
            if(AppUtil.hasKitkat()){
                status_view.setVisibility(View.GONE);
            }
        }else if (ori ==Configuration.ORIENTATION_PORTRAIT){//竖屏
            VideoHelper.showSystemUI(this);

            tab_content.setCanSroll(true);

            /*-------------------显示首页stateView------------------*/
            if(AppUtil.hasKitkat()){
                status_view.setVisibility(View.VISIBLE);
            }
            StatusBarUtil.setLightMode(this);
        }
    }

    @Override
    public void finish() {
        // After finish, tab_content is null, so getTag returns "" and setRefershView and
        // setCurrentTabOrRefershData return early. clearData empties the shared page list.
        super.finish();
        tabHomeInstance = null;
        if (adapter != null) {
            adapter.clearData();
        }
        tab_content = null;
    }

    @Override
    protected void onDestroy() {
        if (VivaApplication.config != null) {
            VivaApplication.config.clearData();
        }
        ToastUtils.instance().cancle();
        // These calls must match the registrations in registerBroadCast.
        unregisterReceiver(mMyBroadcastRecever);
        unregisterReceiver(mHomeKeyEventReceiver);

        VivaApplication.isRunning = false;
        VivaPlayerInstance.onViewDestroy();
        VivaImageCache.getInstance().VivaCheckImgCache();// 在应用退出时对该缓存进行检查

        CommonUtils.getCommonInstance().stopLocate();
        CommonUtils.resetInstance();
        VivaGeneralUtil.clearVivaCache();
        SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
        DownloadMagUtil.instance();
        DownloadMagUtil.stopDownload(false);
        super.onDestroy();
        // The EventBus registration from onCreate is removed here.
        EventBus.getDefault().unregister(this);
        // Embedded child activities are destroyed through the manager, which is told whether this
        // activity is finishing.
        localActivityManager.dispatchDestroy(isFinishing());
        mPresenter.stopMusicService();
        manager = null;
    }
    
    // 判断两次点击的间隔
    public void exitBy2Click(Context context) {
        // Runs only when the presenter reports false for isBackHomeActivity. Example: a press at 0
        // s shows the quit toast, a press at 1.5 s calls exitApp, and a press at 2.5 s would show
        // the toast again.
        if (!mPresenter.isBackHomeActivity()) {
            if (!isExit) {
                isExit = true;
                if(context != null) {
                    ToastUtils.instance().showTextToast(context, R.string.quit_message);
                }
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                exitApp();
            }
        }
    }

    public VivaMusicUtil getMusicUtil() {
        if (null != mPresenter) {
            return mPresenter.getMusicUtil() ;
        }else {
            // Without a presenter, falls back to VivaMusicUtil.getInstance(this, false).
            return VivaMusicUtil.getInstance(this,false);
        }
    }

    public void closeMusic() {
        if (null != mPresenter) {
            mPresenter.closeMusic();
        }
    }

    public void setmusicData(final String action,final Object object) {
        if (null != mPresenter) {
            // This overload posts to the UI thread; the String overload below calls the presenter
            // on the caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.setMusicData(action, object);
                }
            });
        }
    }

    public void setmusicData(String data){
        if(null != mPresenter){
            mPresenter.setMusicData(data);
        }
    }

    public String getMusicBeanArticleId() {
        if (null != mPresenter) {
            return mPresenter.getMusicBeanArticleId();
        }
        return "";
    }

    public int getMusicPlayStates() {
        if (null != mPresenter) {
            return mPresenter.getMusicPlayStates();
        }
        // -1 is returned when there is no presenter.
        return -1;
    }

    @Subscribe
    public void onEvent(final VivaApplicationEvent event) {
        if(event == null){
            return;
        }
        // The handler may be called off the main thread, so the work is moved to the UI thread
        // before any toast or activity start.
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                switch (event.getEventId()) {
                    case VivaEventID.LOGIN_TOKE_FAILE: {
                        // The event is handled only when AppUtil.isFastClick(0) returns true.
                        // getData must be a non-null Integer, or unboxing throws. -13 and -12 each
                        // pick a toast; any other code goes straight to the login screen.
                        if (!AppUtil.isFastClick(0)) {
                            return;
                        }
                        int login_flag = (Integer) event.getData();
                        if (login_flag == -13) {
                            Toast.makeText(TabHome.this, R.string.account_remote_login, Toast.LENGTH_SHORT).show();
                        } else if (login_flag == -12) {
                            Toast.makeText(TabHome.this, R.string.account_timeout_login, Toast.LENGTH_SHORT).show();
                        }
                        UserLoginActivityNew.invoke(TabHome.this);
                    }
                    break;
                    // Live and magazine menu updates are received and ignored.
                    case VivaEventID.UPDATE_HOME_MENU_LIVE: {
                    }
                    break;
                    case VivaEventID.UPDATE_HOME_MENU_MAGAZINE: {
                    }
                    break;

                    case VivaEventID.UPDATE_HOME_MENU_BUTTON: {
                        // The tag always goes to the page-0 ChangDu activity through setAnimImg(0,
                        // 0, tag), whichever page is showing.
                        int tag = (Integer) event.getData();
                        BaseFragmentActivity lastActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag(TAB_ZERO));
                        if (null != lastActivity) {
                            if (lastActivity instanceof ChangDuFragmentActivity) {
                                ((ChangDuFragmentActivity) lastActivity).setAnimImg(0, 0, tag);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Left empty; status bar spacing comes from status_view in initDrawerLayout.
     */
    @Override
    protected void setStatusbarPaddingTop() {

    }

    public void openDrawerlayout(boolean isOpenDrawerlayout) {
    }

    public void setCanOpenMenu(boolean isCanOpenMenu) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tab-home intent switches to the vip page and is not forwarded. Any other intent goes
        // to the current page's child.
        if (null != intent && setCurrentTabVipActivity(intent)) {
            return;
        }
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != mBaseFragmentActivity) {
            mBaseFragmentActivity.mineOnNewIntent(intent);
        }

    }

    private boolean setCurrentTabVipActivity(Intent intent) {
        boolean bool = intent.getBooleanExtra(TAB_HOME,false);
        if (bool) {
            int sx = intent.getIntExtra(TAB_HOME_INDEX, 0);
            // Always selects pager position 1, the vip page. The requested index goes to
            // VipActivity.checkTab: startFunctionSingTopHome(ctx, 2) shows page 1 and calls
            // checkTab(2), and a missing extra means checkTab(0).
            setCurrentTabOrRefershData(1,false);
            BaseFragmentActivity vipActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
            if (vipActivity instanceof VipActivity) {
                ((VipActivity) vipActivity).checkTab(sx);
            }
        }
        return bool;
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != mBaseFragmentActivity) {
            mBaseFragmentActivity.mineOnStop();
        }
    }

    @Override
    protected void onRestart() {
        // The instance is restored before super.onRestart, and the current child is told
        // afterwards.
        setTabHomeInstance(this);
        super.onRestart();
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != mBaseFragmentActivity) {
            mBaseFragmentActivity.mineOnRestart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragmentActivity mBaseFragmentActivity = (BaseFragmentActivity) VivaApplication.getInstance().getHomeActivity().get(getTag());
        if (null != mBaseFragmentActivity) {
            mBaseFragmentActivity.mineOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Caches and statics are cleared only at the moderate, complete and background levels. The
        // instance is set again afterwards because it may have been cleared.
        if(level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_BACKGROUND) {
            CommonUtils.resetInstance();
            VivaGeneralUtil.clearVivaCache();
            cleanStatic();
        }
        super.onTrimMemory(level);
        setTabHomeInstance(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setTabHomeInstance(this);
        BaseFragmentActivity currActivity = (BaseFragmentActivity)VivaApplication.getInstance().getHomeActivity().get(getTag());
        if(null != currActivity){
            currActivity.mineOnSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setTabHomeInstance(this);
        BaseFragmentActivity currActivity = (BaseFragmentActivity)VivaApplication.getInstance().getHomeActivity().get(getTag());
        if(null != currActivity){
            currActivity.mineOnRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back is handled only by the current page's child.
        // If no child is registered for that page, the press does nothing.
        BaseFragmentActivity currActivity = (BaseFragmentActivity)VivaApplication.getInstance().getHomeActivity().get(getTag());
        if(null != currActivity){
            currActivity.onBackPressed();
        }
    }
    

}
