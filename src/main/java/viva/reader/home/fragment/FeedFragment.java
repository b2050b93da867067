/*
 * Shows one subscription's topic blocks in a pull-to-refresh list and hands all loading, merging
 * and caching to FeedPersenter, which reports back through initDataSuccess, notifyData,
 * initDataFail and initLocalDataSuccess. The creation arguments choose whether the first load
 * comes from the network, from the local cache, or waits for an explicit initData call. The
 * fragment also hosts one inline video player in an overlay layout: onScroll moves it to follow
 * its list item and closes it once the item leaves the visible range, while ad and list-item
 * videos are paused or started as scrolling stops. Shared state includes mData, which is given to
 * both the adapter and the presenter, mCurrentPosition (-1 while no inline video plays), and the
 * isLoadingMore and mIsRefersh flags, which changeFootViewText clears after every load. EventBus
 * delivery runs from onCreateView until onDestroyView.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.activity.AkblActivity;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.ClassVideoActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.persenter.FeedPersenter;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.CompetitionActivity;
import viva.reader.home.phb.bean.Courses;
import viva.reader.home.widget.AkblVideoListitem;
import viva.reader.interface_viva.XListViewCallBack;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.LuckyguyActicity;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.serch.activity.SearchActivity;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.template_view.AdBaseTemplateView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * The fragment is its own list listener, click handler and XListViewCallBack, so scroll callbacks
 * from the list can be forwarded to a callBack that another component supplies through
 * setCallBack.
 */
public class FeedFragment extends NewBaseFragment<FeedPersenter> implements AbsListView.OnScrollListener, XListView.IXListViewListener ,View.OnClickListener,XListViewCallBack{

    public static final String FEED_NAME = "feed";

    /**
     * Bundle keys written by the two invoke factories and read back in onCreate.
     */
    private static final String INIT_DATA = "initdata";
    private static final String GETNET_DATA = "getnetdata";
    private static final String SUBSCTIPTION = "subscription";

    /**
     * True unless the GETNET_DATA argument makes StringUtil.isEmpty false; when it is false,
     * onCreateView reads the local cache instead of calling initData.
     */
    private boolean getNetData = true;
    /**
     * When false, onCreateView loads nothing and notifyData never writes the cache, so the owner
     * must call initData itself.
     */
    private boolean initData = true;
    private View emptyView;
    private TextView empty_txt;

    public static final int STYPE_REPLACEALL = 0x0;// 替换所有内容
    public static final int STYPE_ADD_TOHEADER = STYPE_REPLACEALL+1;// 添加到头部

    private TextView fragmentf_feed_pop_tips;

    private Window mWindow;
    private View feed_net_connection_failed;
    private XListView mListView;
    /**
     * The same list object is passed to the adapter constructor and to the presenter's
     * setDataIndex; initLocalDataSuccess can replace it with the cached list.
     */
    private ArrayList<TopicBlock> mData = new ArrayList<TopicBlock>();

    /**
     * Both bounds start at 0 and are computed once, on the first scrollStartPlayVideo that finds
     * an ad view; 0 means not yet computed.
     */
    private float bottomHeight;
    private float mTopHeight;
    private Subscription subscription;
    /**
     * Set in onAttach and never cleared; every host-activity check in this class tests this field.
     */
    private Activity context;
    private ImageView fragment_feed_bottom_button;

    /**
     * Receives scroll events forwarded by onScrollchanged and onUpOrCancelMotionEvent;
     * onDestroyView sets it to null.
     */
    private XListViewCallBack callBack;

    /**
     * Left empty because footer load-more is switched off in initView; paging starts instead from
     * onScrollStateChanged when scrolling stops at the end of the list.
     */
    @Override
    public void onLoadMore(XListView xListView) {
    }

