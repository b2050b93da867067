/*
 * Shows a user's profile page: a collapsible header (cover image or banner, avatar, name, counts,
 * description) above a ViewPager of tab fragments. Vertical drags are claimed by
 * mInterceptionListener, which moves the whole container between translation 0 and
 * -getFlexibleSpace(). An OverScroller plus updateLayout, re-posted on tipHandler, settles flings,
 * and updateFlexibleSpace swaps the full header for a compact top title near the top. Profile data
 * is fetched with RxJava on the io scheduler and applied on the main thread through
 * setUserInfoView. EventBus events from other screens keep it current, and the class also drives
 * following, sharing, avatar and background upload, and a comment input fragment for the pages.
 */
package viva.reader.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.github.ksoichiro.android.observablescrollview.TouchInterceptionFrameLayout;
import com.nineoldandroids.view.ViewHelper;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.adapter.PersonalHomePageAdapter;
import viva.reader.mine.bean.CommentBean;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.fragment.PersonalAlbumSetFragment;
import viva.reader.mine.fragment.PersonalArticleFragment;
import viva.reader.mine.fragment.PersonalDynamicFragment;
import viva.reader.mine.fragment.ShortVideoListFragment;
import viva.reader.mine.interf.LoadHeaderListener;
import viva.reader.mine.util.CustomPersonalViewpager;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.shortvideo.interface_video.ActivityActiveListener;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.LoginUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.Template101View;
import viva.reader.widget.TipGallery;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.slidingtab.SlidingTabLayout;

/**
 * Receives clicks, the image-compression callback from PicChooseUtil, and LoadHeaderListener calls
 * from child pages. It also forwards video play and detail requests to the article page and hosts
 * the comment input. The observable-scroll callbacks it implements are left empty because
 * scrolling runs through mInterceptionListener.
 */
public class PersonalHomePageActivity extends NewBaseFragmentActivity implements View.OnClickListener, ObservableScrollViewCallbacks, PicChooseUtil.onCompressCompletedListener,LoadHeaderListener {
    private static final String TAG = "PersonalHomePageAmctivity";
    /**
     * Upper bound on how far the compact-title avatar shrinks: its scale runs from 1.0 down to no
     * less than 1.0 - 0.7 = 0.3.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.7f;
    private TextView userName, topUserName;
    private TextView userDesc;
    private TextView userSubscribeCount, userSubscribeCountText;
    private TextView userReaderCount, userReaderCountText;
    private ImageView backBtn, topUserHeaderIcon, userHeaderIcon;
    private ImageView moreBtn;
    private ImageView userSex;
    private ImageView userSub;
    private ImageView userVipLogo;
    private LinearLayout llUserInfo;
    private RelativeLayout userInfoLayout;
    private FrameLayout banner;

    private LinearLayout topTitle;
    private RelativeLayout top_title_bar;
    private View topTitleLine;
    /**
     * True while the compact top title is shown; onConfigurationChanged reads it to restore
     * topTitle's visibility when returning to portrait.
     */
    private boolean isShowTopTile;

    public static final int ME_INFO_SEX_WOMAN = 0;
    public static final int ME_INFO_SEX_MAN = 1;
    public static final int ME_INFO_SEX_ET = 2;
    public static final int ME_INFO_SEX_CAT = 3;
    public static final int ME_INFO_SEX_DOG = 4;
    public static final int ME_INFO_SEX_SECRET = 5;

    private String mHeadIconUrl;
    private Dialog mPromptDialog;

    private String mNickname;
    private ImageView mImageView;
    private TextView tvChangeBackground;
    private PersonalHomePageAdapter mPagerAdapter;
    private CustomPersonalViewpager mPager;

    /**
     * Cover height in pixels, set in initView to screen width * 183 / 360, so 1080 px wide gives
     * 549.
     */
    private int mCoverImageHeight;
    private int mTopTitleHeight;
    /**
     * Full height of the collapsible header (cover, gap, user block and tabs), computed in the
     * global-layout runnable once llUserInfo has a measured height.
     */
    private int mFlexibleSpaceHeight;
    /**
     * Zero for userType 2, where the tab strip is hidden, so the header formulas drop the tab row.
     */
    private int mTabHeight;
    /**
     * Starts true and is recomputed in initData for userType 20, forced false for userType 2, and
     * recomputed again whenever profile data arrives.
     */
    private boolean mIsSelf = true;
    /**
     * -1 until a profile is loaded, then 1 when the viewer follows this user and 0 otherwise;
     * subscribeOther does nothing while it is -1.
     */
    private int mSubscribe = -1;
    private SlidingTabLayout slidingTabLayout;

    private TouchInterceptionFrameLayout mInterceptionLayout;

