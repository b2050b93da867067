/*
 * Shows a pull-to-refresh list of topic blocks for one Subscription, loaded page by page through
 * PurchaseCoursePresenter, with one inline video player laid over the list. Page requests start
 * from onCreateView, pull-down, the retry buttons and scrolling to the end. Each calls the
 * presenter's initData with the isRefresh flag. The presenter answers through loadSuccess,
 * loadEmptyView, loadErrorView, onError and the refresh-view callbacks, which read the same flag
 * to choose between replacing the list and appending a page. The player in mVideoLayout is placed
 * from the tapped row's screen coordinates, then moved or closed as the list scrolls.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.presenter.PurchaseCoursePresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.template_view.AdBaseTemplateView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class PurchaseCourseFragment extends NewBaseFragment<PurchaseCoursePresenter> implements View.OnClickListener,AbsListView.OnScrollListener,XListView.IXListViewListener{

    /**
     * Bundle key under which invoke stores the Subscription and onCreate reads it back.
     */
    private static final String SUBSCTIPTION = "subscription";

    private Activity mContext;

    private XListView mListView;

    /**
     * Set in onScroll to the index of the last visible row plus one; onScrollStateChanged compares
     * it with totcl to detect the end of the list.
     */
    private int lastVisibleItem = 0;

    private XListViewFooter mFooterView;

    private int totcl;

    /**
     * True while a scroll-triggered page request is in flight, so that repeated idle scroll states
     * do not send a second request; the result callbacks and the offline branch clear it.
     */
    private boolean isLoadingMore = false;

    private boolean fullRefresh;

    /**
     * Enabled only after a response that suggests more pages exist; onScrollStateChanged will not
     * page while it is false.
     */
    private boolean isEnableLoadMore = false;

    /**
     * True only for the initial load and for retries, so showRefreshView shows the full-screen
     * progress layout then and not on pull-down.
     */
    private boolean isFirstLoad;

    private View mConnectionFailedView;

    private ImageView netConnectionFailedImg;

    private TextView netReflushText;

    /**
     * True when the pending request replaces the list, false when it appends a page; it must be
     * set before initData because the callbacks branch on it.
     */
    private boolean isRefresh = true;

    /**
     * A refresh returning at least this many blocks turns paging on, and paging also needs at
     * least this many adapter rows.
     */
    private static final int REFESH_ITEM_NUM = 10;

    private RelativeLayout mProgressLayout;

    private LinearLayout noDataView;

    private int titleBar;

    private TextView noDataText;

    /**
     * Cached on the first onScroll that repositions the player as titleBar plus dip2px of 50; it
     * is subtracted from the feed view's screen y.
     */
    int topHeight;

    private List<TopicBlock> mList;

    private VivaPlayerFeedView mVivaPlayerFeedView;

    private VivaPlayerView mVivaPlayerView;

    private LinearLayout mVideoLayout;

    private Window mWindow;

    private int mXPosition;

    private int mYPosition;

    /**
     * List position of the row whose video is playing, or -1 when none is; onScroll skips
     * repositioning at -1.
     */
    private int mCurrentPosition = -1;

    private int mWidth;

    private int mHeight;

    private Subscription subscription;

    @Override
    protected PurchaseCoursePresenter getmFragmentPresenter() {
        return new PurchaseCoursePresenter(this);
    }

    /**
     * Factory that puts the Subscription into the fragment arguments, which the framework restores
     * when it recreates the fragment.
     */
    public static PurchaseCourseFragment invoke(Subscription subscription){
        PurchaseCourseFragment fragment = new PurchaseCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBSCTIPTION,subscription);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments subscription stays null, and the no-data text keeps its layout
        // default.
        if (bundle != null) {
            subscription = (Subscription) bundle.getSerializable(SUBSCTIPTION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_course,container,false);
        mList = new ArrayList<>();
        initView(view);
        //获取服务器数据
        if (NetworkUtil.isNetConnected(mContext)) {
            isFirstLoad = true;
            isRefresh = true;
            mFragmentPresenter.initData(subscription,isRefresh);
        } else {
            showConnectionFailedView();
        }
        return view;
    }

    public void initView(View view){
        //订阅列表
        mListView = (XListView) view.findViewById(R.id.scroll);
        // The list's own load-more is switched off; paging is driven from onScrollStateChanged.
        mListView.setEnableLoadMore(false);
        mListView.setPullRefreshEnable(true);
        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);
        mAdapter = new TopicInfoListAdapter(mContext,mList,"",true);
        mListView.setAdapter(mAdapter);
        //空数据
        noDataView = (LinearLayout) view.findViewById(R.id.no_data_view);

        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        if (subscription != null){
            // Id 50006 selects the course empty text; any other id selects the video text.
            if (subscription.getId() == 50006){
                noDataText.setText(R.string.no_purchase_course_str);
            } else {
                noDataText.setText(R.string.no_purchase_video_str);
            }
        }
        //无网络
        mConnectionFailedView = view.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView neterrorTextView = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        neterrorTextView.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);
        initFootView();
        mListView.setOnScrollListener(this);
        titleBar = getResources().getDimensionPixelSize(R.dimen.top_title_height);

        mVideoLayout = (LinearLayout) view.findViewById(R.id.channel_layout_video);
        mWindow = mContext.getWindow();
    }

    private void initFootView(){
        // Reuses the XListView footer, hidden until a refresh returns a full page.
        mFooterView = mListView.mFooterView;
        mFooterView.hide();
    }

    /**
     * 加载更多数据
     */
    public void loadMoreMessage() {
        // Offline, the footer is reset and paging re-enabled, so the next scroll to the end tries
        // again.
        if (NetworkUtil.isNetConnected(mContext)) {
            isFirstLoad = false;
            isRefresh = false;
            mFragmentPresenter.initData(subscription,isRefresh);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            isRefresh = false;
            isLoadingMore = false;
            isEnableLoadMore = true;
            mFooterView.setLoadMoreInit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Retry hides the list, empty view and error view, then reloads with isFirstLoad so the
        // progress layout shows.
        if (id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text) {
            if (NetworkUtil.isNetConnected(mContext)) {
                loadingData();
                isFirstLoad = true;
                isRefresh = true;
                mFragmentPresenter.initData(subscription,isRefresh);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the player and stops any ad video before the fragment pauses.
        VivaPlayerInstance.onViewPause();
        stopVideo();
        super.onPause();
    }

    /**
     * 显示无内容view
     */
    private void showEmptyView(){
        mListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    /**
     * 显示无网络连接view
     */
    private void showConnectionFailedView(){
        mListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载中
     */
    private void loadingData() {
        mListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    /**
     * Re-enables paging and resets the footer so the next scroll to the end retries the page.
     */
    private void loadMoreFail() {
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            // While this flag is true, onScroll stops moving the player with the list.
            VideoHelper.isFeedFullScreen=true;
            VideoHelper.hideSystemUi(mContext,mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            VideoHelper.isFeedFullScreen=false;
        }
    }

    @Override
    public void play(VivaPlayerFeedView mVivaPlayerFeedView, VivaVideo video){
        if(video==null){
            return;
        }
        this.mVivaPlayerFeedView = mVivaPlayerFeedView;
        // closePlayer resets mCurrentPosition to -1, so the new position must be assigned after
        // it.
        closePlayer();
        mCurrentPosition = video.position;
        mWidth = video.width;
        mHeight = video.height;
        mXPosition = video.xPosition;
        // Converts the screen y into layout space. For example, a yPosition of 600 with a dip2px
        // result of 100 and a top_bar_height of 96 gives 404.
        mYPosition = video.yPosition - AndroidUtil.dip2px(mContext, 50) - (int) getResources().getDimension(R.dimen.top_bar_height);
        // The adjusted y is written back so VideoHelper.play receives it.
        video.yPosition = mYPosition;
        // The player view is created once and reused; later calls find it already added.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(mContext, true);
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mVideoLayout.setEnabled(false);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        // Needs a non-null subscription, because its id is passed to the player.
        VideoHelper.play(video,mVivaPlayerView,mContext,mVideoLayout,mWindow,subscription.getId());
    }

    @Override
    public void forwardDetail(int position,TopicItem topic) {
        // Hands the playing position to the detail screen, then marks no video as playing.
        VideoHelper.forwardDetail(position,subscription,topic,mContext,mVideoLayout,mVivaPlayerView,mWindow,mCurrentPosition);
        mCurrentPosition = -1;
    }

    @Override
    public void closePlayer(){
        mCurrentPosition = -1;
        VideoHelper.closePlayer(mContext,mWindow,mVideoLayout,mVivaPlayerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages only when scrolling stops at the end. For example, first row 15 plus 5 visible
        // gives 20, matching a total of 20.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totcl) {
            // Needs at least 10 adapter rows and no page request already in flight.
            if (mAdapter != null && mAdapter.getCount() >= REFESH_ITEM_NUM && !isLoadingMore) {
                if(isEnableLoadMore){
                    if (mListView.getFooterViewsCount() > 0) {
                        if (mContext != null) {
                            closePlayer();
                        }
                        mFooterView.setLoadingMore();
                    }
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        lastVisibleItem = visibleItemCount + firstVisibleItem;//最后一个可见项的index+1
        totcl = totalItemCount;//当前列表中总记录数
        // Every scroll callback stops the ad video, before the player checks.
        stopVideo();
        // With no playing row, a full-screen player or no feed view, there is nothing to
        // reposition.
        if(mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView==null){
            return;
        }
        if (subscription != null){
            if(mVivaPlayerFeedView != null){
                int[] location = new int[2];
                mVivaPlayerFeedView.getLocationOnScreen(location);
                if (topHeight == 0) {
                    topHeight = titleBar + AndroidUtil.dip2px(mContext, 50);
                }
                int x = location[0];
                int y = location[1] - topHeight;
                reLayoutPlayerView(mWidth,mHeight,y,x);
                // Keeps the player while its row lies between firstVisibleItem-1 and
                // lastVisibleItem-1. For example, first 3 with 4 visible keeps rows 2 to 6; any
                // other row closes it.
                if (mCurrentPosition >= firstVisibleItem-1 && mCurrentPosition <= lastVisibleItem-1){
                } else {
                    closePlayer();
                }
            }
        }
    }

    private void reLayoutPlayerView(int width,int height,int y,int x){
        VideoHelper.reLayoutPlayerView(width,height,y,x,mVideoLayout);
    }

    @Override
    public void stopVideo(){
        // Stops and releases the adapter's ad feed view only when it is an AdBaseTemplateView and
        // the ad is not full screen.
        if (mAdapter != null) {
            View view = mAdapter.getAdFeedView();
            if (view != null && view instanceof AdBaseTemplateView && !VideoHelper.isADFullScreen) {
                ((AdBaseTemplateView) view).stopVideo();
                mAdapter.destoryFeedView();
            }
        }
    }

    public void onBackPressed(){
        // Does nothing before the first play creates the player view.
        if(mVivaPlayerView!=null){
            mVivaPlayerView.zoomIn();
        }
    }

    @Override
    public void onRefresh(XListView view) {
        // Offline, stopRefresh ends the pull-down header and the flag is cleared so later
        // callbacks treat the screen as appending.
        if (NetworkUtil.isNetConnected(mContext)) {
            isFirstLoad = false;
            isRefresh = true;
            mFragmentPresenter.initData(subscription,isRefresh);
        } else {
            isRefresh = false;
            mListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    /**
     * Handles a page. A null block list counts as a connection failure. On refresh, 10 or more
     * blocks turn paging on, 1 to 9 hide the footer, and 0 shows the empty view. On an append, any
     * non-empty page keeps paging on and an empty page ends it.
     */
    public void loadSuccess(TopicInfo channelInfo){
        ArrayList<TopicBlock> mDatas = channelInfo.getTopicBlockList();
        if(mDatas==null){
            showConnectionFailedView();
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        int datasNum = mDatas.size();
        if (isRefresh) {
            if (datasNum >= REFESH_ITEM_NUM) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                if (datasNum > 0 && datasNum < REFESH_ITEM_NUM) {
                    isEnableLoadMore = false;
                    mFooterView.hide();
                } else {
                    isEnableLoadMore = false;
                    mFooterView.hide();
                    showEmptyView();
                }
            }
        } else {
            if (datasNum > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
            }
            isLoadingMore = false;
        }
        if (datasNum > 0) {
            if (isRefresh) {
                // A refresh replaces both mList and the adapter data; an append adds to both.
                mList.clear();
                mList.addAll(mDatas);
                mAdapter.resetData(mDatas);
            } else {
                mList.addAll(mDatas);
                mAdapter.appendData(mDatas, false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty refresh shows the empty view, while an empty page only stops paging; isRefresh is
     * then cleared.
     */
    public void loadEmptyView(){
        if (isRefresh) {
            showEmptyView();
        } else {
            isLoadingMore = false;
            isEnableLoadMore = false;
            mFooterView.hide();
        }
        isRefresh = false;
    }

    /**
     * A refresh error replaces the list with the error view, while a page error keeps the list and
     * lets paging retry.
     */
    public void loadErrorView(){
        if (isRefresh) {
            showConnectionFailedView();
        } else {
            loadMoreFail();
        }
        isLoadingMore = false;
        isRefresh = false;
    }

    /**
     * Ends any refresh indicators, then shows the error view for both refresh and paging requests.
     */
    public void onError(){
        if (isRefresh) {
            isRefresh = false;
            mListView.stopRefresh();
            mProgressLayout.setVisibility(View.GONE);
        }
        isLoadingMore = false;
        showConnectionFailedView();
    }

    public void showRefreshView(){
        // Pull-down refresh relies on the list header, so the progress layout appears only for
        // first loads and retries.
        if (isRefresh && isFirstLoad) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenRefreshView(){
        // Does nothing once isRefresh has been cleared, for example after loadEmptyView or
        // loadErrorView.
        if (isRefresh) {
            mListView.stopRefresh();
            mProgressLayout.setVisibility(View.GONE);
        }
    }
}