    /**
     * Builds the presenter bound to this fragment; the rest of the class reaches it through
     * mFragmentPresenter.
     */
    @Override
    protected FeedPersenter getmFragmentPresenter() {
        return new FeedPersenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, subscription stays null and both load flags keep their default of
        // true.
        Bundle bundle = getArguments();
        if (bundle != null){
            subscription = (Subscription) bundle.getSerializable(SUBSCTIPTION);
            // The key is absent when the boolean factory was used, so getString returns the null
            // default given here; a non-empty string from the string factory makes getNetData
            // false.
            getNetData = StringUtil.isEmpty(bundle.getString(GETNET_DATA,null));
            initData = bundle.getBoolean(INIT_DATA, true);
        }
    }


    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_feed, null, false);
        EventBus.getDefault().register(this);
        initView(v);
        // Three start modes: initData false loads nothing; otherwise getNetData picks a network
        // request or the cached copy.
        if (initData){
            if (getNetData){
                initData(true);
            } else {
                intiLocalData();
            }
        }
        return v;
    }

    private void initView(View v) {
        mListView = (XListView) v.findViewById(R.id.fragment_feed_listview);
        // Final so the anonymous search-header click listener below can pass it to SearchActivity.
        final long tagId = subscription.getId();

        // Only these two subscription ids make the list fetch header ad data.
        if (tagId == 50001 || tagId == 50002){
            mListView.getHeaderAdData(String.valueOf(tagId));
        }

        // Footer paging is disabled here; onScrollStateChanged requests the next page instead, so
        // only pull refresh remains on the list itself.
        mListView.setEnableLoadMore(false);
        mListView.setPullRefreshEnable(true);
        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        mVideoLayout = (LinearLayout) v.findViewById(R.id.fragment_feed_video_layout);
        //listView的空布局和网络提示布局
        emptyView = v.findViewById(R.id.feed_empty);
        empty_txt = (TextView) emptyView.findViewById(R.id.tv_tip);
        feed_net_connection_failed = v.findViewById(R.id.feed_net_connection_failed);
        network_fail=(LinearLayout) v.findViewById(R.id.net_connection_linearlayout);
        sign_progressbar=(LinearLayout) v.findViewById(R.id.sign_progressbar);
        sign_progressbar_text=(TextView) v.findViewById(R.id.sign_progressbar_text);
        netConnectionFailedImg=(ImageView) v.findViewById(R.id.discover_net_error_image);
        fragmentf_feed_pop_tips= (TextView) v.findViewById(R.id.fragmentf_feed_pop_tips);
        net_error_network_text = (TextView) v.findViewById(R.id.discover_net_error_network_text);
        netReflushText = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        // The window is passed to VideoHelper when playing, closing and opening details, so it
        // must be set before any play call.
        mWindow = context.getWindow();
/****************************************************音乐竞赛配置相关****************************************************************/

        if(isAcappellaHomeActivity()){
            mListView.setPullRefreshEnable(false);
            mListView.addHeaderView(((AcappellaHomeActivity)context).getHeaderView());
            setNetConnectionFailed();
        }
        if (subscription != null){
            if (subscription.isCompetition){//如果是选手
                // The search header appears for competition subscriptions that CompeteConfig
                // enables by id, or for type 6 subscriptions whose name maps to a musical id other
                // than -1.
                if (CompeteConfig.isCompeteFeedPagePersonShow(getSubId()) || (subscription.getType() == 6 && (-1 != CompeteConfig.getMusicalId(subscription.getName())))){
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.acappella_player_mien_search, null);
                    if(subscription.getType() == 6){
                        TextView textView = (TextView) view.findViewById(R.id.acappella_player_mien_search_text);
                        textView.setText("输入选手名称、展演号码、作品名称搜索");
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 6 subscriptions open search through the overload that takes the
                            // extra true argument; other types use the shorter overload.
                            if(subscription.getType() == 6){
                                SearchActivity.invoke(context,null,1,tagId,true);
                            }else {
                                SearchActivity.invoke(context,null,1,tagId);
                            }
                        }
                    });
                    mListView.addHeaderView(view);
                }
            }else if (subscription.isStudentHome){
                // In this case the list reports its scroll changes to this fragment, which passes
                // them on to callBack through onScrollchanged.
                mListView.setCallBack(this);
            }
        }

        // The adapter is built only once per fragment instance, over mData and keyed by the
        // subscription id as a string.
        if(mAdapter == null){
            mAdapter = new TopicInfoListAdapter(context, mData, String.valueOf(subscription.getId()),true);
            mListView.setAdapter(mAdapter);
        }
        // Sets the footer to its initial state and clears the loading flags before any data
        // arrives.
        changeFootViewText(false);
        // The button is looked up for both ids but shown at once only for 174785; for 50003 it
        // keeps its layout visibility until setDisCoverBottomButtonShow(true).
        if (tagId == 174785 || tagId == 50003){
            fragment_feed_bottom_button = (ImageView) v.findViewById(R.id.fragment_feed_bottom_button);
            if (tagId == 174785){
                fragment_feed_bottom_button.setVisibility(View.VISIBLE);
                fragment_feed_bottom_button.setOnClickListener(this);
            }
        }
    }

    /**
     * Has no effect when isShow is false or when initView did not look up the button, which
     * happens for every id except 174785 and 50003.
     */
    public void setDisCoverBottomButtonShow(boolean isShow){
        if (fragment_feed_bottom_button != null && isShow){
            fragment_feed_bottom_button.setOnClickListener(this);
            fragment_feed_bottom_button.setBackgroundResource(R.drawable.temp_discover_luckyguy_img);
            fragment_feed_bottom_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recreates the list on demand so callers never get null.
     */
    public ArrayList<TopicBlock> getmData() {
        if (mData == null) {
            mData = new ArrayList<TopicBlock>();
        }
        return mData;
    }

    public SubTime getSubTime(){
        return mFragmentPresenter.getSubTime();
    }

    public void setSubscription(Subscription subscription){
        this.subscription = subscription;
    }

    /**
     * Returns -1 when no subscription is set, which matches none of the ids this class compares
     * against.
     */
    public long getSubId(){
        if (subscription != null){
            return subscription.getId();
        }
        return -1;
    }

    /**
     * The same presenter call is made elsewhere with the second argument true for paging
     * (onScrollStateChanged) and the third true for pull refresh and retry (onRefresh, onClick);
     * here both are false, for a first load.
     */
    public void initData(final boolean fromNetwork) {
        if(!isAcappellaHomeActivity()){
            mListView.startLoading();
        }
        mFragmentPresenter.initData(subscription, false, false,fromNetwork);
    }

    /**
     * The cache key matches the one notifyData writes: a competition subscription with id 123 and
     * type 6 uses "1236", any other uses "123".
     */
    private void intiLocalData(){
        if (subscription != null){
            if (subscription.isCompetition){
                mFragmentPresenter.getLocalData(String.format("%1$s%2$s",subscription.getId(),subscription.getType()));
            }else {
                mFragmentPresenter.getLocalData(String.valueOf(subscription.getId()));
            }
        }else {
            // With no subscription there is no cache key, so the failure layout is shown directly.
            initDataFail();
        }
    }

    /**
     * Shows the toast only when offline, then picks an empty or error layout when there is no
     * data, or keeps the list when there is data; it always ends by resetting the footer and
     * stopping both list indicators.
     */
    public void initDataFail() {
        if (!NetworkUtil.isNetConnected(context)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
        if (mData == null || mData.size() <= 0) {
            // The Acappella handling needs a non-null but empty list; a null list falls through to
            // the generic error layout.
            if (mData != null && isAcappellaHomeActivity()) {
                //说明解析出来的没数据
                if (NetworkUtil.isNetConnected(context)) {
                    ((AcappellaHomeActivity) context).showNoDataView(true);
                    sign_progressbar.setVisibility(View.GONE);
                    sign_progressbar_text.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                } else {
                    network_fail.setVisibility(View.VISIBLE);
                    netConnectionFailedImg.setVisibility(View.VISIBLE);
                    netReflushText.setVisibility(View.VISIBLE);
                    net_error_network_text.setVisibility(View.VISIBLE);
                    sign_progressbar.setVisibility(View.GONE);
                    sign_progressbar_text.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                }
            }else {
                network_fail.setVisibility(View.VISIBLE);
                netConnectionFailedImg.setVisibility(View.VISIBLE);
                netReflushText.setVisibility(View.VISIBLE);
                net_error_network_text.setVisibility(View.VISIBLE);
                sign_progressbar.setVisibility(View.GONE);
                sign_progressbar_text.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }

            if(isAcappellaHomeActivity()){
                ((AcappellaHomeActivity) context).showHeadTwoView(true);
            }
        } else {
            network_fail.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if(isAcappellaHomeActivity()){
                ((AcappellaHomeActivity) context).showHeadTwoView(false);
                ((AcappellaHomeActivity) context).showNoDataView(false);
            }
        }

        changeFootViewText(false);
        if (mListView != null){
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }


    /**
     * Marks the footer as end of content only when isAll is true; false leaves the footer
     * unchanged.
     */
    public void setFootViewStatus(boolean isAll){
        if (mListView.mFooterView != null && isAll){
            mListView.mFooterView.setNoLoadMore();
            mListView.mFooterView.setFooterText(getResources().getString(R.string.disecover_load_all_content));
        }
    }


    /**
     * Acts as the common reset after any load: it sets the footer mode, then decides by size,
     * where 3 blocks gives setNoLoadMore, 5 or more shows the footer and 0 hides it, and finally
     * clears both loading flags and cancels the 60 second refresh timeout.
     */
    private void changeFootViewText(boolean isLoadMore){
        if (mListView.mFooterView != null){
            if (isLoadMore){
                mListView.mFooterView.setLoadingMore();
            }else {
                mListView.mFooterView.setLoadMoreInit();
            }
        }

        if (mData != null && mData.size() > 0) {
            if (mData.size() < 5){
                mListView.mFooterView.setNoLoadMore();
            }else {
                mListView.mFooterView.show();
            }
        }else {
            mListView.mFooterView.hide();
        }
        isLoadingMore = false;
        mIsRefersh = false;
        // Removes the pending refreshR timeout from the list view.
        mListView.removeCallbacks(refreshR);
    }

    /**
     * Stops both indicators first, then lets the presenter merge topicinfo into mData and the
     * adapter; the 111111 empty state is checked on the merged list.
     */
    public void initDataSuccess(TopicInfo topicinfo, boolean isLoadMore) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (mData == null) {
            mData = new ArrayList<TopicBlock>();
        }
        mFragmentPresenter.setDataIndex(mData, topicinfo, mAdapter, isLoadMore);
        akblFollowListViewStatus();

        // Course rows are appended only in this host, only for host type 6, and only when the
        // response carried at least one block.
        if (isAcappellaHomeActivity()) {
            //拼接课程数据
            if (topicinfo.getTopicBlockList() != null && !topicinfo.getTopicBlockList().isEmpty()) {
                if (((AcappellaHomeActivity) context).getType() == 6) {
                    ArrayList<Courses> courses = ((AcappellaHomeActivity) context).getCourses();
                    appendCourseData(courses);
                }
            }
        }
    }

    /**
     * Refreshes the adapter, resets the footer, and when initData is set saves mData under the
     * same key that intiLocalData reads.
     */
    public void notifyData() {
        mAdapter.notifyDataSetChanged();
        changeFootViewText(false);
        if (initData){
            if (subscription.isCompetition){
                mFragmentPresenter.writeTopicFile(String.format("%1$s%2$s",subscription.getId(),subscription.getType()),mData);
            }else {
                mFragmentPresenter.writeTopicFile(String.valueOf(subscription.getId()),mData);
            }
        }
        //成功后移除  网络错误提示
        if(network_fail.getVisibility()==View.VISIBLE){
            network_fail.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if(isAcappellaHomeActivity()){
                //解析出来的数据为0 的话显示数据为空布局
                if(mData.size()<=0){
                    ((AcappellaHomeActivity) context).showNoDataView(true);
                    ((AcappellaHomeActivity) context).showHeadTwoView(true);
                    mListView.setVisibility(View.GONE);
                }else{
                    ((AcappellaHomeActivity) context).showNoDataView(false);
                    ((AcappellaHomeActivity) context).showHeadTwoView(false);
                }
            }
        }else{
            //空数据
            if(isAcappellaHomeActivity()){
                if(mData.size()<=0){
                    ((AcappellaHomeActivity) context).showNoDataView(true);
                    ((AcappellaHomeActivity) context).showHeadTwoView(true);
                    mListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Offline in the Acappella host, the cached list is ignored and nothing changes.
     */
    public void initLocalDataSuccess(ArrayList<TopicBlock> mData) {
        if (isAcappellaHomeActivity() && !NetworkUtil.isNetConnected(context)){
            return;
        }
        // From here on mData is the cached list, so later merges and cache writes operate on it,
        // while the adapter gets its rows through appendData below.
        this.mData = mData;
        if (this.mData != null){
            int size = this.mData.size();
            for (int i=0;i<size;i++){
                TopicBlock tpBlock = this.mData.get(i);
                // Cached blocks with template 10009 are handed back to the presenter as ad data.
                if (tpBlock.getTemplate() == 10009){
                    mFragmentPresenter.addLocalAdData(tpBlock);
                }
            }
        }else {
            // With no cached list: when the cache path was chosen (getNetData false),
            // initData(false) is requested and the method returns; otherwise the list is left
            // empty and pull-load is turned off.
            if (!getNetData){
                initData(false);
                return;
            }else {
                this.mData = new ArrayList<TopicBlock>();
                mListView.setPullLoadEnable(false);
            }
        }

        mAdapter.appendData(this.mData,false);
        mAdapter.notifyDataSetChanged();
        changeFootViewText(false);
        akblFollowListViewStatus();
    }

    /**
     * Drops the task if no activity has been attached yet.
     */
    public void runOnUiThreadFunction(Runnable r){
        if (context != null){
            context.runOnUiThread(r);
        }
    }

    /**
     * Shows the formatted count text when count is above 0, for example 3 new items, and the none
     * text otherwise, then hides the tip after 2500 ms; it does nothing if the view was never
     * found.
     */
    public void showTopText(int count){
        if (fragmentf_feed_pop_tips == null){
            return;
        }
        String str = "";
        if (count > 0){
            str = String.format(context.getResources().getString(R.string.channel_tip_count_text), count);
        }else {
            str = context.getResources().getString(R.string.channel_tip_none_text);
        }
        fragmentf_feed_pop_tips.setVisibility(View.VISIBLE);
        fragmentf_feed_pop_tips.setText(str);
        // postDelayed on the view queues the task until the view is attached to a window.
        fragmentf_feed_pop_tips.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragmentf_feed_pop_tips != null){
                    fragmentf_feed_pop_tips.setVisibility(View.GONE);
                }
            }
        }, 2500);
    }

    /**************************************************显示emptview**********************************************************************************/

    private void akblFollowListViewStatus(){
        // Only for subscription 111111: an empty list shows the empty view with its follow hint
        // and hides the connection-failure view, and a non-empty list hides all three overlays.
        if (subscription.getId() == 111111 ){
            if (mData.size() == 0){
                network_fail.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                empty_txt.setText(getResources().getString(R.string.akbl_follow_txt));
                empty_txt.setVisibility(View.VISIBLE);
                feed_net_connection_failed.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                feed_net_connection_failed.setVisibility(View.GONE);
                network_fail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty getNetData string makes the fragment read its cache first; INIT_DATA is absent,
     * so loading starts in onCreateView.
     */
    public static FeedFragment invoke(Subscription subscription, String getNetData){
        FeedFragment feedFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBSCTIPTION,subscription);
        bundle.putString(GETNET_DATA,getNetData);
        feedFragment.setArguments(bundle);
        return feedFragment;
    }

    /**
     * Passing false defers all loading to an explicit initData call; GETNET_DATA is absent.
     */
    public static FeedFragment invoke(Subscription subscription, boolean initData){
        FeedFragment feedFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBSCTIPTION,subscription);
        bundle.putBoolean(INIT_DATA,initData);
        feedFragment.setArguments(bundle);
        return feedFragment;
    }

/***************************************************刷新逻辑***************************************************************************************/

    private boolean isLoadingMore = false;
    /**
     * Stays -1 until the first scroll-state callback; the touch listener shows the bar on finger
     * up only when this is idle.
     */
    private int mScrollState = -1;

    /**
     * Switches the host tab's icon to the return-to-top refresh drawable while scrolled past the
     * first screen, using tab 0, 1 or 3 by host activity; other hosts and a missing TabHome
     * instance leave it unchanged.
     */
    public void setRefershView(){
        if (TabHome.tabHomeInstance == null){
            return;
        }
        int bg = isRefershShow ? R.drawable.tab_return_top_refersh : R.drawable.tab_insernest;
        if (context instanceof ChangDuFragmentActivity) {
            TabHome.tabHomeInstance.setRefershView(0, isRefershShow, bg);
        }else if (context instanceof VipActivity){
            bg = isRefershShow ? R.drawable.tab_return_top_refersh : R.drawable.tab_vip_select;
            TabHome.tabHomeInstance.setRefershView(1, isRefershShow, bg);
        } else if (context instanceof DiscoverActivity){
            bg = isRefershShow ? R.drawable.tab_return_top_refersh : R.drawable.tab_community_select;
            TabHome.tabHomeInstance.setRefershView(3, isRefershShow, bg);
        }
    }

    /**
     * The position of the first item below the first screen, captured on the first onScroll: if
     * positions 0 to 6 are visible it becomes 7, and the refresh icon shows once the first visible
     * item passes 7.
     */
    private int secondPageIndex = 0;
    private boolean isRefershShow = false;
    /**
     * Resets the tab icon, jumps back to the top and reloads with fromNetwork false.
     */
    public void scrollTopAndRefersh(){
        isRefershShow = false;
        setRefershView();
        mListView.setSelection(0);
        initData(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if (mAdapter != null &&lastVisibleItem >= (mAdapter.getCount() - 1) && lastVisibleItem > 5) {
                // 判断网络状态
                if (NetworkUtil.isNetConnected(context)) {
                   if (mAdapter != null && mAdapter.getCount() > 0 && !isLoadingMore){
                       // Must run before isLoadingMore is set, because changeFootViewText clears
                       // that flag.
                       changeFootViewText(true);
                       mFragmentPresenter.initData(subscription, true, false,false);
                       isLoadingMore = true;
                       // The player is closed because the list contents are about to change under
                       // it.
                       closePlayer();
                   }
                } else {
                    // 无网络以Toast提示
                    ToastUtils.instance().showTextToast(context, R.string.network_disable);
                    if (mListView != null) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                }
            }
            //滑动停止的时候播放视频
            scrollStartPlayVideo();
            // Each time scrolling stops, the listener is told to show again.
            if (listener != null){
                listener.showorHide(true);
            }
            if (view != null){
                // For subscription 111111 and the Acappella host, stopping also starts list-item
                // videos among the first visible children.
                if (subscription.getId() == 111111 || isAcappellaHomeActivity()){
                    setPlayVideo(false);
                }
            }
        }
    }

    /**
     * The last visible list position, updated by onScroll and read by onScrollStateChanged.
     */
    private int lastVisibleItem;
    @Override
    public void onScroll(AbsListView absListView, int visibleItem, int visibleItemCount, int totalItemCount) {
        // Without visible items the sum below would point before the first item, so the callback
        // is ignored.
        if (visibleItemCount == 0){
            return;
        }
        // For example, first visible 10 with 5 items visible gives 14.
        lastVisibleItem = visibleItem + visibleItemCount - 1;
        //滑动的时候暂停视频
        scollStopVideo();
        if (secondPageIndex == 0){
            secondPageIndex = mListView.getLastVisiblePosition() + 1;
        }
        if (visibleItem >= 0){
            if (visibleItem > secondPageIndex && !isRefershShow){
                isRefershShow = true;
                setRefershView();
            }else if (visibleItem < secondPageIndex && isRefershShow){
                isRefershShow = false;
                setRefershView();
            }
        }

/*****************************************************播放器移动逻辑*************************************************************/
        if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView == null){
            return;
        }
        int[] mLocation = new int[2];
        mVivaPlayerFeedView.getLocationOnScreen(mLocation);
        // Computed once; in the Acappella host getTopDistance returns -1, so topHeight stays 0
        // there and screen coordinates are used unchanged.
        if (topHeight == 0 && getTopDistance() >= 0){
            topHeight = getTopDistance()+ ScreenUtil.getStatusHeight(getActivity());
        }

        // Converts the item's screen position into overlay coordinates by removing the top bars
        // and the status bar.
        mXPosition = mLocation[0];
        mYPosition = mLocation[1] - topHeight;

        reLayoutPlayerView(mWidth,mHeight,mYPosition,mXPosition);

        // The player closes once its item leaves the visible range narrowed by a margin: 2 for the
        // listed competition and class-video layouts, 1 elsewhere; with positions 10 to 15 visible
        // and margin 1, positions 9 to 14 keep playing.
        if(CompeteConfig.isCompeteFeedPagePersonShow(getSubId())){
            if ((mCurrentPosition < (visibleItem - 2)) || mCurrentPosition > (lastVisibleItem - 2)){
                closePlayer();
            }
        }else if (context instanceof ClassVideoActivity && ((ClassVideoActivity) context).addEmptyHeader()){
            if ((mCurrentPosition < (visibleItem - 2)) || mCurrentPosition > (lastVisibleItem - 2)){
                closePlayer();
            }
        }else {
            if ((mCurrentPosition < (visibleItem - 1)) || mCurrentPosition > (lastVisibleItem - 1)){
                closePlayer();
            }
        }
    }

    /**
     * Blocks a second pull-refresh request until changeFootViewText or the refreshR timeout clears
     * it.
     */
    private boolean mIsRefersh = false;

    /**
     * Timeout posted by onRefresh: after 60 seconds without a reply it stops the indicator, clears
     * the flag and cancels the presenter's request.
     */
    private Runnable refreshR = new Runnable() {

        @Override
        public void run() {
            mListView.stopRefresh();
            mIsRefersh = false;
            mFragmentPresenter.cancleNetWork();
        }
    };

    @Override
    public void onRefresh(XListView xListView) {

        // Offline, the indicators are stopped and no timeout is posted.
        if (!NetworkUtil.isNetConnected(context)) {
            ToastUtils.instance().showTextToast(context, R.string.network_disable);
            if (mListView != null) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
            return;
        }

        // A repeated pull while one request is pending sends nothing new; the timeout is still
        // posted again, and removeCallbacks cancels every pending copy.
        if (!mIsRefersh)
        {
            mFragmentPresenter.initData(subscription, false, true,false);
            mIsRefersh = true;
        }
        mListView.postDelayed(refreshR, 60000);
        closePlayer();
    }

    /**
     * Told to show or hide by the touch listener and by idle scroll state; only set through
     * setListener.
     */
    private AkblActivity.UpOrDownScrollListener listener;
    @Override
    public void onClick(View v) {
        // Both error views retry with the pull-refresh form of the request and switch the error
        // layout to its progress state; offline they only toast.
        switch (v.getId()){
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(context)){
                    mFragmentPresenter.initData(subscription, false, true,false);
                    sign_progressbar.setVisibility(View.VISIBLE);
                    sign_progressbar_text.setVisibility(View.VISIBLE);
                    netConnectionFailedImg.setVisibility(View.GONE);
                    netReflushText.setVisibility(View.GONE);
                    net_error_network_text.setVisibility(View.GONE);
                    sign_progressbar_text.setText(R.string.homepage_loading);
                    // The retry in this host also reloads the activity's header data for its
                    // current type.
                    if(isAcappellaHomeActivity()){
                        //重试刷新两个接口 一个是获取分类（吧台布局重刷数据）
                        ((AcappellaHomeActivity) context).getHeadData(((AcappellaHomeActivity) context).getType());
                    }
                }else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            // The bottom button opens a different screen for id 50003 or 174785 and does nothing
            // for other ids.
            case R.id.fragment_feed_bottom_button:
                if (!NetworkUtil.isNetConnected(context)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (getSubId() == 50003){
                    LuckyguyActicity.invoke(context);
                }else if (getSubId() == 174785){
                    VideoRecordActivity.invoke(context);
                }
                break;
        }
    }

/*****************************************************播放器逻辑*************************************************************/

    private LinearLayout mVideoLayout;
    /**
     * Created lazily by startPlay when the video layout has no children; onDestroyView drops it.
     */
    private VivaPlayerView mVivaPlayerView;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private int mWidth;
    private int mHeight;
    /**
     * List position of the item playing inline, or -1 when none; play ignores a second request for
     * the same position.
     */
    private int mCurrentPosition = -1;
    private int mXPosition;
    private int mYPosition;
    /**
     * Offset from screen top to the overlay origin, computed once in onScroll; 0 means not yet
     * computed.
     */
    private int topHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the player to fill and hides system UI; portrait restores the item
        // size plus 1 pixel each way, matching startPlay.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            //横向
            setVivaPlayerViewLayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT,android.view.WindowManager.LayoutParams.MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(context, mVideoLayout);
        } else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
            //竖向
            VideoHelper.isFeedFullScreen = false;
            VideoHelper.showSystemUI(context);
            setVivaPlayerViewLayoutParams(mWidth + 1,mHeight + 1);
        }
    }

    @Override
    public void play(VivaPlayerFeedView adapterView, VivaVideo vivaVideo) {
        // A null video is ignored, and so is a video at the position already playing.
        if (vivaVideo == null){
            return;
        }
        if (mCurrentPosition == vivaVideo.position){
            return;
        }

        // The global current player is cleared first; startPlay sets it again to this fragment's
        // player.
        VivaPlayerInstance.mCurrentPlayerView = null;

        mVivaPlayerFeedView = adapterView;
        mCurrentPosition = vivaVideo.position;
        mWidth = vivaVideo.width;
        mHeight = vivaVideo.height;
        mXPosition = vivaVideo.xPosition;
        // The item's y is moved into overlay coordinates and written back to vivaVideo, so
        // VideoHelper.play receives the adjusted value.
        mYPosition = vivaVideo.yPosition - getTopDistance();
        vivaVideo.yPosition = mYPosition;
        startPlay(vivaVideo);
    }

    private void startPlay(VivaVideo vivaVideo){
        // A new player is built only when the layout is empty; it is created with the parent
        // activity when one exists, otherwise with this activity.
        if (mVideoLayout.getChildCount() == 0){
            Activity activity = context.getParent();
            if (activity != null) {
                mVivaPlayerView = new VivaPlayerView(activity,true);
            }else {
                mVivaPlayerView = new VivaPlayerView(context,true);
            }
            setVivaPlayerViewLayoutParams(mWidth + 1,mHeight + 1);
            mVideoLayout.addView(mVivaPlayerView);
        }

        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;

        // The subscription id goes to VideoHelper with each play request.
        VideoHelper.play(vivaVideo,mVivaPlayerView,context,mVideoLayout,mWindow,subscription.getId());
    }

    /**
     * Returns the overlay's vertical offset for each host, in pixels: for example a ChangDu host
     * with a type 6 competition subscription gives top bar plus channel bar plus 79 dp; Discover
     * gives 0; Acappella gives -1, which onScroll treats as no offset; unlisted hosts give the top
     * bar height.
     */
    private int getTopDistance(){
        if (context instanceof ChangDuFragmentActivity){
            if ( subscription.isCompetition && subscription.getType() == 6 && (-1 != CompeteConfig.getMusicalId(subscription.getName()))){
                return ((int) getResources().getDimension(R.dimen.top_bar_height)+(int) getResources().getDimension(R.dimen.channel_height)+AndroidUtil.dip2px(context, 79));
            }else {
                if(CompeteConfig.isCompeteFeedPagePersonShow(getSubId()) || CompeteConfig.isComptetionFeedArticleId(getSubId())){
                    return ((int) getResources().getDimension(R.dimen.top_bar_height)+(int) getResources().getDimension(R.dimen.channel_height)+AndroidUtil.dip2px(context, 43));
                }else {
                    return ((int) getResources().getDimension(R.dimen.top_bar_height)+(int) getResources().getDimension(R.dimen.channel_height));
                }
            }
        }else if (context instanceof DiscoverActivity){
            return 0;
        }if (context instanceof AcappellaHomeActivity){
            return -1;
        } else if (context instanceof ClassVideoActivity && ((ClassVideoActivity)context).addEmptyHeader()){
            return ((int) getResources().getDimension(R.dimen.top_bar_height)+(int) getResources().getDimension(R.dimen.channel_height)+AndroidUtil.dip2px(context, 20));
        } else if (context instanceof CompetitionActivity) {
			if (subscription.isCompetition && subscription.getType() == 6 && (-1 != CompeteConfig.getMusicalId(subscription.getName()))) {
				return ((int) getResources().getDimension(R.dimen.top_bar_height) + AndroidUtil.dip2px(context, 79));
		} else {
			if (CompeteConfig.isCompeteFeedPagePersonShow(getSubId()) || CompeteConfig.isComptetionFeedArticleId(getSubId())) {
				
				return ((int) getResources().getDimension(R.dimen.top_bar_height) + AndroidUtil.dip2px(
						context, 43));
		   } else {
				return ((int) getResources().getDimension(R.dimen.top_bar_height)
					+ (int) getResources().getDimension(R.dimen.channel_height));
		   }
			
		}
        }
        return (int) getResources().getDimension(R.dimen.top_bar_height);
    }

    /**
     * Does nothing until startPlay has created the player.
     */
    private void setVivaPlayerViewLayoutParams(int width,int height){
        if (mVivaPlayerView != null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            mVivaPlayerView.setLayoutParams(params);
        }
    }

    @Override
    public void closePlayer() {
        // Reset first so onScroll stops moving the overlay even while VideoHelper closes the
        // player.
        mCurrentPosition = -1;
        VideoHelper.closePlayer(context,mWindow,mVideoLayout,mVivaPlayerView);
    }

    /**
     * Removing the children means the next startPlay builds a fresh player.
     */
    public void hidePlayerLayout(){
        if (mVideoLayout != null){
            mVideoLayout.setVisibility(View.INVISIBLE);
            mVideoLayout.removeAllViews();
        }
    }

    @Override
    public void stopVideo() {
        if (mAdapter != null) {
            View adFeedView = mAdapter.getAdFeedView();
            if (adFeedView instanceof AdBaseTemplateView) {
                if (!VideoHelper.isFeedFullScreen && (-1 == mCurrentPosition)){
                    ((AdBaseTemplateView) adFeedView).stopVideo();
                }
            }
        }
    }

