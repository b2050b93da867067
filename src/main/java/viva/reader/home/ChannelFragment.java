/*
 * Shows one channel's topic blocks in a pull-to-refresh list. The list is first filled from a
 * serialized cache file, then refreshed from the network through an RxJava chain. getData runs the
 * HTTP request and the ad lookup on the io scheduler and moves the shared SubTime cursor. On the
 * main thread, setShowData merges blocks, banner, header, comic blocks and ads into mShowData and
 * the adapter, then writes the cache back. Ad blocks are tracked in adDataListRemove so a later
 * refresh can strip them, and the flags mIsRefersh, mIsLoadAble and isLoadingMore throttle refresh
 * and load-more. An inline video overlay follows the playing feed item while scrolling and closes
 * once that item leaves the visible range.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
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
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.ScreenUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Acts as the list's pull-refresh, load-more and scroll listener, and as the click listener for
 * the retry views and the back-to-top button.
 */
public class ChannelFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener,
        View.OnClickListener {
    public static final String TAG = "ChannelFragment";

    /**
     * Set in onAttach. Many methods return early or skip work when it is null, so a result
     * arriving after detach does less.
     */
    private Context context = null;
    private XListView mRefreshListView;
    private ImageView scrollTopBtn, netConnectionFailedImg;
    private TextView netReflushText, loadInfoTv, mPopMessage;
    private LinearLayout netFailedLayout;
    private LinearLayout mVideoLayout;
    private Window mWindow;
    /**
     * Created lazily by getData. It is cleared on detach and by the refreshR timeout, which
     * disposes in-flight requests so their onNext never runs.
     */
    private CompositeDisposable disposables;
    /**
     * 初始化加载状态
     */
    public final static String KEY_INITLOAD_STATUS = "initLoadStatus";
    /**
     * 静默加载全部数据
     */
    public final static int KEY_INITLOAD_STATUS_ALL = 1;

    /**
     * 下拉刷新数据
     */
    public final static int KEY_INITLOAD_STATUS_PULL = 0;
    /**
     * Read in onCreateView with a default of true. When false, no initial network load starts and
     * only cached data is shown.
     */
    public final static String KEY_ISLOADDATA = "isLoadData";

    /**
     * Guards onScrollStateChanged so only one load-more request runs at a time. It is reset by
     * onNext, onComplete, failt and onErrorOrSuccess.
     */
    private boolean isLoadingMore;
    /**
     * The channel taken from the fragment arguments. Its id and type choose the request, the cache
     * file name and several layout rules. onResume, success and setShowData read it without a null
     * check.
     */
    private Subscription mTempTagModel;
    private CircularProgress progressBar;
    /**
     * Written by onScroll and read by onScrollStateChanged to detect that the list reached its
     * last row.
     */
    int lastVisibleItem = 0;
    /**
     * Set in onScroll to true whenever the list holds more rows than are visible.
     */
    private boolean isNeedScroll = false;// 滚动到底部

    public final static String KEY_TAGMODEL = "subscription";
    public final static String KEY_MAG = "mag";

    /**
     * Compared with the status field of the server response in setBlockList and statuss.
     */
    public static final int STYPE_REPLACEALL = 0;// 用新返回的数据，替换掉原来的数据
    public static final int STYPE_ADD_TOHEADER = 1;// 将新返回的数据，添加到最上面
    public static final int STYPE_ADD_TO_POSITION = 2;// 将新返回的数据，添加到某个position
    boolean isScrollingDown = false;// 标记是否在向下滚
    /**
     * Server timestamp from the last response or from the cache file. It is written first into the
     * cache stream.
     */
    private long timestamp = 0;
    /**
     * The rows the adapter shows. It is replaced by the cache read in initLocalFile and by the
     * response list in setBlockList on a full replace, which is why success rebuilds the adapter
     * over the current reference.
     */
    private ArrayList<TopicBlock> mShowData = new ArrayList<>();
    /**
     * Ads fetched by getAdData on the io thread and consumed on the main thread by setShowData and
     * addAdData.
     */
    private ArrayList<AdData> adDataList = new ArrayList<>();
    /**
     * Every ad block created by addAdData, plus any template 10001 block restored from cache, so
     * removeAdData can pull them out of the list and the adapter before ads are placed again.
     */
    private ArrayList<TopicBlock> adDataListRemove = new ArrayList<>();
    /**
     * Paging cursor holding the newest and oldest timestamps and the server time. It is sent with
     * every request, updated inside the background map step, and saved next to the cache under the
     * same id with a "_subTime" suffix.
     */
    private SubTime mSubTime = new SubTime();
    /**
     * Message codes for mPopTipHandler: one shows the "n new items" tip, the other hides it.
     */
    private final int MESSAGE_VISIABLE_POP_TIP = 100034;
    private final int MESSAGE_TIP_GONE = 100035;

    /**
     * Stays false until the first response reaches onNext. loadData refuses to load while it is
     * false, unless 15 seconds have passed since the last load.
     */
    private boolean mIsLoadAble = false;
    /**
     * Gate for pull-to-refresh. It is set true by onResume, onNext and the refreshR timeout, and
     * set false when a request subscribes, so a second pull while one is pending does nothing.
     */
    private boolean mIsRefersh = false;

    /**
     * 上次load的时间
     */
    private long mLastLoadTime = 0;
    private VivaPlayerView mVivaPlayerView;
    /**
     * List position of the feed item whose video is playing, or -1 when none. closePlayer and
     * forwardDetail reset it.
     */
    private int mCurrentPosition = -1;
    /**
     * Size and on-screen position of the video overlay. onScroll recomputes the x and y from the
     * feed view on every scroll.
     */
    private int mWidth;
    private int mHeight;
    private int mXPosition;
    private int mYPosition;
    private VivaPlayerFeedView mVivaPlayerFeedView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Disposes pending requests and drops queued tip messages so neither touches views after
     * detach. Then it stops the banner timer, drops fetched ads and closes the player.
     */
    @Override
    public void onDetach() {
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        if (mPopTipHandler != null) {
            mPopTipHandler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null) {
            mAdapter.cancelBannerTimer();
        }
        if (adDataList != null) {
            adDataList.clear();
        }
        stopVideo();
        closePlayer();
        super.onDetach();
    }
    /**
     * Height of the top bar plus the status bar, computed once in onScroll and subtracted from the
     * feed view's screen y so the overlay lines up under the bar.
     */
    int topHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_channel, null);

        mRefreshListView = (XListView) view
                .findViewById(R.id.fragment_homepage_maincontains_refreshlistview);
        mRefreshListView.setXListViewListener(this);
        mRefreshListView.setOnScrollListener(this);
        // Load-more stays off until success decides from the data whether the channel can page
        // further.
        mRefreshListView.setPullLoadEnable(false);
        netFailedLayout = (LinearLayout) view
                .findViewById(R.id.net_connection_channel_linearlayout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) view
                .findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view
                .findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        progressBar = (CircularProgress) view
                .findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view
                .findViewById(R.id.channel_page_loadinfo);
        mPopMessage = (TextView) view
                .findViewById(R.id.fragment_channel_pop_tips);
        scrollTopBtn = (ImageView) view.findViewById(R.id.channel_toTop_img);
        scrollTopBtn.setOnClickListener(this);

        /**
         * 获取参数
         */
        Bundle args = getArguments();
        if (args != null) {
            mTempTagModel = (Subscription) args.getSerializable(KEY_TAGMODEL);
        }

        // initLocalFile may replace this list with the one read from the cache.
        mShowData.ensureCapacity(500);

        if (mTempTagModel != null) {
            mVideoLayout = (LinearLayout) view.findViewById(R.id.channel_layout_video);
            // Channels of type 4 get transparent 10dp gaps between rows instead of a divider line.
            if (mTempTagModel.getType() == 4) {
                int padding = AndroidUtil.dip2px(context, 10);

                mRefreshListView.setDivider(new ColorDrawable(Color
                        .parseColor("#00000000")));
                mRefreshListView.setDividerHeight(padding);
            }

            // The window is only captured when a channel was passed. The player helpers use it for
            // full-screen handling.
            mWindow = ((Activity) context).getWindow();
        }

        // The footer is hidden for channel -2, and onLoadMore sends that channel to TabHome
        // instead of paging.
        if (mTempTagModel != null && mTempTagModel.getId() == -2L) {
            mRefreshListView.setShowFooter(false);
        }
        if (mTempTagModel != null) {
            // The cache is read before any request, so the previous content and cursor show at
            // once and the first request can use the saved newest timestamp.
            initLocalFile();// 初始化数据
        }

        // arg1 carries the number of new blocks. A positive count fills the formatted count text,
        // and zero or less shows the "nothing new" text. setBlockList queues the hide message 2500
        // ms after showing.
        mPopTipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_VISIABLE_POP_TIP) {
                    if (mPopMessage != null && context != null) {
                        mPopMessage.setVisibility(View.VISIBLE);
                        int size = msg.arg1;
                        String tipMsg = "";
                        if (size > 0) {
                            tipMsg = String.format(
                                    context.getResources().getString(R.string.channel_tip_count_text),
                                    size);
                        } else {
                            tipMsg = context.getResources().getString(R.string.channel_tip_none_text);
                        }

                        mPopMessage.setText(tipMsg);
                    }
                } else if (msg.what == MESSAGE_TIP_GONE) {
                    if (mPopMessage != null) {
                        mPopMessage.setVisibility(View.GONE);
                    }
                }
                super.handleMessage(msg);
            }

        };

        boolean isLoadData = true;
        if (args != null) {
            isLoadData = args.getBoolean(KEY_ISLOADDATA, true);
        }

        // An initial status of PULL loads immediately with the spinner. Any other value goes
        // through loadData, which is subject to its 5 second throttle.
        if (isLoadData) {
            int loadType = KEY_INITLOAD_STATUS_PULL;
            if (args != null) {
                loadType = args.getInt(KEY_INITLOAD_STATUS, KEY_INITLOAD_STATUS_PULL);
            }

            if (loadType == KEY_INITLOAD_STATUS_PULL) {
            /*
             * 正常加载，显示loading..
             */
                pullrefresh();
            } else {
                /**
                 * 静默加载
                 **/
                loadData();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        return view;
    }

    /**
     * Builds the cache file name from the channel id and type. For example, id 12 with type 3
     * gives "topicinfo_12_3", and the cursor file becomes "topicinfo_12_3_subTime".
     */
    private String getCacheFileId(Subscription mTag) {
        StringBuilder builder = new StringBuilder();
        String namespace = "topicinfo_";
        builder.append(namespace);
        String id = String.valueOf(mTag.getId());
        builder.append(id);
        builder.append("_");
        String type = String.valueOf(mTag.getType());
        builder.append(type);
        String fileId = builder.toString();
        // The returned string is already built, so clearing the builder does not affect it.
        builder.setLength(0);
        return fileId;
    }

    /**
     * 填充主界面数据
     *
     * @param topicInfo
     * @param isLocal     是否是读取本地文件
     * @param subscript   缓存文件id
     * @param isLoadmore  是否是加载更多
     * @param isFirstType 是否是第一个分组为banner
     */
    private void setShowData(TopicInfo topicInfo, boolean isLocal, String subscript,
                             boolean isLoadmore, boolean isFirstType) {

        // The response id 30004 takes a simpler path, rebuilding the list as banner, blocks and
        // comic and handing it to the adapter with resetData. Every other response is merged piece
        // by piece with paired adapter appends. Both paths end by writing the cache.
        ArrayList<TopicBlock> mtempShowData = null;
        // A status 0 response that is not a load-more starts the list over, so the ad scan index
        // is reset and both the list and the adapter are emptied.
        if (topicInfo.getStatus() == 0 && !isLoadmore) {
            position = 0;
            mShowData.clear();
            if (mAdapter != null) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        }
        timestamp = topicInfo.getTimestamp();
        if (topicInfo.getId() == 30004) {
            if (topicInfo != null && topicInfo.getBannerBlock() != null && topicInfo.getStatus() == 0 && !isLoadmore) {
                if (topicInfo.getBannerBlock().getTopicItems() != null
                        && topicInfo.getBannerBlock().getTopicItems().size() > 0) {
                    mShowData.add(0, topicInfo.getBannerBlock());
                }
            }
            if (topicInfo != null && topicInfo.getTopicBlockList() != null
                    && topicInfo.getStatus() == 0
                    && !isLoadmore
                    && topicInfo.getTopicBlockList().size() > 0) {
                mtempShowData = topicInfo.getTopicBlockList();
                if (!mtempShowData.isEmpty()) {
                    mShowData.addAll(mtempShowData);
                }
            }
            if (topicInfo != null
                    && topicInfo.getTopicBlockList() != null
                    && topicInfo.getStatus() == 1
                    && isLoadmore
                    && topicInfo.getTopicBlockList().size() > 0) {
                mtempShowData = topicInfo.getTopicBlockList();
                if (!mtempShowData.isEmpty()) {
                    mShowData.addAll(mtempShowData);
                }
            }
            if (topicInfo != null
                    && topicInfo.getComicData() != null
                    && topicInfo.getComicData().size() > 0
                    && topicInfo.getStatus() == 0 && !isLoadmore) {
                // Channels 3 and 48 do not get the comic block in the second slot on this path.
                if (mTempTagModel.getId() != 3 && mTempTagModel.getId() != 48) {
                    TopicBlock topicBlock = topicInfo.getComicData().get(0);
                    mShowData.add(1, topicBlock);
                }
            }
            mAdapter.resetData(mShowData);
            mAdapter.notifyDataSetChanged();
        } else {
            // Handles the main block list first. Status 1 inserts or appends, status 0 swaps the
            // list reference, so the header, comic and banner inserts below land on top of it.
            setBlockList(topicInfo.getTopicBlockList(),
                    topicInfo.getStatus(), isLoadmore);
            // Channels of type 143 never get the header block. Otherwise only the first header
            // block is placed at index 0.
            if (mTempTagModel.getType() != 143) {
                if (topicInfo.getHeaderList() != null
                        && topicInfo.getHeaderList().size() > 0
                        && topicInfo.getStatus() == 0
                        && !isLoadmore) {
                    TopicBlock topicBlock = topicInfo.getHeaderList().get(0);
                    mShowData.add(0, topicBlock);
                    mAdapter.appendData(topicInfo.getHeaderList(), 0);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // A status 1 refresh with no new comic data moves the existing comic block back near
            // the top. Channels 48 and 144 look for template 20002, the others for 20005. It goes
            // to index 1 when a banner (101 or 201) is first, else to index 0. For example,
            // [banner, A, B, comic] becomes [banner, comic, A, B].
            if (topicInfo.getComicData() != null
                    && topicInfo.getComicData().size() > 0
                    && !isLoadmore) {// 撸漫画加到最上面，只加一个
                TopicBlock topicBlock = topicInfo.getComicData().get(0);
                mShowData.add(0, topicBlock);
                mAdapter.appendData(topicInfo.getComicData(), 0);
                mAdapter.notifyDataSetChanged();
            } else if (topicInfo.getStatus() == 1
                    && (mTempTagModel.getId() == 48 || mTempTagModel.getId() == 144)) {
                for (int i = 0; i < mShowData.size(); i++) {
                    if (mShowData.get(i).getTemplate()
                            == 20002) {
                        if (isFirstType) {
                            mShowData.add(1, mShowData.remove(i));
                            mAdapter.appendData(topicInfo.getComicData(), 1);
                        } else {
                            TopicBlock block = mShowData.get(0);
                            if (block.getTemplate() == 101 || block.getTemplate() == 201) {
                                mAdapter.appendData(topicInfo.getComicData(), 1);
                                mShowData.add(1, mShowData.remove(i));
                            } else {
                                mAdapter.appendData(topicInfo.getComicData(), 0);
                                mShowData.add(0, mShowData.remove(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            } else if (topicInfo.getStatus() == 1) {
                for (int i = 0; i < mShowData.size(); i++) {
                    if (mShowData.get(i).getTemplate()
                            == 20005) {
                        if (isFirstType) {
                            mShowData.add(1, mShowData.remove(i));
                            mAdapter.appendData(topicInfo.getComicData(), 1);
                        } else {
                            TopicBlock block = mShowData.get(0);
                            if (block.getTemplate() == 101 || block.getTemplate() == 201) {
                                mAdapter.appendData(topicInfo.getComicData(), 1);
                                mShowData.add(1, mShowData.remove(i));
                            } else {
                                mAdapter.appendData(topicInfo.getComicData(), 0);
                                mShowData.add(0, mShowData.remove(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // Ads are placed before the banner goes in at index 0. addPositionData skips banner
            // and comic templates when counting, so this order does not shift ad slots.
            addAdData(mTempTagModel, adDataList, isLoadmore, topicInfo, isFirstType);
            if (topicInfo != null && topicInfo.getBannerBlock() != null
                    && topicInfo.getStatus() == 0 && !isLoadmore
                    && topicInfo.getBannerBlock().getTopicItems() != null) {
                // A banner with no items is retagged as template 201 before focus ads are mixed
                // into it.
                if (topicInfo.getBannerBlock().getTopicItems().size() == 0) {
                    topicInfo.getBannerBlock().setTemplate(201);
                }
                ArrayList<TopicBlock> topicBlockList = new ArrayList<>();
                // Each T_FOCUS ad becomes a banner item at its position minus one, or at the end
                // if the banner is shorter. With 2 items, an ad at position 2 goes to index 1, and
                // one at position 5 is appended at index 2. Channel 144 gets no focus ads.
                if (adDataList != null && adDataList.size() > 0 && mTempTagModel.getId() != 144) {
                    for (int i = 0; i < adDataList.size(); i++) {
                        AdData adData = adDataList.get(i);
                        if (adData != null && adData.type.equals("T_FOCUS")) {
                            TopicItem topicItem = new TopicItem();
                            topicItem.setAdData(adDataList.get(i));
                            topicItem.setTemplate(201);
                            int index = adData.position - 1;
                            if (topicInfo.getBannerBlock().getTopicItems().size() < index) {
                                topicInfo.getBannerBlock().getTopicItems().add(topicInfo.getBannerBlock().getTopicItems().size(), topicItem);
                            } else {
                                topicInfo.getBannerBlock().getTopicItems().add(index, topicItem);
                            }
                        }
                    }
                }

                // The banner row is only shown when it ended up with at least one item, real or
                // ad.
                if (topicInfo.getBannerBlock().getTopicItems().size() > 0) {
                    topicBlockList.add(topicInfo.getBannerBlock());
                    mAdapter.appendData(topicBlockList, 0);
                    mShowData.add(0, topicInfo.getBannerBlock());
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
        // The cache is rewritten after every merge, load-more included, so it holds every row
        // currently shown together with the cursor.
        writeTopicFile(subscript, mShowData, timestamp, mSubTime);
    }

    /**
     * Index into adDataList where the next addAdData scan starts. It is reset to 0 on a full
     * refresh, on status 1 merges and in onDestroy.
     */
    int position = 0;

    /**
     * 追加广告
     *
     * @param mTag       频道实体
     * @param adDataList 广告集合
     * @param isLoadmore 是否是加载更多
     */
    private synchronized void addAdData(final Subscription mTag, final ArrayList<AdData> adDataList, final boolean isLoadmore, TopicInfo topicInfo, boolean isFirstType) {
        // The two channel combinations (type 13, id -3) and (type -1, id -4) never receive direct
        // ads, nor do channels -2 and 144, type 10 channels, or an empty list.
        if ((mTag.getType() == 13 && mTag.getId() == -3L)
                || (mTag.getType() == -1 && mTag.getId() == -4L)) {
            return;
        }

        if (adDataList == null || mShowData.size() <= 0
                || mTag.getId() == -2L || mTag.getType() == 10 || mTag.getId() == 144L) {
            return;
        }
        // A null response (failed pull or load-more) or a status 1 merge strips the previous ad
        // blocks and rescans from the first ad. For status 0, setShowData already cleared the list
        // and reset position.
        if (topicInfo == null) {
            position = 0;
            removeAdData(mShowData, false);
        } else {
            if (topicInfo != null && topicInfo.getStatus() == 1) {
                position = 0;
                removeAdData(mShowData, false);
            }
        }

        // Only BIZ_DIRECT ads become rows, each wrapped as a template 10001 block. An ad is placed
        // only once the list holds at least its position count of rows, and position then moves
        // past it. For example, with ads at 5 and 30 and 12 rows, the first is placed and the
        // second waits for a later scan after the list grows.
        for (int i = position; i < adDataList.size(); i++) {
            AdData adData = adDataList.get(i);
            if (adData != null && adData.type.equals("BIZ_DIRECT")) {
                ArrayList<TopicBlock> topicBlockList = new ArrayList<>();
                TopicBlock topicBlock = new TopicBlock();
                TopicItem topicItem = new TopicItem();
                topicItem.setAdData(adData);
                topicItem.setTemplate(10001);
                ArrayList<TopicItem> topicItems = new ArrayList<>();
                topicItems.add(topicItem);
                topicBlock.setTopicItems(topicItems);
                topicBlock.setTemplate(10001);//机构广告
                topicBlockList.add(topicBlock);
                adDataListRemove.add(topicBlock);
                if (mShowData.size() >= adData.position) {
                    if (isFirstType) {
                        addPositionData(adData, topicBlockList, topicBlock, true);
                        position = i + 1;
                    } else {
                        addPositionData(adData, topicBlockList, topicBlock, true);
                        position = i + 1;
                    }
                }
            }
        }
    }

    /**
     * Counts content rows, ignoring the listed banner, comic and zero templates, and inserts the
     * ad right after the row where the count reaches position minus one. For [banner, A, B, C]
     * with position 3, the count hits 2 at B, so the ad lands at index 3 as the third content row.
     * The contains check keeps an ad from being inserted twice.
     */
    private void addPositionData(AdData mAdData, ArrayList<TopicBlock> topicBlockList, TopicBlock topicBlock, boolean isFirstType) {
        int position = mAdData.position;
        int size = mShowData.size();
        if (isFirstType) {
            int index = 0;
            for (int i = 0; i < size; i++) {
                int template = mShowData.get(i)
                        .getTemplate();
                // 横幅、漫画等非内容分组不计入广告位置
                if (template == 20002
                        || template == 101
                        || template == 201
                        || template == 121
                        || template == 20001
                        || template == 20005
                        || template == 0) {

                } else {
                    index += 1;
                }
                if (index == position - 1) {
                    if (!mShowData.contains(topicBlock)) {

                        mAdapter.appendData(topicBlockList, i + 1);
                        mShowData.add(i + 1, topicBlock);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * 在列表中移除广告数据
     *
     * @param topicBlockList
     */
    private void removeAdData(ArrayList<TopicBlock> topicBlockList, boolean isRemoveAllAd) {
        for (int i = 0; i < adDataListRemove.size(); i++) {
            TopicBlock topicBlock = adDataListRemove.get(i);
            if (mAdapter != null) {
                ArrayList<TopicItem> topicItemList = topicBlock.getTopicItems();
                if (!(topicItemList == null || topicItemList.isEmpty())) {
                    for (int j = 0; j < topicItemList.size(); j++) {
                        TopicItem topicItem = topicItemList.get(j);
                        mAdapter.removeTopicAdData(topicItem);
                    }
                }
            }
            topicBlockList.remove(topicBlock);
        }

        if (!isRemoveAllAd && adDataListRemove != null) {
            adDataListRemove.clear();
        }
    }

    /**
     * 初始化本地化数据 用于获取缓存的频道数据列表
     */
    public void initLocalFile() {
        mShowData = readTopicFile(getCacheFileId(mTempTagModel));// 读取上次保存的数据
        initLocalFileSetShow();
    }

    /**
     * With cached data, restored ad blocks are registered for later removal and success(true)
     * builds the adapter over the cache. Without it, an empty adapter is attached and load-more
     * stays off. Without a context it stops early.
     */
    public void initLocalFileSetShow() {
        if (mShowData != null) {
            for (int i = 0; i < mShowData.size(); i++) {
                TopicBlock topicBlock = mShowData.get(i);
                if (topicBlock.getTemplate() == 10001) {
                    adDataListRemove.add(topicBlock);
                }
            }
            success(true);
        } else {
            if (context == null)
                return;
            mShowData = new ArrayList<>();
            mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_"
                    + mTempTagModel.getType(), true);
            mRefreshListView.setAdapter(mAdapter);
            mRefreshListView.setPullLoadEnable(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the timestamp and then the list into one buffer, and the cursor into a second. The
     * bytes are produced now on the calling thread, so later edits to the shown list do not change
     * what is saved. Only the file writes run later as a background task. On an IOException the
     * task still saves whatever bytes were written.
     */
    private void writeTopicFile(final String id, final ArrayList<TopicBlock> data, final long timestamp, final SubTime mVirtualTime) {
        final ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        final ByteArrayOutputStream mVirtualTimeByStream = new ByteArrayOutputStream();
        ObjectOutputStream os = null;
        ObjectOutputStream timeStream = null;
        try {
            os = new ObjectOutputStream(mByteArrayOutputStream);
            timeStream = new ObjectOutputStream(mVirtualTimeByStream);
            os.writeLong(timestamp);
            os.writeObject(data);
            os.flush();
            os.close();
            timeStream.writeObject(mVirtualTime);
            timeStream.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppUtil.startUnImportTask(new Runnable() {
            public void run() {
                FileUtil.instance().saveXml(id, mByteArrayOutputStream.toByteArray());
                FileUtil.instance().saveXml(id + "_subTime", mVirtualTimeByStream.toByteArray());
            }
        });
    }

    /**
     * 读取本地保存的文件
     *
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    private ArrayList<TopicBlock> readTopicFile(final String id) {
        VivaLog.d(TAG, "readTopicFile=" + id);
        byte[] data = FileUtil.instance().getXml(id);
        byte[] mVirtualTimeByteStream = FileUtil.instance().getXml(id + "_subTime");
        ObjectInputStream is;
        ObjectInputStream timeStream;
        if (data == null) {
            return null;
        }
        try {
            is = new ObjectInputStream(new ByteArrayInputStream(data));
            timestamp = is.readLong();
            ArrayList<TopicBlock> topicBlockList = (ArrayList<TopicBlock>) is.readObject();
            if (mVirtualTimeByteStream != null) {
                timeStream = new ObjectInputStream(new ByteArrayInputStream(mVirtualTimeByteStream));
                mSubTime = (SubTime) timeStream.readObject();
                timeStream.close();
            }
            is.close();
            return topicBlockList;
        } catch (IOException e) {
            VivaLog.w(TAG, e.toString());
        } catch (ClassNotFoundException e) {
            VivaLog.w(TAG, e.toString());
        }
        return null;
    }

    private Handler mPopTipHandler;

    /**
     * 刷新页面
     */
    public void pullrefresh() {
        if (mTempTagModel != null) {
            load(false, 0, mSubTime.getNewtime(), false, true);
        }
    }

    /**
     * 刷新页面
     */
    public void init() {
        // Same request as pullrefresh but with a zero cursor.
        load(false, 0, 0, false, true);
    }

    /**
     * 判断是否有数据
     */
    public boolean isHasData(int tag) {
        if (mAdapter == null || mShowData == null || mShowData.size() == 0) {
            return false;
        } else {
            switch (tag) {
                case 0:
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * When offline, no request is made and onErrorOrSuccess(false) shows the failure layout only
     * if nothing is displayed yet.
     */
    private void load(boolean isPull, long oldtime, long newtime, boolean isLoadmore, boolean isFirstType) {
        boolean isNetConnected = NetworkUtil.isNetConnected(context);
        if (isNetConnected) {
            getData(mTempTagModel, isPull, oldtime, newtime, isLoadmore, isFirstType);
        } else {
            onErrorOrSuccess(false);
        }
    }

    /**
     * mLastLoadTime starts at 0, so the first call always passes. Later calls with intervals under
     * 5 s just toast. For example, a call 10 s after the last load runs only if mIsLoadAble is
     * true, while after 15 s it is forced true first.
     */
    public void loadData() {
        long current = System.currentTimeMillis();
        long intervalTime = current - mLastLoadTime;
        /**
         * 15秒没有刷新，恢复刷新操作
         */
        if (intervalTime > 15 * 1000) {
            if (!mIsLoadAble) {
                mIsLoadAble = true;
            }
        }

        /**
         * 五秒内不允许重复刷新
         */
        if (intervalTime >= 5 * 1000 && mIsLoadAble) {
            mLastLoadTime = current;
            load(false, 0, 0, false, true);
        } else {
            ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
        }
    }

    /**
     * 更新列表加载状态，按需重建适配器
     */
    private void success(boolean isSetdata) {
        if (context != null) {
            /**
             * 数据没有填充就禁用下拉加载
             */
            if (mShowData.isEmpty()) {
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else if (mTempTagModel.getId() == -5L && mShowData.size() >= 100) {
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else if (mTempTagModel.getId() == 144) {//长读号频道不支持加载更多
                mRefreshListView.setPullLoadEnable(false);
                mRefreshListView.setShowFooter(false);
            } else {
                mRefreshListView.setPullLoadEnable(true);
            }

            if (isSetdata) {
                if (mTempTagModel.getType() == 10) {
                    mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_"
                            + mTempTagModel.getType(), false);
                } else {
                    // For each block, the difference between the reported update count and the
                    // stored one is added to the block's unread count, then the stored count is
                    // updated. Stored 7 and reported 10 add 3 unread and store 10. Any nonzero
                    // difference is added, a drop included.
                    if (mTempTagModel.getId() == 144) {
                        int userId = Login.getLoginId(context);
                        for (TopicBlock topicBlock : mShowData) {
                            int localCount = SharedPreferencesUtil.getUpdateCount(context, String.valueOf(userId), topicBlock.getId() + "");
                            int count = topicBlock.getUpdateCount() - localCount;
                            int notReadCount = SharedPreferencesUtil.getChangDuHaoNotReadCount(context, String.valueOf(userId), topicBlock.getId() + "");
                            if (count != 0) {
                                SharedPreferencesUtil.setChangDuHaoNotReadCount(context, String.valueOf(userId), topicBlock.getId() + "", notReadCount + count);
                            }
                            SharedPreferencesUtil.setUpdateCount(context, String.valueOf(userId), topicBlock.getId() + "", topicBlock.getUpdateCount());
                        }
                    }
                    mAdapter = new TopicInfoListAdapter(context, mShowData, mTempTagModel.getId() + "_"
                            + mTempTagModel.getType(), true);
                }
                mRefreshListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status 1 as load-more appends at the end and returns without a tip. Status 1 otherwise
     * inserts the new blocks below a leading banner (101 or 201) or at the top, then queues the
     * tip. Status 0 outside load-more only swaps the list reference and leaves the adapter to
     * success.
     */
    private void setBlockList(ArrayList<TopicBlock> topicBlockList, int status, boolean isLoadmore) {
        if (topicBlockList != null) {
            if (status == STYPE_ADD_TOHEADER) {
                if (isLoadmore) {
                    mAdapter.appendData(topicBlockList, false);
                    mShowData.addAll(topicBlockList);
                    mAdapter.notifyDataSetChanged();
                    return;
                } else {
                    /**
                     * 新的Block加在Banner下面
                     */
                    if (mShowData.size() > 0) {
                        TopicBlock topicBlock = mShowData.get(0);
                        if (topicBlock.getTemplate() == 101
                                || topicBlock.getTemplate() == 201) {
                            mAdapter.appendData(topicBlockList, 1);
                            mShowData.addAll(1, topicBlockList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.appendData(topicBlockList, 0);
                            mShowData.addAll(0, topicBlockList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mAdapter.appendData(topicBlockList, 0);
                        mShowData.addAll(0, topicBlockList);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // Channel -2 never shows the new-items tip.
                if (mPopTipHandler != null && topicBlockList != null) {
                    if (mTempTagModel.getId() != -2L) {
                        Message msg = new Message();
                        msg.arg1 = topicBlockList.size();
                        msg.what = MESSAGE_VISIABLE_POP_TIP;
                        mPopTipHandler.sendMessage(msg);
                        mPopTipHandler.sendEmptyMessageDelayed(MESSAGE_TIP_GONE,
                                2500);
                    }
                }
            } else if (status == STYPE_REPLACEALL && !isLoadmore) {
                mShowData = topicBlockList;
            }
        }
    }

    /**
     * The network toast only appears when rows are already shown; with an empty list, the failure
     * layout from onErrorOrSuccess carries the message.
     */
    private void failt() {
        if (mShowData != null && mShowData.size() > 0) {
            ToastUtils.instance().showTextToast(context, R.string.network_disable);
        }

        if (mRefreshListView != null) {
            mRefreshListView.stopRefresh();
            mRefreshListView.stopLoadMore();
        }
        changeFootViewText(false);
        isLoadingMore = false;
    }

    /**
     * Posted 60 s after each pull. If no result arrived by then, it stops the header, re-enables
     * pulling and disposes the stale request. onNext removes it when a result does arrive.
     */
    private Runnable refreshR = new Runnable() {

        @Override
        public void run() {
            mRefreshListView.stopRefresh();
            mIsRefersh = true;
            if (disposables != null) {
                disposables.clear();
            }
        }
    };

    @Override
    public void onRefresh(final XListView refreshView) {
        if (!NetworkUtil.isNetConnected(context)) {
            failt();
            return;
        }

        if (mIsRefersh) {
            mIsRefersh = false;
            boolean isLoadMore = false;
            boolean isFirstType = false;
            getData(mTempTagModel, true, 0, mSubTime.getNewtime(), isLoadMore, isFirstType);
            mPopTipHandler.postDelayed(refreshR, 60 * 1000);
        }
    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * Only channel -2 reacts here. Paging for other channels is started from onScrollStateChanged
     * when the list stops at its last row.
     */
    @Override
    public void onLoadMore(XListView refreshView) {
        if (mTempTagModel != null && mTempTagModel.getId() == -2L) {
            TabHome.invoke(context, false);
        }
    }

    /**
     * Set once, on the first scroll callback, to the row after the last visible one, roughly one
     * screen. Scrolling past it shows the back-to-top button in AudiovisualActivity.
     */
    private int secondPageIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
        // For example, the first visible row 10 with 5 rows visible gives 14.
        lastVisibleItem = firstVisiblePosition + visibleItemCount - 1;

        if (secondPageIndex == 0) {
            secondPageIndex = mRefreshListView.getLastVisiblePosition() + 1;
        }
        if (context instanceof AudiovisualActivity) {
            // While the video is full screen the back-to-top button stays hidden.
            if (isFullScreen) {
                scrollTopBtn.setVisibility(View.GONE);
            } else if (firstVisiblePosition > 0 && firstVisiblePosition > secondPageIndex) {
                if (scrollTopBtn.getVisibility() == View.GONE) {
                    scrollTopBtn.setVisibility(View.VISIBLE);
                }
            } else if (firstVisiblePosition > 0 && firstVisiblePosition < secondPageIndex) {
                if (scrollTopBtn.getVisibility() == View.VISIBLE) {
                    scrollTopBtn.setVisibility(View.GONE);
                }
            }
        }
        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }

        if (context != null && context instanceof AudiovisualActivity
                || context instanceof InterestActivity) {
            // Nothing to track when no video plays, the feed is in full screen, or no feed view
            // was given.
            if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView == null) {
                return;
            }
            int[] l = new int[2];
            //获取控件在屏幕的位置，返回的是左上角的坐标
            mVivaPlayerFeedView.getLocationOnScreen(l);

            // Computed on first use only, so later layout changes to the bar are not picked up.
            if (topHeight == 0) {
                topHeight = (int) getResources().getDimension(R.dimen.top_bar_height) + ScreenUtil.getStatusHeight(getActivity());
            }
            mXPosition = l[0];
            mYPosition = l[1] - topHeight;
            reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);
            // Positions are compared shifted down by one against the visible range. With the first
            // visible row 4 and the last 9, items 3 to 8 keep playing and any other position
            // closes the player.
            if (mCurrentPosition >= firstVisiblePosition - 1 && mCurrentPosition <= lastVisibleItem - 1) {

            } else {
                closePlayer();
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (mTempTagModel != null
                && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            // 判断是否滚动到底部
            if (lastVisibleItem >= mAdapter.getCount() - 1 && mAdapter != null && mAdapter.getCount() > 0) {
                if (!isLoadingMore) {
                    boolean isNetConnected = NetworkUtil.isNetConnected(context);
                    if (isNetConnected) {
                        if (context != null && context instanceof AudiovisualActivity
                                || context instanceof InterestActivity) {
                            closePlayer();
                        }
                        changeFootViewText(true);
                        isLoadingMore = true;
                        load(false, mSubTime.getOldtime(), 0, true, false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment re-enables pull-to-refresh even if a request was left pending.
        mIsRefersh = true;
        if (mAdapter != null) {
            mAdapter.startBanner();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        VideoHelper.isADFullScreen = false;
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewResume();
        }
        // The mobile-data warning for channel 163 shows once. The shared config flag is cleared so
        // other visits do not repeat it until something sets it again.
        if (VivaApplication.config.isFeedLive4GShow && mTempTagModel.getId() == 163L &&
                NetHelper.getNetType(context).equals("mobile")) {
            VivaApplication.config.isFeedLive4GShow = false;
            ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
        }
    }

    @Override
    public void onPause() {
        if (mAdapter != null) {
            mAdapter.stopBanner();
        }
        // Pauses the shared player even when this fragment created no player view.
        VivaPlayerInstance.onViewPause();
        stopVideo();
        super.onPause();
    }

    public void stopVideo() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The player is closed before the view goes away, and shown rows are dropped. The cache file
     * still holds them for the next initLocalFile.
     */
    @Override
    public void onDestroyView() {
        closePlayer();
        super.onDestroyView();
        if (mShowData != null) {
            mShowData.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad scan index restarts from the first ad when the fragment is created again.
        position = 0;
    }

    /**
     * Runs one request as an Observable. The map step does network I/O, ad lookup and cursor
     * updates on the io scheduler, and onNext merges on the main thread. A null result, or any
     * exception, reaches onNext(null) through onError.
     */
    private void getData(final Subscription tag, final boolean isPull, final long oldesttime,
                         final long newesttime, final boolean isLoadmore, final boolean isFirstType) {
        if (context == null) {
            onErrorOrSuccess(false);
            return;
        }

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        disposables.add(Observable.just(tag).map(new Function<Subscription, TopicInfo>() {
            @Override
            public TopicInfo apply(@NonNull Subscription subscription) throws Exception {
                if (subscription == null || !NetworkUtil.isNetConnected(context)) {
                    // RxJava 2 does not allow null from map(), so this case goes to onError, which
                    // hands it on to onNext's null branch.
                    return null;
                }

                HttpHelper httpHelper = new HttpHelper(context);
                // mSubTime is read and written here on the io thread while the main thread may
                // read it for the next request.
                long time = mSubTime.getTime();
                Result<TopicInfo> result = null;
                // Channel id 30004 uses a different endpoint. Both get the same cursors and server
                // time.
                if (subscription.getId() == 30004L) {
                    result = httpHelper.getSelfDataList(subscription, oldesttime, newesttime, time);
                } else {
                    result = httpHelper.getDataList(subscription, oldesttime, newesttime, time);
                }
                // Ads are fetched in the same background call before the result is checked, so
                // adDataList is ready when onNext merges.
                getAdData(isLoadmore, isFirstType, subscription, result);// 获取广告数据
                if (result == null) {
                    return null;
                } else {
                    TopicInfo data = result.getData();
                    if (data == null) {
                        return null;
                    }
                    // Load-more moves only the oldest cursor and pull moves only the newest, and
                    // each only for positive values.
                    if (isLoadmore && !isPull) {//加载更多请求
                        if (data.getOldesttimestamp() > 0) {
                            long oldTime = data.getOldesttimestamp();
                            mSubTime.setOldtime(oldTime);
                        }
                    }

                    if (isPull && !isLoadmore) {//刷新请求
                        if (data.getNewsttimestamp() > 0) {
                            long newTime = data.getNewsttimestamp();
                            mSubTime.setNewtime(newTime);
                        }
                    }

                    // A status 0 response resets both cursors from the response, even when a value
                    // is 0.
                    if (data.getStatus() == 0) {
                        mSubTime.setNewtime(data.getNewsttimestamp());//新增并且覆盖子数据的时间
                        mSubTime.setOldtime(data.getOldesttimestamp());
                    }

                    long newTmp = data.getTimestamp();
                    if (newTmp > 0) {
                        mSubTime.setTime(newTmp);
                    }

                    return data;
                }
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            public void accept(@NonNull Disposable disposable) throws Exception {
                // Only silent loads (neither pull nor load-more) show the list's own loading
                // state. The request subscribes here, so further pulls stay blocked until a result
                // arrives.
                if (!isPull && !isLoadmore && mRefreshListView != null) {
                    mRefreshListView.startLoading();
                }
                mIsRefersh = false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<TopicInfo>() {
            @Override
            public void onNext(@NonNull final TopicInfo topicInfo) {
                if (context != null
                        && (context instanceof AudiovisualActivity || context instanceof InterestActivity))
                    closePlayer();
                mPopTipHandler.removeCallbacks(refreshR);
                mIsLoadAble = true;
                mIsRefersh = true;
                if (mTempTagModel != null) {
                    changeFootViewText(false);
                }
                // Decided from the rows shown before this response, so the merge knows whether a
                // banner currently leads the list.
                boolean isFirstBlockType = false;
                if (mShowData != null && mShowData.size() > 0) {
                    TopicBlock _tempBlock = mShowData.get(0);
                    if (_tempBlock.getTemplate() == 101 || _tempBlock.getTemplate() == 201) {
                        isFirstBlockType = true;
                    }
                }
                // Online, an empty result toasts "nothing new" except on load-more or channel -5,
                // while offline goes through failt. Pulls and load-mores then re-place direct ads
                // from the first one and rewrite the cache.
                if (topicInfo == null) {
                    if (NetworkUtil.isNetConnected(context)) {
                        if (!isLoadmore && mTempTagModel != null && mTempTagModel.getId() != -5L) {
                            ToastUtils.instance().showTextToast(context, R.string.channel_tip_none_text);
                        }
                    } else {
                        failt();
                    }
                    if (isPull || isLoadmore) {
                        addAdData(mTempTagModel, adDataList, isLoadmore, topicInfo, isFirstBlockType);
                    }
                    writeTopicFile(getCacheFileId(mTempTagModel), mShowData, timestamp, mSubTime);//将数据写入缓存文件
                    isLoadingMore = false;
                    onErrorOrSuccess(false);
                } else {
                    // The success layout is shown first. A merge exception is only printed, so
                    // isLoadingMore is still reset after it.
                    onErrorOrSuccess(true);
                    try {
                        if (context instanceof InterestActivity) {
                            ((InterestActivity) context).setShareData(topicInfo, mTempTagModel);
                        }
                        setShowData(topicInfo, false, getCacheFileId(mTempTagModel), isLoadmore, isFirstBlockType);//填充主界面
                        //刷新页面
                        success(statuss(isPull, isLoadmore, topicInfo.getStatus()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isLoadingMore = false;
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                onNext(null);
            }

            @Override
            public void onComplete() {
                isLoadingMore = false;
            }
        }));

    }

    /**
     * 判断是否需要重建列表适配器
     *
     * @param isPull     是否是刷新动作
     * @param isLoadmore 是否是加载更多
     * @param status     服务器返回的状态
     * @return
     */
    private boolean statuss(boolean isPull, boolean isLoadmore, int status) {
        if (!isPull && status != STYPE_REPLACEALL || isLoadmore) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the list when rows exist or the request succeeded, and the failure layout otherwise.
     * Either way it stops the spinner, footer and both pull animations.
     */
    private void onErrorOrSuccess(boolean isSuccessed) {
        if (mRefreshListView != null && netFailedLayout != null) {
            if (mShowData.size() > 0 || isSuccessed) {
                mRefreshListView.setVisibility(View.VISIBLE);
                netFailedLayout.setVisibility(View.GONE);
                progressBar.stopSpinning();
                progressBar.setVisibility(View.GONE);
                loadInfoTv.setVisibility(View.GONE);
            } else {
                mRefreshListView.setVisibility(View.GONE);
                netFailedLayout.setVisibility(View.VISIBLE);
                progressBar.stopSpinning();
                progressBar.setVisibility(View.GONE);
                loadInfoTv.setVisibility(View.GONE);
            }
            changeFootViewText(false);
            isLoadingMore = false;
            if (mRefreshListView != null) {
                mRefreshListView.stopRefresh();
                mRefreshListView.stopLoadMore();
            }
        }
    }

    /**
     * True shows the loading text with a spinner in the footer; false restores the "load more"
     * text.
     */
    private void changeFootViewText(boolean flag) {
        if (mRefreshListView.mFooterView != null) {
            TextView footer = (TextView) (mRefreshListView.mFooterView
                    .findViewById(R.id.xlistview_footer_text));
            CircularProgress footer_progress = (CircularProgress) mRefreshListView.mFooterView
                    .findViewById(R.id.xlistview_footer_progress);
            if (flag) {
                footer.setText(R.string.dataloading);
                footer_progress.setVisibility(View.VISIBLE);
            } else {
                footer.setText(R.string.loadmoretext);
                footer_progress.setVisibility(View.GONE);
            }
            mRefreshListView.mFooterView.invalidate();
        }
    }

    /**
     * 获取广告
     *
     * @param isLoadmore 是否是加载更多
     */
    private void getAdData(boolean isLoadmore, boolean isFirstType, Subscription subscription, Result<TopicInfo> result) {
        if (!isLoadmore && (mSubTime.getNewtime() != 0 || isFirstType)) {
            List<AdData> list = null;
            if (result != null && result.getData() != null
                    && result.getData().getStatus() == 0) {
                list = GetAd.instance()
                        .getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "T_FOCUS");
            }
            List<AdData> listData = GetAd.instance()
                    .getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "HEAD_NAME");
            List<AdData> listAdData = GetAd.instance()
                    .getAdDataByChannelAndTypeV2(context, subscription.getType() + "." + subscription.getId(), "BIZ_DIRECT");
            if (!(list == null && listAdData == null && listData == null)) {

                if (adDataList != null && adDataList.size() > 0) {
                    adDataList.clear();
                } else if (adDataList == null) {
                    adDataList = new ArrayList<>();
                }
                if (list != null) {
                    adDataList.addAll(list);
                }
                if (listData != null) {
                    adDataList.addAll(listData);
                }
                if (listAdData != null) {
                    adDataList.addAll(listAdData);
                }
            }
        }
    }

    /**
     * Stops the banner rotation; nothing happens before an adapter exists.
     */
    public void onParentTagChanged() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.stopBanner();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, the feed full-screen flag makes onScroll stop moving the overlay, and the
        // system UI is hidden around the video layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi((Activity) context, mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }
    }

    /**
     * Hands the current player, layout and position to the detail screen helper, then forgets the
     * position so scrolling no longer tracks or closes it.
     */
    public void forwardDetail(int position, TopicItem model) {
        VideoHelper.forwardDetail(position, mTempTagModel, model, (Activity) context,
                mVideoLayout, mVivaPlayerView, mWindow, mCurrentPosition);
        mCurrentPosition = -1;
    }

    /**
     * closePlayer runs first because it resets mCurrentPosition, so the new position must be set
     * after it. The player view is created only when the video layout is empty, and otherwise
     * reused. It is then registered as the shared current player.
     */
    public void play(VivaPlayerFeedView vivaPlayerFeedView, int position, int x, int y, int width, int height, VivaVideo vivaVideo) {
        mVivaPlayerFeedView = vivaPlayerFeedView;
        closePlayer();
        mCurrentPosition = position;
        mWidth = width;
        mHeight = height;
        mXPosition = x;
        mYPosition = y;
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(context, true);
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mVideoLayout.setEnabled(false);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;

    }

    /**
     * Clears the tracked position before the helper tears down playback, which also stops onScroll
     * from repositioning the overlay.
     */
    public void closePlayer() {
        mCurrentPosition = -1;
        VideoHelper.closePlayer((Activity) context, mWindow, mVideoLayout, mVivaPlayerView);
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    /**
     * The helper takes y before x, matching the argument order here.
     */
    private void reLayoutPlayerView(int width, int height, int y, int x) {
        VideoHelper.reLayoutPlayerView(width, height, y, x, mVideoLayout);
    }

    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry issues a pull with the newest cursor and swaps the failure layout for the
                // spinner and loading text. When offline it only toasts.
                if (context != null) {
                    if (NetworkUtil.isNetConnected(context)) {
                        getData(mTempTagModel, true, 0, mSubTime.getNewtime(), false, false);
                        netFailedLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startSpinning();
                        loadInfoTv.setVisibility(View.VISIBLE);
                        loadInfoTv.setText(R.string.homepage_loading);

                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
                break;
            case R.id.channel_toTop_img:
                FragmentActivity fragmentActivity = getActivity();
                // AudiovisualActivity does its own scroll to top. Other hosts just jump the list
                // to row 0.
                if (fragmentActivity instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) fragmentActivity).scrollTop();
                } else {
                    setListViewPos(0);
                }
                scrollTopBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setListViewPos(int position) {
        mRefreshListView.setSelection(position);
        scrollTopBtn.setVisibility(View.GONE);
    }

    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    /**
     * Reports true while a pull is running or the list sits within 10 px of its top, using the
     * estimate from getScrollY.
     */
    @Override
    public boolean isRefreshing() {
        if (mRefreshListView.mPullRefreshing || getScrollY() < 10) {
            return true;
        }
        return false;
    }

    /**
     * Estimates scroll distance from the first visible child, assuming every row has its height.
     * The first visible row 3 with a top of -40 and a height of 200 gives 40 + 600 = 640.
     */
    public int getScrollY() {
        View c = mRefreshListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mRefreshListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void setFullScreen(boolean is) {
        // While set, onScroll keeps the back-to-top button hidden.
        isFullScreen = is;
    }

    private boolean isFullScreen = false;

}
