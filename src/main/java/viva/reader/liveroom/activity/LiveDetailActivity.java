/*
 * Runs a live-broadcast room screen. It reads a LiveInfoModel from the launching intent, asks the
 * presenter for room details, and on loadSuccess builds one of two headers: a video player when
 * liveType is 0, or a static cover image otherwise. It then builds the status row, the live/chat
 * tab pager and the comment bar. Once the tabs exist, it logs into the websocket service, connects
 * with the returned session id and subscribes to the chat room. Each incoming message is routed on
 * the UI thread to the chat fragments' handlers, the player's bullet overlay, the gift animation
 * queues, or back into the room status through changeVideoStatus. Lifecycle callbacks, network
 * callbacks and EventBus events all read and write the same fields (liveInfoModel, mVideo,
 * mStatus, isUpScroll, isNull), so onCreate wires every view before it requests data.
 */
package viva.reader.liveroom.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.utils.Utils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.liveGift.LiveGiftTools;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.adapter.LiveViewPagerAdapter;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.liveroom.bean.LiveTag;
import viva.reader.liveroom.fragment.ChatFragment;
import viva.reader.liveroom.fragment.LiveGiftFragment;
import viva.reader.liveroom.presenter.LiveDetailPresenter;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.service.LiveRemindService;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.LiveCommentBar;
import viva.reader.widget.PayView;
import viva.reader.widget.ToastUtils;

/**
 * The activity is its own listener three times over: page-change callbacks keep the radio tabs in
 * step with swipes, one onClick switch serves every button registered in initView and onError, and
 * onTouch on the root layout only hides the soft keyboard.
 */