/***********************************************滑动暂停&滑动播放****************************************************/
    public void scollStopVideo(){
        // During scrolling, stops the ad video once it is no longer shown, under the same
        // conditions as stopVideo.
        if (mAdapter != null) {
            View adFeedView = mAdapter.getAdFeedView();
            if (adFeedView instanceof AdBaseTemplateView) {
                boolean isShown = adFeedView.isShown();
                if (!isShown && !VideoHelper.isFeedFullScreen && (-1 == mCurrentPosition)){
                    ((AdBaseTemplateView) adFeedView).stopVideo();
                }
            }
        }
    }

    /**
     * Plays the ad video only inside the band between the top bars and the tab bar: with
     * mTopHeight 200, a top at 203 is within 5 px and stops; with bottomHeight 1776 and an ad 400
     * px tall, any top at 1376 or lower stops too.
     */
    private void scrollStartPlayVideo() {
        if (mAdapter != null) {
            //取出当前View是否是广告
            View adFeedView = mAdapter.getAdFeedView();
            if (adFeedView instanceof AdBaseTemplateView && (-1 == mCurrentPosition)) {
                //判断当前的位置是否在位于播放的区域
                int[] mStartLocation = new int[2];
                adFeedView.getLocationOnScreen(mStartLocation);
                if (0 == mTopHeight) {
                    float top = getResources().getDimension(R.dimen.top_bar_height);
                    mTopHeight = top + ScreenUtil.getStatusHeight(context);
                }
                if (0 == bottomHeight){
                    int defaultHeight = AndroidUtil.dip2px(context,48);
                    // Falls back to 48 dp when there is no tab host to measure.
                    int basicHeight = TabHome.tabHomeInstance != null ? TabHome.tabHomeInstance.gettabWidgetHeight() : defaultHeight;
                    bottomHeight = VivaApplication.config.getHeight() - basicHeight;
                }
                int height = adFeedView.getHeight();
                float max = (bottomHeight - height);
                if ((mStartLocation[1] - mTopHeight) <= 5 || (mStartLocation[1] >= max)){
                    ((AdBaseTemplateView) adFeedView).stopVideo();
                    return;
                }
                ((AdBaseTemplateView) adFeedView).startVideo();
            }
        }
    }

    @Override
    public void zoomIn() {
        // Does nothing until a player exists.
        if(mVivaPlayerView != null){
            mVivaPlayerView.zoomIn();
        }
    }

    private void reLayoutPlayerView(int width,int height,int yPosition,int xPosition){
        VideoHelper.reLayoutPlayerView(width,height,yPosition,xPosition,mVideoLayout);
    }

    @Override
    public void forwardDetail(int currentPosition, TopicItem topicItem) {
        // The position is passed to VideoHelper before it is reset to -1, so detail opening still
        // knows which item was playing.
        VideoHelper.forwardDetail(currentPosition,subscription,topicItem,context,mVideoLayout,mVivaPlayerView,mWindow,mCurrentPosition);
        mCurrentPosition = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the ad full-screen flag on return and redraws rows; the player resumes only if
        // one was created.
        VideoHelper.isADFullScreen =false;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewResume();
        }
    }

    @Override
    public void onPause() {
        //判断当前播放的是否是广告
        stopVideo();
        stopAkblVideo();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The player is closed while its layout still exists.
        closePlayer();
        super.onDestroyView();
        // Matches the register call in onCreateView. Events sent after the view is destroyed are no
        // longer received, even if the fragment instance is kept.
        EventBus.getDefault().unregister(this);
        // A recreated view brings a new empty layout, so startPlay builds a new player there.
        mVivaPlayerView = null;
        listener = null;
        if (fragment_feed_bottom_button != null){
            fragment_feed_bottom_button.setBackgroundResource(0);
            fragment_feed_bottom_button.setOnClickListener(null);
        }

        if (netConnectionFailedImg != null){
            netConnectionFailedImg.setOnClickListener(null);
        }
        if (netReflushText != null){
            netReflushText.setOnClickListener(null);
        }
        callBack = null;
    }

    @Override
    public void onDetach() {
        // Stops the ad video, cancels the refresh timeout and removes the touch listener before
        // clearing data.
        stopVideo();
        if (mListView != null){
            // Removes the pending refreshR timeout.
            mListView.removeCallbacks(refreshR);
            mListView.setOnTouchListener(null);
        }
        if (fragmentf_feed_pop_tips != null){
            fragmentf_feed_pop_tips.removeCallbacks(null);
        }
        detachData();
        super.onDetach();

        // Cleared after detaching so no other component keeps reaching this fragment's player.
        VivaPlayerInstance.mCurrentPlayerView = null;
    }

    /**
     * Clears mData in place, so anything holding the same list sees it empty, then clears the
     * adapter's data.
     */
    public void detachData(){
        if (mData != null){
            mData.clear();
        }
        if (mAdapter != null){
            mAdapter.cleanData();
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null){
            return;
        }
        int eventType = event.getEventId();
        switch (eventType) {
        case VivaEventID.PERSONAL_OREDER_ACTION:
            Object objData = event.getData();
            if (objData instanceof EventData) {
                EventData eventData = (EventData) objData;
                long uid = eventData.getUid();
                // Follow status changes are applied by user id to the rows the adapter shows.
                if (mFragmentPresenter != null && mAdapter != null) {
                    mFragmentPresenter.changeGuanZhuStatus(uid, mAdapter, eventData.getIsSubscribed());
                }
            }
            break;
            case VivaEventID.LOADED:
            case VivaEventID.LOG_OUT:
                // Login and logout reload from the network only in the Discover host, or in the
                // VIP host for subscription 50007.
                if (context instanceof DiscoverActivity || 
                        (context instanceof VipActivity && subscription != null && subscription.getId() == 50007)) {//是否订阅
                    initData(true);
                }
            break;
        case VivaEventID.CLOST_FEED_VIDEO:
            // Only resets the position; the player itself is not closed here.
            mCurrentPosition = -1;
            break;
        case VivaEventID.DISCOVER_COMMENT:
            // An empty event message is ignored.
            if (mFragmentPresenter != null && mAdapter != null && !StringUtil.isEmpty(event.getEventMessage())) {
                mFragmentPresenter.changeCommentNum(event.getEventMessage(), mAdapter);
            }
            break;
        case VivaEventID.AKBLA_VOTE_SUCCESS:
            Object data = event.getData();
            if (data instanceof EventData){
                EventData eventData = (EventData) data;
                if (mFragmentPresenter != null ) {
                    // The event's string is passed on with the adapter so the presenter can update
                    // the matching rows.
                    mFragmentPresenter.notify272TemplateData(mAdapter,eventData.getEventStr());
                }
            }
            break;
        }
    }

    /**
     * Forwards the id and vote count to the presenter together with the adapter.
     */
    public void changeAkblCommentNum(long id, int VoteNum){
        if (mFragmentPresenter != null ) {
            mFragmentPresenter.changeAkblCommentNum(id,VoteNum,mAdapter);
        }
    }

    public void stopAkblVideo(){
        // Finds the child that is currently playing, or null if neither checked child is, and
        // passes it to the static stop.
        AkblVideoListitem view = setPlayVideo(true);
        AkblVideoListitem.stopVideo(view);
    }

    /**
     * Checks two visible children: 0 and 1, or 1 and 2 when the first visible position is 0; in
     * pause mode it returns whichever is playing, otherwise both go to
     * AkblVideoListitem.setPlayVideo and null is returned.
     */
    public AkblVideoListitem setPlayVideo(boolean isUsePause){
        if (mListView != null){
            int first = mListView.getFirstVisiblePosition();
            int start = 0;
            int end = 1;
            if (first == 0){
                start = 1;
                end = 2;
            }
            // getChildAt counts visible children, not adapter positions, so these are the top rows
            // on screen.
            View startView = mListView.getChildAt(start);
            View endView = mListView.getChildAt(end);
            if (startView != null && endView != null){
                AkblVideoListitem startItem = null;
                AkblVideoListitem endItem = null;
                if (startView instanceof AkblVideoListitem){
                    startItem = (AkblVideoListitem) startView;
                }

                if (endView instanceof AkblVideoListitem){
                    endItem = (AkblVideoListitem) endView;
                }

                if (isUsePause){
                    // 正在播放的状态
                    int play = 4;
                    if (startItem != null && startItem.getPlayStatus() == play){
                        return startItem;
                    }

                    if (endItem != null && endItem.getPlayStatus() == play){
                        return endItem;
                    }
                }else {
                    AkblVideoListitem.setPlayVideo(startItem,endItem,context);
                }
            }
        }
        return null;
    }

    public AkblActivity.UpOrDownScrollListener getListener() {
        return listener;
    }

    /**
     * The touch listener is installed only if the list already exists, so calling this before
     * onCreateView leaves the show and hide gestures off.
     */
    public void setListener(AkblActivity.UpOrDownScrollListener listener) {
        this.listener = listener;
        if (mListView != null){
            mListView.setOnTouchListener(getOnTouchListener());
        }
    }

    /**
     * Compares each move with the first touch point: with downY 500, y 495 shows the bar and y 480
     * (more than 10 px up) hides it; returning false lets the list keep scrolling.
     */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            float downY;
            boolean actionDown = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        actionDown = true;
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        actionDown = false;
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            listener.showorHide(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move with no preceding down is taken as the gesture's starting point.
                        if (!actionDown){
                            actionDown = true;
                            downY = event.getY();
                        }else {
                            if (event.getY() > (downY -10)){
                                listener.showorHide(true);
                            }else {
                                listener.showorHide(false);
                            }
                        }
                        break;
                }
                return false;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 with an intent is used; missing extras default to 0.
        if (resultCode == 10) {
            if (data == null) {
                return;
            }
            long oldtime = data.getLongExtra("oldtime", 0);
            long newtime = data.getLongExtra("newtime", 0);
            mFragmentPresenter.setNtAndOt(oldtime, newtime);
        }

    }

