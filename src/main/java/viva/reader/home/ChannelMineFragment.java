/*
 * Shows one subscription's feed of TopicBlock rows in an XListView and keeps that list, the
 * TopicInfoListAdapter and an on-disk cache in step. onCreateView shows any cached blocks first.
 * It then starts a network load through an RxJava chain, and each result is merged by
 * applyTopicInfo: content, then a header block, then ads, then a banner. Each merge calls the
 * adapter's appendData with the same index it uses on topicBlocks, then re-serializes the list
 * under a key built from the subscription id and type. When the list carries a tag,
 * pull-to-refresh instead opens full-screen WindowManager windows with the user's profile counts,
 * ads and a share menu; these are removed on close, on a login-change broadcast or in onDetach.
 * The fragment also drives one inline video player positioned over a feed row, and closes it when
 * that row scrolls out of range.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MyPersonalityActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.WBShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserPersonalInfo;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.share.WxShare;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.LoginUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.ScreenUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.wxapi.WXUtil;

/**
 * Acts as its own click listener for every button it binds, and as the XListView's pull-refresh,
 * load-more and scroll listener; onCreateView wires all of these.
 */
public class ChannelMineFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        XListView.OnXScrollListener {

    public static final String TAG = ChannelMineFragment.class.getSimpleName();
    /**
     * Argument key read in onCreateView. KEY_INITLOAD_STATUS_PULL (0, which is also the default
     * when the key is absent) runs pullrefresh; any other value runs the throttled loadData.
     */
    public static final String KEY_INITLOAD_STATUS = "initLoadStatus";
    public static final String KEY_MAG = "mag";
    /**
     * 是否加载数据
     */
    public static final String KEY_ISLOADDATA = "isLoadData";

    public static final int KEY_INITLOAD_STATUS_ALL = 1;

    public static final int KEY_INITLOAD_STATUS_PULL = 0;

    /**
     * 标签实体
     */
    public static final String KEY_TAGMODEL = "subscription";

    /**
     * Compared with TopicInfo.getStatus(). Status 0 empties the list so the server's order
     * replaces everything. Status 1 puts the new blocks above the existing ones, below a banner if
     * one sits at index 0.
     */
    public static final int STYPE_REPLACEALL = 0;

    public static final int STYPE_ADD_TOHEADER = 1;

    public static final int STYPE_ADD_TO_POSITION = 2;

    private TextView loadInfoText;
    private LinearLayout videoLayout;
    private VivaPlayerView playerView;
    private VivaPlayerFeedView feedView;
    /**
     * Geometry of the row that is playing, stored by play and passed back to VideoHelper on every
     * relayout and detail forward, so it must stay current while playingPosition is not -1.
     */
    private int playerWidth;
    private int playerHeight;
    private int playerTop;
    private int playerY;
    /**
     * Only fetched when a subscription argument exists, as is videoLayout; play, closePlayer and
     * forwardDetail pass both on to VideoHelper.
     */
    private Window window;

    public ChannelMineFragment() {
    }

    private ViewGroup contentPanel;
    private View emptyPanel;
    private WindowManager windowManager;
    private View overlayView;
    private View shareMenuView;
    private CircleProgressBar experienceBar;
    private CircularImage iconImage;
    private TextView goldText;
    private TextView nameText;
    private TextView levelText;
    private ImageView shareImage;
    private TextView likeText;
    private LinearLayout commentLayout;
    private TextView commentText;
    private LinearLayout collectionLayout;
    private TextView collectionText;
    private LinearLayout friendsLayout;
    private TextView friendsText;
    private LinearLayout fansLayout;
    private TextView fansText;
    private RelativeLayout adTextLayout;
    private TextView adTextView;
    private ImageView adImageView;
    private View nullView;
    private View themeMaskView;
    /**
     * Starts empty in onCreateView. refreshUserInfo reads its counts, and buildShareModel and the
     * share button read its feed share URL, so sharing waits until this is filled.
     */
    UserPersonalInfo userInfo;
    private CircularProgress pageProgress;
    private LinearLayout netErrorLayout;
    private ImageView netErrorImage;
    private TextView netErrorFlushText;
    /**
     * Share target codes. QQZONE, TENCENT and QFRIEND are passed to setQqShareType in onClick
     * before the matching share call.
     */
    public static final int SINA = 1;
    public static final int QQZONE = 2;
    public static final int TENCENT = 3;
    public static final int WEIXIN = 4;
    public static final int QFRIEND = 5;    //qq好友

    // 分享的model
    ShareModel shareModel = new ShareModel(1);

    Subscription subscription;

    /**
     * Created lazily by fetchTopics and loadMineAsync. onDetach clears it and sets it to null,
     * which disposes every pending request so no result is delivered to a detached fragment.
     */
    CompositeDisposable disposables;

    /**
     * Adapter position of the last visible row, refreshed on every scroll event;
     * onScrollStateChanged compares it with the adapter count to start load-more, and onScroll
     * uses it to close the player.
     */
    int lastVisibleIndex = 0;
    private  boolean needScroll = false;

    boolean isRefreshPending = false;
    /**
     * The feed shared with the adapter. initLocalFile replaces it with the cached list, which is
     * null when nothing was cached; initLocalFileSetShow then creates a fresh empty list.
     */
    ArrayList<TopicBlock> topicBlocks = new ArrayList<TopicBlock>();
    /**
     * Ads for this channel, collected by fetchAds in the order focus, head-name, direct.
     * addAdBlocks walks it from adIndex, and applyTopicInfo folds its T_FOCUS entries into the
     * banner.
     */
    ArrayList<AdData> adDataList = new ArrayList<AdData>();

    /**
     * Header blocks now in topicBlocks. removeBlocks(…, true) takes them out before a new header
     * goes in, so at most one tracked header stays in the list.
     */
    private ArrayList<TopicBlock> headerBlocks = new ArrayList<TopicBlock>();

    /**
     * Paging cursors. pullrefresh sends getNewtime, load-more sends getOldtime. It is saved next
     * to the block cache under the key plus "_subTime" and read back by readTopicFile.
     */
    SubTime subTime = new SubTime();

    /**
     * Set when a load-more starts, so a second idle scroll at the bottom does not start another
     * one; updateViewState and showNetworkError clear it.
     */
    boolean isLoadingMore;
    /**
     * Timestamp of the newest TopicInfo applied, or of the cache. It is written first in each
     * cache stream and read first by readTopicFile.
     */
    long lastTimestamp = 0;
    Handler handler;

    /**
     * Handler message codes. Show sets the "更新了 %d 条" tip from arg1, and addTopicBlocks sends hide
     * 2500 ms later.
     */
    private final int msgShowTips = 100034;
    private final int msgHideTips = 100035;

    TextView popTipsText;
    XListView listView;

    /**
     * Read after the adapter is set. onScroll subtracts it from list positions to compare them
     * with playingPosition, which is an adapter position.
     */
    private int headerViewsCount;

    /**
     * Throttle state for loadData, armed once 15 s have passed since the last load; nothing in
     * this class clears it again.
     */
    boolean refreshArmed = false;
    /**
     * Set on every onResume and consumed by onRefresh, so only the first pull after each resume
     * starts a forced fetch.
     */
    boolean needRefreshOnResume = false;

    private long lastLoadTime = 0;
    /**
     * -1 means no video is playing. onScroll skips all player work while it is -1, and closePlayer
     * resets it to -1.
     */
    private int playingPosition = -1;

    /**
     * Set in onAttach and used as the Context for almost every call. fetchTopics, setupAdapter and
     * the error retry check it for null before doing anything.
     */
    Context hostContext = null;