    /**
     * Container height saved when rotating to landscape so portrait can restore it.
     */
    private int mInterceptionLayoutHeight;
    private VelocityTracker mVelocityTracker;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private OverScroller mScroller;
    /**
     * Container translation at the moment of the last down event; derivate uses it to shift
     * tracked events into a fixed frame.
     */
    private float mBaseTranslationY;
    private int mMaximumVelocity;
    private int mSlop;
    /**
     * Whether the current gesture is already being intercepted; once true, the horizontal-swipe
     * escape in shouldInterceptTouchEvent is skipped so the drag stays vertical.
     */
    private boolean mScrolled;
    private int mPosition;
    private Bundle bundle;
    private MeUserInfo meUserInfo;
    private PopupWindow mMorePopupWindow;
    private long userId;
    private int userType;
    private ImageView icon;
    /**
     * Height of the user-info block plus the line margin; updateLayout also uses it as the snap
     * threshold for a half-collapsed header.
     */
    private int mUserHeight;
    private int mUserLoginType;
    private FrameLayout.LayoutParams lineParams, llUserInfoParams, slidingTabLayoutParams;
    private LinearLayout.LayoutParams userDescParams;
    private int mDistanceBetweenUserAndBg;
    private int mUserDescTopMargin;
    private int mLineTopMargin;
    /**
     * Lets the global-layout runnable trigger loadUserInfo only on its first run, since
     * setUserInfoView calls back into setAllLayoutParamsAndSetListener and would otherwise reload
     * forever.
     */
    private boolean isFirst = true;
    /**
     * Set by a CHANGE_INTRO event; onResume then re-runs the header layout because the description
     * height has changed.
     */
    private boolean isRefreshIntro = false;
    private View line;
    private FrameLayout pagerWrapper;
    private View mOverlayView;
    private View llLoading;
    /**
     * Container translation captured when a tab page was selected; updateLayout compares it with
     * the settled translation to decide whether the other pages must be scrolled back to their
     * first item.
     */
    private float headerViewScrollDistance;
    /**
     * Set once a banner replaces the cover image; the more popup then greys out its edit entry
     * instead of wiring it.
     */
    private boolean hasBannerData;
    private int currentFragmentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and full-screen
        // flags are applied ahead of super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Zero resource ids turn off the opening transition animation.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        // Paired with the unregister in onDestroy; onEvent ignores events until meUserInfo has
        // been loaded.
        EventBus.getDefault().register(this);
        // initData must run before initView, which branches on userType and hands the bundle to
        // the adapter.
        initData();
        initView();
    }


    private void initData() {
        // With no intent or extras, userType stays 0, so initView picks the default adapter and
        // returns before setting up header scrolling.
        Intent intent = getIntent();
        if (intent == null)
            return;
        bundle = intent.getExtras();
        if (bundle == null)
            return;
        userId = bundle.getLong("user_id", 0);
        userType = bundle.getInt("userType", 0);
        mPosition = bundle.getInt("position");
        // userType 20 is a personal account, self only when the id equals the logged-in id.
        // userType 2 copies the id under "subscription_key" into the bundle that initView gives to
        // the adapter and is never self. Any other value keeps mIsSelf true.
        switch (userType) {
            case 20:
                mIsSelf = userId == Login.getLoginId(this);
                break;
            case 2:

                bundle.putLong("subscription_key", userId);
                mIsSelf = false;
                break;
        }
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        moreBtn = (ImageView) findViewById(R.id.more_or_share_button);
        moreBtn.setOnClickListener(this);

        topTitleLine = findViewById(R.id.top_title_line);
        topTitleLine.setVisibility(View.GONE);

        topTitle = (LinearLayout) findViewById(R.id.top_title);
        topTitle.setVisibility(View.GONE);
        top_title_bar = (RelativeLayout) findViewById(R.id.top_title_bar);
        topUserHeaderIcon = (ImageView) findViewById(R.id.top_user_head_icon);
        topUserName = (TextView) findViewById(R.id.top_user_name);
        userVipLogo = (ImageView) findViewById(R.id.user_vip_logo);

        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
        userName = (TextView) findViewById(R.id.user_name);
        userHeaderIcon = (ImageView) findViewById(R.id.user_head_icon);
        userSex = (ImageView) findViewById(R.id.user_sex);
        userSex.setClickable(false);
        userSub = (ImageView) findViewById(R.id.sub_btn);
        userDesc = (TextView) findViewById(R.id.user_desc);
        userSubscribeCount = (TextView) findViewById(R.id.tv_activity_personal_home_page_subscribe_count);
        userSubscribeCountText = (TextView) findViewById(R.id.tv_activity_personal_home_page_subscribe_count_text);
        userReaderCount = (TextView) findViewById(R.id.tv_activity_personal_home_page_reader_count);
        userReaderCountText = (TextView) findViewById(R.id.tv_activity_personal_home_page_reader_count_text);

        llLoading = findViewById(R.id.ll_activity_personal_home_page_loading);

        mImageView = (ImageView) findViewById(R.id.image);
        tvChangeBackground = (TextView) findViewById(R.id.tv_activity_personal_home_page_change_background);
        mOverlayView = findViewById(R.id.overlay);
        mImageView.setOnClickListener(this);
        mOverlayView.setOnClickListener(this);
        mTopTitleHeight = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        // Integer arithmetic: width 1080 gives 1080 * 183 / 360 = 549, and 720 gives 366.
        mCoverImageHeight = VivaApplication.config.getWidth() * 183 / 360;

        line = findViewById(R.id.line);
        pagerWrapper = (FrameLayout) findViewById(R.id.pager_wrapper);

        mImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCoverImageHeight));
        // Chooses the adapter by userType: type 20 gets tabs and a user-id adapter, type 2 gets a
        // bundle-driven adapter with no tab row, and anything else gets the no-argument variant.
        switch (userType) {
            case 20:
                mTabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager(), userId, userType, this);
                break;
            case 2:

                mTabHeight = 0;
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager(), userType, bundle, this);
                break;
            default:
                mPagerAdapter = new PersonalHomePageAdapter(getSupportFragmentManager(),this);
                break;
        }
        mPager = (CustomPersonalViewpager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so their fragments and
        // scroll positions survive tab switches.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mPagerAdapter);
        // Opens on page 2; setFromVideoList and setUserInfoSimpleData later move to page 1.
        mPager.setCurrentItem(2);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.personal_home_page_tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_red));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setTabStripWidth(DataTools.dip2px(this,44));
        slidingTabLayout.setViewPager(mPager);
        // The listener goes through the tab layout because it is attached to the pager by
        // setViewPager above.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int postion) {
                // On each page change the shared player is reset, and the current header
                // translation and page index are recorded for updateLayout.
                VivaPlayerInstance.onBackInit();
                headerViewScrollDistance = ViewHelper.getTranslationY(mInterceptionLayout);
                currentFragmentPosition = postion;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // These LayoutParams objects are cached and then mutated in place by the layout runnable
        // and setLayoutParams; the changes apply on the next layout pass.
        slidingTabLayoutParams = ((FrameLayout.LayoutParams)slidingTabLayout.getLayoutParams());
        lineParams = ((FrameLayout.LayoutParams) line.getLayoutParams());
        llUserInfoParams = ((FrameLayout.LayoutParams) llUserInfo.getLayoutParams());
        userDescParams = ((LinearLayout.LayoutParams) userDesc.getLayoutParams());
        mDistanceBetweenUserAndBg = getResources().getDimensionPixelSize(R.dimen.ll_user_info_to_background_image);
        mUserDescTopMargin = getResources().getDimensionPixelSize(R.dimen.user_desc_top_margin);
        mLineTopMargin = getResources().getDimensionPixelSize(R.dimen.line_margin_top);
        // Places the user-info block just below the cover with the fixed gap from resources.
        llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg;
        // For any userType other than 2 or 20 the method returns here, leaving mInterceptionLayout
        // null. setAllLayoutParamsAndSetListener then does nothing and the first profile load
        // never starts from layout.
        switch (userType) {
            case 2:

                slidingTabLayout.setVisibility(View.GONE);
                break;
            case 20:
                slidingTabLayout.setVisibility(View.VISIBLE);
                break;
            default:

                return;
        }
        ViewCompat.setElevation(findViewById(R.id.header), getResources().getDimension(R.dimen.toolbar_elevation));
        // Slop and maximum fling velocity come from ViewConfiguration, so gesture thresholds scale
        // with screen density.
        ViewConfiguration vc = ViewConfiguration.get(this);
        mSlop = vc.getScaledTouchSlop();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        mInterceptionLayout = (TouchInterceptionFrameLayout) findViewById(R.id.container);
        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        // The scroller only computes positions; updateLayout reads them and applies them as the
        // container's translation.
        mScroller = new OverScroller(getApplicationContext());

        setAllLayoutParamsAndSetListener();
    }

    /**
     * Header sizes depend on llUserInfo's measured height, so all geometry is set inside a
     * global-layout callback that runs after the next layout pass.
     */
    private void setAllLayoutParamsAndSetListener() {
        if (null == mInterceptionLayout) {
            return;
        }
        ScrollUtils.addOnGlobalLayoutListener(mInterceptionLayout, new Runnable() {
            @Override
            public void run() {

                // Example: cover 549, gap 30, user block 300 and tabs 120 give
                // mFlexibleSpaceHeight = 549 + 30 + 300 + 120 = 999.
                mUserHeight = llUserInfo.getHeight() + mLineTopMargin;
                mFlexibleSpaceHeight = mCoverImageHeight + mDistanceBetweenUserAndBg + mUserHeight + mTabHeight;

                lineParams.setMargins(0, mFlexibleSpaceHeight, 0, 0);

                // The tab strip sits in the last mTabHeight pixels of the header, just above the
                // divider line at mFlexibleSpaceHeight.
                slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight -mTabHeight;

                // The pager keeps full height but is padded down so its content starts below the
                // header; the container translation then scrolls both together.
                pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
                mOverlayView.getLayoutParams().height = mFlexibleSpaceHeight -mTabHeight;

                // The container is made taller than the content area by the collapsible distance.
                // Translated up by that much at full collapse, it still reaches the bottom of the
                // screen.
                int tempHeight = getScreenHeight() + getFlexibleSpace();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
                params.height = tempHeight;
                mInterceptionLayout.requestLayout();

                // The compact title views may still be GONE, so they are measured explicitly to
                // give updateFlexibleSpace real widths and heights for its centering math.
                measureTopNameAndHeaderIcon();

                // Reapplies the current translation so the header state matches the new sizes.
                updateFlexibleSpace();

                // Only the first run loads the profile. The reload path, loadUserInfo to
                // setUserInfoView back to this method, finds isFirst false and stops.
                if (isFirst) {
                    loadUserInfo(mIsSelf);
                    isFirst = false;
                }
            }
        });
    }

    /**
     * Measures the name and head icon of the compact top title.
     */
    private void measureTopNameAndHeaderIcon() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topUserName.measure(widthMeasureSpec, heightMeasureSpec);
        topUserHeaderIcon.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Offline, only the default background is shown and no request is made. Online, the request
     * runs on the io scheduler and the result is applied on the main thread. A non-zero code, null
     * data or an error leaves the screen unchanged.
     */
    public void loadUserInfo(final boolean isSelf) {
        if (!NetworkUtil.isNetConnected(this)) {
           GlideUtil.loadBGImage(this,null,R.drawable.me_default_img_login,mImageView,true);
            return;
        }
        Observable.just(isSelf).map(new Function<Boolean, Result<MeUserInfo>>() {
            @Override
            public Result<MeUserInfo> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                // The isSelf value captured from the enclosing call is used, not the mapped
                // Boolean; the "" and 1 arguments are passed to the helper as they are.
                return new HttpHelper().getUserInfo(isSelf, userId, "", 1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<MeUserInfo>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result<MeUserInfo> orgResult) {
                // Only a code of 0 with a data object replaces meUserInfo and refreshes the
                // header.
                if (null != orgResult && orgResult.getCode() == 0) {
                    if (orgResult.getData() != null) {
                        meUserInfo = orgResult.getData();
                        setUserInfoView(meUserInfo, false);
                    }
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an intro change the header height differs. The layout is recomputed, then a fling
        // from the current translation with the last tracked velocity restarts the updateLayout
        // loop so the header settles inside the new bounds.
        if (isRefreshIntro) {
            setAllLayoutParamsAndSetListener();
            isRefreshIntro = false;
            if (mVelocityTracker != null) {
                // Units of 1000 make the tracker report pixels per second, capped at the system
                // maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                mActivePointerId = INVALID_POINTER;
                mScroller.forceFinished(true);
                int baseY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                int minY = -getFlexibleSpace();
                int maxY = 0;
                mScroller.fling(0, baseY, 0, velocityY, 0, 0, minY, maxY);
                tipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });
            }
        }
    }

    /**
     * Runs the activity's pause handling on request of a child fragment.
     */
    public void customePause() {
        onPause();
    }

    /**
     * Runs the activity's resume handling on request of a child fragment.
     */
    public void customeResume() {
        // Because isRefreshIntro is only consumed in onResume, this lets a hosting fragment apply
        // a pending intro relayout without the activity actually resuming.
        onResume();
    }

    /**
     * Copies name, avatar URL, follow state and uid from the data and recomputes mIsSelf from the
     * uid. isSimpleData is true only when called from setUserInfoSimpleData; that path sets the
     * sex icon through setSex and skips the header relayout.
     */
    private void setUserInfoView(MeUserInfo meUserInfo, boolean isSimpleData) {
        mNickname = meUserInfo.mNickname;
        mHeadIconUrl = meUserInfo.mImgUrl;
        mSubscribe = meUserInfo.getSubscribe();
        userId = meUserInfo.getUid();
        mIsSelf = userId == Login.getLoginId(this);
        setNickName();
        mUserLoginType = meUserInfo.mType;
        // An empty avatar URL puts the default drawable in both the large and compact avatars.
        if (!TextUtils.isEmpty(meUserInfo.mImgUrl)) {
            GlideUtil.loadCircleImage(this, meUserInfo.mImgUrl, 1f, R.drawable.me_default_img_login, topUserHeaderIcon, null);
            GlideUtil.loadCircleImage(this, meUserInfo.mImgUrl, 1f, R.drawable.me_default_img_login, userHeaderIcon, null);
        } else {
            userHeaderIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_login));
            topUserHeaderIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_login));
        }
        // Cover priority: a banner block first, then the profile's background URL, then the avatar
        // image as background. In the last case the owner also sees the change-background prompt.
        if (null != meUserInfo.getBanner()) {
            setBannerData(meUserInfo.getBanner());
        }else {
            if (!TextUtils.isEmpty(meUserInfo.mBgUrl)) {
                GlideUtil.loadBGImage(this, meUserInfo.mBgUrl, R.drawable.me_default_img_login, mImageView, false);
            } else {
                GlideUtil.loadBGImage(this, meUserInfo.mImgUrl, R.drawable.me_default_img_login, mImageView,true);
                if (mIsSelf) {
                    tvChangeBackground.setVisibility(View.VISIBLE);
                    tvChangeBackground.setOnClickListener(this);
                }
            }
            // A banner shown for an earlier profile is hidden once the current data has none.
            if (null!=banner) {
                banner.setVisibility(View.GONE);
            }
            mImageView.setVisibility(View.VISIBLE);
        }

        userSubscribeCount.setText(String.valueOf(meUserInfo.getSubscribeCount()));
        userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
        // An empty summary collapses the description to zero height and zero margin, so the next
        // header measurement leaves no blank gap.
        if (!StringUtil.isEmpty(meUserInfo.getSummary())) {
            userDesc.setText(meUserInfo.getSummary());
            userDescParams.topMargin = mUserDescTopMargin;
            userDescParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            userDescParams.topMargin = 0;
            userDescParams.height = 0;
        }
        userDesc.setLayoutParams(userDescParams);

        // Both branches end up setting the same icon, and only for userType 2; other types keep
        // whatever sex icon the layout provides.
        if (isSimpleData) {
            setSex();
        } else {
            if (userType == 2) {
                userSex.setImageResource(R.drawable.me_info_sex_mag);
            }
        }

        // Owner view: no follow button, the cover is tappable to change the background, the counts
        // open the follow lists, and the more button opens the popup. Visitor view: a follow
        // button reflecting mSubscribe and a share button in place of more.
        if (mIsSelf) {
            userSub.setVisibility(View.GONE);
            mImageView.setClickable(true);
            mImageView.setOnClickListener(this);
            moreBtn.setImageResource(R.drawable.home_page_more_button_white_selector);
            userSubscribeCount.setOnClickListener(this);
            userSubscribeCountText.setOnClickListener(this);
            userReaderCount.setOnClickListener(this);
            userReaderCountText.setOnClickListener(this);
        } else {
            userSub.setVisibility(View.VISIBLE);
            userSub.setOnClickListener(this);
            mImageView.setClickable(false);
            tvChangeBackground.setVisibility(View.GONE);

            moreBtn.setImageResource(R.drawable.personal_home_page_white_share_selector);
            if (mSubscribe == 1) {
                userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
            } else {
                userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
            }
            userSub.setVisibility(View.VISIBLE);
        }
        moreBtn.setVisibility(View.VISIBLE);

        userHeaderIcon.setOnClickListener(this);
        topUserHeaderIcon.setOnClickListener(this);


        // Full data re-runs the header layout so the new name and description heights are
        // measured; the runnable's isFirst guard stops this from reloading.
        if (!isSimpleData) {
            setAllLayoutParamsAndSetListener();
        }
    }

    /**
     * Inflates the banner template into the banner container at cover height and fills it from the
     * block. Gallery item clicks go to TopicItemClickUtil, and the plain cover image is hidden
     * while the banner shows.
     */
    private void setBannerData(TopicBlock block){
        banner = (FrameLayout) findViewById(R.id.banner_view);
        banner.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.template101, null, false);
        banner.addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCoverImageHeight));
        Template101View template1 = (Template101View) view;
        template1.getData(block, new Bundle(), LayoutInflater.from(this), "");
        TipGallery gallery = template1.getTipGallery();
        if(gallery != null){
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                    TopicItemClickUtil.onFocusClick((TopicItem) parent.getItemAtPosition(position), PersonalHomePageActivity.this, (int)arg3, true, "");
                }
            });
        }
        banner.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        hasBannerData = true;
    }

    private void setSex() {
        if (userType == 2) {
            userSex.setImageResource(R.drawable.me_info_sex_mag);
        }
    }

    /**
     * Created during construction on the main thread, so both the toast messages and the runnables
     * posted for the fling loop run on the UI thread. Posted runnables run directly and do not
     * pass through handleMessage.
     */
    private Handler tipHandler = new Handler() {
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            ToastUtils.instance().showTextToast(message);
        }
    };

    /**
     * Decides, move by move, whether the container takes a vertical drag away from the current
     * page's list, and turns the drags and flings it takes into container translation.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        float downY = 0;

        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            // A drag that has passed the slop and is more horizontal than vertical is left to the
            // ViewPager, unless a vertical interception is already in progress.
            if (!mScrolled && mSlop < Math.abs(diffX) && Math.abs(diffY) < Math.abs(diffX)) {
                return false;
            }

            // Without a scrollable page view, such as a page whose view is not created yet,
            // nothing is intercepted.
            Scrollable scrollable = getCurrentScrollable();
            if (scrollable == null) {
                mScrolled = false;
                return false;
            }

            int flexibleSpace = getFlexibleSpace();

            int translationY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
            // Positive diffY means the finger moves down, which expands the header; negative diffY
            // collapses it.
            boolean scrollingUp = 0 < diffY;
            boolean scrollingDown = diffY < 0;
            if (scrollingUp) {
                // Only pull the header down once the list is back at its top.
                if (scrollable.getCurrentScrollY() != 0) {
                    mScrolled = false;
                    return false;
                }
                mScrolled = true;
                return true;
            } else if (scrollingDown) {
                // Collapse the header until it is fully hidden.
                if (-flexibleSpace < translationY) {
                    mScrolled = true;
                    return true;
                }
            }
            mScrolled = false;
            return false;
        }

        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            // Each new gesture stops any running fling, resets or creates the velocity tracker,
            // and records the starting translation.
            downY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            mScroller.forceFinished(true);
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
            mBaseTranslationY = ViewHelper.getTranslationY(mInterceptionLayout);
            mVelocityTracker.addMovement(ev);
        }

        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            derivate(ev, diffX, diffY);
        }

        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            // On release, the header flings from its current translation with the measured
            // velocity, clamped between -getFlexibleSpace() and 0, and updateLayout is posted to
            // animate it.
            mScrolled = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                mActivePointerId = INVALID_POINTER;

                int baseY = (int) ViewHelper.getTranslationY(mInterceptionLayout);
                mScroller.forceFinished(true);
                int minY = -getFlexibleSpace();
                int maxY = 0;

                mScroller.fling(0, baseY, 0, velocity, 0, 0, minY, maxY);
                tipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });

            }
        }

        // New translation is the current one plus the drag delta, clamped to the header range.
        // Example: flexible space 600, current -590, diffY -30 gives -620, clamped to -600.
        private void derivate(MotionEvent ev, float diffX, float diffY) {
            int flexibleHeight = getFlexibleSpace();
            float translationY = ViewHelper.getTranslationY(mInterceptionLayout) + diffY;
            translationY = ScrollUtils.getFloat(translationY, -flexibleHeight, 0);
            // A downward drag with the header fully expanded closes the article page's player.
            if (translationY == 0 && ev.getY() - downY > 0) {
                if(getCurrentFragment() != null && getCurrentFragment() instanceof PersonalArticleFragment) {
                    PersonalArticleFragment fragment = (PersonalArticleFragment) getCurrentFragment();
                    fragment.closePlayer();
                }
            }
            // The container moves under the finger, so raw event coordinates drift. Offsetting a
            // copy by the translation gained since the down event gives the tracker motion in a
            // fixed frame, and so a correct fling velocity.
            MotionEvent event = MotionEvent.obtainNoHistory(ev);

            event.offsetLocation(0, translationY - mBaseTranslationY);
            mVelocityTracker.addMovement(event);

            updateFlexibleSpace(translationY);

            // Also closes the article player once that page reports the playing item has scrolled
            // off screen.
            if (getCurrentFragment() instanceof PersonalArticleFragment && (((PersonalArticleFragment) getCurrentFragment()).isScrollToScreenOuter())) {
                ((PersonalArticleFragment) getCurrentFragment()).closePlayer();
            }
        }
    };

    /**
     * One step of the settle loop, re-posted on tipHandler while the scroller is still running.
     * Each step applies the scroller position clamped to the header range. Once finished, a header
     * collapsed so far that less than mUserHeight remains visible is scrolled on toward fully
     * hidden over 800 ms.
     */
    private void updateLayout() {
        boolean needsInvalidate = false;
        float translationY;
        if (mScroller.computeScrollOffset()) {
            translationY = mScroller.getCurrY();
            float minY = -getFlexibleSpace();
            float maxY = 0;

            // Positions inside the range are applied as they are; overshoot in either direction is
            // pinned to the nearer bound and the loop keeps running until the scroller finishes.
            if (minY <= translationY && translationY <= maxY) {
                needsInvalidate = true;
            } else if (translationY < minY) {
                translationY = minY;
                needsInvalidate = true;
            } else if (maxY < translationY) {
                translationY = maxY;
                needsInvalidate = true;
            }

        } else {
            translationY = mScroller.getCurrY();
            int flexibleSpace = getFlexibleSpace();
            float distanceToTop = flexibleSpace + translationY;
            // A header left partly collapsed is scrolled on until it is hidden.
            if (distanceToTop < mUserHeight && distanceToTop > 0 && translationY < 0) {
                mScroller.startScroll(0, (int) translationY, 0, -flexibleSpace, 800);
                tipHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                });
            }
        }

        if (needsInvalidate) {

            updateFlexibleSpace(translationY);
            tipHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });

        } else {
            // Once settled, if the header no longer sits where it was when the current tab was
            // selected, every other page is scrolled to its first item so it lines up with the
            // header when shown. This runs only when the adapter has at least two pages.
            if (headerViewScrollDistance != ViewHelper.getTranslationY(mInterceptionLayout) && mPagerAdapter != null) {
                if(((mPagerAdapter.getCount()) >= 2)) {
                    for (int index = 0; index < mPagerAdapter.getCount() ; index++) {
                        if(index != currentFragmentPosition) {
                            Fragment fragment = mPagerAdapter.getItemAt(index);
                            if (fragment != null && fragment instanceof PersonalDynamicFragment) {
                                ((PersonalDynamicFragment) fragment).scrollToFirstItem();
                            }
                            if (fragment != null && fragment instanceof PersonalArticleFragment) {
                                ((PersonalArticleFragment) fragment).scrollToFirstItem();
                            }
                            if (fragment != null && fragment instanceof PersonalAlbumSetFragment) {
                                ((PersonalAlbumSetFragment) fragment).scrollToFirstItem();
                            }
                            if (fragment != null && fragment instanceof ShortVideoListFragment) {
                                ((ShortVideoListFragment) fragment).scrollToFirstItem();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the scrollable view of the current page, or null.
     */
    private Scrollable getCurrentScrollable() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        // The page's scrollable view is found by the shared id R.id.scroll, so every page layout
        // must use that id for the header to follow its scrolling.
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        return (Scrollable) view.findViewById(R.id.scroll);
    }

    private void updateFlexibleSpace() {
        updateFlexibleSpace(ViewHelper.getTranslationY(mInterceptionLayout));
    }

    /**
     * Moves the header and switches between the full user info and the compact top title.
     *
     * @param translationY vertical offset of the header, 0 when fully expanded
     */
    private void updateFlexibleSpace(float translationY) {
        ViewHelper.setTranslationY(mInterceptionLayout, translationY);

        // top is where the cover's bottom edge now sits. The compact title takes over once it
        // rises to 15 dp or less, for example cover 549 at translation -540 gives top 9, under the
        // 45 px that 15 dp makes at 3x density.
        float top = mCoverImageHeight + translationY;
        float bellowBound = DataTools.dip2px(this, 15);
        if (top <= bellowBound) {
            isShowTopTile = true;
            userInfoLayout.setVisibility(View.INVISIBLE);
            userHeaderIcon.setVisibility(View.INVISIBLE);
            topTitle.setVisibility(View.VISIBLE);
            topTitleLine.setVisibility(View.VISIBLE);
            top_title_bar.setBackgroundResource(R.color.color_white);
            backBtn.setImageResource(R.drawable.home_page_back_button_black_selector);
            if (mIsSelf) {
                moreBtn.setImageResource(R.drawable.home_page_more_button_black_selector);
            } else {
                moreBtn.setImageResource(R.drawable.personal_home_page_black_share_selector);
            }
        } else {
            // isShown keeps the switch back to the full header from re-setting resources on every
            // frame while that header is already visible.
            if (!userInfoLayout.isShown()) {
                isShowTopTile = false;
                userInfoLayout.setVisibility(View.VISIBLE);
                userHeaderIcon.setVisibility(View.VISIBLE);
                top_title_bar.setBackgroundResource(R.color.transparent1);
                topTitle.setVisibility(View.GONE);
                topTitleLine.setVisibility(View.GONE);
                backBtn.setImageResource(R.drawable.home_page_back_button_white_selector);
                if (mIsSelf)
                    moreBtn.setImageResource(R.drawable.home_page_more_button_white_selector);
                else {
                    moreBtn.setImageResource(R.drawable.personal_home_page_white_share_selector);
                }
            }
        }

        if (top <= bellowBound) {
            // Left offset that centres the icon-plus-name pair, with a 10 dp gap, across the
            // screen. Example: screen 1080, icon 120, name 300, gap 30 gives (1080 - 120 - 300 -
            // 30) / 2 = 315.
            float icon_align_left = (DeviceUtil.getScreenWidth(PersonalHomePageActivity.this) - topUserHeaderIcon.getMeasuredWidth() - this.topUserName.getMeasuredWidth() - DataTools.dip2px(this, 10)) / 2;
            float value = bellowBound - top;
            // Progress is value / bellowBound clamped to 0..0.7. With a 45 px bound, top 30 gives
            // 15 / 45 ≈ 0.33 and scale ≈ 0.67; top 0 gives progress 1, clamped to 0.7, and scale
            // 0.3.
            float scaleY = 1.0f - ScrollUtils.getFloat(value / bellowBound, 0, MAX_TEXT_SCALE_DELTA);
            // Between the threshold and 0 the icon and name slide and shrink in proportion to
            // progress; below 0 they are pinned at their final offsets.
            if (top >= 0) {
                ViewHelper.setScaleX(topUserHeaderIcon, scaleY);
                ViewHelper.setScaleY(topUserHeaderIcon, scaleY);
                // Vertical offset grows up to (icon height - title bar height) / 2.
                float valueY = value / bellowBound * (-(this.topUserHeaderIcon.getMeasuredHeight() - this.mTopTitleHeight) / 2);
                ViewHelper.setTranslationY(topUserHeaderIcon, valueY);
                ViewHelper.setTranslationY(topUserName, valueY);
                float valueX = icon_align_left * value / bellowBound;


                ViewHelper.setTranslationX(topUserHeaderIcon, valueX);
                // Scaling happens around the icon's centre, so the icon's left edge moves in by
                // half the width it lost; the name is shifted by the same amount to keep the gap.
                // Example: icon 120 at scale 0.5 shifts the name 30 px left.
                float nameLeft= valueX - this.topUserHeaderIcon.getMeasuredWidth() /2 *(1.0f-scaleY);
                ViewHelper.setTranslationX(topUserName, nameLeft);
            } else {
                ViewHelper.setScaleX(topUserHeaderIcon, scaleY);
                ViewHelper.setScaleY(topUserHeaderIcon, scaleY);
                ViewHelper.setTranslationY(topUserHeaderIcon, -(this.topUserHeaderIcon.getMeasuredHeight() - this.mTopTitleHeight) / 2);
                ViewHelper.setTranslationY(topUserName, -(this.topUserHeaderIcon.getMeasuredHeight() - this.mTopTitleHeight) / 2);
                ViewHelper.setTranslationX(topUserHeaderIcon, icon_align_left);
                ViewHelper.setTranslationX(topUserName,icon_align_left-this.topUserHeaderIcon.getMeasuredWidth()/2*(1-scaleY));
            }
        }
    }

    private Fragment getCurrentFragment() {
        // Asks the adapter for the fragment at the pager's current index; the adapter may return
        // null for a page it has not created.
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    protected int getScreenHeight() {
        // Height of the activity's content view, not the device; it is 0 until the first layout,
        // which is why it is read inside the global-layout runnable.
        return findViewById(android.R.id.content).getHeight();
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {

    }

    /**
     * The popup is built once and cached, so hasBannerData at first display decides for the rest
     * of the activity whether the edit row is wired or drawn greyed out.
     */
    private void showMorePopupWindow() {
        if (mMorePopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_personal_home_page_more, null);
            if (!hasBannerData) {
                RelativeLayout edit = (RelativeLayout) contentView.findViewById(R.id.rl_popup_window_personal_home_page_more_edit);
                edit.setOnClickListener(this);
            }else{
                TextView tv = (TextView) contentView.findViewById(R.id.rl_popup_window_personal_home_page_text);
                tv.setTextColor(getResources().getColor(R.color.color_999999));
            }
            View share = contentView.findViewById(R.id.rl_popup_window_personal_home_page_more_share);
            share.setOnClickListener(this);
            mMorePopupWindow = new PopupWindow(this);
            mMorePopupWindow.setContentView(contentView);
            mMorePopupWindow.setOutsideTouchable(true);
            mMorePopupWindow.setFocusable(true);
            mMorePopupWindow.setWidth(AndroidUtil.dip2px(this, 110));
            mMorePopupWindow.setHeight(AndroidUtil.dip2px(this, 100));
            mMorePopupWindow.setAnimationStyle(0);
            mMorePopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        }

        // Lifts the popup by the button's bottom padding less 10 dp; padding 45 and 10 dp = 30
        // give yoff -15.
        int yoff = -(moreBtn.getPaddingBottom() - AndroidUtil.dip2px(this, 10));
        mMorePopupWindow.showAsDropDown(moreBtn, 0, yoff);
    }

    /**
     * Needs a loaded meUserInfo; both callers check it first. Share type 1 is used on one's own
     * page and 4 otherwise. userType 2 shares the bare nickname while other types append a fixed
     * suffix, and the content is the summary or a default string.
     */
    private void share() {
        ShareModel shareModel;
        if (mIsSelf) {
            shareModel = new ShareModel(1);
        } else {
            shareModel = new ShareModel(4);
        }
        if (2 == userType) {
            shareModel.title = mNickname;
        }else{
            shareModel.title = mNickname + "\u7684\u7545\u8bfb\u53f7";
        }
        if (!TextUtils.isEmpty(meUserInfo.getSummary())) {
        shareModel.setContent(meUserInfo.getSummary());
        } else {
            shareModel.setContent(getResources().getString(R.string.come_on));
        }
        shareModel.picPath = "";
        // With no avatar URL a fixed fallback image address is shared instead.
        if (StringUtil.isEmpty(mHeadIconUrl)) {
            shareModel.imageUrl = "http://img.example/pic/do_not_delete/icon/0524miao90.png";
        } else {
            shareModel.imageUrl = mHeadIconUrl;
        }
        shareModel.setId(String.valueOf(userId));
        StringBuilder shareUrl = new StringBuilder();
        // The link is the profile's share URL with uid, id and installversion query parameters
        // appended, for example shareUrl?uid=-201&id=42&installversion=<app version> for user 42.
        shareUrl.append(meUserInfo.getShareUrl()).append("?uid=-201").append("&id=").append(userId).append("&installversion=").append(VivaApplication.sVersion);
        shareModel.link = shareUrl.toString();
        shareUrl.setLength(0);

        ShareMenuFragment shareFragment = ShareMenuFragment.newInstance(shareModel, "PersonalHomePageAmctivity");
        shareFragment.show(getSupportFragmentManager());
    }

    /**
     * Guards run in order: profile loaded, network, login; a visitor who is not logged in is sent
     * to the login screen. The request asks to unfollow (type 0) when following and to follow
     * (type 1) otherwise.
     */
    private void subscribeOther() {
        if (mSubscribe == -1)
            return;
        if (meUserInfo == null) {
            return;
        }
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
            return;
        }
        if (!LoginUtil.isLogin(this)) {
            UserLoginActivityNew.invoke(this);
            return;
        }
        final int type;
        if (mSubscribe == 1) {
            type = 0;
        } else {
            type = 1;
        }
        Observable.just("").map(new Function<String, Result<Boolean>>() {
            @Override
            public Result<Boolean> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                return new HttpHelper().follow(type, userId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Boolean>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result<Boolean> tInfo) {
                // Code 0 flips the local state. -9205 and -9206 only show their toasts and leave
                // the state as it is; any other code shows a generic failure toast.
                int dataStatus = tInfo.getCode();
                if (dataStatus == 0) {
                    // setSubscribeStatus receives the old state and flips it, so the events below
                    // carry the new state. This activity receives the first event itself in
                    // onEvent, which reapplies the same icon and value.
                    setSubscribeStatus(mSubscribe);
                    EventData eventData = new EventData(userId, mSubscribe == 1);
                    EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.PERSONAL_OREDER_ACTION, eventData));
                    // Second form of the same change as a "state_uid" string, for example "1_42"
                    // after following user 42.
                    EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.PERSONAL_OREDER_ACTION_ID, mSubscribe + "_" + userId));
                } else if (dataStatus == -9205) {
                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
                } else if (dataStatus == -9206) {
                    ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
                } else {
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.sub_fail);
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // Errors are reported only when the device has gone offline; other failures pass
                // silently.
                if (!NetworkUtil.isNetConnected(PersonalHomePageActivity.this)) {
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.network_not_available);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Takes the status before the change: 1 turns to unfollowed and decrements the reader count,
     * anything else turns to followed and increments it, so 10 readers with old status 0 become
     * 11. The video-list listener, if set, gets the new state.
     */
    public void setSubscribeStatus(int oldStatus) {
        if (oldStatus == 1) {
            userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
            mSubscribe = 0;
            meUserInfo.setReaderCount(meUserInfo.getReaderCount() - 1);
            userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
        } else {
            userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
            mSubscribe = 1;
            meUserInfo.setReaderCount(meUserInfo.getReaderCount() + 1);
            userReaderCount.setText(String.valueOf(meUserInfo.getReaderCount()));
        }
        if (null != listener) {
            listener.subscribe(mSubscribe);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape saves the portrait height, sizes the container to the screen and sets a top
        // margin equal to minus its translation, which cancels the offset. It then hides the
        // header, title bar and padding so the page fills the screen. Portrait restores each of
        // these, and the title only if it was showing before.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mInterceptionLayoutHeight = mInterceptionLayout.getHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.topMargin = -(int) ViewHelper.getTranslationY(mInterceptionLayout);
            mInterceptionLayout.requestLayout();

            VideoHelper.hideSystemUi(this, null);
            findViewById(R.id.header).setVisibility(View.GONE);
            top_title_bar.setVisibility(View.GONE);
            findViewById(R.id.top_title).setVisibility(View.GONE);
            pagerWrapper.setPadding(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInterceptionLayout.getLayoutParams();
            lp.height = mInterceptionLayoutHeight;
            lp.topMargin = 0;
            mInterceptionLayout.requestLayout();

            findViewById(R.id.header).setVisibility(View.VISIBLE);
            top_title_bar.setVisibility(View.VISIBLE);
            if (isShowTopTile)
                topTitle.setVisibility(View.VISIBLE);
            else
                topTitle.setVisibility(View.GONE);

            pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // canBack first handles a full-screen feed video or an open comment box; in video-list
        // mode, back goes to the listener instead of closing the activity.
        if(!canBack()) {
            return;
        }
        if (fromVideoList && null != listener) {
            listener.back();
            return;
        }
        super.onBackPressed();
    }

    private boolean canBack(){
        int position = mPager.getCurrentItem();
        // A full-screen video in the article page is left through that page's own back handling,
        // and the press is consumed.
        if(VideoHelper.isFeedFullScreen) {
            Fragment fragment = mPagerAdapter.getItemAt(position);
            if(fragment instanceof PersonalArticleFragment) {
                PersonalArticleFragment pArticleFragment = (PersonalArticleFragment)fragment;
                pArticleFragment.onBackPressed();
                return false;
            }
        }
        // An open comment box is hidden and the fragment reference dropped, so the next
        // sendComment builds a fresh one.
        if (null != fragment && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            fragment = null;
            return false;
        }
        return true;
    }

    private void changeHeadIcon() {
        storageAndCameraTask(4);
    }

    private void changeBackground() {
        storageTask(4);
    }

    /**
     * Request codes form two chains. 0 (avatar picked or shot) crops square to 150x150 and returns
     * as 1, which compresses to width 150. 2 (background picked) crops at the screen aspect to
     * 720x366 and returns as 3, which compresses to width 700. Compressed heights follow the crop
     * aspect, so a 1:1 aspect gives 150.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            int width;
            switch (requestCode) {
                case 0:
                    // A null data intent means the picture came from the camera, so its URI is
                    // taken from the camera-or-crop path instead of the album result.
                    PicChooseUtil.cropPic(this, data == null ? PicChooseUtil.getUriFromCameraOrCropResultIntent(this) : PicChooseUtil.getUriFromAlbumResultIntent(this, data), 1, 1, 150, 150, 1);
                    break;
                case 1:
                    Uri uri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    int heightCamera = 150 * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(this, uri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 0, 150, heightCamera);
                    break;
                case 2:
                    Uri backgroundUri = PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                    width = VivaApplication.config.getWidth();
                    // The crop keeps the cover's 360:183 aspect; its 720x366 output matches
                    // because 720 * 183 / 360 = 366.
                    PicChooseUtil.cropPic(this, backgroundUri, width, width * 183 / 360, 720, 366, 3);
                    break;
                case 3:
                    Uri uriCamera = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    int heightAlbum = 700 * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    PicChooseUtil.compressPic(this, uriCamera, PicChooseUtil.getPathFromCameraOrCropResultIntent(), true, 512, 1, 700, heightAlbum);
                    break;
            }
        } else if (resultCode == 100) {
            if (data == null) {
                return;
            }
            Serializable data1 = data.getSerializableExtra("selected_contacts");
            if (data1 == null) {
                return;
            }
            List<ContactsInfo> selectedContacts = (List<ContactsInfo>) data1;

            if (fragment != null) {
                fragment.setCommentText(selectedContacts);
            }
        }
        // super is called for every result, so fragments started for a result still receive
        // theirs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:

                // The back button follows the same rules as onBackPressed but ends with finish().
                if(!canBack()) {
                    return;
                }
                if(fromVideoList && null != listener) {
                    listener.back();
                    return;
                }
                finish();
                break;
            case R.id.more_or_share_button:
                if (meUserInfo == null)
                    return;
                if (mIsSelf)
                    showMorePopupWindow();
                else
                    share();
                break;
            case R.id.user_head_icon:
            case R.id.top_user_head_icon:
                // The owner tapping an avatar starts the avatar change; anyone else sees the
                // avatar, or the default drawable, in the gallery viewer.
                if (mIsSelf) {
                    changeHeadIcon();
                    return;
                }
                if (meUserInfo != null) {
                    if (!TextUtils.isEmpty(meUserInfo.mImgUrl)) {
                        VPlayerGalleryActivity.invoke(PersonalHomePageActivity.this, 0, new String[]{meUserInfo.mImgUrl});
                    } else {
                        VPlayerGalleryActivity.invoke(PersonalHomePageActivity.this, R.drawable.me_default_img_login);
                    }
                } else {
                    VPlayerGalleryActivity.invoke(PersonalHomePageActivity.this, R.drawable.me_default_img_login);
                }

                break;
            case R.id.image:
            case R.id.tv_activity_personal_home_page_change_background:
                if (!mIsSelf)
                    return;
                changeBackground();
                break;
            case R.id.sub_btn:
                subscribeOther();
                break;
            case R.id.tv_activity_personal_home_page_subscribe_count:
            case R.id.tv_activity_personal_home_page_subscribe_count_text:
                SubscriptionAndReaderActivity.invoke(PersonalHomePageActivity.this, SubscriptionAndReaderActivity.SUBSCRIPTION, userId);
                break;
            case R.id.tv_activity_personal_home_page_reader_count:
            case R.id.tv_activity_personal_home_page_reader_count_text:
                SubscriptionAndReaderActivity.invoke(PersonalHomePageActivity.this, SubscriptionAndReaderActivity.READER, userId);
                break;
            // Both popup actions dismiss the popup even when no profile is loaded.
            case R.id.rl_popup_window_personal_home_page_more_edit:
                if (meUserInfo != null) {
                    EditPersonalHomePageInfoActivity.invoke(PersonalHomePageActivity.this, meUserInfo);
                }
                mMorePopupWindow.dismiss();
                break;
            case R.id.rl_popup_window_personal_home_page_more_share:
                if (meUserInfo != null) {
                    share();
                }
                mMorePopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onCompressCompleted(List<byte[]> data, int requestCode) {
        // Compression results use 0 for the avatar and 1 for the background, and only the first
        // compressed image is uploaded and cached.
        switch (requestCode) {
            case 0:
                PicChooseUtil.uploadPic(this, data, 0, getHeadPortraitUpLoadFileCallBack(data.get(0)));
                break;
            case 1:
                PicChooseUtil.uploadPic(this, data, 1, getBackgroundUpLoadFileCallBack(data.get(0)));
                break;
        }

    }

    /**
     * Stretches the cover by size pixels in height and width. A negative left margin of half the
     * extra width keeps it centred, for example width 1080 with size 40 gives 1120 and margin -20.
     * Everything below moves down by size. Only a positive size has an effect; isNormal restores
     * every value to the resting layout.
     */
    private void setLayoutParams(int size, boolean isNormal) {
        FrameLayout.LayoutParams overLayLayoutParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        int standardHeight = mCoverImageHeight;
        if (!isNormal) {
            int newHeight = standardHeight + size;
            int newWidth = VivaApplication.config.getWidth() + size;
            if (newHeight > standardHeight) {
                overLayLayoutParams.height = newHeight;
                overLayLayoutParams.width = newWidth;
                overLayLayoutParams.setMargins(-(newWidth - VivaApplication.config.getWidth()) / 2, 0, 0, 0);
                mImageView.setLayoutParams(overLayLayoutParams);
                mOverlayView.setPadding(0, size, 0, 0);
                pagerWrapper.setPadding(0, mFlexibleSpaceHeight + size, 0, 0);
                slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight - mTabHeight + size;
                lineParams.topMargin = mFlexibleSpaceHeight + size;
                llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg + size;
                tvChangeBackground.setPadding(0, size / 2, 0, 0);
            }
        } else {
            overLayLayoutParams.height = standardHeight;
            overLayLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            overLayLayoutParams.setMargins(0, 0, 0, 0);
            mImageView.setLayoutParams(overLayLayoutParams);
            mOverlayView.setPadding(0, 0, 0, 0);
            line.setPadding(0, 0, 0, 0);
            pagerWrapper.setPadding(0, mFlexibleSpaceHeight, 0, 0);
            slidingTabLayoutParams.topMargin = mFlexibleSpaceHeight - mTabHeight;
            lineParams.topMargin = mFlexibleSpaceHeight;
            llUserInfoParams.topMargin = mCoverImageHeight + mDistanceBetweenUserAndBg;
            tvChangeBackground.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Upload callback for the background. UI work goes through tipHandler and showTipMessage, so
     * it works on whichever thread the callback arrives. Codes -12 and -13 post a login-token
     * failure event, other non-zero codes and a null result show an error tip, and JSON errors are
     * printed and dropped.
     */
    private PicChooseUtil.UpLoadFileCallBack getBackgroundUpLoadFileCallBack(final byte[] mBytes) {
        return new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UploadFileFial() {
            }

            @Override
            public void UpLoadFileCallBack(JSONObject result) {
                if (null != result) {
                    int code = result.optInt("code");
                    try {
                        if (0 == code) {
                            // The cache folder is created one level deep under external storage if
                            // missing; the image bytes go to its "stet" subfolder under the MD5 of
                            // the URL.
                            final File path = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!path.exists()) {
                                path.mkdir();
                            }
                            File imageDirFile = new File(path, "stet");
                            final String imgDir = imageDirFile.getAbsolutePath();

                            String url = result.getJSONObject("data").getString("url");
                            if (TextUtils.isEmpty(url)) {
                                showTipMessage(R.string.me_net_image_error);
                                return;
                            }
                            String name = MD5Util.getMD5(url);
                            ContentValues values = new ContentValues();
                            // The new URL is written under the "password" column of the logged-in
                            // user's row through the content resolver.
                            values.put("password", url);
                            String idStr = "" + Login.getLoginId(VivaApplication.getAppContext());
                            getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{idStr});
                            FileUtils.writeBytesToFile(new File(imgDir, name), mBytes);
                            tipHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.loadBGImage(PersonalHomePageActivity.this, url, R.drawable.vcomm_default_bg, mImageView, false);
                                    tvChangeBackground.setVisibility(View.GONE);
                                }
                            });
                        } else if(code == -12 || code == -13) {
                            EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.LOGIN_TOKE_FAILE, code));
                        } else {
                            showTipMessage(R.string.me_net_image_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipMessage(R.string.me_net_image_error);
                }
            }
        };
    }

    /**
     * Upload callback for the avatar, following the same code handling as the background one. It
     * also stores the URL in the user row and in the in-memory Login user info. If the response's
     * taskInfo has status 1, a task dialog is shown on the UI thread.
     */
    private PicChooseUtil.UpLoadFileCallBack getHeadPortraitUpLoadFileCallBack(final byte[] mBytes) {
        return new PicChooseUtil.UpLoadFileCallBack() {
            @Override
            public void UploadFileFial() {
            }

            @Override
            public void UpLoadFileCallBack(JSONObject result) {
                if (null != result) {
                    int code = result.optInt("code");
                    try {
                        if (0 == code) {
                            final File path = new File(Environment.getExternalStorageDirectory(), "viva5");
                            if (!path.exists()) {
                                path.mkdir();
                            }
                            File imageDirFile = new File(path, "stet");
                            final String imgDir = imageDirFile.getAbsolutePath();

                            JSONObject jSon = result.getJSONObject("data");
                            String url = jSon.getString("headIcon");
                            if (TextUtils.isEmpty(url)) {
                                showTipMessage(R.string.me_net_image_error);
                                return;
                            }
                            String name = MD5Util.getMD5(url);
                            ContentValues values = new ContentValues();
                            values.put("user_image", url);
                            String idStr = "" + Login.getLoginId(VivaApplication.getAppContext());
                            getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{idStr});
                            Login login = VivaApplication.getUser(PersonalHomePageActivity.this);
                            if (login != null && login.getmUserInfo() != null) {
                                login.getmUserInfo().setUser_image(url);
                            }
                            FileUtils.writeBytesToFile(new File(imgDir, name), mBytes);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.loadCircleImage(PersonalHomePageActivity.this, url, 1f, R.drawable.me_default_img_login, topUserHeaderIcon, null);
                                    GlideUtil.loadCircleImage(PersonalHomePageActivity.this, url, 1f, R.drawable.me_default_img_login, userHeaderIcon, null);
                                }
                            });
                            if (jSon.has("taskInfo")) {
                                int status = jSon.getJSONObject("taskInfo").getInt("status");
                                if (status == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtils.getCommonInstance().showTaskDialog(
                                                    PersonalHomePageActivity.this, getResources()
                                                            .getString(R.string.task_set_image_tips));
                                        }
                                    });
                                }
                            }
                        } else if(code == -12 || code == -13) {
                            EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.LOGIN_TOKE_FAILE, code));
                        } else {
                            showTipMessage(R.string.me_net_image_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipMessage(R.string.me_net_image_error);
                }

            }
        };
    }

    /**
     * Turns a string resource into a toast through tipHandler, so it can be called from any
     * thread.
     */
    public void showTipMessage(int resId) {
        String msg = getResources().getString(resId);
        Message message = Message.obtain();
        message.obj = msg;
        tipHandler.sendMessage(message);
    }

    /**
     * Applies profile and subscription changes posted by other screens.
     *
     * @param event
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null || meUserInfo == null) {
            return;
        }
        int msgWhat = event.getEventId();

        switch (msgWhat) {
            case VivaEventID.CHANGE_NICKNAME: {
                Object data = event.getData();
                if (data != null && data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    long uid = eventData.getUid();
                    String nickName = eventData.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mNickname = nickName;
                        setNickName();
                    }
                }
                break;
            }
            case VivaEventID.CHANGE_HEADER_ICON:
                Object data = event.getData();
                if (data != null && data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    long uid = eventData.getUid();
                    String url = eventData.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mImgUrl = url;
                        GlideUtil.loadCircleImage(this, meUserInfo.mImgUrl, 1f, R.drawable.me_default_img_login, topUserHeaderIcon, null);
                        GlideUtil.loadCircleImage(this, meUserInfo.mImgUrl, 1f, R.drawable.me_default_img_login, userHeaderIcon, null);
                    }
                }
                break;
            case VivaEventID.CHANGE_BACKGROUND:
                Object data1 = event.getData();
                if (data1 != null && data1 instanceof EventData) {
                    EventData eventData = (EventData) data1;
                    long uid = eventData.getUid();
                    String url = eventData.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.mBgUrl = url;
                        GlideUtil.loadBGImage(this, meUserInfo.mBgUrl, R.drawable.vcomm_default_bg, mImageView, false);
                        tvChangeBackground.setVisibility(View.GONE);
                    }
                }
                break;
            case VivaEventID.CHANGE_SEX:
                Object data4 = event.getData();
                if (data4 != null && data4 instanceof EventData) {
                    EventData eventData = (EventData) data4;
                    long uid = eventData.getUid();
                    int sex = eventData.getEventInt();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.setSex(sex);
                        setSex();
                    }
                }
                break;
            case VivaEventID.PERSONAL_OREDER_ACTION:
                Object data0 = event.getData();
                if (data0 != null && data0 instanceof EventData) {
                    EventData eventData = (EventData) data0;
                    // Returns from the whole handler, not only this case, when the follow change
                    // concerns another user.
                    if (eventData.getUid() != userId) {
                        return;
                    }
                    boolean began = eventData.getIsSubscribed();
                    if (began) {
                        userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
                    } else {
                        userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
                    }
                    mSubscribe = began ? 1 : 0;
                }
                break;
            case VivaEventID.CHANGE_INTRO:
                Object data2 = event.getData();
                if (data2 != null && data2 instanceof EventData) {
                    EventData eventData = (EventData) data2;
                    long uid = eventData.getUid();
                    String summary = eventData.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.setSummary(summary);
                        userDesc.setText(summary);
                        if (!TextUtils.isEmpty(summary)) {
                            userDescParams.topMargin = mUserDescTopMargin;
                            userDescParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            userDescParams.topMargin = 0;
                            userDescParams.height = 0;
                        }
                        userDesc.setLayoutParams(userDescParams);
                        isRefreshIntro = true;
                    }
                }
                break;
        }
    }

    /**
     * VIP users get the gold name colour; a non-VIP call does not reset the colour. Names longer
     * than 8 characters are cut to 7 plus "..", so "abcdefghi" shows as "abcdefg.." while an
     * 8-character name is shown whole.
     */
    public void setNickName() {
        if (meUserInfo.isVip()) {
            userVipLogo.setVisibility(View.VISIBLE);
            userName.setTextColor(getResources().getColor(R.color.color_d0b987));
            topUserName.setTextColor(getResources().getColor(R.color.color_d0b987));
        } else {
            userVipLogo.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(meUserInfo.mNickname)) {
            if (meUserInfo.mNickname.length() > 8) {
                String simpleName = meUserInfo.mNickname.substring(0, 7) + "..";
                userName.setText(simpleName);
                topUserName.setText(simpleName);
            } else {
                userName.setText(meUserInfo.mNickname);
                topUserName.setText(meUserInfo.mNickname);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, recycles the tracker and drops the video-list listener so no
        // callbacks reach a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if(null != mVelocityTracker){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        listener = null;
    }

    public static void invoke(Context context, long userId, int userType) {
        // Does nothing when AppUtil.isFastClick(0) returns false.
        if (!AppUtil.isFastClick(0)) {
            return;
        }
        Intent intent = new Intent(context, PersonalHomePageActivity.class);
        Bundle bundle = new Bundle();
        // The extras keys must match those read in initData.
        bundle.putLong("user_id", userId);
        bundle.putInt("userType", userType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invokeForResult(Activity activity, long userId, int userType,int requestCode) {
        Intent intent = new Intent(activity, PersonalHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putInt("userType", userType);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Set through setFromVideoList; told about follow changes and back presses while the page is
     * opened from a video list.
     */
    private ActivityActiveListener listener;

    @Override
    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo vivaVideo) {
        Fragment fragment = mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if(fragment instanceof PersonalArticleFragment) {
            PersonalArticleFragment pArticleFragment = (PersonalArticleFragment)fragment;
            // Converts the video's y from screen to page coordinates by subtracting the header's
            // visible bottom. Example: y 1500, header 999, translation -300 gives 1500 - 699 =
            // 801.
            vivaVideo.yPosition = (int)(vivaVideo.yPosition - (mFlexibleSpaceHeight + ViewHelper.getTranslationY(mInterceptionLayout)));
            pArticleFragment.play(vivaPlayerFeedView,vivaVideo);
        }
    }

    @Override
    public void forwardDetail(int id, TopicItem topicItem) {
        Fragment fragment = mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if(fragment instanceof PersonalArticleFragment) {
            PersonalArticleFragment pArticleFragment = (PersonalArticleFragment)fragment;
            pArticleFragment.forwardDetail(id,topicItem);
        }
    }

    public int getmCurrentPosition(){
        Fragment fragment = getCurrentFragment();
        if(null != fragment && fragment instanceof PersonalArticleFragment){
            return ((PersonalArticleFragment)fragment).getmCurrentPosition();
        }
        // -2 signals that the current page is not the article page.
        return -2;
    }

    public void setmCurrentPosition(int position){
        Fragment fragment = getCurrentFragment();
        if(null != fragment && fragment instanceof PersonalArticleFragment){
            ((PersonalArticleFragment)fragment).setmCurrentPosition(position);
        }
    }

    /**
     * Comment state shared by the methods below: the input fragment, whether it is hidden, the
     * comment being replied to, and the object type and group position to use on submit.
     */
    CommentFragment fragment = null;
    boolean isHide = true;
    CommentModel comdel;
    int objectType;
    int groupPosition;

    /**
     * A null model is ignored. The first model creates and shows the input fragment; later ones
     * replace comdel and re-show it, which only takes effect while it is hidden.
     */
    public void sendComment(CommentModel model, int groupPosition, int objectType) {
        this.groupPosition = groupPosition;
        this.objectType = objectType;
        if (fragment == null || model == null) {
            if (model != null) {
                initCommentFragment(model);
                comdel = model;
            }
        } else {
            comdel = model;
            showFragment(comdel);
        }
    }

    private void initCommentFragment(CommentModel model) {
        if (fragment == null) {
            fragment = CommentFragment.newInstance("", model);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        } else {
            showFragment(model);
        }
        isHide = false;
    }

    public void showFragment(CommentModel model) {
        // Only a hidden box is re-shown, with fresh arguments carrying the new model.
        if (fragment != null && isHide) {
            isHide = false;
            Bundle bundle = new Bundle();
            bundle.putString("articleId", "");
            bundle.putSerializable("model", model);
            fragment.setArguments(bundle);
            fragment.showFragment(R.id.article_comment, getSupportFragmentManager());
        }
    }

    public void hideFragment() {
        if (fragment != null && !isHide) {
            isHide = true;
            fragment.HideInputManager();
            fragment.removeView();
            // Hiding also pops the fragment manager's back stack through AppUtil.back.
            AppUtil.back(getSupportFragmentManager());
        }
    }


    /**
     * Sends nothing unless both the input fragment and a target comment exist; the target's lvl is
     * passed as commentID.
     */
    public void clickCommit(String content) {
        if (fragment == null) {
            return;
        }
        if (comdel != null) {
            submitComment(comdel.lvl, comdel.fsid, String.valueOf(objectType), content, comdel.getUid(), comdel.getName(), comdel.id);
        }
    }

    /**
     * Resets after a successful comment: hides the box, clears the input text and the mention list
     * in place, forgets the target and sets the level back to 1.
     */
    public void comStateData(List<ContactsInfo> atContactsList) {
        hideFragment();
        ArticleCommentBarNew.clearText(this);
        if (null != atContactsList) {
            atContactsList.clear();
        }
        comdel = null;
        if (fragment != null) {
            fragment.setCommentLvl(1);
        }
    }

    /**
     * Builds a local CommentBean from the current user for the dynamic page to insert. commentID 1
     * gives grade 2 and a mode-2 request with no reply target, 2 or more gives grade 3 and a
     * mode-3 reply to userID/userName, and below 1 gives grade 3 with the mode-2 request.
     */
    public void submitComment(final int commentID, final String communityID, final String mObjectType, String content, final int userID, final String userName, final String communityCommentId) {
        final CommentBean commentBean = new CommentBean();
        if (VivaApplication.getUser(this) != null && VivaApplication.getUser(this).getmUserInfo() != null) {
            UserInfoModel user = VivaApplication.getUser(this).getmUserInfo();
            commentBean.setNickName(user.getNickName());
            commentBean.setHeadicon(user.getUser_image());
        } else {
            commentBean.setNickName("");
            commentBean.setHeadicon("");
        }
        commentBean.setCommunityCommentId(communityID);
        commentBean.setCommentContent(content);
        commentBean.setUid(Login.getLoginId(VivaApplication.getAppContext()));
        commentBean.setReplyName(userName);
        commentBean.setReplyUid(userID);
        if (commentID == 1) {
            commentBean.setGrade(2);
        } else {
            commentBean.setGrade(3);
        }
        // Reads the mentions from the input fragment, so callers must ensure it exists, as
        // clickCommit does; mentioned contacts are encoded into content_meta with the text.
        final List<ContactsInfo> atContactsList = fragment.getAtContactsList();
        StringBuilder temp = new StringBuilder();
        if (null != atContactsList) {
            temp.append(DataTools.getContentMeta(atContactsList, content));
        }
        final StringBuilder content_meta = temp;
        Observable.just(content).map(new Function<String, Result>() {
            @Override
            public Result apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                if (commentID >= 2) {
                    return new HttpHelper().commitComment(communityID, "" + mObjectType, commentBean.getNickName(), s, "", "", "", "", 3, communityID, userID, userName, communityCommentId, content_meta.toString());
                } else {
                    return new HttpHelper().commitComment(communityID, "" + mObjectType, commentBean.getNickName(), s, "", "", "", "", 2, communityID, 0, "", "", content_meta.toString());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // The progress dialog opens on subscription and is closed in both onNext and
                // onError.
                VivaApplication.config.showDialogP(R.string.login_loading, PersonalHomePageActivity.this);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result resultInfo) {
                VivaApplication.config.dismissDialogP();
                if (null != resultInfo && resultInfo.getCode() == 0) {
                    // A successful result is applied only when the dynamic page is current;
                    // otherwise nothing on screen changes.
                    if(getCurrentFragment() instanceof PersonalDynamicFragment) {
                        PersonalDynamicFragment pDynamicFragment = (PersonalDynamicFragment)getCurrentFragment();
                        pDynamicFragment.parseResult(resultInfo, groupPosition, commentBean, atContactsList);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.commit_comment_fail);
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.commit_comment_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds a reply/copy/report dialog for a comment; for the viewer's own comment only copy
     * stays visible. Each action dismisses the dialog first.
     */
    public void copyUserComment(final int groupPosition,final CommentModel model2, final int type, final String CommentContent, final String communityMessageId, final String objectId) {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (model2.getUid() == Login.getLoginId(this)) {
            replyTextView.setVisibility(View.GONE);
            reportTextView.setVisibility(View.GONE);
        }
        copyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                if(getCurrentFragment() instanceof PersonalDynamicFragment) {
                    // API 11 and later use the content ClipboardManager with ClipData; older
                    // levels use the text-only one. Copying happens only while the dynamic page is
                    // current.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager cmb = (ClipboardManager) PersonalHomePageActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("simple text", CommentContent);
                        cmb.setPrimaryClip(clipData);
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) PersonalHomePageActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(CommentContent);
                    }
                    ToastUtils.instance().showTextToast(PersonalHomePageActivity.this, R.string.copy_line);
                }
            }
        });
        replyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                if (!LoginUtil.isLogin(PersonalHomePageActivity.this)) {
                    loginMethod();
                    return;
                }
                // Reply reuses sendComment with this comment as the target, opening the input box.
                sendComment(model2, groupPosition, type);
            }
        });
        reportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("report_comment_id", communityMessageId);
                mBundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(PersonalHomePageActivity.this, mBundle, objectId);
            }
        });
        mPromptDialog.show();
    }

    private void loginMethod() {
        // Does nothing when AppUtil.isFastClick(0) returns false; offline it shows a toast instead
        // of opening login.
        if (!AppUtil.isFastClick(0)) {
            return;
        }
        if (NetworkUtil.isNetConnected(this)) {
            UserLoginActivityNew.invoke(this);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }

    }

    @Override
    public void loadHeader() {
        // Lets a child page refetch the header profile for the current user.
        loadUserInfo(mIsSelf);
    }

    public int getScrollY(){
        // Visible header bottom less the tab and title rows, which equals getFlexibleSpace() +
        // translation. Example: header 999, tabs 120, title 150 give 729 when expanded and 0 at
        // translation -729.
        float y = mFlexibleSpaceHeight + ViewHelper.getTranslationY(mInterceptionLayout);
        return (int)y - mTabHeight - mTopTitleHeight;
    }

    /**
     * Distance the header can collapse before only the tabs and top title remain.
     */
    private int getFlexibleSpace(){
        // Example: 999 - 120 - 150 = 729 pixels of collapse, the lower bound of every translation
        // clamp here.
        return mFlexibleSpaceHeight - mTabHeight - mTopTitleHeight;
    }

    public void notifyData(long userId,int type) {
        // A real type clears and reloads just that content type for the user, always as userType
        // 20. -1 switches to another user entirely, recomputing mIsSelf and reloading the header
        // before the pages.
        if(type != -1){
            mPagerAdapter.cleanData(type);
            mPagerAdapter.notifyData(userId, 20,type);
        }else{
            this.userId = userId;
            mIsSelf = userId == Login.getLoginId(this);
            loadUserInfo(mIsSelf);
            mPagerAdapter.notifyData(userId,20,type);
        }
    }

    private boolean fromVideoList = false;

    public void setFromVideoList(boolean fromVideoList, ActivityActiveListener listener) {
        this.fromVideoList = fromVideoList;
        this.listener = listener;
        // Video-list mode opens on page 1.
        mPager.setCurrentItem(1);
    }

    public void setUserInfoSimpleData(MeUserInfo userInfo) {
        meUserInfo = userInfo;
        // Shows the given profile without a network call, clears every page's data (type -1) and
        // moves to page 1.
        setUserInfoView(userInfo, true);
        mPagerAdapter.cleanData(-1);
        mPager.setCurrentItem(1);
    }

}