/****************************************************音乐竞赛配置相关****************************************************************/

    //listview的一些属性
    private LinearLayout network_fail,sign_progressbar;
    private TextView sign_progressbar_text,net_error_network_text;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    /**
     * Every host-specific branch for the Acappella home activity relies on this check.
     */
    private boolean isAcappellaHomeActivity(){
        return context instanceof AcappellaHomeActivity;
    }

    /**
     * Adds one heading row, then each course's items with its template, and redraws once; null or
     * empty lists change nothing.
     */
    public void appendCourseData(ArrayList<Courses> courses){
        if (mAdapter != null && courses != null && courses.size() != 0){
            //顶部筛选条目
            mAdapter.appendStringData("课程推荐",100001,-1l,"");
            for (Courses course:courses){
                mAdapter.appendTopicItemData(course.items,course.templet);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    //按屏幕宽度设置网络错误布局的顶部边距
    public void setNetConnectionFailed(){
        // The top margin scales with screen width, multiplying before dividing: 1080 px wide gives
        // 1080*323/360 = 969 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(feed_net_connection_failed.getLayoutParams());
        int twoMargin = VivaApplication.config.getWidth()*323/360;
        params.setMargins(0,twoMargin,0,0);
        feed_net_connection_failed.setLayoutParams(params);
    }

    //滑动到课程分类
    public void scrollToCourseSort(String sortName) {
        if(mListView != null){
            // Header views come before adapter rows, so their count is added to the adapter index.
            int index0 = mListView.getHeaderViewsCount();
            if (mAdapter != null){
                int index1 = mAdapter.getCourseSortIndex(sortName);
                int index = index0+index1;
                // A negative adapter index fails this check and leaves the list where it is.
                if(index>=index0){
                    mListView.setSelection(index);
                }
            }
        }
    }


    /**
     * The argument is used as a list position, not as a height.
     */
    public void setmListViewSelection(int mHeaderHeight){
        if (mListView != null){
            mListView.setSelection(mHeaderHeight);
        }
    }

    public XListView getmListView() {
        return mListView;
    }

/******************************************监听拉条*********************************************************/
    public void setCallBack(XListViewCallBack xListViewCallBack){
        callBack = xListViewCallBack;
    }
    @Override
    public void onScrollchanged(int scrollY, boolean isDragging) {
        // A zero scroll offset is not forwarded.
        if (scrollY == 0){
            return;
        }
        if (callBack != null){
            callBack.onScrollchanged(scrollY,isDragging);
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Forwarded only when a callback has been set.
        if (callBack != null){
            callBack.onUpOrCancelMotionEvent(scrollState);
        }
    }

}