public class LiveDetailActivity extends NewBaseFragmentActivity<LiveDetailPresenter> implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "LiveDetailActivity";

    /**
     * These two keys select the text and the "continue" action of showNetChangeDialog. LIVE_START
     * is stored in liveResumeStatus when the user declines, so a later clickLiveSwitch starts
     * playback fresh instead of resuming a stream that never began.
     */
    private static final String LIVE_LOADING = "live_loading";
    private static final String LIVE_START = "live_start";

    /**
     * The tab ids stored in LiveTag.tagId. The adapter also uses them as keys for getCacheObject,
     * so they are ids, not pager positions.
     */
    public static final int LIVE = 0;
    public static final int CHAT = 1;
    /**
     * The what-codes of the android.os.Message objects sent to a ChatFragment handler through
     * sendChatMessage. Only CHAT_FRAGMENT_RECEIVE_MESSAGE carries a Message in obj; the other
     * codes carry none.
     */
    public static final int CHAT_FRAGMENT_RECEIVE_MESSAGE = 110;
    public static final int CHAT_FRAGMENT_SCROLL_POSITION = 111;
    public static final int CHAT_FRAGMENT_CLEAR_DATA = 112;
    public static final int CHAT_FRAGMENT_SCROLL_TOP = 113;

    /**
     * Five minutes in milliseconds (300000). isShowRemindButton compares the time left before
     * liveStartTime against it, and getDelayTime subtracts the same 300 seconds.
     */
    private static final long FIVE_MINUTE = 5 * 60 * 1000;

    private RelativeLayout liveStatusLayout;
    private ImageView liveNoticeSwichView;
    private ImageView liveStateView;
    private TextView liveOnlineNumView;
    private TextView liveStartTimeView;
    private ImageView liveShareView;
    private RelativeLayout liveSwithLayout;
    private RadioGroup mRadioGroup;
    private ImageButton liveVideoSwitch;
    private ImageView playButton;
    private VivaOnairPlayerView mPlayerView;
    private VivaOnAirVideo mVideo;
    private LiveViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private Window mWindow;
    private CollectMenu mMenuCollect;
    /**
     * Static so that they survive from invoke until this activity finishes. quitArticleActivity
     * writes the follow state and viewer count back into mOrgItem, then clears both fields.
     */
    private static String mChangeItem;
    private static TopicItem mOrgItem;
    private ViewGroup mCommentBarContainer;
    public LiveCommentBar liveCommentBar;
    private RelativeLayout mVideoLayout;
    private RelativeLayout reLayout;
    private RelativeLayout gifLayout;
    private ImageView rightGifView;
    private RelativeLayout leftTopGifView;
    private RelativeLayout leftBottomGifView;
    private ImageView topUserIcon;
    private TextView topUserName;
    private TextView topGiftHint;
    private ImageView topGiftImage;
    private ImageView bottomUserIcon;
    private TextView bottomUserName;
    private TextView bottomGiftHint;
    private ImageView bottomGiftImage;
    LinearLayout mAniExp;
    LinearLayout mAniGold;
    private TextView mGoldNum;
    private TextView mExpNum;

    private LinearLayout nullLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private ViewGroup mProgressBarContainer;
    private View mProgressView;
    private ImageView giftMenuButton;
    private TextView back;

    private String mArticleId;
    /**
     * The default is replaced in onCreate with a 16:9 height derived from the screen width. Both
     * the video area and the gift overlay use this height in portrait.
     */
    private int videoLayoutHight = 420;
    private ShareMenuFragment shareMenuFragment;
    private boolean isClickShare = false;

    /**
     * Copied from liveInfoModel.liveRoomType whenever mVideo is refilled.
     */
    private int currentLiveRoomType = 0;
    /**
     * The last room status name, which may be server-side (RECORD, FAILED, NEW_STOPPED).
     * changeVideoStatus compares each incoming status to it, so a repeated status does not restart
     * the player.
     */
    private String mStatus = "";
    // -1 live, -2 ended, -3 recording, -4 failed, 0 starting soon, 1 remind switch shown
    private int liveState = 1;
    /**
     * Starts at -1 so that the first tab click never equals it and is always handled.
     */
    private int currentSelected = -1;
    /**
     * True while the video header is collapsed upward. clickLiveSwitch toggles it, and onResume
     * and the net-change dialog read it before resuming playback.
     */
    private boolean isUpScroll = false;
    public boolean isHome = false;
    public boolean isShowBanned = false;
    public boolean isClearLiveMessageList = false;
    public boolean isClearChatMessageList = false;
    public boolean isBanned = false;
    private boolean liveRemindState;
    private boolean isShowPayView;
    /**
     * Ensures mPlayerView.setShowPayTime is called only once per activity.
     */
    private boolean isShowPayTime;
    /**
     * The first successful load builds the whole screen. Later loads for the same room only switch
     * mVideo to the recording. isSameLiveId resets this flag when a new intent names another room.
     */
    private boolean isFirst = true;
    private boolean isFirstLoginError = true;
    /**
     * Empty until the user declines the cellular-network dialog, after which it holds the dialog
     * mode.
     */
    private String liveResumeStatus = "";
    /**
     * Set by fristInitData and processExtraData. onResume calls processExtraData only while this
     * is still false.
     */
    private boolean isLoaded = false;
    /**
     * Decided in isSameLiveId. processExtraData tears the room down and reloads only when this is
     * false.
     */
    public boolean isSameLiveId = true;
    /**
     * Captured in onNewIntent before liveInfoModel is replaced. myDestroy reads lastLiveType to
     * decide whether the previous room owned a player that must be released.
     */
    private String lastLiveId = "";
    private int lastLiveType = 1;


    private File file;
    private String content;

    /**
     * Set in onStart and in finish. getTimeDuration subtracts them.
     */
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    /**
     * The chat message being replied to. Null means the next post is a normal message rather than
     * a reply.
     */
    private Message msg = null;

    private LiveInfoModel liveInfoModel;

    private boolean mIsFullScreen = false;
    /**
     * onError reads this so that a repeated failure does not inflate a second retry view. The
     * retry click sets it back to loading.
     */
    private int mContentState = CONTENT_STATE_LOADING;
    public static final int CONTENT_STATE_LOADING = 1;
    public static final int CONTENT_STATE_LOADED = 2;
    public static final int CONTENT_STATE_ERROR = 3;
    public static final int CONTENT_STATE_FINISH = 4;
    /**
     * Both fragment references are fetched lazily from mAdapter's cache by tab id and dropped in
     * myDestroy, so a new room's adapter supplies fresh ones.
     */
    ChatFragment chatFragment = null;
    ChatFragment liveFragment = null;
    private Handler mHandler;
    /**
     * The handler of whichever fragment last received a sendChatMessage, kept so that myFinish and
     * myDestroy can remove its queued messages.
     */
    Handler chatRoomHandler;
    /**
     * True when the feed is absent or the load failed. onResume then skips all player and reload
     * work.
     */
    private Boolean isNull = false;

    private List<LiveTag> liveTags;

    private String mUserId = "";

    /**
     * Holds the ten-minute pay-view timer. Null means no timer was ever scheduled, and setPayView
     * uses that as its guard.
     */
    private CompositeDisposable disposable;

    private int runCount = 0;

    /**
     * Posted by updateLiveState when the start time is more than five minutes away, delayed until
     * five minutes before the start. On its first run runCount is 0, so it only reposts itself 150
     * ms later. The run that sees runCount equal to 1 calls updateLiveState so the header switches
     * to "starting soon". runCount grows by one on every run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (runCount == 1) {
                updateLiveState();
                mHandler.removeCallbacks(this);
            }
            mHandler.postDelayed(this, 150);
            runCount++;
        }
    };

    /**
     * Set on the back and finish paths before finish() so that the following onPause releases the
     * shared player instead of only pausing it.
     */
    private boolean isDestroy = false;
    private int giftBottomMargin = 0; //全屏的时候，礼物view的底部高度

    /**
     * Builds a LiveInfoModel from the arguments and copies price, currency and purchase state from
     * the item when one is given (purchased when getPurchased() is 1). It also stores the id and
     * item in the static fields so the item can be updated when the room closes.
     */
    public static void invoke(Context context, String liveId, int liveType, String type, String tagId, TopicItem item) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        LiveInfoModel liveInfoModel = new LiveInfoModel();
        liveInfoModel.liveId = liveId;
        liveInfoModel.type = type;
        liveInfoModel.liveType = liveType;
        liveInfoModel.tagId = tagId;
        if (item != null) {
            liveInfoModel.priceVZ = item.getPriceVZ();
            liveInfoModel.priceRMB = item.getPriceRMB();
            liveInfoModel.currencyType = item.getCurrencyType();
            liveInfoModel.purchased = item.getPurchased() == 1;
        }
        intent.putExtra("liveInfoModel", liveInfoModel);
        mChangeItem = liveId;
        mOrgItem = item;
        context.startActivity(intent);
    }

    /**
     * Unlike invoke, this leaves mChangeItem and mOrgItem untouched, so quitArticleActivity has
     * nothing to write back for rooms opened this way.
     */
    public static Intent getIntentToLiveDetailActivity(Context cxt, LiveInfoModel model) {
        Intent intent = new Intent(cxt, LiveDetailActivity.class);
        intent.putExtra("liveInfoModel", model);
        return intent;
    }

    @Override
    protected LiveDetailPresenter getPresenter() {
        return new LiveDetailPresenter(this);
    }


    /**
     * Left empty so that no status-bar padding is applied to this screen.
     */
    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view exists, on the shared player instance.
        VivaPlayerInstance.onBackInit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        // The login id as a string. It is sent at websocket login and compared with
        // message.user.userId to recognise the current user's own messages, bans and unbans.
        mUserId = String.valueOf(Login.getLoginId(this));
        mHandler = new Handler();
        // A 16:9 height: a 1080 px wide screen gives 1080 × 0.5625 = 607 px.
        videoLayoutHight = (int) (DeviceUtil.getScreenWidth(this) * 0.5625);
        // The multiplication comes first so that integer division keeps the value: 1080 × 456 /
        // 1080 = 456 px, whereas 456 / 1080 alone would truncate to 0.
        giftBottomMargin = ScreenUtil.getScreenWidth(this) * 456 / 1080;
        initView();
        // The gift listener and the gift zip request run before fristInitData, so the gift queues
        // are primed before any room data or websocket message can arrive.
        initGiftMessage();
        initLiveGiftData();
        fristInitData();
        // Registered last and unregistered in onDestroy. Events from login, purchase and
        // gift-giving arrive in onEvent.
        EventBus.getDefault().register(this);
    }

    private void initLiveGiftData() {
        // The presenter fetches the gift resource archive for this activity.
        mPresenter.getLiveGiftZip(this);
    }

    public void initView() {
        reLayout = (RelativeLayout) findViewById(R.id.rl_live);
        nullLayout = (LinearLayout) findViewById(R.id.activity_live_null);
        // onTouch returns false, so the touch still reaches the child views after the keyboard is
        // hidden.
        reLayout.setOnTouchListener(this);
        mVideoLayout = (RelativeLayout) findViewById(R.id.layout_onair);
        playButton = (ImageView) findViewById(R.id.paly_icon);
        playButton.setOnClickListener(this);

        back = (TextView) findViewById(R.id.activity_live_null_back);
        back.setOnClickListener(this);

        giftMenuButton = (ImageView) findViewById(R.id.gift_menu_btn);
        giftMenuButton.setOnClickListener(this);

        liveStatusLayout = (RelativeLayout) findViewById(R.id.rl_live_state);
        liveNoticeSwichView = (ImageView) findViewById(R.id.activity_live_notice);
        liveNoticeSwichView.setOnClickListener(this);
        liveStateView = (ImageView) findViewById(R.id.activity_live_state);
        liveOnlineNumView = (TextView) findViewById(R.id.activity_live_online_num);
        liveStartTimeView = (TextView) findViewById(R.id.activity_live_start_time);
        liveShareView = (ImageView) findViewById(R.id.activity_live_share);
        liveShareView.setOnClickListener(this);

        mMenuCollect = (CollectMenu) findViewById(R.id.activity_live_favorites);
        mMenuCollect.setEnabled(true);
        mMenuCollect.setVisibility(View.VISIBLE);
        mMenuCollect.setOnClickListener(this);

        // The item passed to invoke seeds the favorite toggle. Without one, the CollectMenu keeps
        // its default state.
        if (mOrgItem != null) {
            mMenuCollect.setCollected(mOrgItem.getIsFollowed() == 1, true);
        }

        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

        liveSwithLayout = (RelativeLayout) findViewById(R.id.rl_live_switch);
        mRadioGroup = (RadioGroup) findViewById(R.id.activity_live_tags);
        liveVideoSwitch = (ImageButton) findViewById(R.id.activity_live_switch);
        liveVideoSwitch.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.activity_live_chat_container);
        // Page changes call back into onPageSelected, which re-checks the matching radio button.
        mViewPager.setOnPageChangeListener(this);

        initGifView();
    }

    private void initGifView() {
        gifLayout = (RelativeLayout) findViewById(R.id.gif_layout);
        rightGifView = (ImageView) findViewById(R.id.right_gif_iv);
        leftTopGifView = (RelativeLayout) findViewById(R.id.left_top_gif_rl);
        leftBottomGifView = (RelativeLayout) findViewById(R.id.left_bottom_gif_rl);

        topUserIcon = (ImageView) findViewById(R.id.top_user_icon);
        topUserName = (TextView) findViewById(R.id.top_user_name);
        topGiftHint = (TextView) findViewById(R.id.top_gift_hint);
        topGiftImage = (ImageView) findViewById(R.id.top_gift_image);

        bottomUserIcon = (ImageView) findViewById(R.id.bottom_user_icon);
        bottomUserName = (TextView) findViewById(R.id.bottom_user_name);
        bottomGiftHint = (TextView) findViewById(R.id.bottom_gift_hint);
        bottomGiftImage = (ImageView) findViewById(R.id.bottom_gift_image);
        initGiftLayoutParams();
    }

    /**
     * Sizes the gift overlay to the portrait video height so that gift animations sit over the
     * video. setVideoLayoutIsFullScreen replaces these params when the orientation changes.
     */
    public void initGiftLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoLayoutHight);
        gifLayout.setVisibility(View.VISIBLE);
        gifLayout.setLayoutParams(layoutParams);
    }

    /**
     * Plays a slide-in, then (from the in listener) a slide-out that starts after a one-second
     * pause. When the slide-out ends, the view is hidden and LiveGiftTools is asked for the next
     * gift of the same slot. Each left slot therefore shows one gift at a time, in queue order.
     */
    private void startGiftViewAnimation(final View view, final int type) {
        view.setVisibility(View.VISIBLE);
        Animation in = AnimationUtils.loadAnimation(
                this, R.anim.live_left_gift_in);
        final Animation out = AnimationUtils.loadAnimation(this, R.anim.live_left_gift_out);
        in.setInterpolator(new DecelerateInterpolator());
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.startAnimation(out);
            }
        });
        view.clearAnimation();
        view.startAnimation(in);
        // The offset is applied to the out animation before in finishes, so the gift stays visible
        // for one second between sliding in and sliding out.
        out.setStartOffset(1000);
        out.setInterpolator(new DecelerateInterpolator());
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // type is 0 for the top slot and 1 for the bottom slot, matching the calls in
                // showLeftGiftView.
                LiveGiftTools.getInstance(LiveDetailActivity.this).getLeftGifNext(type);
            }
        });
    }

    /**
     * Marks the screen as loaded so that onResume does not run processExtraData again. It then
     * reads the intent, prepares the progress container and asks the presenter for room details;
     * loadSuccess or onError continues from there.
     */
    private void fristInitData() {
        isLoaded = true;
        getIntentData();
        initErrorView();
        requestNetworkData();
    }

    /**
     * Runs from finish. It acts only when the room loaded (isNull false) and invoke stored an
     * item. If the stored id matches the item's url, the item gets subCount = totalNum - 1 (a
     * count of 120 becomes 119) and a followed flag mirroring the favorite toggle. The statics are
     * cleared either way.
     */
    public void quitArticleActivity() {
        if (!isNull && mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.equals("" + mOrgItem.getUrl())) {
                mOrgItem.setSubCount(liveInfoModel.totalNum - 1);
                if (mMenuCollect != null && mMenuCollect.isCollected()) {
                    mOrgItem.setIsFollowed(1);
                } else {
                    mOrgItem.setIsFollowed(0);
                }
            }
            mOrgItem = null;
            mChangeItem = "";
        }
    }

    /**
     * The container starts hidden. startLoading, stopLoading and onError switch it later.
     */
    private void initErrorView() {
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        mProgressBarContainer.setVisibility(View.GONE);
        mProgressView = findViewById(R.id.sign_progressbar);
    }

    /**
     * Falls back to an empty LiveInfoModel when the intent has none, so later field reads do not
     * hit null. It then loads the stored remind preference for this liveId and reports the read to
     * the server.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        if (liveInfoModel == null) {
            liveInfoModel = new LiveInfoModel();
        }
        liveRemindState = SharedPreferencesUtil.getLiveRemindState(this, liveInfoModel.liveId);
        // A fresh list so that tabs from an earlier room are not carried into the next initChat.
        liveTags = new ArrayList<>();
        new HttpHelper().reportRead(liveInfoModel.liveId, liveInfoModel.type, "");
    }

    public void requestNetworkData() {
        mPresenter.getLiveDetailData(liveInfoModel.liveId);
    }

    /**
     * Sizes the header to the 16:9 height. Video rooms (liveType 0) get mVideo filled and a player
     * created; any other type gets a cover image. The status row, collapse switch, state display
     * and chat tabs are then built in that order.
     */
    private void initLiveVideo() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoLayoutHight);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoLayout.setLayoutParams(layoutParams);

        playButton.setVisibility(View.GONE);
        if (liveInfoModel.liveType == 0) {
            updateLiveVideoData();
            initLiveVideoPalyer();

        } else {
            initPicPlayer();
        }
        liveStatusLayout.setVisibility(View.VISIBLE);
        // The switch's selected state mirrors isUpScroll, which initPicPlayer may already have set
        // to true.
        liveVideoSwitch.setSelected(isUpScroll);
        updateLiveState();
        initChat();
    }

    /**
     * Works in two steps. First it maps the server status to liveState: 1→-1 live, 5→-3 recording,
     * 6→-4 failed, 20→-2 ended. Status 2 (not started) becomes 0 when fewer than five minutes
     * remain, or 1 otherwise, in which case it also schedules runnable. An unlisted status leaves
     * liveState unchanged. Second, it shows the icon or remind switch that liveState calls for.
     * Example: status 2 with the start 20 minutes away gives liveState 1, shows the remind switch,
     * and posts runnable to fire in 15 minutes.
     */
    public void updateLiveState() {
        int status = liveInfoModel.status;
        switch (status) {
            case 1:
                liveState = -1;
                break;
            case 2:
                if (isShowRemindButton()) {
                    liveState = 0;
                } else {
                    liveState = 1;
                    // The runnable fires five minutes before the start and re-enters this method,
                    // which then picks liveState 0.
                    mHandler.postDelayed(runnable, getDelayTime());
                }
                break;
            case 5:
                liveState = -3;
                break;
            case 6:
                liveState = -4;
                break;
            case 20:
                liveState = -2;
                break;
        }
        // Every branch ends in refreshTotalNum, so the viewer count is redrawn with each state
        // change.
        switch (liveState) {
            case -4:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_end_icon);
                refreshTotalNum();
                break;
            case -3:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_recording_day_icon);
                refreshTotalNum();
                break;
            case -2:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_end_icon);
                refreshTotalNum();
                break;
            case -1:
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.GONE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                liveStateView.setImageResource(R.drawable.live_start_icon);
                refreshTotalNum();
                break;
            case 0://Not yet
                liveNoticeSwichView.setVisibility(View.GONE);
                liveStateView.setVisibility(View.VISIBLE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                // The start time is formatted as hours and minutes into the live_start_time
                // template.
                String startTimeText = String.format(getString(R.string.live_start_time), DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(startTimeText);
                liveStateView.setImageResource(R.drawable.live_not_start_icon);
                refreshTotalNum();
                break;
            case 1:// show notice
                liveNoticeSwichView.setVisibility(View.VISIBLE);
                liveStateView.setVisibility(View.GONE);
                liveStartTimeView.setVisibility(View.VISIBLE);
                liveOnlineNumView.setVisibility(View.VISIBLE);
                // The switch shows the preference loaded in getIntentData or toggled in onClick.
                liveNoticeSwichView.setSelected(liveRemindState);
                String startTime = String.format(getString(R.string.live_start_time), DateUtil.parserTimeLongToHM(liveInfoModel.liveStartTime));
                liveStartTimeView.setText(startTime);
                refreshTotalNum();
                break;

        }
    }

    /**
     * A negative totalNum hides the counter. Otherwise DataTools.getLivePersonNum formats the
     * count into the live_online_num template. USER_COUNT messages update totalNum and call this
     * method.
     */
    public void refreshTotalNum() {
        if (liveInfoModel.totalNum < 0) {
            liveOnlineNumView.setVisibility(View.GONE);
        } else {
            liveOnlineNumView.setVisibility(View.VISIBLE);
            String num = String.format(getString(R.string.live_online_num), DataTools.getLivePersonNum(liveInfoModel.totalNum));
            liveOnlineNumView.setText(num);
        }
    }

    /**
     * Used for rooms without video. It adds a full-width cover image, then a back button; the
     * button is added second so it is drawn on top. If the header is still expanded,
     * clickLiveSwitch is then called, which collapses it unless the room is paid and not
     * purchased.
     */
    private void initPicPlayer() {
        ImageView backBtn = new ImageView(this);
        backBtn.setImageResource(R.drawable.player_onair_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myFinish stops the wake lock and the reconnect retries before the activity
                // finishes.
                myFinish();
                finish();
            }
        });
        backBtn.setPadding(10, 10, 0, 0);
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isEmpty(liveInfoModel.liveCoverUrl)) {
            GlideUtil.loadImage(this, liveInfoModel.liveCoverUrl, .1f, 0, img, null);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoLayoutHight);
        img.setLayoutParams(layoutParams);
        mVideoLayout.addView(img);
        mVideoLayout.addView(backBtn);
        if (!isUpScroll) clickLiveSwitch();
    }

    /**
     * Copies room data into mVideo. Status 20 plays the recording: videoDuration is given in
     * milliseconds and rounded up to whole seconds, so 61500 ms becomes 62 s before formatting.
     * aliVideoDuration is formatted as given. Any other status plays the live HLS or RTMP URLs.
     */
    private void updateLiveVideoData() {
        mWindow = getWindow();
        if (mVideo == null) {
            mVideo = new VivaOnAirVideo();
        }
        mVideo.liveRoomType = liveInfoModel.liveRoomType;
        currentLiveRoomType = liveInfoModel.liveRoomType;
        if (liveInfoModel.status == 20) {
            mVideo.videoSource = liveInfoModel.videoId;
            mVideo.videoDuration = AndroidUtil.parserTimeLongToHMS((long) Math.ceil(liveInfoModel.videoDuration / 1000.0));
            mVideo.aliRecordId = liveInfoModel.aliRecordId;
            mVideo.aliRecordUrl = liveInfoModel.aliRecordUrl;
            mVideo.aliVideoDuration = AndroidUtil.parserTimeLongToHMS(liveInfoModel.aliVideoDuration);
            mVideo.isRecodeVideo = true;
        } else {
            mVideo.videoSource = liveInfoModel.liveHlsUrl;
            mVideo.aliLiveHlsUrl = liveInfoModel.aliLiveHlsUrl;
            mVideo.aliLiveRtmpUrl = liveInfoModel.aliLiveRtmpUrl;
            mVideo.isRecodeVideo = false;
        }
        mVideo.videoCoverUrl = liveInfoModel.liveCoverUrl;
        mVideo.videoTitle = liveInfoModel.liveTitle;
        // mVideo.videoStatus holds the player-side state, while mStatus keeps the room status
        // name. Statuses 5 and 6 start the player in INITED while recording RECORD and FAILED;
        // status 20 gives STOPPED to the player and NEW_STOPPED to mStatus.
        switch (liveInfoModel.status) {
            // 状态
            // INITED 初始化完成
            // STARTED 直播正常
            // RECORD 录播
            // FAILED 直播失败
            // STOPPED 直播停止
            case 1:
                mVideo.videoStatus = "STARTED";
                mStatus = "STARTED";
                break;
            case 2:
                mVideo.videoStatus = "INITED";
                mStatus = "INITED";
                break;
            case 5:
                mVideo.videoStatus = "INITED";
                mStatus = "RECORD";
                break;
            case 6:
                mVideo.videoStatus = "INITED";
                mStatus = "FAILED";
                break;
            case 20:
                mVideo.videoStatus = "STOPPED";
                mStatus = "NEW_STOPPED";
                break;
        }
        mVideo.videoRoomId = liveInfoModel.chatRoomId;
        // Player sizes in dp. Portrait is the 16:9 height by the screen width; landscape swaps the
        // axes, using the screen width as height and the screen height as width.
        mVideo.videoPHeight = (int) AndroidUtil.px2dip(this, videoLayoutHight);
        mVideo.videoPWidth = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenWidth(this));
        mVideo.videoLHeight = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenWidth(this));
        mVideo.videoLWidth = (int) AndroidUtil.px2dip(this, DeviceUtil.getScreenHeight(this));
        mVideo.isShotDefaultOpen = false;
        mVideo.userId = mUserId;
    }

    /**
     * Creates the player view only once per activity and attaches its listener. The listener
     * routes back, zoom, screen and network events to this activity, and sends play-start and seek
     * events to setPayView. The screen is then kept awake, and startPlay runs for every status
     * except STARTED.
     */
    private void initLiveVideoPalyer() {
        if (mPlayerView == null) {
            mPlayerView = new VivaOnairPlayerView(this);
            mPlayerView.setVivaOnAirVideo(mVideo);
            mVideoLayout.addView(mPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mPlayerView.setListener(new VivaOnairPlayerView.VivaOnairPlayerViewListener() {
                private int shotState = -1;

                @Override
                public void onScreenOff() {
                }

                @Override
                public void onScreenOn() {
                    // Re-applies immersive mode after the screen turns back on, because the system
                    // bars may reappear.
                    if (mIsFullScreen) Utils.hideSystemUI(mWindow);
                }

                @Override
                public void onUserPresent() {
                    if (mIsFullScreen) Utils.hideSystemUI(mWindow);
                }

                @Override
                public void onShotOpen() {
                    shotState = 1;
                }

                @Override
                public void onShotClose() {
                    shotState = 0;
                }

                // Clears any typed reply and the shared comment draft, then sets isDestroy so that
                // the onPause caused by finish releases the player.
                @Override
                public void onBack() {
                    if (liveCommentBar != null && liveCommentBar.getEditText() != null) {
                        liveCommentBar.HideInputManager();
                        liveCommentBar.getEditText().setText("");
                    }
                    ArticleCommentBarNew.clearText(LiveDetailActivity.this);
                    isDestroy = true;
                    myFinish();
                    finish();
                }

                // zoomIn leaves full screen and zoomOut enters it; both go through
                // setVideoLayoutIsFullScreen.
                @Override
                public void onZoomIn() {
                    setVideoLayoutIsFullScreen(false);
                }

                @Override
                public void onZoomOut() {
                    setVideoLayoutIsFullScreen(true);
                }

                @Override
                public void onEnterHome() {

                }

                // The cellular warning dialog appears only once per application run, because the
                // shared flag is cleared before showing it. Later cellular starts just toast and
                // keep playing.
                @Override
                public void onUsingCellularNet() {
                    if (VivaApplication.getInstance().isShowNetChangeDialog) {
                        VivaApplication.getInstance().isShowNetChangeDialog = false;
                        showNetChangeDialog(LIVE_START);
                    } else {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_mobile_toast));
                        DeviceUtil.openScreenWake(LiveDetailActivity.this);
                        mPlayerView.startPlay();
                    }
                }

                // WIFI only toasts. 2G, 3G and 4G show the dialog in LIVE_LOADING mode the first
                // time, then toast. Any other network type is ignored.
                @Override
                public void onNetChanged(String netType) {
                    if (netType.equals("WIFI")) {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_wifi_toast));
                    } else if (netType.equals("2G") || netType.equals("3G") || netType.equals("4G")) {
                        if (VivaApplication.getInstance().isShowNetChangeDialog) {
                            VivaApplication.getInstance().isShowNetChangeDialog = false;
                            showNetChangeDialog(LIVE_LOADING);
                        } else {
                            ToastUtils.instance().showTextToast(getString(R.string.live_detail_net_switch_to_mobile_toast));
                        }
                    }
                }

                @Override
                public void onGetDemandVideo() {

                }

                // Play start may schedule the ten-minute timer, and a seek checks the new position
                // directly; both go through setPayView.
                @Override
                public void playerStart() {
                    setPayView(false, -1);
                }

                @Override
                public void seekTo(int second) {
                    setPayView(true, second);
                }
            });
        }
        DeviceUtil.openScreenWake(this);
        if (!"STARTED".equals(mVideo.videoStatus))
            mPlayerView.startPlay();
    }

    /**
     * Acts only for paid videos that are not purchased. A seek with second / 60 ≥ 10 shows the pay
     * view at once and cancels the timer: 599 s gives 9 and nothing happens, 600 s gives 10 and
     * the view appears. A play start on a STARTED stream schedules one ten-minute timer if
     * disposable is still null. After the timer fires, disposable is cleared but not nulled, so no
     * second timer is scheduled.
     */
    private void setPayView(boolean isSeek, int second) {
        if (liveInfoModel.isPayVideo && !liveInfoModel.purchased) {
            if (!isShowPayTime) {
                mPlayerView.setShowPayTime();
                isShowPayTime = true;
            }
            if (isSeek) {
                if ((second / 60) >= 10) {
                    if (disposable != null) {
                        disposable.clear();
                        disposable = null;
                    }
                    addPayView();
                }
            } else {
                if (mVideo != null && mVideo.videoStatus.equals("STARTED")) {
                    if (disposable == null) {
                        disposable = new CompositeDisposable();
                    } else {
                        return;
                    }
                    disposable.add(Observable.interval(10, TimeUnit.MINUTES)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    addPayView();
                                    disposable.clear();
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
                }
            }
        }
    }

    /**
     * Needs an existing player. It inflates a PayView priced in RMB. The pay button sends a
     * logged-out user to login and otherwise opens the purchase screen with this room as the
     * goods; the back arrow behaves like the system back key. Playback is paused and isShowPayView
     * set, so onResume will not resume the video.
     */
    private void addPayView() {
        if (mPlayerView != null) {
            PayView payView = (PayView) LayoutInflater.from(this).inflate(R.layout.player_pay_view, null, false);
            payView.setData(liveInfoModel.priceRMB, true);
            payView.setPay_buttonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginUtil.isLogin(LiveDetailActivity.this)) {
                        UserLoginActivityNew.invoke(LiveDetailActivity.this);
                        return;
                    }
                    MagazinePayActivity.invoke(LiveDetailActivity.this, new GoodsBean(String.valueOf(liveInfoModel.liveId), 18, liveInfoModel.liveTitle, liveInfoModel.liveCoverUrl, "", 1, liveInfoModel.priceRMB, liveInfoModel.priceVZ, -1L, liveInfoModel.currencyType));
                }
            });
            payView.setBackImgOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mPlayerView.setPayView(payView);
            VivaPlayerInstance.onViewPause();
            isShowPayView = true;
        }
    }

    private void initChat() {
        mViewPager.setVisibility(View.VISIBLE);
        // The tab order is live then chat. The adapter keeps each fragment under its tab id, so
        // getCacheObject(CHAT) finds the chat fragment even when only the chat tab exists.
        if (liveInfoModel.isLiveTab == 1) {
            liveTags.add(new LiveTag(LIVE, "直播"));
        }
        if (liveInfoModel.isChatTab == 1) {
            liveTags.add(new LiveTag(CHAT, "聊天"));
        }
        liveSwithLayout.setVisibility(View.VISIBLE);
        initChatAdapter();
        initRadioGroup();
        initLiveCommentBar();
    }

    /**
     * Each radio button is (screen width − 58 dp) / 2 wide: 1080 px at density 3 gives (1080 −
     * 174) / 2 = 453 px. A button's id is its index, so check(i) and setCurrentItem(i) refer to
     * the same tab. chatPosition records the chat tab's index, which is 0 when only the chat tab
     * exists. The first tab ends up selected.
     */
    private void initRadioGroup() {
        int width = (DeviceUtil.getScreenWidth(this) - Utils.dip2px(this, 58.0F)) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }
        for (int i = 0; i < liveTags.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.live_detail_radio_button, mRadioGroup, false);
            view.setLayoutParams(params);
            RadioButton rb = (RadioButton) view.findViewById(R.id.rb_btn);
            rb.setId(i);
            rb.setText(liveTags.get(i).tagName);
            rb.setOnClickListener(getOnItemClickListener(i));
            if (liveTags.get(i).tagId == CHAT) {
                chatPosition = i;
            }
            mRadioGroup.addView(view);
        }
        mViewPager.setCurrentItem(0);
        mRadioGroup.check(0);
    }

    /**
     * Hides the keyboard and ignores clicks on the tab already selected. Index 0 with a live tab
     * present is the live tab, so its fragment is told to restore its scroll position.
     */
    private View.OnClickListener getOnItemClickListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveCommentBar.HideInputManager();
                if (i != currentSelected) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(i);
                    currentSelected = i;
                    mViewPager.setCurrentItem(i);

                    if (i == 0 && liveInfoModel.isLiveTab == 1) {
                        if (liveFragment == null) {
                            liveFragment = (ChatFragment) mAdapter.getCacheObject(LIVE);
                        }
                        sendChatMessage(null, liveFragment, CHAT_FRAGMENT_SCROLL_POSITION);
                    }
                }
            }
        };
    }

    /**
     * Clears the old pager views and the previous adapter's fragment cache so that a new room does
     * not reuse fragments bound to the old room's ids. The websocket login starts only after the
     * new adapter is set, so incoming messages find fragments to route to.
     */
    private void initChatAdapter() {
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if (mAdapter != null) {
            mAdapter.clearCacheObj();
        }
        mAdapter = new LiveViewPagerAdapter(getSupportFragmentManager(), liveTags, this, liveInfoModel.liveId, liveInfoModel.chatRoomId);
        mViewPager.setAdapter(mAdapter);
        login();
    }

    /**
     * Each press closes only the first open layer, in this order: a fragment handled by
     * AppUtil.back, an unsent draft or image while the keyboard is hidden, the comment panel, full
     * screen, then the share menu. Only when none of these is open does it tear down and finish.
     */
    public void onBackPressed() {
        if (!AppUtil.back(getSupportFragmentManager())) return;
        if (liveCommentBar != null && !liveCommentBar.isKeyboardShown()) {
            if (liveCommentBar.isAddedImage() || !liveCommentBar.getEditText().getText().toString().trim().isEmpty()) {
                liveCommentBar.clearPreviewAndComment();
                return;
            }
        }
        if (liveCommentBar != null && liveCommentBar.pageShow()) {
            liveCommentBar.setPageHide();
            return;
        }

        if (mIsFullScreen && mPlayerView != null) {
            mPlayerView.zoomIn();
            return;
        }

        if (shareMenuFragment != null && shareMenuFragment.isShow) {
            shareMenuFragment.getFragmentManager().popBackStack();
            return;
        }
        // isDestroy must be set before finish so that the resulting onPause releases the shared
        // player.
        isDestroy = true;
        myFinish();
        finish();
        super.onBackPressed();
    }

    /**
     * Turns off the screen wake. It clears isReConnect, which reLogin and reConnect check before
     * scheduling another retry. It also removes everything pending on the activity handler and the
     * last chat fragment handler.
     */
    public void myFinish() {
        DeviceUtil.closeScreenWake(this);
        VivaApplication.getInstance().isReConnect = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (chatRoomHandler != null) {
            chatRoomHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Video rooms always pause the player. If the activity is being destroyed, the player is also
     * reset (for STARTED or STOPPED video) and the shared player instance released.
     */
    protected void onPause() {
        super.onPause();
        if (liveInfoModel.liveType == 0) {
            if (mPlayerView != null) {
                mPlayerView.pause();
            }
            VivaPlayerInstance.onViewPause();
        }

        if (isDestroy) {
            if (liveInfoModel.liveType == 0) {
                if (mPlayerView != null) {
                    if ("STARTED".equals(mVideo.videoStatus) || "STOPPED".equals(mVideo.videoStatus))
                        mPlayerView.backToInit();

                }
                VivaPlayerInstance.onViewDestroy();
                VivaPlayerInstance.release();
            }
        }
    }

    /**
     * Tears down in order: the pay timer, then the header, gift and tab views, then the shared
     * player for video rooms, the player listener and pay overlay, the websocket session (logout),
     * the gift queues, handler callbacks and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.clear();
            disposable = null;
        }
        if (mVideoLayout != null) {
            mVideoLayout.removeAllViews();
        }
        if (gifLayout != null) {
            gifLayout.removeAllViews();
        }
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }
        if (liveInfoModel.liveType == 0) {
            VivaPlayerInstance.onViewDestroy();
            VivaPlayerInstance.release();
        }
        if (mPlayerView != null) {
            mPlayerView.setListener(null);
            mPlayerView.removePayView();
            mPlayerView = null;
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).logout();
        LiveGiftTools.getInstance(this).onDestroy();
        if (mProgressBarContainer != null) {
            mProgressBarContainer.removeAllViews();
        }
        myFinish();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called when a new intent names a different room. It releases the player if the previous room
     * had video (lastLiveType 0), disconnects the websocket without logging out, and drops both
     * fragment references so that chooseFragment fetches them from the next adapter.
     */
    public void myDestroy() {
        if (lastLiveType == 0) {
            VivaPlayerInstance.onViewDestroy();
            VivaPlayerInstance.release();
            mPlayerView = null;
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (liveFragment != null) {
            liveFragment = null;
        }
        if (chatFragment != null) {
            chatFragment = null;
        }
        if (chatRoomHandler != null) {
            chatRoomHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Skips everything when the room failed to load. For video rooms it removes the pay overlay
     * and resumes playback only while the header is expanded and no pay view is shown. It
     * re-enables reconnect retries, loads intent data if nothing has been loaded yet, and
     * re-applies immersive mode in full screen.
     */
    protected void onResume() {
        super.onResume();
        if (isNull) return;
        isHome = false;

        if (mPlayerView != null) {
            mPlayerView.resume();
        }

        if (liveInfoModel.liveType == 0) {
            if (!isUpScroll && !isShowPayView) {
                if (mPlayerView != null) {
                    mPlayerView.removePayView();
                }
                if (!VivaPlayerInstance.isPlaying()) {
                    VivaPlayerInstance.onViewResume();
                }
            }
        }
        // This branch runs only for video rooms that are expanded and either free or purchased,
        // and resets isClickShare so that it runs once.
        if (isClickShare && !isUpScroll && (!liveInfoModel.isPayVideo || liveInfoModel.purchased) && liveInfoModel.liveType == 0) {
            if (mPlayerView != null) {
                mPlayerView.curlDown(true);
            }
            VivaPlayerInstance.onViewResume();
            isClickShare = false;
        }
        VivaApplication.getInstance().isReConnect = true;
        if (!isLoaded) {
            processExtraData();
        }
        if (mIsFullScreen) Utils.hideSystemUI(mWindow);
    }

    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps currentSelected and the checked radio button in step when the user swipes between
     * tabs.
     */
    public void onPageSelected(int position) {
        currentSelected = position;
        mRadioGroup.clearCheck();
        mRadioGroup.check(position);
    }

    /**
     * Replaces any earlier comment bar in the container and binds it to the room id. Camera, photo
     * and gift buttons move the pager to the chat tab; the gift button also opens the gift menu in
     * non-share mode.
     */
    private void initLiveCommentBar() {
        mCommentBarContainer = (ViewGroup) findViewById(R.id.comment_bar_container);
        mCommentBarContainer.removeAllViews();
        liveCommentBar = (LiveCommentBar) getLayoutInflater().inflate(R.layout.live_comment_bar, null, false);
        mCommentBarContainer.addView(liveCommentBar);
        if (liveInfoModel != null) {
            liveCommentBar.setLiveData(liveInfoModel.liveId, this);
        } else {
            liveCommentBar.setLiveData("live", this);
        }
        liveCommentBar.setCommentOnClickListener(new LiveCommentBar.CommentOnClickListener() {
            @Override
            public void setCommentOnClickListener(int id) {
                if (id == R.id.comment_live_commit) {
                    clickCommit();
                } else if (id == R.id.open_camera_button || id == R.id.open_photo_button) {
                    mViewPager.setCurrentItem(chatPosition);
                } else if (id == R.id.gift_img) {
                    openLiveGiftMenu(false);
                    mViewPager.setCurrentItem(chatPosition);
                }
            }
        });

        liveCommentBar.setEditInputFocusListener(new LiveCommentBar.EditInputFocusListener() {
            @Override
            public void changeTab() {
                if (chatPosition != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(chatPosition);
                }
                // currentSelected receives the CHAT tab id (1), not chatPosition.
                currentSelected = CHAT;
            }
        });
    }

    /**
     * Set by initRadioGroup to the chat tab's pager index. It stays 0 when there is no chat tab.
     */
    private int chatPosition = 0;

    /**
     * Sets isShowBanned so that a following UR_BANNED message shows its toast once. Blank text
     * with no image is refused with a toast. A post that is not a reply clears msg. The chat
     * fragment is told to scroll to the top. A missing camera temp file stops the send; otherwise
     * the post is sent with or without the file.
     */
    private void clickCommit() {
        isShowBanned = true;
        content = liveCommentBar.getContent();
        if (TextUtils.isEmpty(content.trim()) && !liveCommentBar.isAddedImage()) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
        } else {
            liveCommentBar.HideInputManager();
            if (!liveCommentBar.isReply()) {
                msg = null;
            }
            if (liveInfoModel.isChatTab == 1) {
                if (chatFragment == null) {
                    chatFragment = (ChatFragment) mAdapter.getCacheObject(CHAT);
                }
                sendChatMessage(null, chatFragment, CHAT_FRAGMENT_SCROLL_TOP);
            }
            if (liveCommentBar.isAddedImage()) {
                if (liveCommentBar.getCameraTempFile() != null && !liveCommentBar.getCameraTempFile().exists()) {
                    ToastUtils.instance().showTextToast("图片不存在");
                    return;
                }
                file = liveCommentBar.getCameraTempFile();
                send(file);
            } else {
                send(null);
            }
        }
    }

    /**
     * The hint still showing the default "say something" text means no reply target is active, so
     * msg is cleared before sending. The emoji goes out through the websocket with mVideo. Both
     * callbacks only delete any image preview on the UI thread.
     */
    public void sendEmjio(String url, String name) {
        String hint = liveCommentBar.getEditText().getHint().toString();
        if (!StringUtil.isEmpty(hint)) {
            if (hint.equals(getResources().getString(R.string.live_say_words))) {
                msg = null;
            }
        }
        WebSocketManager.getInstance(VivaApplication.getAppContext()).sendEmjoi(liveInfoModel.chatRoomId, msg, url, name, new OnSendMessageListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e(TAG, "SEND_MESSAGE_onSuccess()");
                        if (liveCommentBar.isAddedImage()) {
                            liveCommentBar.deletePreviewFile();
                        }
                    }
                });
            }

            @Override
            public void onFail(SendStatus sendStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e(TAG, "SEND_MESSAGE_onFail()");
                        if (liveCommentBar.isAddedImage()) {
                            liveCommentBar.deletePreviewFile();
                        }
                    }
                });
            }
        }, mVideo);
        liveCommentBar.HideInputManager();
        liveCommentBar.clearEmjioPreviewAndComment();
    }

    /**
     * An image flagged as added but with no file is refused with a toast. Otherwise the trimmed
     * text, reply target and file are sent, and both callbacks reset file and content. The preview
     * and text are cleared right after the request is queued, before either callback runs, and
     * also after a caught exception.
     */
    public void send(final File file) {
        try {
            if (liveCommentBar.isAddedImage() && file == null) {
                ToastUtils.instance().showTextToast(R.string.live_bitamp_fail);
            } else {
                VivaLog.e(TAG, "SEND_MESSAGE_chatRoomId=" + liveInfoModel.chatRoomId + ",content" + content.trim());
                WebSocketManager.getInstance(VivaApplication.getAppContext()).send(liveInfoModel.chatRoomId, content.trim(), msg, file, new OnSendMessageListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VivaLog.e(TAG, "SEND_MESSAGE_onSuccess()");
                                LiveDetailActivity.this.file = null;
                                content = null;
                                if (liveCommentBar.isAddedImage()) {
                                    liveCommentBar.deletePreviewFile();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(SendStatus sendStatus) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VivaLog.e(TAG, "SEND_MESSAGE_onFail()");
                                LiveDetailActivity.this.file = null;
                                content = null;
                                if (liveCommentBar.isAddedImage()) {
                                    liveCommentBar.deletePreviewFile();
                                }
                            }
                        });
                    }
                }, mVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        liveCommentBar.clearPreviewAndComment();
    }

    /**
     * Reached from the LIVE_GIVE_GIFT_SUCCESS event. The gift id, name and image URLs go to the
     * chat room, and the outcome is only logged.
     */
    public void sendGift(LiveGiftBean data) {
        WebSocketManager.getInstance(this).sendGift(liveInfoModel.chatRoomId, true, data.getId(), data.getGiftName(), data.getContourUrl(), data.getGifUrl(), new OnSendMessageListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e(TAG, "SEND_GIFT_MESSAGE_onSuccess()");
                    }
                });
            }

            @Override
            public void onFail(SendStatus sendStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e(TAG, "SEND_GIFT_MESSAGE_onFail()");
                    }
                });
            }
        }, mVideo);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paly_icon:
                clickLiveSwitch();
                break;
            case R.id.activity_live_notice:
                liveCommentBar.HideInputManager();
                // The reminder toast appears only when the reminder is being switched on. The new
                // state is stored per liveId and passed to LiveRemindService.
                if (!liveRemindState) {
                    ToastUtils.instance().showTextToast(R.string.live_remind_toast_str);
                }
                liveRemindState = !liveRemindState;
                liveNoticeSwichView.setSelected(liveRemindState);
                SharedPreferencesUtil.setLiveRemindState(this, liveInfoModel.liveId, liveRemindState);
                LiveRemindService.invoke(this, liveInfoModel, liveRemindState);
                break;
            case R.id.activity_live_share:
                liveCommentBar.HideInputManager();
                intentToShare();
                break;
            case R.id.activity_live_favorites:
                // Favoriting needs a network connection and a login. Either failure returns before
                // anything changes.
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (!LoginUtil.isLogin(this)) {
                    LoginUtil.loginMethod(this);
                    return;
                }
                collect();
                break;
            case R.id.activity_live_switch:
                clickLiveSwitch();
                break;
            case R.id.activity_live_null_back:
                finish();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // The retry view from onError routes here. Resetting the state to loading lets a
                // later failure inflate the error view again.
                if (NetworkUtil.isNetConnected(this)) {
                    mContentState = CONTENT_STATE_LOADING;
                    mProgressBarContainer.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    requestNetworkData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.gift_menu_btn:
                openLiveGiftMenu(true);
                break;
        }
    }

    /**
     * Hides the keyboard and toggles the favorite. The +1 gold and experience animation plays when
     * the menu reports itself collected after doCollect returns.
     */
    private void collect() {
        liveCommentBar.HideInputManager();
        doCollect();
        if (mMenuCollect.isCollected()) {
            mGoldNum.setText("+1");
            mExpNum.setText("+1");
            showArticleAnimation(CommonUtils.CommonAction.common_collect);
        }
    }

    /**
     * Toggles the video header. Collapsing is refused for paid, unpurchased rooms; it shifts the
     * status row up by half the video height (a 607 px header gives -303), curls the player up,
     * pauses it and shows the play icon. Expanding resets the margin and curls the player down. If
     * the user had declined cellular playback at start (LIVE_START), playback starts fresh;
     * otherwise the paused view resumes.
     */
    private void clickLiveSwitch() {
        if (liveCommentBar != null) liveCommentBar.HideInputManager();
        if (!isUpScroll) {
            if (liveInfoModel.isPayVideo && !liveInfoModel.purchased) {
                return;
            }
            ((RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams()).topMargin = -videoLayoutHight / 2;
            liveStatusLayout.requestLayout();
            if (liveInfoModel.liveType == 0) {
                if (mPlayerView != null)
                    mPlayerView.curlUp(false);
                VivaPlayerInstance.onViewPause();
                playButton.setVisibility(View.VISIBLE);
            }
            isUpScroll = true;
        } else {
            ((RelativeLayout.LayoutParams) liveStatusLayout.getLayoutParams()).topMargin = 0;
            mVideoLayout.requestLayout();
            if (liveInfoModel.liveType == 0) {
                if (mPlayerView != null) {
                    mPlayerView.curlDown(false);
                }
                if (liveResumeStatus.equals(LIVE_START)) {
                    DeviceUtil.openScreenWake(this);
                    mPlayerView.startPlay();
                } else {
                    VivaPlayerInstance.onViewResume();
                }
                playButton.setVisibility(View.GONE);
            }
            isUpScroll = false;
        }
        liveVideoSwitch.setSelected(isUpScroll);
    }

    /**
     * The share title is prefixed, and the link appends the room id, type, an action code and the
     * app version to liveShareUrl. The cover image and local picture path are filled only when a
     * cover URL exists. isShowPayView is passed along so that the share screen knows an overlay is
     * up.
     */
    private void intentToShare() {
        String title = liveInfoModel.liveTitle;
        if (title == null) title = "";
        ShareModel share = new ShareModel(1);
        BitmapUtil.getVideoShareImg(liveInfoModel.liveCoverUrl, liveInfoModel.liveId);
        share.setId(liveInfoModel.liveId);
        share.setType(liveInfoModel.type);
        share.title = "直播：" + title;
        share.isShowPayView = isShowPayView;
        share.picPath = "";
        share.link = liveInfoModel.liveShareUrl + "&id=" + liveInfoModel.liveId + "&type=" + liveInfoModel.type + "&action=115&installversion=" + VivaApplication.sVersion;
        if (liveInfoModel.liveCoverUrl != null) {
            share.imageUrl = liveInfoModel.liveCoverUrl;
            share.picPath = CommonUtils.getViodePic(String.valueOf(liveInfoModel.liveId));
        }
        shareMenuFragment = ShareMenuFragment.newInstance(share, TAG, false, liveInfoModel.tagId, mArticleId);
        shareMenuFragment.show(getSupportFragmentManager());
    }

    /**
     * Passes the inverse of the current state, so each call asks CommonUtils to flip the favorite
     * for this room and tag.
     */
    private void doCollect() {
        CommonUtils.handleCollect(this, mMenuCollect, !mMenuCollect.isCollected(), liveInfoModel.liveId, liveInfoModel.type, true, 1, liveInfoModel.tagId);
    }

    public boolean showArticleAnimation(CommonUtils.CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
    }

    /**
     * Every result is forwarded to the comment bar, which handles the image-picker and camera
     * returns.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        liveCommentBar.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Configures the four websocket hosts from the room data, then logs in with the user id, app
     * version and the room's chat token. Success hands the session id to connect on the UI thread;
     * failure schedules reLogin, which retries every 3 s while isReConnect is true.
     */
    private void login() {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).configLiveBroadcast(liveInfoModel.liveBroadcastLoginHost, liveInfoModel.liveBroadcastRoomHost, liveInfoModel.liveBroadcastIMHost, liveInfoModel.liveBroadcastBarrageHost);
        WebSocketManager.getInstance(VivaApplication.getAppContext()).login(mUserId, "YOUR_LIVE_APP_KEY", VivaApplication.sVersion, liveInfoModel.chatToken, new OnLoginListener() {
            @Override
            public void onSuccess(final String sessionId) {
                VivaLog.e(TAG, "Login_success()");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 成功回调，返回的是sessionId，登录成功后开始连接web socket
                        connect(sessionId);
                    }
                });
            }

            @Override
            public void onFail(LoginStatus loginStatus) {
                VivaLog.e(TAG, "Login_fail()_status=" + loginStatus.getValue());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reLogin();
                    }
                });
            }
        });
    }

    /**
     * A successful connection subscribes to the chat room. Both a failed connection and a later
     * disconnect go through reConnect with the same session id.
     */
    private void connect(final String sessionId) {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).connect(sessionId, new OnConnectListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_success");
                        subscrip();
                    }
                });
            }

            @Override
            public void onFail() {
                VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_onFail");
                reConnect(sessionId);
            }

            @Override
            public void onDisconnect() {
                VivaLog.e("VIVA_SDK--WebSocket" + TAG, "connect()_onDisconnect()");
                reConnect(sessionId);
            }
        });
    }

    /**
     * Every non-null message is handled on the UI thread, and a message with an empty type is
     * dropped. BULLET_STATUS switches the player's bullet overlay for video rooms. Live text or
     * gift messages from GENERAL users go to the overlay, flagged when they are the user's own,
     * and gifts are also queued for animation. The type then selects routing, ban handling, the
     * viewer count or a status change. subscribeShotSocket runs once the subscription request is
     * sent.
     */
    private void subscrip() {
        WebSocketManager.getInstance(VivaApplication.getAppContext()).subscrip(liveInfoModel.chatRoomId, new OnSubscriptionListener() {
            public void onMessage(final Message message) {
                if (message != null) {
                    // 成功订阅后，接收到了的服务器发来的消息，返回message
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (StringUtil.isEmpty(message.type)) {
                                return;
                            }
                            String type = message.type;
                            if (type.equals("BULLET_STATUS") && liveInfoModel.liveType == 0 && mPlayerView != null) {
                                if (message.supportBulletCurtain.equals("ON"))
                                    mPlayerView.setShotEnable(true);
                                else if (message.supportBulletCurtain.equals("OFF"))
                                    mPlayerView.setShotEnable(false);
                            }
                            // Messages marked as history never reach the bullet overlay or gift
                            // queue, so replayed backlog does not animate.
                            if (mPlayerView != null && message != null && (!StringUtil.isEmpty(message.content) || message.messageGift) && message.history == false && message.user != null && message.user.role.equals("GENERAL")) {
                                boolean isCurrectUser = false;
                                if (message.user != null && !StringUtil.isEmpty(message.user.userId) && mUserId.equals(message.user.userId)) {
                                    isCurrectUser = true;
                                }
                                mPlayerView.sendShot(message, isCurrectUser);
                                if (mVideo != null && mVideo.videoStatus != "NEW_STOPPED" && mVideo.videoStatus != "STOPPED") {
                                    if (message.messageGift) {
                                        LiveGiftTools.getInstance(LiveDetailActivity.this).addGif(message);
                                    }
                                }
                            }

                            // All six content types go to the fragment chosen by the message's
                            // location.
                            if (type.equals("MESSAGE") || type.equals("UNSTAMP") || type.equals("STAMP") || type.equals("DELETE") || type.equals("STICK") || type.equals("UNSTICK")) { // 普通消息
                                chooseFragment(message);
                            } else if (type.equals("BANNED")) {// 禁言
                                // BANNED and UNBANNED change isBanned only when they name the
                                // current user.
                                if (mUserId.equals(message.user.userId)) {
                                    isBanned = true;
                                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                                }
                            } else if (type.equals("CONTENT_INVALIDATE")) {// 禁字
                                ToastUtils.instance().showTextToast(R.string.commentcannot);
                            } else if (type.equals("UNBANNED")) {// 解禁
                                if (mUserId.equals(message.user.userId)) {
                                    isBanned = false;
                                }
                            } else if (type.equals("USER_COUNT")) {
                                // Server-pushed counts overwrite totalNum and redraw the counter
                                // at once.
                                liveInfoModel.totalNum = message.count;
                                VivaLog.e(TAG, "totalNum = " + message.count);
                                refreshTotalNum();
                            } else if (type.equals("UR_BANNED")) {
                                // isShowBanned is set by clickCommit and cleared here, so the
                                // toast appears at most once per attempted post.
                                isBanned = true;
                                if (isShowBanned) {
                                    ToastUtils.instance().showTextToast("您已被禁言，请联系产品MM");
                                    isShowBanned = false;
                                }
                            } else if (type.equals("STATUS")) {//直播间状态
                                // STOPPED is ignored here; the ended state arrives as NEW_STOPPED
                                // and is handled in changeVideoStatus.
                                if (!message.status.equals("STOPPED")) {
                                    changeVideoStatus(message);
                                }
                            }
                        }
                    });
                }
            }
        });
        VivaPlayerInstance.subscribeShotSocket();
    }

    /**
     * Registers one listener for all three gift queues. Types 0 and 1 are the left slots animated
     * by showLeftGiftView. Type 2 is the right-side animated image, shown for 2 s from the local
     * file when permission is granted and the file exists, otherwise from its URL. A type-2 gift
     * without a URL skips straight to the next one so that the queue keeps moving.
     */
    public void initGiftMessage() {
        LiveGiftTools.getInstance(this).setShowGifListener(new LiveGiftTools.ShowGifListener() {

            @Override
            public void showGif(final Message message, final int type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                            case 1:
                                showLeftGiftView(message, type);
                                break;
                            case 2:
                                if (!StringUtil.isEmpty(message.messageGiftUrl)) {
                                    rightGifView.setVisibility(View.VISIBLE);
                                    File file = FileUtil.instance().getLiveGiftGifLocalFile(message.messageGiftId);
                                    if (requestPermission(103, -2) && file.exists()) {
                                        GlideUtil.loadLiveGiftImage(LiveDetailActivity.this, file, 1.0F, rightGifView);
                                    } else {
                                        GlideUtil.loadLiveGiftImage(LiveDetailActivity.this, message.messageGiftAnimatedUrl, 1.0F, rightGifView);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rightGifView.setImageResource(0);
                                            rightGifView.setVisibility(View.GONE);
                                            LiveGiftTools.getInstance(LiveDetailActivity.this).getRightGifNext();
                                        }
                                    }, 2000);
                                } else {
                                    LiveGiftTools.getInstance(LiveDetailActivity.this).getRightGifNext();
                                }
                                break;
                        }
                    }
                });
            }
        });
        // Asks each queue for its first item. After that, each finished display requests the next
        // item itself.
        LiveGiftTools.getInstance(this).getRightGifNext();
        LiveGiftTools.getInstance(this).getLeftGifNext(0);
        LiveGiftTools.getInstance(this).getLeftGifNext(1);
    }

    /**
     * Fetches each fragment from the adapter cache the first time it is needed, then routes by
     * message.location. CHAT and LIVE need their own tab. BOTH needs both tabs and then goes to
     * each. Example: a room with only the live tab drops a BOTH message.
     */
    public void chooseFragment(final Message message) {
        if (liveInfoModel.isLiveTab == 1 && liveFragment == null) {
            liveFragment = (ChatFragment) mAdapter.getCacheObject(LIVE);
        }
        if (liveInfoModel.isChatTab == 1 && chatFragment == null) {
            chatFragment = (ChatFragment) mAdapter.getCacheObject(CHAT);
        }

        if (liveInfoModel.isChatTab == 1 && message.location.equals("CHAT")) {
            if (chatFragment != null) {
                sendChatMessage(message, chatFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }

        if (liveInfoModel.isLiveTab == 1 && message.location.equals("LIVE")) {
            if (liveFragment != null) {
                sendChatMessage(message, liveFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }

        if (liveInfoModel.isChatTab == 1 && liveInfoModel.isLiveTab == 1 && message.location.equals("BOTH")) {
            if (chatFragment != null) {
                sendChatMessage(message, chatFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
            if (liveFragment != null) {
                sendChatMessage(message, liveFragment, CHAT_FRAGMENT_RECEIVE_MESSAGE);
            }
        }
    }

    /**
     * Remembers the target fragment's handler in chatRoomHandler so that myFinish and myDestroy
     * can remove its queued messages. obj is filled only for received messages.
     */
    public void sendChatMessage(Message message, ChatFragment fragment, int TYPE) {
        chatRoomHandler = fragment.getmHandler();
        android.os.Message msg = chatRoomHandler.obtainMessage();
        if (TYPE == CHAT_FRAGMENT_RECEIVE_MESSAGE)
            msg.obj = message;
        msg.what = TYPE;
        chatRoomHandler.sendMessage(msg);
    }

    /**
     * For video rooms it first updates the player: STARTED restarts it on the pushed URL and
     * cancels any pending reminder; NEW_STOPPED stops the live stream and reloads room data so
     * that loadSuccess's later-load branch switches to the recording; RECORD and FAILED replay as
     * a recording. Each branch after STARTED runs only when the status differs from mStatus, so
     * repeats are ignored. Then the server status is mapped back to the numeric code and the
     * header redrawn.
     */
    private void changeVideoStatus(Message message) {
        String status = message.status;
        if (liveInfoModel.liveType == 0) {
            if (mVideo != null) {
                if (status.equals("NEW_STOPPED")) {
                    mVideo.videoStatus = "STOPPED";
                } else {
                    mVideo.videoStatus = status;
                }
            }
            if (status.equals("STARTED")) {
                if (mPlayerView != null) {
                    mPlayerView.backToInit();
                    mVideo.liveRoomType = message.liveRoomType;
                    mVideo.videoSource = message.liveUrl;
                    mVideo.aliLiveRtmpUrl = message.liveUrl;
                    mVideo.isRecodeVideo = false;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();
                }
                // The preference is reloaded from storage because it may have been toggled in
                // another screen; an active reminder is switched off now that the stream has
                // started.
                liveRemindState = SharedPreferencesUtil.getLiveRemindState(this, liveInfoModel.liveId);
                if(liveRemindState){
                    LiveRemindService.invoke(this,liveInfoModel,false);
                }
            }
            if (status.equals("NEW_STOPPED")) {
                if (mPlayerView != null && !mStatus.equals(message.status)) {
                    mPlayerView.stopOnAir();
                    requestNetworkData();
                }
            }
            if (status.equals("RECORD")) {
                if (mPlayerView != null && !mStatus.equals(message.status)) {
                    mPlayerView.stopOnAir();
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoStatus = "INITED";
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();
                }
            }
            if (status.equals("FAILED")) {
                if (!mStatus.equals(message.status)) {
                    mPlayerView.stopOnAir();
                    mVideo.liveRoomType = liveInfoModel.liveRoomType;
                    currentLiveRoomType = liveInfoModel.liveRoomType;
                    mVideo.videoStatus = "INITED";
                    mVideo.isRecodeVideo = true;
                    mVideo.isShotDefaultOpen = true;
                    mVideo.userId = mUserId;
                    mPlayerView.setVivaOnAirVideo(mVideo);
                    mPlayerView.startPlay();
                }
            }
        }

        // mStatus is updated only after the comparisons above, so they saw the previous status.
        mStatus = message.status;
        if (status.equals("INITED")) {
            liveInfoModel.status = 2;
        } else if (status.equals("STARTED")) {
            liveInfoModel.status = 1;
        } else if (status.equals("NEW_STOPPED")) {
            liveInfoModel.status = 20;
        } else if (status.equals("RECORD")) {
            liveInfoModel.status = 5;
        } else if (status.equals("FAILED")) {
            liveInfoModel.status = 6;
        }
        updateLiveState();
    }

    /**
     * Only the container is shown; the spinner view keeps its current visibility.
     */
    public void startLoading() {
        mProgressBarContainer.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mProgressBarContainer.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * isFeed 0 shows the empty-room layout and stops. Accepted status codes are 1, 2, 4, 5, 6 and
     * 20: a code under 1, above 6 unless 20, or equal to 3 goes to onError, so 7 fails and 20
     * passes. The first accepted load merges the data and builds the screen. A later load merges
     * the data and points mVideo at the recording without restarting playback.
     */
    public void loadSuccess(LiveInfoModel liveInfoModel) {
        if (liveInfoModel.isFeed == 0) {
            nullLayout.setVisibility(View.VISIBLE);
            isNull = true;
            return;
        } else {
            isNull = false;
        }
        if (liveInfoModel.status < 1 || liveInfoModel.status > 6 && liveInfoModel.status != 20 || liveInfoModel.status == 3) {
            onError();
            return;
        }
        if (isFirst) {
            this.liveInfoModel.addData(liveInfoModel);
            isFirst = false;
            initLiveVideo();
        } else {
            this.liveInfoModel.addData(liveInfoModel);
            mVideo.liveRoomType = this.liveInfoModel.liveRoomType;
            currentLiveRoomType = this.liveInfoModel.liveRoomType;
            mVideo.videoSource = this.liveInfoModel.videoId;
            mVideo.videoDuration = AndroidUtil.parserTimeLongToHMS((long) Math.ceil(this.liveInfoModel.videoDuration / 1000.0));
            mVideo.videoStatus = "STOPPED";
            mVideo.aliRecordId = this.liveInfoModel.aliRecordId;
            mVideo.aliRecordUrl = this.liveInfoModel.aliRecordUrl;
            mVideo.aliVideoDuration = AndroidUtil.parserTimeLongToHMS(this.liveInfoModel.aliVideoDuration);
            mVideo.isRecodeVideo = true;
            mVideo.isShotDefaultOpen = true;
            mVideo.userId = mUserId;
            mPlayerView.setVivaOnAirVideo(mVideo);
            updateLiveState();
        }
    }

    /**
     * Page-time bookkeeping starts each time the activity becomes visible.
     */
    protected void onStart() {
        super.onStart();
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    /**
     * quitArticleActivity runs after super.finish, so the stored list item is updated on every
     * finish path.
     */
    public void finish() {
        super.finish();
        quitArticleActivity();
        pageLeaveTimeMillis = System.currentTimeMillis();
    }

    /**
     * The time between the last onStart and finish. A negative difference is clamped to 0; before
     * finish has run, pageLeaveTimeMillis is still 0, so the raw value is negative and 0 is
     * returned.
     */
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
        if (duration < 0x00L) {
            duration = 0x00L;
        }
        return duration;
    }

    /**
     * Puts the comment bar into reply mode for msg. An empty input gets a "reply to <name>:" hint
     * with the cursor at 0; existing text keeps its content with the cursor at the end. The stored
     * msg is sent as the reply target by send and sendEmjio.
     */
    public void showInput(Message msg) {
        if (!liveCommentBar.isKeyboardShown()) {
            liveCommentBar.showInput();
        }
        if (TextUtils.isEmpty(liveCommentBar.getContent())) {
            liveCommentBar.getEditText().setSelection(0);
            liveCommentBar.getEditText().setHint("回复" + msg.user.name + ":");
        } else {
            int nEndLen = liveCommentBar.getContent().length();
            liveCommentBar.getEditText().setSelection(nEndLen);
        }
        this.msg = msg;
        liveCommentBar.setReply(true);

    }

    /**
     * Stops the +1 reward animations and hides them, so that they do not replay when the screen
     * returns.
     */
    protected void onStop() {
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        super.onStop();
    }

    /**
     * Hides all room content and marks the room as null. A second failure while already in the
     * error state only hides the container. The first failure inflates the retry view below a top
     * margin of density × 43.3 × 2 (at density 3, 259 px), and its image and text route their
     * clicks to onClick.
     */
    public void onError() {
        isNull = true;
        liveStatusLayout.setVisibility(View.GONE);
        liveSwithLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
        gifLayout.setVisibility(View.GONE);
        if (mContentState == CONTENT_STATE_ERROR) {
            mProgressBarContainer.setVisibility(View.GONE);
            return;
        }
        mContentState = CONTENT_STATE_ERROR;
        mProgressBarContainer.removeAllViews();
        if (mProgressView.isShown()) mProgressView.setVisibility(View.GONE);
        if (!mProgressBarContainer.isShown()) mProgressBarContainer.setVisibility(View.VISIBLE);
        View child = getLayoutInflater().inflate(R.layout.net_connection_failed, mProgressBarContainer, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
        layoutParams.setMargins(0, (int) (VivaApplication.config.getDensity() * 43.3 * 2), 0, 0);
        child.setLayoutParams(layoutParams);
        netConnectionFailedImg = (ImageView) child.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) child.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mProgressBarContainer.addView(child);
    }

    /**
     * Returning false lets the touch continue to the views after the keyboard is hidden.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (liveCommentBar != null) liveCommentBar.HideInputManager();
        return false;
    }

    /**
     * True when fewer than five minutes remain: a start 3 minutes away gives 180000 < 300000. A
     * start time already in the past gives a negative gap and is also true.
     */
    public boolean isShowRemindButton() {
        return liveInfoModel.liveStartTime - System.currentTimeMillis() < FIVE_MINUTE;
    }

    /**
     * Works in whole seconds: a start 20 minutes away gives (1200 − 300) × 1000 = 900000 ms, which
     * is the moment five minutes before the start.
     */
    public long getDelayTime() {
        return (liveInfoModel.liveStartTime / 1000 - System.currentTimeMillis() / 1000 - 300) * 1000;
    }

    /**
     * Retries the login every 3 s for as long as isReConnect stays true. The error toast appears
     * only on the first failure, and reConnect shares the same flag.
     */
    public void reLogin() {
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (isFirstLoginError) {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    login();
                }
            }, 3000);
        }
    }

    /**
     * After 3 s it drops the socket, raises both public clear-list flags and connects again with
     * the same session id. It keeps retrying only while isReConnect is true, and the error toast
     * appears once across login and connect failures.
     */
    public void reConnect(final String sessionId) {
        if (VivaApplication.getInstance().isReConnect) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    VivaLog.e("VIVA_SDK--WebSocket" + TAG, "reConnect()_sessionId1");
                    WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
                    isClearLiveMessageList = true;
                    isClearChatMessageList = true;
                    if (isFirstLoginError) {
                        ToastUtils.instance().showTextToast(getString(R.string.live_detail_login_error));
                        isFirstLoginError = false;
                    }
                    VivaLog.e("VIVA_SDK--WebSocket" + TAG, "reConnect()_sessionId2");
                    connect(sessionId);
                }
            }, 3000);
        }
    }

    /**
     * In LIVE_LOADING mode, playback is paused before asking. "Continue" does nothing for paid,
     * unpurchased rooms; otherwise it starts playback (LIVE_START) or resumes it (LIVE_LOADING).
     * "No" collapses an expanded header and records the mode so that a later expand can start
     * playback correctly.
     */
    private void showNetChangeDialog(final String status) {
        if (status.equals(LIVE_LOADING)) {
            if (mPlayerView != null) {
                mPlayerView.curlUp(false);
            }
            VivaPlayerInstance.onViewPause();
        }
        final Dialog dialog;
        // The Holo dialog theme without an action bar exists from API 11; older systems get the
        // default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            dialog = new Dialog(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView tv = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
        TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
        TextView noButton = (TextView) view.findViewById(R.id.no_button);
        agreeButton.setText(getString(R.string.live_detail_net_chanage_dialog_continue));

        if (status.equals(LIVE_START)) {
            tv.setText(getString(R.string.live_detail_net_is_mobile));
        } else {
            tv.setText(getString(R.string.live_detail_net_switch_to_mobile));
        }

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (liveInfoModel.isPayVideo && !liveInfoModel.purchased) {
                    return;
                }
                if (status.equals(LIVE_START)) {
                    DeviceUtil.openScreenWake(LiveDetailActivity.this);
                    mPlayerView.startPlay();
                } else if (status.equals(LIVE_LOADING)) {
                    if (mPlayerView != null) {
                        mPlayerView.curlDown(false);
                    }
                    VivaPlayerInstance.onViewResume();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isUpScroll) {
                    clickLiveSwitch();
                    liveResumeStatus = status;
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the previous room's id and type before the intent is replaced, then compares rooms and
     * reloads if they differ.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (liveInfoModel != null) {
            lastLiveId = liveInfoModel.liveId;
            lastLiveType = liveInfoModel.liveType;
        }
        setIntent(intent);
        isSameLiveId();
        processExtraData();
    }

    public void isSameLiveId() {
        if (liveInfoModel == null) {
            liveInfoModel = new LiveInfoModel();
        }
        Intent intent = getIntent();
        if (intent != null) {
            liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        }
        // isSameLiveId is true only when lastLiveId is not empty and equals the new id. In any
        // other case the new intent is treated as a different room and isFirst is reset.
        if (!StringUtil.isEmpty(lastLiveId) && lastLiveId.equals(liveInfoModel.liveId)) {
            isSameLiveId = true;
        } else {
            isSameLiveId = false;
            isFirst = true;
        }
    }

    /**
     * getIntentData reads the new intent again and resets the tag list. Only a different room
     * tears down the old player and socket and requests fresh data; for the same room, the new
     * model replaces liveInfoModel without a reload.
     */
    private void processExtraData() {
        isLoaded = true;
        getIntentData();
        if (!isSameLiveId) {
            myDestroy();
            initErrorView();
            requestNetworkData();
        }
    }

    /**
     * Volume keys can bring back the system bars, so immersive mode is re-applied 3 s later. The
     * key is still passed to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                keepFullScreen();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keepFullScreen();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void keepFullScreen() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mIsFullScreen) Utils.hideSystemUI(mWindow);
            }
        }, 3000);
    }

    /**
     * True enters full screen: it clears the draft, hides the comment bar, shows the gift menu
     * button, turns landscape and immersive, fills the screen with the video, and lifts the gift
     * overlay by giftBottomMargin. False reverses this and gives the video and the gift overlay
     * one shared set of 16:9 params.
     */
    public void setVideoLayoutIsFullScreen(boolean dir) {
        if (dir) {
            if (liveCommentBar != null && liveCommentBar.getEditText() != null) {
                liveCommentBar.HideInputManager();
                liveCommentBar.getEditText().setText("");
            }
            mCommentBarContainer.setVisibility(View.GONE);
            giftMenuButton.setVisibility(View.VISIBLE);

            mIsFullScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utils.hideSystemUI(mWindow);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
            lp.leftMargin = 0;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = giftBottomMargin;
            gifLayout.setLayoutParams(layoutParams);
            mVideoLayout.setLayoutParams(lp);

        } else {
            mCommentBarContainer.setVisibility(View.VISIBLE);
            giftMenuButton.setVisibility(View.GONE);

            mIsFullScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utils.showSystemUI(mWindow);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoLayoutHight);
            gifLayout.setLayoutParams(layoutParams);
            mVideoLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * LOADED re-logs the websocket in as the current account: the header is expanded first,
     * retries are blocked while the old session disconnects and logs out, and then the new id goes
     * to mVideo and login runs again. Event 10030 with this room's id removes the pay overlay,
     * marks the room purchased and resumes playback. LIVE_GIVE_GIFT_SUCCESS forwards the gift to
     * sendGift.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (null == event)
            return;
        switch (event.getEventId()) {
            case VivaEventID.LOADED: {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isUpScroll) clickLiveSwitch();
                        VivaApplication.getInstance().isReConnect = false;
                        WebSocketManager.getInstance(VivaApplication.getAppContext()).disconnect();
                        WebSocketManager.getInstance(VivaApplication.getAppContext()).logout();
                        mUserId = String.valueOf(Login.getLoginId(LiveDetailActivity.this));
                        if (mVideo != null) {
                            mVideo.userId = mUserId;
                        }
                        VivaApplication.getInstance().isReConnect = true;
                        login();
                    }
                });
                break;
            }

            case 10030:
                String id = event.getEventMessage();
                if (!StringUtil.isEmpty(id) && id.equals(liveInfoModel.liveId)) {
                    if (mPlayerView != null) {
                        mPlayerView.removePayView();
                        mPlayerView.resume();
                    }
                    liveInfoModel.purchased = true;
                    VivaPlayerInstance.onViewResume();
                    isShowPayView = false;
                }
                break;

            case VivaEventID.LIVE_GIVE_GIFT_SUCCESS:
                LiveGiftBean liveGiftBean = (LiveGiftBean) event.getData();
                if (liveGiftBean != null) {
                    sendGift(liveGiftBean);
                }
                break;
        }
    }

    /**
     * Needs a message with a user. Missing names, avatar or gift name become empty strings. Type 0
     * fills the top slot and type 1 the bottom slot; each uses the cached gift PNG when permission
     * is granted and the file exists, and otherwise loads the gift URL with a default icon, before
     * animating its slot.
     */
    private void showLeftGiftView(final Message message, final int type) {
        if (message != null && message.user != null) {
            String userName = message.user.name;
            String userIcon = message.user.avatar;
            String giftName = message.messageGiftName;
            if (StringUtil.isEmpty(userName)) userName = "";
            if (StringUtil.isEmpty(userIcon)) userIcon = "";
            if (StringUtil.isEmpty(giftName)) giftName = "";
            switch (type) {
                case 0:
                    topUserName.setText(userName);
                    GlideUtil.loadCircleImage(this, userIcon, topUserIcon);
                    topGiftHint.setText(getString(R.string.live_gift_default_hint_2) + "  " + giftName);
                    File file = FileUtil.instance().getLiveGiftPngLocalFile(message.messageGiftId);
                    if (requestPermission(103, -2) && file.exists()) {
                        topGiftImage.setImageURI(Uri.fromFile(file));
                    } else {
                        String giftUrl = "";
                        if (!StringUtil.isEmpty(message.messageGiftUrl)) {
                            giftUrl = message.messageGiftUrl;
                        }
                        GlideUtil.loadImage(this, giftUrl, 1.0F, R.drawable.live_gift_default_icon, topGiftImage, null);
                    }
                    startGiftViewAnimation(leftTopGifView, 0);
                    break;
                case 1:
                    bottomUserName.setText(userName);
                    GlideUtil.loadCircleImage(this, userIcon, bottomUserIcon);
                    bottomGiftHint.setText(getString(R.string.live_gift_default_hint_2) + "  " + giftName);
                    File file2 = FileUtil.instance().getLiveGiftPngLocalFile(message.messageGiftId);
                    if (requestPermission(103, -2) && file2.exists()) {
                        bottomGiftImage.setImageURI(Uri.fromFile(file2));
                    } else {
                        String giftUrl = "";
                        if (!StringUtil.isEmpty(message.messageGiftUrl)) {
                            giftUrl = message.messageGiftUrl;
                        }
                        GlideUtil.loadImage(this, giftUrl, 1.0F, R.drawable.live_gift_default_icon, bottomGiftImage, null);
                    }
                    startGiftViewAnimation(leftBottomGifView, 1);
                    break;
            }
        }
    }

    /**
     * An empty liveId is refused with a toast. The cached gift list is passed as-is and stays null
     * until getLiveGiftListSuccess has run. isShare is true from the full-screen gift button and
     * false from the comment bar.
     */
    public void openLiveGiftMenu(boolean isShare) {
        if (StringUtil.isEmpty(liveInfoModel.liveId)) {
            ToastUtils.instance().showTextToast("直播id错误");
            return;
        }
        LiveGiftFragment fragment = LiveGiftFragment.invokeFragment(isShare, AndroidUtil.parseLong(liveInfoModel.liveId), liveGiftListBean);
        AppUtil.addFrament(R.id.live_gift_container, getSupportFragmentManager(), fragment, true);
    }

    /**
     * Filled by getLiveGiftListSuccess and handed to each new gift menu.
     */
    private LiveGiftListBean liveGiftListBean;

    public void getLiveGiftListSuccess(LiveGiftListBean liveGiftListBean) {
        this.liveGiftListBean = liveGiftListBean;
    }

    //半屏
    public void halfScreen() {
        // Leaves full screen through the player's zoomIn. Outside full screen, it does nothing.
        if (mIsFullScreen && mPlayerView != null) {
            mPlayerView.zoomIn();
        }
    }

}