    /**
     * Set when a profile entry in the overlay opens another screen; onResume then closes the
     * overlay, and showMineOverlay and closeMineOverlay clear it.
     */
    Boolean needUserInfoRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity itself, so hostContext instanceof checks against activity types
        // work elsewhere.
        hostContext = activity;
    }

    @Override
    public void onDetach() {
        // Teardown runs in this order: dispose requests, drop queued handler messages (tips and
        // refreshRunnable), stop the banner timer, release the player, then remove the
        // WindowManager views. Those views sit outside the fragment's view tree, so the fragment's
        // own teardown does not remove them.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null) {
            ((TopicInfoListAdapter) mAdapter).cancelBannerTimer();
        }
        if (null != adDataList) {
            adDataList.clear();
        }
        VivaPlayerInstance.onViewDestroy();
        if (null != windowManager && null != shareMenuView) {
            windowManager.removeViewImmediate(shareMenuView);
        }
        if (null != windowManager && null != overlayView) {
            windowManager.removeViewImmediate(overlayView);
            overlayView = null;
        }
        if (null != windowManager && null != themeMaskView) {
            windowManager.removeViewImmediate(themeMaskView);
            themeMaskView = null;
        }

        if (null != loginReceiver){
            // The receiver was registered on getActivity() in onCreateView; hostContext holds that
            // same activity from onAttach.
            hostContext.unregisterReceiver(loginReceiver);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters. Views are bound and the subscription read first, then the cache is
        // shown, then the handler is created, then the network load starts, and last the login
        // receiver is registered.
        Log.d("ChannelFragment", "add channelFragment");

        View convertView = inflater.inflate(R.layout.fragment_mine_channel, null);
        userInfo = new UserPersonalInfo();
        listView = (XListView) convertView.findViewById(R.id.fragment_homepage_maincontains_refreshlistview_mine);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        // Load-more stays off until setupAdapter finds cached blocks, or until scrolling to the
        // bottom starts a request through onScrollStateChanged.
        listView.setPullLoadEnable(false);

        netErrorLayout = (LinearLayout) convertView.findViewById(R.id.discover_net_error_layout);
        netErrorLayout.setVisibility(View.GONE);
        netErrorImage = (ImageView) convertView.findViewById(R.id.discover_net_error_image);
        netErrorFlushText = (TextView) convertView.findViewById(R.id.discover_net_error_flush_text);

        netErrorImage.setOnClickListener(this);
        netErrorFlushText.setOnClickListener(this);
        pageProgress = (CircularProgress) convertView.findViewById(R.id.channel_page_progressbar_mine);
        loadInfoText = (TextView) convertView.findViewById(R.id.channel_page_loadinfo_mine);
        popTipsText = (TextView) convertView.findViewById(R.id.fragment_channel_pop_tips_mine);
        toTopImage = (ImageView) convertView.findViewById(R.id.channel_toTop_img_mine);
        toTopImage.setOnClickListener(this);
        // The title bar is shown only while no profile overlay is up; showMineOverlay hides it and
        // closeMineOverlay shows it again.
        if (overlayView == null && TabHome.tabHomeInstance != null) {
            TabHome.tabHomeInstance.showTitle();
        }

        Bundle extras = this.getArguments();

        if (extras != null) {
            subscription = (Subscription) extras.getSerializable(KEY_TAGMODEL);

        }
        // Only pre-sizes the initial list; when a cache exists, initLocalFile replaces the whole
        // list anyway.
        topicBlocks.ensureCapacity(500);

        if (subscription != null) {

            videoLayout = (LinearLayout) convertView.findViewById(R.id.channel_layout_video_mine);
            window = getActivity().getWindow();
        }
        // Subscription id -2 never shows the footer. onScrollStateChanged and addTopicBlocks also
        // leave out load-more and the update tip for it.
        if (subscription != null && subscription.getId() == -2) {
            listView.setShowFooter(false);
        }

        // The cache is read and deserialized here on the main thread, before any network result,
        // so the list shows stale data at once.
        if (subscription != null) {
            //从文件中读参数
            initLocalFile();
        }

        // Created on the main thread, so both messages update views on that thread. Show also
        // turns off load-more and the footer, and hide only hides the tip.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == msgShowTips) {
                    listView.setPullLoadEnable(false);
                    listView.setShowFooter(false);

                    popTipsText.setText(String.format("更新了 %d 条", msg.arg1));
                    popTipsText.setVisibility(View.VISIBLE);
                } else if (msg.what == msgHideTips) {
                    popTipsText.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // KEY_ISLOADDATA defaults to true. getBoolean returns a primitive that is autoboxed, so
        // the null check always passes and only the stored value decides.
        Boolean isLoadData = true;

        if (extras != null && (isLoadData = extras.getBoolean(KEY_ISLOADDATA, true)) != null) {
            isLoadData = isLoadData.booleanValue();
        }

        // Example: arguments with no KEY_INITLOAD_STATUS give 0, so pullrefresh sends the
        // newest-time cursor; a value of 1 goes through loadData's 5 s/15 s throttle instead.
        if (isLoadData) {
            if (extras == null) {
                pullrefresh();
            } else {
                int loadStatus = extras.getInt(KEY_INITLOAD_STATUS, 0);
                if (loadStatus == KEY_INITLOAD_STATUS_PULL) {
                    pullrefresh();
                } else {
                    loadData();
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Read here after the adapter and any XListView headers are in place.
        headerViewsCount = listView.getHeaderViewsCount();
        registerLoginReceiver();
        return convertView;
    }
    private LoginChangedReceiver loginReceiver;

    /**
     * Listens for the login-change action; the receiver only closes the profile overlay. It is
     * unregistered in onDetach.
     */
    private void registerLoginReceiver(){
        loginReceiver = new LoginChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("viva.reader.login_changed_action_final");
        getActivity().registerReceiver(loginReceiver,filter);
    }

    /**
     * 构建cache文件名
     *
     * @return
     */
    private String buildCacheKey(Subscription inputTagModel) {
        // Example: a subscription with id 5 and type 2 gives "topicinfo_5_2"; a null subscription
        // gives "topicinfo_143_1". The same key, plus "_subTime", names the second cache entry.
        Subscription tagModel = inputTagModel;
        String key;
        if (tagModel == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("topicinfo_").append(143).append("_").append(1);
            key = sb.toString();
            sb.setLength(0);
        } else {
            key = "topicinfo_" + tagModel.getId() + "_" + tagModel.getType();
        }
        return key;
    }

    /**
     * 处理过滤请求解析ok的数据之后的逻辑
     *
     * @param result
     * @param isLoadMore
     * @param isFill
     */
    private void applyTopicInfo(TopicInfo result, boolean isLoadData, String key, boolean isLoadMore, boolean isFill) {

        // A status-0 full refresh empties both the list and the adapter and resets adIndex, so ads
        // are placed again from the first one. Load-more never clears. After all merging, the
        // whole list, including ad, header and banner blocks, is saved to the cache under key.
        if (result.getStatus() == 0 && !isLoadMore) {
            /** 若返回的status为0 则其中的table中的顺序应该以返回的为准 */
            adIndex = 0;
            topicBlocks.clear();
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        }

        lastTimestamp = result.getTimestamp();
        addTopicBlocks(result.getTopicBlockList(), result.getStatus(), isLoadMore);
        // For status 1, the first block with template 20005 moves near the top, and the adapter
        // gets getComicData at the same index. Example: [201, A, B, C20005] with isFill false:
        // index 0 is 201, so it moves to index 1, giving [201, C, A, B]. With isFill it goes to
        // index 1 whatever is at index 0.
        if (result.getStatus() == 1) {
            int comicBlockIndex = -1;
            for (int i = 0; i < topicBlocks.size(); i++) {
                if (topicBlocks.get(i).getTemplate() == 20005) {//模板名字
                    comicBlockIndex = i;
                    break;
                }
            }

            if (comicBlockIndex != -1) {
                if (isFill) {
                    TopicBlock tb = topicBlocks.remove(comicBlockIndex);
                    topicBlocks.add(1, tb);
                    mAdapter.appendData(result.getComicData(), 1);
                } else {
                    TopicBlock adTb = topicBlocks.get(0);
                    if (adTb.getTemplate() == 101 || adTb.getTemplate() == 201) {
                        mAdapter.appendData(result.getComicData(), 1);
                        TopicBlock tb = topicBlocks.remove(comicBlockIndex);
                        topicBlocks.add(1, tb);

                    } else {
                        mAdapter.appendData(result.getComicData(), 0);
                        TopicBlock tb = topicBlocks.remove(comicBlockIndex);
                        topicBlocks.add(0, tb);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        // Only subscription 143 gets a header block, and never on load-more. Each header placed is
        // recorded in headerBlocks so the next merge can remove it.
        if (subscription.getId() == 143 && result != null && result.getHeaderList() != null && !isLoadMore) {
            int status = result.getStatus();
            ArrayList<TopicBlock> headerList = result.getHeaderList();
            if (headerList.size() > 0) {
                // On status 0 the list was just cleared and refilled, so the header goes straight
                // to index 0.
                if (status == 0) {
                    mAdapter.appendData(headerList, 0);
                    topicBlocks.add(0, headerList.get(0));
                    mAdapter.notifyDataSetChanged();
                    headerBlocks.add(headerList.get(0));
                } else if (status == 1 && headerList.get(0).getTemplate() != 0) {
                    if (topicBlocks.size() > 0) {
                        removeBlocks(topicBlocks, true);
                        if (isFill) {
                            mAdapter.appendData(headerList, 1);
                            topicBlocks.add(1, headerList.get(0));
                        } else {
                            mAdapter.appendData(headerList, 0);
                            topicBlocks.add(0, headerList.get(0));
                        }
                    } else {
                        mAdapter.appendData(headerList, 0);
                        topicBlocks.add(0, headerList.get(0));
                    }
                    mAdapter.notifyDataSetChanged();
                    headerBlocks.add(headerList.get(0));
                }
            } else {
                removeBlocks(topicBlocks, true);
            }
        }
        // Ads are placed after content and header, so insertAdBlock counts positions against the
        // final content order.
        addAdBlocks(subscription, adDataList, isLoadMore, result, isFill);
        // The banner is built only on a status-0 full refresh, and an empty item list gets
        // template 201. T_FOCUS ads go at position-1 inside the banner, clamped to the end.
        // Example: 2 items, ad.position 5 → index 4 > 2 → added at index 2; ad.position 1 → index
        // 0. Subscription 144 gets no focus ads.
        if (result != null && result.getBannerBlock() != null && result.getStatus() == 0 && !isLoadMore) {
            if (result.getBannerBlock().getTopicItems() != null) {
                if (result.getBannerBlock().getTopicItems().size() == 0) {
                    result.getBannerBlock().setTemplate(201);
                }

                ArrayList<TopicBlock> blocks = new ArrayList<TopicBlock>();
                if (adDataList != null && adDataList.size() > 0
                        && subscription.getId() != 144) {
                    int size = adDataList.size();
                    for (int i = 0; i < size; i++) {
                        AdData ad = adDataList.get(i);
                        if (ad != null && ad.type.equals("T_FOCUS")) {
                            TopicItem ti = new TopicItem();
                            ti.setAdData(adDataList.get(i));
                            ti.setTemplate(201);

                            int position = ad.position - 1;
                            if (result.getBannerBlock().getTopicItems().size() < position) {
                                result.getBannerBlock().getTopicItems()
                                        .add(result.getBannerBlock().getTopicItems().size(), ti);
                            } else {
                                result.getBannerBlock().getTopicItems().add(position, ti);
                            }

                        }
                    }
                }
                // A banner with items is added at index 0, above any header or ad, which is why
                // other placements look for template 101/201 at index 0.
                if (result.getBannerBlock().getTopicItems().size() > 0) {
                    blocks.add(result.getBannerBlock());
                    mAdapter.appendData(blocks, 0);
                    topicBlocks.add(0, result.getBannerBlock());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * 缓存Topic
         */
        saveTopicFile(key, topicBlocks, lastTimestamp, subTime);
    }

    /**
     * Index into adDataList of the next ad to try. It moves past each BIZ_DIRECT ad that found
     * room, so a later load-more carries on with the remaining ads. Full refresh, status 1 and
     * onDestroy reset it to 0.
     */
    int adIndex = 0;

    /**
     * Synchronized on the fragment. Some type/id pairs, and id -2, type 10 or id 144, get no ads,
     * and nothing happens when there are no ads or no blocks. A null topicInfo or status 1 removes
     * every placed ad and starts again from the first ad.
     */
    private synchronized void addAdBlocks(Subscription subscription, ArrayList<AdData> adData, boolean isLoadMore, TopicInfo topicInfo, boolean isFill) {
        if ((subscription.getType() == 13 && subscription.getId() == -3)
                || (subscription.getType() == -1 && subscription.getId() == -4)){
            return;
        }

        if (adData == null || topicBlocks.size() <= 0 || subscription.getId() == -2 || subscription.getType() == 10 || subscription.getId() == 144) {
            return;
        }

        if (topicInfo == null) {
            adIndex = 0;
            removeBlocks(topicBlocks, false);
        } else if (topicInfo != null && topicInfo.getStatus() == STYPE_ADD_TOHEADER) {
            adIndex = 0;
            removeBlocks(topicBlocks, false);
        }
        for (int i = adIndex; i < adData.size(); i++) {
            AdData ad = adData.get(i);
            // HEAD_NAME ads become a one-item block with template 10002. With status 1 it goes to
            // index 1 when isFill, or index 1 behind a 101/201 block at index 0, else index 0;
            // status 0 puts it at index 0. These never move adIndex.
            if (ad != null
                    && ad.type.equals("HEAD_NAME")) {
                ArrayList<TopicBlock> blocks = new ArrayList<TopicBlock>();
                TopicBlock block = new TopicBlock();
                TopicItem item = new TopicItem();
                item.setAdData(ad);
                item.setTemplate(10002);
                ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                items.add(item);
                block.setTopicItems(items);
                block.setTemplate(10002);
                blocks.add(block);
                adTopicBlocks.add(block);
                if (topicInfo != null
                        && topicInfo.getStatus() == STYPE_ADD_TOHEADER) {

                    if (isFill) {
                        mAdapter.appendData(blocks, 1);

                        topicBlocks.add(1, block);
                    } else {
                        TopicBlock adTb = topicBlocks.get(0);
                        if (adTb.getTemplate() == 101 || adTb.getTemplate() == 201) {
                            mAdapter.appendData(blocks, 1);
                            topicBlocks.add(1, block);
                        } else {
                            mAdapter.appendData(blocks, 0);
                            topicBlocks.add(0, block);
                        }

                    }

                } else if (topicInfo != null
                        && topicInfo.getStatus() == STYPE_REPLACEALL) {
                    mAdapter.appendData(blocks, 0);
                    topicBlocks.add(0, block);
                } else if (topicInfo == null) {
                    TopicBlock adTb = topicBlocks.get(0);
                    if (adTb.getTemplate() == 101 || adTb.getTemplate() == 201) {
                        mAdapter.appendData(blocks, 1);
                        topicBlocks.add(1, block);
                    } else {
                        mAdapter.appendData(blocks, 0);
                        topicBlocks.add(0, block);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if (ad != null
                    && ad.type.equals("BIZ_DIRECT")) {
                ArrayList<TopicBlock> blocks = new ArrayList<TopicBlock>();
                TopicBlock block = new TopicBlock();
                TopicItem item = new TopicItem();
                item.setAdData(ad);
                item.setTemplate(10001);
                ArrayList<TopicItem> items = new ArrayList<TopicItem>();
                items.add(item);
                block.setTopicItems(items);
                block.setTemplate(10001);
                blocks.add(block);
                adTopicBlocks.add(block);

                if (topicBlocks.size() >= ad.position) {
                    insertAdBlock(ad, blocks, block, true);
                    adIndex = i + 1;
                }

            }
        }

    }

    private void insertAdBlock(AdData ad, ArrayList<TopicBlock> blocks, TopicBlock block, boolean append) {
        // Counts only content blocks, skipping the listed banner, header, ad and special
        // templates, and inserts right after the block where the count reaches ad.position-1.
        // Example: position 3 in [201, A, B, C]: idx becomes 1 at A and 2 at B, so the ad lands at
        // index 3, giving [201, A, B, ad, C]. With position 1 it lands only when index 0 is a
        // skipped template, right after it. If the count never matches, nothing is inserted.
        int idx = 0;
        if (append) {
            for (int n = 0; n < topicBlocks.size(); n++) {
                int template = topicBlocks.get(n).getTemplate();
                if (template != 20002 && template != 101 && template != 201 && template != 121
                        && template != 20001 && template != 10002 && template != 20003
                        && template != 20005 && template != 0) {
                    idx++;
                }

                if (idx == ad.position - 1) {
                    if (!topicBlocks.contains(blocks)) {
                        mAdapter.appendData(blocks, n + 1);
                        topicBlocks.add(n + 1, block);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

    }

    /**
     * 删除广告或者banner
     *
     * @param topicBlocks
     * @param iHeader     ture:删除header，false：删除广告
     */
    private void removeBlocks(ArrayList<TopicBlock> topicBlocks, boolean iHeader) {
        // true removes tracked headers, false removes tracked ads. Each block is first given to
        // the adapter's removeSelfData; when that returns null its items are removed one by one
        // with removeTopicAdData. The block then leaves topicBlocks and the tracking list is
        // cleared. With no adapter, nothing is removed.
        if (iHeader) {

            if (mAdapter != null) {
                for (int i = 0; i < headerBlocks.size(); i++) {
                    TopicBlock headerBlock = headerBlocks.get(i);
                    if (((TopicInfoListAdapter) mAdapter).removeSelfData(headerBlock) == null) {
                        List<TopicItem> items = headerBlock.getTopicItems();
                        if (items != null && !items.isEmpty()) {
                            int itemSize = items.size();
                            for (int j = 0; j < itemSize; j++) {
                                ((TopicInfoListAdapter) mAdapter)
                                        .removeTopicAdData(items.get(j));
                            }
                        }
                    }

                    topicBlocks.remove(headerBlock);
                }
                headerBlocks.clear();
            }

        } else {
            if (mAdapter != null) {
                for (int i = 0; i < adTopicBlocks.size(); i++) {
                    TopicBlock adTopicBlock = adTopicBlocks.get(i);
                    if (((TopicInfoListAdapter) mAdapter).removeSelfData(adTopicBlock) == null) {
                        List<TopicItem> items = adTopicBlock.getTopicItems();
                        if (items != null && !items.isEmpty()) {
                            int itemSize = items.size();
                            for (int j = 0; j < itemSize; j++) {
                                ((TopicInfoListAdapter) mAdapter)
                                        .removeTopicAdData(items.get(j));
                            }
                        }
                    }
                    topicBlocks.remove(adTopicBlock);
                }
                adTopicBlocks.clear();
            }
        }

    }

    /**
     * 初始化本地数据
     */
    public void initLocalFile() {


        // topicBlocks becomes null when there is no cache entry or it could not be read;
        // initLocalFileSetShow handles both cases.
        topicBlocks = readTopicFile(buildCacheKey(subscription));

        initLocalFileSetShow();
    }

    private ArrayList<TopicBlock> adTopicBlocks = new ArrayList<TopicBlock>();

    /**
     * 初始化本地数据并显示
     */
    public void initLocalFileSetShow() {
        // Rebuilds the tracking lists from the cached blocks, ads by template 10001/10002 and
        // headers by a first item whose coner is 102, so the first refresh can remove them. It
        // expects each cached block to have a non-null item list.
        if (topicBlocks != null) {
            for (int i = 0; i < topicBlocks.size(); i++) {
                TopicBlock tb = topicBlocks.get(i);
                if (tb.getTemplate() == 10001 || tb.getTemplate() == 10002) {
                    adTopicBlocks.add(tb);
                }
                if (tb.getTopicItems().size() > 0) {
                    TopicItem ti = tb.getTopicItems().get(0);
                    if (ti.getConer() == 102) {
                        headerBlocks.add(tb);
                    }
                }
            }
            setupAdapter(true);
        } else {
            if (hostContext == null) {
                return;
            }
            topicBlocks = new ArrayList<TopicBlock>();
            mAdapter = new TopicInfoListAdapter(hostContext, topicBlocks,
                    subscription.getId() + "_" + subscription.getType(), true);
            listView.setAdapter(mAdapter);
            listView.setPullLoadEnable(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 持久化缓存
     *
     * @param key
     * @param topicInfoList
     * @param timeStampAsc
     */
    private void saveTopicFile(String key, ArrayList<TopicBlock> topicInfoList, long timeStampAsc, SubTime subTime) {
        // Serializes on the calling thread into byte arrays (timestamp, then list; subTime
        // separately). Only the finished bytes go to the background task, so later changes to
        // topicBlocks cannot change the saved copy. An IOException is only printed.
        final String keys = key;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ByteArrayOutputStream baossubtime = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            final ObjectOutputStream oossubtime = new ObjectOutputStream(baossubtime);
            oos.writeLong(timeStampAsc);
            oos.writeObject(topicInfoList);
            oos.flush();
            oos.close();
            oossubtime.writeObject(subTime);
            oossubtime.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                // Writes two entries, the key and the key plus "_subTime"; readTopicFile reads
                // both back under the same names.
                FileUtil.instance().setXml(keys, baos.toByteArray());
                FileUtil.instance().setXml(keys + "_subTime", baossubtime.toByteArray());
            }
        });
    }

    /**
     * 从持久化缓存中读取
     */
    private ArrayList<TopicBlock> readTopicFile(String fileName) {
        // Reads in the order saveTopicFile wrote: a long, then the list. As side effects it sets
        // lastTimestamp and, when the second entry exists, subTime. It returns null when there are
        // no bytes, or on an IO or class error.
        Log.d(TAG, "readTopicFile=" + fileName);
        ArrayList<TopicBlock> result = null;
        byte[] bytes = FileUtil.instance().getXml(fileName);
        byte[] subTimeBytes = FileUtil.instance().getXml(fileName + "_subTime");
        if (bytes != null) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                lastTimestamp = ois.readLong();
                result = (ArrayList<TopicBlock>) ois.readObject();
                if (subTimeBytes != null) {
                    ObjectInputStream ois1 = new ObjectInputStream(new ByteArrayInputStream(subTimeBytes));
                    subTime = (SubTime) ois1.readObject();
                    ois1.close();
                }
                ois.close();
            } catch (IOException e) {
                Log.w(TAG, e.toString());
                result = null;
            } catch (ClassNotFoundException e) {
                Log.w(TAG, e.toString());
                result = null;
            }
        }
        return result;
    }

    /**
     * 拉取最新数据
     */
    public void pullrefresh() {
        // Asks for content newer than subTime's newest time, with fill true; does nothing without
        // a subscription.
        if (subscription != null) {
            requestData(false, 0, subTime.getNewtime(), false, true);
        }
    }

    /**
     * 刷新
     */
    public void init() {
        // Same request as pullrefresh but with newtime 0, so no newest-time cursor is sent.
        requestData(false, 0, 0, false, true);
    }

    /**
     * True only when an adapter exists and the list holds at least one block; the argument is not
     * read.
     */
    public boolean isHasData(int buildStatusDialog) {
        return mAdapter != null && topicBlocks != null && topicBlocks.size() != 0 ? true : false;
    }

    /**
     * Only starts fetchTopics when online. Offline it calls updateViewState(false), which keeps
     * the list if it has blocks and otherwise shows the network-error panel.
     */
    private void requestData(boolean isForce, long oltime, long newtime,
                             boolean isLoadMore, boolean isFill) {

        if (NetworkUtil.isNetConnected(hostContext)) {
            fetchTopics(subscription, isForce, oltime, newtime,
                    isLoadMore, isFill);
        } else {
            updateViewState(false);
        }
    }


    /**
     * Throttle windows for loadData, in milliseconds: 15 s arms the refresh and 5 s is the
     * shortest gap allowed between loads.
     */
    private static final long TIMER_IN = 15000;
    private static final long TIMER_OUT = 5000;

    /**
     * 加载数据
     */
    public void loadData() {
        // Example: lastLoadTime starts at 0, so the first call arms and loads. A call 3 s later
        // gives 3000 < 5000, so it shows a toast and returns. A call 10 s after that passes,
        // because refreshArmed stays true and 10000 ≥ 5000.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLoadTime > TIMER_IN && !refreshArmed) {
            refreshArmed = true;
        }

        if (currentTime - lastLoadTime < TIMER_OUT || !refreshArmed) {
            ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
            return;
        }

        lastLoadTime = currentTime;
        requestData(false, 0, 0, false, true);
    }

    /**
     * Returns early without a context. Load-more is enabled whenever blocks exist; for a cache
     * load, fewer than 20 blocks turns it off again. Type 10 gets an adapter built with false as
     * its last argument, and every other type true.
     */
    private void setupAdapter(boolean isLoadCache) {
        if (hostContext == null) {
            return;
        }
        if (topicBlocks.isEmpty()) {
            listView.setPullLoadEnable(false);
            listView.setShowFooter(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        if (isLoadCache) {
            if (subscription.getType() == 10) {
                mAdapter = new TopicInfoListAdapter(hostContext, topicBlocks, subscription.getId() + "_" + subscription.getType(), false);
            } else {
                if(subscription.getId() == 144) {
                    int tmpuid = Login.getLoginId(hostContext);
                    // 订阅物的更新数变化时，累加长读号的未读数并保存新的update count
                    for (TopicBlock topicBlock : topicBlocks) {
                        // For subscription 144, each block's stored update count is compared with
                        // the new one. Example: stored 10, new 13, red count 2 → difference 3 →
                        // red count saved as 5, and 13 saved as the new stored count. A lower new
                        // count gives a negative difference and lowers the red count.
                        int count = SharedPreferencesUtil.getUpdateCount(hostContext, tmpuid + "", topicBlock.getId() + "");
                        int num = topicBlock.getUpdateCount() - count;

                        int rednum = SharedPreferencesUtil.getChangDuHaoNotReadCount(hostContext, tmpuid + "", topicBlock.getId() + "");

                        if (num != 0) {
                            SharedPreferencesUtil.setChangDuHaoNotReadCount(hostContext, tmpuid + "", topicBlock.getId() + "", num + rednum); // 设置红点
                        }
                        SharedPreferencesUtil.setUpdateCount(hostContext, tmpuid + "", topicBlock.getId() + "", topicBlock.getUpdateCount());// 保存新的update count到本地
                    }
                }
                mAdapter = new TopicInfoListAdapter(hostContext, topicBlocks, subscription.getId() + "_" + subscription.getType(), true);
            }
            listView.setAdapter(mAdapter);
            if (topicBlocks.size() < 20) {
                listView.setPullLoadEnable(false);
                listView.setShowFooter(false);
            }
            // For subscription 143 the profile request and the mine-channel load run once per
            // process; the static config flag is cleared on first use.
            if (subscription.getId() == 143) {
                if (VivaApplication.config.isFirstRefreshMine) {
                    VivaApplication.config.isFirstRefreshMine = false;
                    getMineInfo(true);
                    loadMineAsync(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * topicblock合并
     *
     * @param topicBlocks
     * @param status
     * @param isLoadMore
     */
    private void addTopicBlocks(ArrayList<TopicBlock> topicBlocks, int status, boolean isLoadMore) {
        // The parameter hides the field, so this.topicBlocks is the feed and topicBlocks is the
        // server list. A status-0 load-more and any other status change nothing.
        if (topicBlocks != null) {
            // For status 1 (add to header), new blocks go above the old ones, below a banner if
            // one is at index 0. Load-more appends at the end. For status 0 (not load-more), the
            // server list is appended to the emptied list and the adapter.
            if (status == 1) {
                if (isLoadMore) {
                    mAdapter.appendData(topicBlocks, false);
                    this.topicBlocks.addAll(topicBlocks);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (this.topicBlocks.size() > 0) {
                        TopicBlock adTb = this.topicBlocks.get(0);
                        if (adTb.getTemplate() == 101 || adTb.getTemplate() == 201) {
                            mAdapter.appendData(topicBlocks, 1);
                            this.topicBlocks.addAll(1, topicBlocks);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.appendData(topicBlocks, 0);
                            this.topicBlocks.addAll(0, topicBlocks);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mAdapter.appendData(topicBlocks, 0);
                        this.topicBlocks.addAll(0, topicBlocks);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Only a status-1 pull shows the tip, and never for id -2. Example: 4 new
                    // blocks show "更新了 4 条" and hide it 2500 ms later.
                    if (handler != null && topicBlocks != null && subscription.getId() != -2) {
                        Message msgTips = new Message();
                        msgTips.arg1 = topicBlocks.size();
                        msgTips.what = msgShowTips;
                        handler.sendMessage(msgTips);
                        handler.sendEmptyMessageDelayed(msgHideTips, 2500);
                    }
                }
            } else if (status == 0 && !isLoadMore) {
                mAdapter.appendData(topicBlocks, false);
                this.topicBlocks.addAll(topicBlocks);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    final void showNetworkError() {
        // The toast appears only when some content is already on screen; with an empty list the
        // error panel already tells the user. Both list spinners, the footer and the load-more
        // flag are reset either way.
        if(topicBlocks != null && topicBlocks.size() > 0 ) {
            ToastUtils.instance().showTextToast(hostContext, R.string.network_disable);
        }
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
        updateFooterLoading(false);
        isLoadingMore = false;
    }


    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh(final XListView listView) {

        // Offline pulls only stop the spinners.
        if (!NetworkUtil.isNetConnected(hostContext)) {
            showNetworkError();
            return;
        }

        // A tagged list opens the profile overlay instead of fetching. Otherwise only the first
        // pull after a resume fetches (forced, no fill) and schedules refreshRunnable 60 s later;
        // later pulls are only reported as a ping-back.
        if (listView.getTag() != null && overlayView == null) {
            showMineOverlay(hostContext);
            TabHome.tabHomeInstance.hideTitle();
        } else {
            if (needRefreshOnResume) {
                needRefreshOnResume = false;
                fetchTopics(subscription, true, 0, subTime.getNewtime(), false, false);
                handler.postDelayed(refreshRunnable, 60 * 1000L);
            }

            //加载刷新埋点
            PingBackBean pingBackBean = new PingBackBean("011070008", "", "01107", "01107");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("tagid", String.valueOf(subscription.getId()));
            pingBackExtra.setMap("e44", subscription.getName());
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean, hostContext);
        }
    }

    /**
     * A single instance lives as long as the fragment, and its counter is never reset, so only its
     * first run requests newer content; every later post of the same runnable does nothing.
     */
    Runnable refreshRunnable = new Runnable() {
        int adiCount = 0;

        @Override
        public void run() {
            adiCount++;

            if (adiCount == 1 && subscription != null) {
                requestData(false, 0, subTime.getNewtime(), false, true);
            }
        }
    };

    /**
     * Does not fetch; load-more requests start in onScrollStateChanged. For id -2 it calls
     * TabHome.invoke(…, false, 3), and every subscription logs a ping-back with tag "id_type".
     */
    @Override
    public void onLoadMore(XListView listView) {
        if (subscription != null) {
            if (subscription.getId() == -2) {
                TabHome.invoke(hostContext, false, 3);
            }
            //加载更多埋点
            PingBackBean pingBackBean = new PingBackBean("011070009", "", "01107", "01107");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("tagid", String.valueOf(subscription.getId() + "_" + subscription.getType()));
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean, hostContext);
        }
    }

    /**
     * Captured once, at the first scroll, as the count of rows shown at first (last visible
     * position plus 1). It is the threshold for the back-to-top button.
     */
    private int lastVisibleItem = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (lastVisibleItem == 0) {
            lastVisibleItem = listView.getLastVisiblePosition() + 1;
        }

        // Example with threshold 7: a first visible row of 8 or more shows the button, and 1 to 6
        // hides it. At 0 or exactly 7 the button is left as it is. Full screen always hides it,
        // because && binds tighter than ||.
        if (!fullScreen && firstVisibleItem > 0 && firstVisibleItem > lastVisibleItem) {
            toTopImage.setVisibility(View.VISIBLE);
        } else if (fullScreen || firstVisibleItem > 0 && firstVisibleItem < lastVisibleItem) {
            toTopImage.setVisibility(View.GONE);
        }

        // needScroll is true only when the list holds more rows than fit on screen; isNeedScroll
        // exposes it.
        if (totalItemCount <= visibleItemCount) {
            needScroll = false;
        } else {
            needScroll = true;
        }

        // An ad feed video that has scrolled off screen is stopped and its view dropped.
        if (mAdapter != null && mAdapter.getAdFeedView() != null && !mAdapter.getAdFeedView().isShown()) {
            mAdapter.getAdFeedView().stop();
            mAdapter.destoryFeedView();
        }

        // Player tracking runs only in the three video-capable host activities and only while a
        // row is playing.
        if (((hostContext instanceof AudiovisualActivity) || (hostContext instanceof InterestPageFragmentActivity) ||(hostContext instanceof InterestActivity))
                && playingPosition != -1) {

            if (!VideoHelper.isFeedFullScreen && (feedView != null)) {
                int[] location = new int[2];
                feedView.getLocationOnScreen(location);

                // The top bar height plus status bar height is worked out once, on first need, and
                // subtracted so playerY is measured from below the bar.
                if (topBarHeight == 0) {
                    topBarHeight = (int) getResources().getDimension(R.dimen.top_bar_height) + ScreenUtil.getStatusHeight(getActivity());
                }
                playerY = location[1] - topBarHeight;

                relayoutPlayer(playerWidth, playerHeight, playerY, playerTop);
                // Example: headerViewsCount 1, first visible 5, lastVisibleIndex 12: the player
                // closes when playingPosition ≤ 4 or > 11.
                if (playingPosition <= firstVisibleItem - headerViewsCount || playingPosition > lastVisibleIndex - 1) {
                    closePlayer();
                }
            }
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (subscription != null && subscription.getId() != -2) {
            // Load-more starts only when scrolling stops with the last row on screen, the adapter
            // has rows, and no load-more is running. It sends the oldest-time cursor with fill
            // false, and closes the player first in video hosts.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount() - 1 && mAdapter != null
                    && mAdapter.getCount() > 0 && !isLoadingMore) {
                if (((hostContext instanceof AudiovisualActivity) || (hostContext instanceof InterestPageFragmentActivity) ||(hostContext instanceof InterestActivity)) ) {
                    closePlayer();
                }
                updateFooterLoading(true);
                isLoadingMore = true;
                requestData(false, subTime.getOldtime(), 0, true, false);
            }
        }

    }

    @Override
    public void onXScrolling(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen opened from the overlay has returned, so the overlay is closed and the user
        // sees the feed.
        if (needUserInfoRefresh) {
            closeMineOverlay();
        }

        // Arms one forced fetch for the next pull, which onRefresh consumes.
        needRefreshOnResume = true;

        // Banners restart only when this fragment is the tag its host is showing.
        if (null != mAdapter && isCurrentShow()) {
            mAdapter.startBanner();
        }
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        VideoHelper.isADFullScreen = false;
        if (playerView != null) {
            VivaPlayerInstance.onViewResume();
        }

        // The mobile-data toast for subscription 163 appears once; the config flag is cleared on
        // first use.
        if(VivaApplication.config.isFeedLive4GShow
                && subscription.getId() == 163
                && NetHelper.getNetType(hostContext).equals("mobile")){
            VivaApplication.config.isFeedLive4GShow = false;
            ToastUtils.instance().showTextToast(hostContext, "正在使用移动数据网络");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner, pauses the shared player and stops any ad video while the fragment is
        // hidden.
        if (mAdapter != null){
            ((TopicInfoListAdapter)mAdapter).stopBanner();
        }
        VivaPlayerInstance.onViewPause();
        stopVideo();
    }

    @Override
    public void onDestroyView() {
        // The player is closed while the window and layout still exist. Clearing the list empties
        // the adapter, and the next onCreateView loads the cache into a new list.
        closePlayer();
        super.onDestroyView();
        if (topicBlocks != null) {
            topicBlocks.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next merge then places ads from the first one again.
        adIndex = 0;
    }

    public void stopVideo() {
        // A full-screen ad video keeps playing.
        if (mAdapter != null
                && ((TopicInfoListAdapter) mAdapter).getAdFeedView() != null
                && !VideoHelper.isADFullScreen) {
            ((TopicInfoListAdapter) mAdapter).getAdFeedView().stop();
            ((TopicInfoListAdapter) mAdapter).destoryFeedView();
        }
    }

    private void fetchTopics(Subscription inSubscription, boolean isForce, long paramOltime, long paramNewtime, final boolean isLoadMore, final boolean isLoadData) {

        // Without a context nothing is requested, and the view falls back to list-or-error.
        if (hostContext == null) {
            updateViewState(false);
            return;
        }


        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // fetch contents
        final long oltime = paramOltime;
        final long newtime = paramNewtime;
        // TopicInfoRequestFunction runs on the io scheduler and TopicInfoObserver gets the result
        // on the main thread. doOnSubscribe sits below subscribeOn, so its consumer runs on the
        // calling thread before the io work starts. The disposable goes into disposables so
        // onDetach can cancel it.
        disposables.add(Observable.just(inSubscription)
                .map(new TopicInfoRequestFunction(this, oltime, newtime, isLoadMore, isLoadData, isForce))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new TopicLoadStartConsumer(this, isForce, isLoadMore))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TopicInfoObserver(this, isForce, isLoadMore)));
    }

    private void updateViewState(boolean loadCache) {
        // loadCache true shows the list even when it is empty. Either branch stops the page
        // spinner and resets the footer and the load-more flag.
        if (topicBlocks.size() > 0 || loadCache) {
            listView.setVisibility(View.VISIBLE);
            netErrorLayout.setVisibility(View.GONE);
            pageProgress.stopSpinning();
            pageProgress.setVisibility(View.GONE);
            loadInfoText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            pageProgress.stopSpinning();
            pageProgress.setVisibility(View.GONE);
            loadInfoText.setVisibility(View.GONE);
        }
        updateFooterLoading(false);
        isLoadingMore = false;
    }


    private void updateFooterLoading(boolean dataloading) {
        // Works on XListView's public footer view, switching between the loading text with a
        // spinner and the load-more text without one; with no footer it does nothing.
        if (listView.mFooterView != null) {
            TextView moreTxt = (TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text);
            CircularProgress pb = (CircularProgress) listView
                    .mFooterView.findViewById(R.id.xlistview_footer_progress);
            if (dataloading) {
                moreTxt.setText(R.string.dataloading);
                pb.setVisibility(View.VISIBLE);
            } else {
                moreTxt.setText(R.string.loadmoretext);
                pb.setVisibility(View.GONE);
            }
            listView.mFooterView.invalidate();
        }
    }

    private void fetchAds(boolean isForce, boolean isLoadMore, Subscription inSubscription, Result<TopicInfo> result) {
        // Ads are looked up only on non-forced requests that are load-more or carry a newest-time
        // cursor, so the first plain load fetches none.
        if (!isForce && (subTime.getNewtime() != 0 || isLoadMore)) {
            List<AdData> focus = null;
            List<AdData> headName = null;
            List<AdData> bizdirect = null;
            if (result != null && result.getData() != null
                    && result.getData().getStatus() == 0) {
                // Focus ads are asked for only when the response status is 0, matching the banner
                // rebuild in applyTopicInfo. Example: type 2, id 5 uses channel key "2.5".
                focus = GetAd.instance().getAdDataByChannelAndTypeV2(hostContext,
                        inSubscription.getType() + "." + inSubscription.getId(),
                        "T_FOCUS");
            }

            headName = GetAd.instance().getAdDataByChannelAndTypeV2(hostContext,
                    inSubscription.getType() + "." + inSubscription.getId(),
                    "HEAD_NAME");

            bizdirect = GetAd.instance().getAdDataByChannelAndTypeV2(hostContext,
                    inSubscription.getType() + "." + inSubscription.getId(),
                    "BIZ_DIRECT");
            // The old ads are replaced only when at least one lookup returned a list; otherwise
            // adDataList keeps its previous contents. The add order sets the order addAdBlocks
            // walks.
            if (focus != null || bizdirect != null
                    || headName != null) {

                if (adDataList != null && adDataList.size() > 0) {
                    adDataList.clear();
                } else if (adDataList == null) {
                    adDataList = new ArrayList<AdData>();
                }

                if (focus != null && focus.size() > 0) {
                    adDataList.addAll(focus);
                }
                if (headName != null && headName.size() > 0) {
                    adDataList.addAll(headName);
                }
                if (bizdirect != null && bizdirect.size() > 0) {
                    adDataList.addAll(bizdirect);
                }
            }
        }
    }

    /**
     * The host calls this when its selected tag changes, so only the visible channel runs its
     * banner.
     */
    public void onParentTagChanged() {

        if (null != mAdapter) {
            if (isCurrentShow()) {
                mAdapter.startBanner();
            } else {
                mAdapter.stopBanner();
            }
        }
    }

    public boolean isNeedScroll(){
        return needScroll;
    }

    /**
     * Compares the host's current tag by type and id. The local name hides the field, and
     * this.subscription is the fragment's own. Hosts of other types always count as showing.
     */
    public boolean isCurrentShow() {
        if (subscription != null && hostContext instanceof InterestPageFragmentActivity) {
            Subscription subscription = ((InterestPageFragmentActivity) hostContext).getTagModel();
            if (subscription != null) {
                return subscription.getType() == this.subscription.getType()
                        && subscription.getId() == this.subscription.getId();
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Landscape marks the feed as full screen and hides system UI around the video layout;
     * portrait only clears the flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(getActivity(), videoLayout);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }
    }

    /**
     * Hands the stored player geometry and window to VideoHelper, so it must run while the values
     * from play are still current.
     */
    public void forwardDetail(int feedId, TopicItem item) {
        VideoHelper.forwardDetail(feedId, subscription, item,
                getActivity(), videoLayout, playerView, window, playerWidth,
                playerHeight, playerY, playerTop);
    }

    public void play(VivaPlayerFeedView v, int position, int _playerTop, int _playerY, int _playerWidth, int _playerHeight, VivaVideo video){
        // feedView is updated even when the same row is played again, so onScroll measures the
        // newest row view.
        feedView = v;

        // Tapping the row already playing does nothing. A new row closes the old player first, so
        // only one plays.
        if (playingPosition != position) {
            closePlayer();
            playingPosition = position;
            playerWidth = _playerWidth;
            playerHeight = _playerHeight;
            playerTop = _playerTop;
            playerY = _playerY;

            // The player view is created once and kept in videoLayout; later plays reuse it.
            if (videoLayout.getChildCount() == 0) {
                playerView = new VivaPlayerView(hostContext);
                videoLayout.addView(playerView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                videoLayout.setEnabled(false);
            }

            VivaPlayerInstance.mCurrentPlayerView = (VivaPlayerView) playerView;
            VideoHelper.play(playerY, playerTop, playerWidth, playerHeight, video, playerView, getActivity(), videoLayout, window, subscription.getId());
        }
    }

    public void closePlayer(){
        // Reset first, so a scroll event during closing no longer moves the player.
        playingPosition = -1;
        VideoHelper.closePlayer(getActivity(), window, videoLayout, playerView);
    }


    public int getmCurrentPosition() {
        return playingPosition;
    }

    public void setmCurrentPosition(int position) {
        this.playingPosition = position;
    }

    private void relayoutPlayer(int width, int height, int y, int top) {
        VideoHelper.reLayoutPlayerView(width, height, y, top, videoLayout);
    }


    public void zoomIn(){
        if (playerView != null){
            ((VivaPlayerView)playerView).zoomIn();
        }
    }


    /**
     * Estimates scroll offset by assuming every row matches the first visible row's height.
     * Example: first position 3, row height 200, top -50 → 650. isRefreshing treats under 10 as at
     * the top.
     */
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    int topBarHeight;

    /**
     * 分享个人主页给好友
     */
    private void qqFriendShare(Context context) {
        // These helpers read the shareModel field, which buildShareModel fills when the share menu
        // opens.
        new QqFriendShare(context, shareModel).share();
    }

    /**
     *
     * 分享给qq空间
     *
     *
     */
    private void qzoneShare(Context context) {
        new QqZoneShare(context, shareModel).share();
    }

    /**
     *
     * 微信分享
     *
     */
    public void shareToWX(Context context, ShareModel shareModel) {
        // The timeline button sets isWxTimelineShare true, so false is passed; the friend button
        // passes true.
        new WxShare(context, !isWxTimelineShare, shareModel, false).share();
    }

    private boolean isWxTimelineShare = false;

    /**
     * * 腾讯微博分享
     */
    private void shareTencent(Context context) {
        new TencentShare(shareModel, getActivity()).share();
    }

    private void doWxShare(){
        IWXAPI api = WXUtil.getWechatAPI(VivaApplication.getInstance().getApplicationContext());
        // When the API reports the app neither installed nor supported, a web page opens instead.
        // FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application context, not an
        // activity.
        if (api.isWXAppInstalled() || api.isWXAppSupportAPI()) {
            shareToWX(VivaApplication.getAppContext(), shareModel);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://weixin.qq.com/m"));
            VivaApplication.getAppContext().startActivity(intent);
        }
    }

    /**
     *
     * QQ空间
     *
     */
    private void shareToQzone() {
        // Each of these share wrappers goes on only when showToastIfNetDisable returns true.
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            qzoneShare(getActivity());
        }
    }

    /**
     *
     * qq好友
     */
    private void shareToQqFriend() {
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            qqFriendShare(getActivity());
        }
    }

    /**
     * 微博
     */
    private void shareToSinaWeibo() {
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            openWeiboShare();
        }
    }

    /**
     *
     * 微信
     */
    private void shareToWeixin() {
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            doWxShare();
        }
    }

    /**
     * 腾讯微博
     */
    private void shareToTencentWeibo() {
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            shareTencent(getActivity());
        }
    }

    private void openWeiboShare() {
        WBShareActivity.invoke(getActivity(), shareModel);
    }

    /**
     * Builds a SENDTO mailto intent with the title as subject and the content plus a newline plus
     * the link as body.
     */
    private void shareByEmail() {
        if (NetworkUtil.showToastIfNetDisable(getActivity())){
            if (shareModel != null) {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setType("text/plain");
                data.setData(Uri.parse("mailto:"));
                data.putExtra(Intent.EXTRA_SUBJECT, shareModel.title);
                data.putExtra(Intent.EXTRA_TEXT, shareModel.content + "\n" + shareModel.link);
                // Without an email app the ActivityNotFoundException is caught and a toast is
                // shown.
                try {
                    startActivity(data);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    String failText = getActivity().getResources().getString(R.string.fail_no_email_client);
                    ToastUtils.instance().showTextToast(failText, 1);
                }
            }
        }
    }

    /** 设置listview的scrolltoPos */
    @Override
    public void setListViewPos(int pos) {
        // Jumping to a position also hides the back-to-top button.
        listView.setSelection(pos);
        toTopImage.setVisibility(View.GONE);
    }

    /**
     * Synchronized. Adds a full-screen TYPE_APPLICATION window above the activity and stores
     * windowManager for later removal. The views must be bound before showCachedUserInfo and
     * showPersonalizedAds fill them, and the fresh requests then update them.
     */
    private synchronized void showMineOverlay(Context hostContext) {
        windowManager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        overlayView = LayoutInflater.from(hostContext).inflate(R.layout.xlistview_mine_lay, null, false);
        experienceBar = (CircleProgressBar) overlayView.findViewById(R.id.xlistview_mine_information_experience);
        iconImage = (CircularImage) overlayView.findViewById(R.id.xlistview_mine_information_icon);
        goldText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_gold);
        nameText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_name);
        levelText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_lv);
        shareImage = (ImageView) overlayView.findViewById(R.id.xlistview_mine_information_share);
        likeText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_like);
        commentLayout = (LinearLayout) overlayView.findViewById(R.id.xlistview_mine_information_comment_lay);
        commentText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_comment);
        collectionLayout = (LinearLayout) overlayView.findViewById(R.id.xlistview_mine_information_collection_lay);
        collectionText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_collection);
        friendsLayout =  (LinearLayout) overlayView.findViewById(R.id.xlistview_mine_information_friends_lay);
        friendsText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_friends);
        fansLayout = (LinearLayout) overlayView.findViewById(R.id.xlistview_mine_information_fans_lay);
        fansText = (TextView) overlayView.findViewById(R.id.xlistview_mine_information_fans);
        adTextLayout = (RelativeLayout) overlayView.findViewById(R.id.xlistview_mine_ad_text);
        adTextView = (TextView) overlayView.findViewById(R.id.xlistview_mine_ad_text_value);
        adImageView = (ImageView) overlayView.findViewById(R.id.xlistview_mine_ad_image);
        nullView = overlayView.findViewById(R.id.xlistview_mine_null);
        commentLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        iconImage.setOnClickListener(this);
        // Cached values show at once, then getMineInfo and loadMineAsync(false) fetch fresh data
        // for the same views.
        showCachedUserInfo();
        showPersonalizedAds();
        getMineInfo(false);
        loadMineAsync(false);
        needUserInfoRefresh = false;

        overlayView.findViewById(R.id.xlistview_mine_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMineOverlay();
            }
        });

        overlayView.findViewById(R.id.xlistview_mine_refresh).setOnClickListener(new MineRefreshClickListener(this));
        // The overlay window is added only after all listeners are set.
        windowManager.addView(overlayView, params);
        //夜间模式遮罩
        if (SharedPreferencesUtil.getTheme()) {
            // In night theme a second window is laid over the overlay. It is neither focusable nor
            // touchable, so taps go through to the overlay; closeMineOverlay and onDetach remove
            // it.
            WindowManager windowManager1 = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params1.gravity = Gravity.CENTER;
            themeMaskView = new View(hostContext);
            themeMaskView.setEnabled(false);
            themeMaskView.setFocusableInTouchMode(false);
            themeMaskView.setFocusable(false);
            themeMaskView.setBackgroundColor(getResources().getColor(R.color.color_a016160E));
            windowManager.addView(themeMaskView, params1);
        }
    }

    private ImageView toTopImage;

    /**
     * The model is built first, so the buttons share current data. windowManager is set only by
     * showMineOverlay, so the menu appears only once that overlay has been shown, and it is added
     * above it.
     */
    private void showShareMenu() {
        buildShareModel();
        // Cancel, the empty panel and every share button go to onClick, which removes this window
        // and clears shareMenuView.
        if (windowManager != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            shareMenuView = LayoutInflater.from(hostContext).inflate(R.layout.fragment_share_menu_new, null);
            shareMenuView.findViewById(R.id.topic_img).setVisibility(View.GONE);
            shareMenuView.findViewById(R.id.wx).setOnClickListener(this);
            shareMenuView.findViewById(R.id.qq_zone).setOnClickListener(this);
            shareMenuView.findViewById(R.id.wx_friend).setOnClickListener(this);
            shareMenuView.findViewById(R.id.sina_weibo).setOnClickListener(this);
            shareMenuView.findViewById(R.id.tencent_weibo).setOnClickListener(this);
            shareMenuView.findViewById(R.id.email).setOnClickListener(this);
            shareMenuView.findViewById(R.id.copy_line).setOnClickListener(this);
            shareMenuView.findViewById(R.id.qq_friend).setOnClickListener(this);
            contentPanel = (ViewGroup) shareMenuView.findViewById(R.id.content_panel);
            /** 设置固定取消控件 */
            shareMenuView.findViewById(R.id.share_text_cancle).setOnClickListener(this);

            /** 设置居中取消控件 */
            emptyPanel = shareMenuView.findViewById(R.id.empty_panel);
            emptyPanel.setOnClickListener(this);

            emptyPanel.setVisibility(View.VISIBLE);
            windowManager.addView(shareMenuView, params);

        }
    }

    /**
     * Fields are set to null after removal, so a second call skips the window work. The list's
     * refresh state is then stopped and the title bar shown again.
     */
    final void closeMineOverlay() {
        needUserInfoRefresh = false;
        if (null != windowManager && null != overlayView) {
            windowManager.removeViewImmediate(overlayView);
            overlayView = null;
        }
        if (null != windowManager && null != themeMaskView) {
            windowManager.removeViewImmediate(themeMaskView);
            themeMaskView = null;
        }

        listView.mPullRefreshing = true;
        listView.stopRefresh();
        TabHome.tabHomeInstance.showTitle();
    }


    /**
     * Fills the overlay from the config's cached profile. Counts of 1,000,000 or more are
     * formatted by CommonUtils.getCount with "万" added, and smaller ones are shown as they are.
     * Status 1 or below uses the fixed colour value 114; higher statuses use the level colour.
     */
    private void showCachedUserInfo() {
        UserPersonalInfo info = VivaApplication.config.mUserPersonalInfo;
        if (info != null) {
            Log.w("TAG","userHeadIcon：" +info.getHeadIcon());
            GlideUtil.loadUserImg(this, info.getHeadIcon(), 0.1f, iconImage, VivaApplication.config.isLogin() ? 2 : 0);
            if (info.getStatus() <= 1) {
                experienceBar.setSignleColor(114, true);
            } else {
                int color = CommonUtils.getCurColor(info.getLvl());
                experienceBar.setSignleColor(color, false);
            }
            levelText.setText("LV" + info.getLvl());
            goldText.setText("" + info.getCurrency());
            nameText.setText(info.getTitle());
            int like= info.getLikeCount();
            if(like >= 1000000){
                likeText.setText(CommonUtils.getCount(like) + "万");
            }else{
                likeText.setText("" + like);
            }
            int comment = info.getCommentCount();
            if(comment >= 1000000){
                commentText.setText(CommonUtils.getCount(comment) + "万");
            }else{
                commentText.setText("" + comment);
            }
            int collection = userInfo.getCollectCount();
            if(collection >= 1000000){
                collectionText.setText(CommonUtils.getCount(collection) + "万");
            }else{
                collectionText.setText("" + collection);
            }
            int friends = info.getFriendsCount();
            if(friends >= 1000000){
                friendsText.setText(CommonUtils.getCount(friends) + "万");
            }else{
                friendsText.setText("" + friends);
            }
            int fans = info.getFansCount();
            if(fans >= 1000000){
                fansText.setText(CommonUtils.getCount(fans) + "万");
            }else{
                fansText.setText("" + fans);
            }
            // The ping-back is sent only when cached info exists.
            reportPingBack("01107", "012030011", "01107");
        }
    }

    /**
     * Template 20006 fills the text ad and 20007 the image ad. With ad data the backgrounds turn
     * white; without it they stay a translucent dark colour. An empty 20006 block hides the text
     * ad row.
     */
    private void showPersonalizedAds() {
        if (VivaApplication.config.personalizedInfo != null && VivaApplication.config.personalizedInfo.mTopicBlocks != null) {
            final ArrayList<TopicBlock> blocks = VivaApplication.config.personalizedInfo.mTopicBlocks;
            for (int i = 0; i < blocks.size(); i++) {
                final TopicBlock block = blocks.get(i);
                if (block.getTemplate() == 20006) {
                    if (block != null && block.getTopicItems() != null && block.getTopicItems().size() > 0) {
                        adTextLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        final TopicItem item = block.getTopicItems().get(0);
                        adTextView.setText(item.getTitle());
                        adTextView.setOnClickListener(new PersonalizedAdTextClickListener(this, item, block));
                    } else {
                        adTextLayout.setVisibility(View.GONE);
                    }
                } else if (block.getTemplate() == 20007) {
                    if (block != null && block.getTopicItems() != null && block.getTopicItems().size() > 0) {
                        final TopicItem item = block.getTopicItems().get(0);
                        GlideUtil.loadImage(this, item.getImg(), 1.0f, 0, adImageView, null);
                        adImageView.setOnClickListener(new PersonalizedAdImageClickListener(this, item, block));
                    }
                }
            }
            nullView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            adTextLayout.setBackgroundColor(Color.parseColor("#dd000000"));
            adImageView.setBackgroundColor(Color.parseColor("#dd000000"));
            nullView.setBackgroundColor(Color.parseColor("#dd000000"));
        }
    }

    /**
     * Same formatting as showCachedUserInfo, but from userInfo after a fresh response; it also
     * hands the context to the list's mine view.
     */
    final void refreshUserInfo() {
        listView.setMineData(hostContext);

        GlideUtil.loadUserImg(VivaApplication.getAppContext(), userInfo.getHeadIcon(), 0.1f, iconImage, VivaApplication.config.isLogin() ? 2 : 0);
        if (userInfo.getStatus() <= 1) {
            experienceBar.setSignleColor(114, true);
        } else {
            int color = CommonUtils.getCurColor(userInfo.getLvl());
            experienceBar.setSignleColor(color, false);
        }
        levelText.setText("LV" + userInfo.getLvl());
        goldText.setText("" + userInfo.getCurrency());
        nameText.setText(userInfo.getTitle());
        int like= userInfo.getLikeCount();
        if(like >= 1000000){
            likeText.setText(CommonUtils.getCount(like) + "万");
        }else{
            likeText.setText("" + like);
        }
        int comment = userInfo.getCommentCount();
        if(comment >= 1000000){
            commentText.setText(CommonUtils.getCount(comment) + "万");
        }else{
            commentText.setText("" + comment);
        }
        int collection = userInfo.getCollectCount();
        if(collection >= 1000000){
            collectionText.setText(CommonUtils.getCount(collection) + "万");
        }else{
            collectionText.setText("" + collection);
        }
        int friends = userInfo.getFriendsCount();
        if(friends >= 1000000){
            friendsText.setText(CommonUtils.getCount(friends) + "万");
        }else{
            friendsText.setText("" + friends);
        }
        int fans = userInfo.getFansCount();
        if(fans >= 1000000){
            fansText.setText(CommonUtils.getCount(fans) + "万");
        }else{
            fansText.setText("" + fans);
        }
    }

    /**
     * 设置我的频道广告数据
     */
    private void setMineAdData(ArrayList<TopicBlock> blocks) {
        // The list gets the blocks too; the overlay rows then follow the same template 20006/20007
        // rules as showPersonalizedAds.
        listView.setAdData(blocks);
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                TopicBlock block = blocks.get(i);
                if (block.getTemplate() == 20006) {
                    if (block != null && block.getTopicItems() != null && block.getTopicItems().size() > 0) {
                        adTextLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        TopicItem item = block.getTopicItems().get(0);
                        adTextView.setText(item.getTitle());
                        adTextView.setOnClickListener(new MineAdTextClickListener(this, item, block));
                    } else {
                        adTextLayout.setVisibility(View.GONE);
                    }
                } else if (block.getTemplate() == 20007 && block != null && block.getTopicItems() != null
                        && block.getTopicItems().size() > 0) {
                    TopicItem item = block.getTopicItems().get(0);
                    GlideUtil.loadImage(this, item.getImg(), 1.0f, 0, adImageView, null);
                    adImageView.setOnClickListener(new MineAdImageClickListener(this, item, block));
                }
            }
            nullView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            adTextLayout.setBackgroundColor(Color.parseColor("#dd000000"));
            adImageView.setBackgroundColor(Color.parseColor("#dd000000"));
            nullView.setBackgroundColor(Color.parseColor("#dd000000"));
        }
    }

    @Override
    public void onClick(View v) {
        String statisId = "";
        String parentId = "";
        String resourceId = "";
        // Every share branch pauses the player, removes the share window and closes the overlay.
        // The QQ and Tencent branches also put the model into the shared config with its type
        // code.
        switch (v.getId()) {
            case R.id.share_text_cancle:
            case R.id.empty_panel:
            case R.id.content_panel:
                if (windowManager != null && shareMenuView != null) {
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                break;
            case R.id.sina_weibo:
                shareToSinaWeibo();
                pausePlayer();
                if (windowManager != null && shareMenuView != null) {
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.wx:
                isWxTimelineShare = true;
                shareToWeixin();
                pausePlayer();
                if (windowManager != null && shareMenuView != null){
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.wx_friend:
                isWxTimelineShare = false;
                shareToWeixin();
                pausePlayer();
                if (windowManager != null && shareMenuView != null){
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.qq_friend:
                VivaApplication.config.shareModel = shareModel;
                VivaApplication.config.shareModel.setQqShareType(QFRIEND);
                shareToQqFriend();
                pausePlayer();
                if (windowManager != null && shareMenuView != null){
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.qq_zone:
                VivaApplication.config.shareModel = shareModel;
                VivaApplication.config.shareModel.setQqShareType(QQZONE);
                shareToQzone();
                pausePlayer();
                if (windowManager != null && shareMenuView != null){
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.tencent_weibo:
                VivaApplication.config.shareModel = shareModel;
                VivaApplication.config.shareModel.setQqShareType(TENCENT);
                shareToTencentWeibo();
                pausePlayer();
                if (windowManager != null && shareMenuView != null) {
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.email:
                shareByEmail();
                reportShare();
                pausePlayer();
                if (windowManager != null && shareMenuView != null) {
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.copy_line:
                if (shareModel != null) {
                    // API 11 and newer use the ClipData clipboard; older versions use the
                    // text-only clipboard service.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", shareModel.link);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(shareModel.link);
                    }

                    ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
                }

                ShareMenuFragment.mHandler.sendEmptyMessage(1);
                if (windowManager != null && shareMenuView != null) {
                    windowManager.removeViewImmediate(shareMenuView);
                }
                shareMenuView = null;
                closeMineOverlay();
                break;
            case R.id.xlistview_mine_information_comment_lay:
                MyPersonalityActivity.invoke((Context)hostContext, 3);
                // Profile entries set needUserInfoRefresh, so onResume closes the overlay when the
                // user comes back.
                needUserInfoRefresh = true;
                resourceId = "01107";
                statisId = "012030007";
                parentId = "01157";
                break;
            case R.id.xlistview_mine_information_collection_lay:
                MeHandleFragmentActivity.invoke((Context)hostContext, 1);
                needUserInfoRefresh = true;
                resourceId = "01107";
                statisId = "012030008";
                parentId = "01119";
                break;
            case R.id.xlistview_mine_information_friends_lay:
                MyPersonalityActivity.invoke((Context)hostContext, 1);
                needUserInfoRefresh = true;
                resourceId = "01107";
                statisId = "012030005";
                parentId = "01207";
                break;
            case R.id.xlistview_mine_information_fans_lay:
                MyPersonalityActivity.invoke((Context)hostContext, 2);
                needUserInfoRefresh = true;
                resourceId = "01107";
                statisId = "012030006";
                parentId = "01206";
                break;
            case R.id.xlistview_mine_information_icon: {
                // A logged-out tap starts login and leaves the switch before any statistic id is
                // set, so the final ping-back is skipped.
                if (!LoginUtil.isLogin(getActivity())){
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), getActivity());

                    LoginUtil.loginMethod(getActivity());
                    break;
                }
                Intent intent = new Intent(getActivity(), TaCommunityActivity.class);
                intent.putExtra("id", Login.getLoginId(VivaApplication.getAppContext()));
                getActivity().startActivity(intent);
                needUserInfoRefresh = true;
                resourceId = "01107";
                statisId = "012030002";
                parentId = "01205";
                break;
            }
            case R.id.xlistview_mine_information_share:
                // Sharing needs the feed share URL that getMineInfo loads; until then a wait toast
                // appears.
                if (StringUtil.isEmpty(userInfo.getFeedShareUrl())){
                    ToastUtils.instance().showTextToast(R.string.wait_loading_content);
                }else {
                    showShareMenu();
                }
                resourceId = "01107";
                statisId = "012030003";
                break;
            case R.id.discover_net_error_image:
            case  R.id.discover_net_error_flush_text://网络连接异常
                if (hostContext == null) {
                    break;
                }

                // The retry is a forced fetch with the newest-time cursor and no fill; the error
                // panel is swapped for the loading spinner and text.
                if (NetworkUtil.isNetConnected(hostContext)) {
                    fetchTopics(subscription, true, 0, subTime.getNewtime(), false, false);
                    netErrorLayout.setVisibility(View.GONE);
                    pageProgress.setVisibility(View.VISIBLE);
                    pageProgress.startSpinning();
                    loadInfoText.setVisibility(View.VISIBLE);
                    loadInfoText.setText(R.string.homepage_loading);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;

            case R.id.channel_toTop_img_mine: {
                FragmentActivity activity = getActivity();
                PingBackUtil.JsonToString(new PingBackBean("011550010", "", "01107", "01107"), hostContext);
                // InterestPageFragmentActivity hosts scroll through the activity; other hosts jump
                // the list to 0.
                if(activity instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) activity).scrollTop();
                }else{
                    setListViewPos(0);
                }
                toTopImage.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        // Reported only when a branch set at least one id. The share icon sets statisId and
        // resourceId but leaves parentId empty.
        if (!"".equals(parentId) || !"".equals(statisId) || !"".equals(resourceId)) {

            reportPingBack(parentId, statisId, resourceId);

        }
    }

    /**
     * 上报pingback
     * @param statisId
     * @param resourceId
     */
    private void reportPingBack(String parentId, String statisId, String resourceId) {
        // PingBackBean takes statisId, resourceId, a fixed "01204", then parentId; the callers'
        // order is different.
        PingBackBean pingBackBean = new PingBackBean(statisId, resourceId, "01204", parentId);
        PingBackUtil.JsonToString(pingBackBean, getActivity());
    }

    private void pausePlayer() {
        VivaPlayerInstance.onViewPause();
    }

    private void reportShare() {
        if (shareModel != null) {
            String id = shareModel.getId();
            String type = shareModel.getType();
            String tagId = shareModel.getTagId();

            // A share is reported to the server only when the model has both an id and a type.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                HttpHelper helper = new HttpHelper();
                helper.reportShare(id, type, tagId);
            }
        }
    }

    /**
     * Reads the user record for the logged-in id, from which the nickname and image are taken.
     */
    private void buildShareModel() {
        UserInfoModel info = DAOFactory.getUserDAO().getUser(Login.getLoginId(hostContext));

        shareModel.setTagId(String.valueOf(subscription.getId()));
        shareModel.setId("" + subscription.getId());
        shareModel.setType("" + subscription.getType());
        // Example: subscription name "X" gives the title "X的畅读专属频道"; an empty name uses the user's
        // nickname instead. An empty user image falls back to the configured head icon.
        if(StringUtil.isEmpty(subscription.getName())){
            shareModel.title = info.getNickName() + "的畅读专属频道";
        }else {
            shareModel.title = subscription.getName() + "的畅读专属频道";
        }
        shareModel.content = VivaApplication.config.adShareDefaultContent;
        shareModel.picPath = "";
        if (StringUtil.isEmpty(info.getUser_image())){
            shareModel.imageUrl = VivaApplication.config.HeadIcon;
        }else{
            shareModel.imageUrl = info.getUser_image();
        }
        // Example: share URL "U" and type 2 give "U&type=2&action=108&title=" followed by the
        // title.
        shareModel.link = userInfo.getFeedShareUrl() + "&type=" +  subscription.getType() + "&action=108" + "&title=" + shareModel.title;
    }

    public void getMineInfo(Boolean isRefresh){
        StringBuilder src = new StringBuilder();
        src.append(HttpHelper.URL_USERPERSONALINFO);
        src.append(HttpReq.buildPublicParams(hostContext, null, false));
        String finalUrl = src.toString();
        // A GET to the personal-info URL with the public parameters added;
        // MineInfoResponseListener receives the response together with isRefresh.
        VivaHttpRequest req = new VivaHttpRequest(finalUrl, VivaHttpRequest.GET);
        req.setOnHttpResponse(new MineInfoResponseListener(this, isRefresh));
        VivaGeneralUtil.sendHttpRequest(hostContext, req);
        src.setLength(0);
    }


    /**
     * 异步加载我的频道
     */
    private void loadMineAsync(boolean isForceRefresh) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // Like fetchTopics: MineChannelLoadFunction runs on io and MineChannelObserver on the main
        // thread, with the disposable kept so onDetach cancels it.
        disposables.add(Observable.just(Boolean.valueOf(isForceRefresh))
                .map(new MineChannelLoadFunction(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MineChannelObserver(this, isForceRefresh)));
    }


    /**
     * 我的频道中删除数据
     */
    public void deleteMineData(TopicItem topicItem) {
        TopicBlock removedBlock = null;

        // Matches on the first item's id only and stops at the first match, so at most one block
        // is removed.
        for (TopicBlock block : topicBlocks) {
            ArrayList<TopicItem> items = block.getTopicItems();
            if (items.size() > 0 && items.get(0).getId() == topicItem.getId()) {
                removedBlock = block;
                break;
            }
        }

        if (removedBlock != null) {
            // The player is closed before the row leaves the list; after the removal the list is
            // saved again under the same cache key.
            if (playingPosition != -1 || !VideoHelper.isFeedFullScreen || feedView != null) {//如果播放着视频先关闭
                closePlayer();
            }
            topicBlocks.remove(removedBlock);
            mAdapter.notifyDataSetChanged();
            saveTopicFile(buildCacheKey(subscription), topicBlocks, lastTimestamp, subTime);
        }

        // An empty list starts a full request.
        if (null != topicBlocks) {
            if (topicBlocks.isEmpty()) {
                requestData(false, 0, 0, false, true);
            } else if (topicBlocks.size() < 15) {
                boolean refresh = true;
                // A short list (under 15) starts a full request unless some block holds real
                // content. Such a block has a template outside 201/10001/10002/10003/0 and a first
                // item with coner other than 102, non-zero action, a title and non-zero stypeid.
                // Example: [201 banner, 10002 ad] has none, so it refreshes.
                for (int i = 0; i < topicBlocks.size(); i++) {
                    TopicBlock block = topicBlocks.get(i);
                    int template = block.getTemplate();
                    if (template != 201 && template != 10001 && template != 10002
                            && template != 10003 && template != 0 && block.getTopicItems().size() > 0) {
                        TopicItem item = block.getTopicItems().get(0);
                        if(item != null){
                            int concer = item.getConer();
                            int action = item.getAction();
                            String title = item.getTitle();
                            if (concer != 102 && action != 0 && !TextUtils.isEmpty(title) && item.getStypeid() != 0) {
                                refresh = false;
                            }
                        }
                    }
                }
                if (refresh) {
                    requestData(false, 0, 0, false, true);
                }
            }
        }
    }


    /**
     * Set from outside through setFullScreen; while true, onScroll keeps the back-to-top button
     * hidden.
     */
    private boolean fullScreen = false;

    /**
     * True while a pull is running, or while the list is within 10 px of the top by getScrollY's
     * estimate.
     */
    @Override
    public boolean isRefreshing(){
        return listView.mPullRefreshing || getScrollY() < 10;
    }

    public void setFullScreen(boolean show) {
        fullScreen = show;
    }


    /**
     * Registered in onCreateView and unregistered in onDetach; a login change closes the profile
     * overlay, since its data belongs to the previous login.
     */
    class LoginChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getAction().equals("viva.reader.login_changed_action_final")){
                closeMineOverlay();
            }
        }

    }

}
