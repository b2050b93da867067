/*
 * Shows a competition's list of production items, loaded through a presenter, and switches the
 * screen between a progress overlay, a no-data view, a connection-failed view and the list. It
 * also hosts one floating video player that follows the playing row while the list scrolls and
 * fills the screen in landscape. onCreate reads the arguments and registers on EventBus, and
 * onCreateView wires the views and starts the first load. The shared isRefresh flag decides
 * whether incoming items replace the list and whether empty or failed results take over the
 * screen. mCurrentPosition is -1 when nothing plays: play sets it, onScroll tracks it, and
 * closePlayer and the close event reset it.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.HttpApiPhb;
import viva.reader.home.phb.adapter.PhbProductionListAdapter;
import viva.reader.home.phb.persenter.PhbProductionListPresenter;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Implements the click, pull-to-refresh and scroll listeners itself, so one instance handles the
 * retry buttons, both bottom-bar actions, refresh requests and the scroll-driven repositioning of
 * the player.
 */
public class PhbProductionListFragment extends NewBaseFragment<PhbProductionListPresenter> implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener{

    /**
     * Set in onAttach and later cast to Activity or BaseFragmentActivity, so the host activity
     * must be a BaseFragmentActivity.
     */
    private Context mContext;

    private PhbProductionListAdapter productionListAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place
     * rather than replaced.
     */
    private List<RecyclerItem> productionBeanList;

    /**
     * Falls back to 1 when the argument is absent, and is compared with CompeteConfig.SGLS_TYPE
     * and XGZ_TYPE to choose the bottom-bar behaviour and the dialog text.
     */
    private int competitionType;

    /**
     * Only 0 makes refreshProductionList show the bottom layout.
     */
    private int fromWhere;

    /**
     * True only for loads that should cover the screen with progress (the first load and the retry
     * buttons), while pull-to-refresh sets it false so startLoading and stopLoading do nothing.
     */
    private boolean isShowLoading = false;
    private boolean openLoadMore = false;
    /**
     * Set by refreshProductionList: true after a refresh returning 10 or more items, or after a
     * non-refresh result with any items.
     */
    private boolean isEnableLoadMore = false;

    /**
     * True while a replacing load is outstanding. refreshProductionList clears it on the first
     * non-null result, and loadNoData and loadError only change the screen while it is set.
     */
    private boolean isRefresh = false;

    private RelativeLayout mProgressLayout;
    private LinearLayout mConnectionFailedLayout;
    private LinearLayout noDataLayout;

    private XListView xListView;

    private boolean activityEnd;
    private LinearLayout bottomLayout;
    private TextView change_product, change_title;
    /**
     * Read with no default, so a missing argument gives 0, and 0 makes the change-product button
     * do nothing.
     */
    private int canUpload;

    /**
     * The four values travel in the arguments Bundle and are read back in onCreate under the same
     * keys, so any key renamed here must be renamed there too.
     */
    public static PhbProductionListFragment invokeFragment(int competitionType, int fromWhere, int canUpload, boolean mActivityEnd){
        PhbProductionListFragment fragment = new PhbProductionListFragment();
        Bundle arguments =  new Bundle();
        arguments.putInt("competitionType",competitionType);
        arguments.putInt("fromWhere",fromWhere);
        arguments.putInt("canUpload",canUpload);
        arguments.putBoolean("activityEnd",mActivityEnd);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected PhbProductionListPresenter getmFragmentPresenter() {
        // The presenter gets this fragment as its view, and mFragmentPresenter is used for every
        // load.
        return new PhbProductionListPresenter(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the adapter built in initListView never receives a null
        // list.
        productionBeanList = new ArrayList<>();
        Bundle bundle = getArguments();
        if(bundle != null){
            competitionType = bundle.getInt("competitionType",1);
            fromWhere = bundle.getInt("fromWhere",0);
            canUpload = bundle.getInt("canUpload");
            activityEnd = bundle.getBoolean("activityEnd");
        }
        // Paired with the unregister in onDestroy, so onEvent only receives events between
        // onCreate and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_phb_production_list,container,false);
        // Views are bound before initData, because initData may call showConnectionFailedLayout,
        // which needs the layouts.
        initView(view);
        initData();
        return view;
    }

    private void initData(){
        // When offline, no request is made and isRefresh stays false.
        if(NetworkUtil.isNetConnected(mContext)){
            isShowLoading = true;
            isRefresh = true;
            mFragmentPresenter.initData(competitionType,fromWhere,isRefresh);
        }else {
            showConnectionFailedLayout();
        }
    }

    private void initView(View view){
        initNoDataAndNoNetworkView(view);
        initListView(view);
    }

    private void initListView(View view){

        // The window is kept for VideoHelper.play and closePlayer.
        mWindow = ((BaseFragmentActivity)mContext).getWindow();

        change_title = (TextView) view.findViewById(R.id.change_title);
        change_product = (TextView) view.findViewById(R.id.change_product);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);

        // SGLS hides the change-product button, and XGZ adds a note under the bar.
        if(competitionType == CompeteConfig.SGLS_TYPE){
            change_product.setVisibility(View.GONE);
        }else if(competitionType == CompeteConfig.XGZ_TYPE){
            TextView change_time = (TextView) view.findViewById(R.id.change_time);
            change_time.setText("*"+"作品上传7天后将不可更换");
        }

        change_product.setOnClickListener(this);
        change_title.setOnClickListener(this);

        mVideoLayout = (LinearLayout) view.findViewById(R.id.fragment_product_video_layout);

        // The adapter and the fragment share productionBeanList.
        productionListAdapter = new PhbProductionListAdapter(mContext,productionBeanList,fromWhere,competitionType);

        xListView = (XListView) view.findViewById(R.id.fragment_product_list_view);
        // Pull refresh and load more are both disabled on the list view itself.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
        xListView.setAdapter(productionListAdapter);

    }

    /**
     * Null-checked because orientation changes can arrive when initListView has not bound
     * bottomLayout.
     */
    private void setBottomLayoutVisible(int visible){
        if(bottomLayout != null){
            bottomLayout.setVisibility(visible);
        }
    }

    private void initNoDataAndNoNetworkView(View view){
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);

        mConnectionFailedLayout = (LinearLayout) view.findViewById(R.id.layout_connection_failed);
        TextView errorFlushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        TextView errorNetWordText = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        errorNetWordText.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        ImageView errorImage = (ImageView) view.findViewById(R.id.discover_net_error_image);

        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_empty);
        TextView noDataText = (TextView) view.findViewById(R.id.no_data_text);
        noDataText.setText("暂时没有数据");

        // Both the error image and the text reach the same retry case in onClick.
        errorFlushText.setOnClickListener(this);
        errorImage.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only resumes playback if play has already created a player view.
        if(mVivaPlayerView != null){
            VivaPlayerInstance.onViewResume();
        }
        if(productionListAdapter != null) {
            // Redraws every row each time the fragment resumes.
            productionListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        // A pull-to-refresh keeps the progress overlay off. When offline it stops the refresh
        // animation, clears isRefresh and shows a toast.
        if(NetworkUtil.isNetConnected(mContext)){
            isShowLoading = false;
            isRefresh = true;
            mFragmentPresenter.initData(competitionType,fromWhere,isRefresh);
        }else {
            isRefresh = false;
            if(xListView != null)
                xListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    @Override
    public void onClick(View v) {
        // The error-image case has no break and falls through to the retry handling.
        switch (v.getId()){
            //网络失败图片点击
            case R.id.discover_net_error_image:
                //网络失败 刷新按钮
            case R.id.discover_net_error_flush_text:
                if(NetworkUtil.isNetConnected(mContext)){
                    // The list is shown first, and isRefresh is then set, so a failed or empty
                    // result can still switch to loadError or loadNoData.
                    showListData();
                    isRefresh = true;
                    isShowLoading = true;
                    mFragmentPresenter.initData(competitionType,fromWhere,isRefresh);
                }else {
                    showConnectionFailedLayout();
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.change_title:
                // Renaming always acts on the adapter item at position 0.
                final RecyclerItem item = (RecyclerItem)productionListAdapter.getItem(0);
                if(item != null && item.getTopicItem() != null){
                    final String videoId = String.valueOf(item.getTopicItem().getId());
                    RecordSetDialog.newInstance().showView(getChildFragmentManager(), competitionType, 19, item.getTopicItem().getCategory(),
                            item.getTopicItem().getTitle(), item.getTopicItem().getDesc(), new RecordSetDialog.OnDialogRightButtonNewListener() {
                                @Override
                                public void onClickRightButton(final String title, final String desc) {
                                    // The update request runs off the UI thread, and its Result is
                                    // applied back on the UI thread, where title and desc change
                                    // locally only when the code is 0.
                                    AppUtil.startUnImportTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Result result = HttpApiPhb.instance().updateVideoData(competitionType,videoId,title,desc);
                                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A null Result or any non-zero code leaves the item
                                                    // unchanged and shows a toast.
                                                    if(result != null && result.getCode() == 0){
                                                        item.getTopicItem().setTitle(title);
                                                        item.getTopicItem().setDesc(desc);
                                                        notifyData();
                                                    }else {
                                                        ToastUtils.instance().showTextToast("修改失败");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                }
                break;
            case R.id.change_product:
                // For XGZ after the activity has ended only a toast is shown. Otherwise a non-zero
                // canUpload opens a confirmation dialog whose right button starts
                // VideoRecordActivity for this competition type.
                if(competitionType == CompeteConfig.XGZ_TYPE && activityEnd){
                    ToastUtils.instance().showTextToast("赛事报名已经截止");
                }else if(canUpload != 0){
                    ((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The confirmation message depends on whether the type is XGZ.
                            RecordSetDialog.newInstance().showView(getChildFragmentManager(), 1,
                                    competitionType==CompeteConfig.XGZ_TYPE ? getResources().getString(R.string.xgz_confirm_change_product_str) :
                                            getResources().getString(R.string.phb_confirm_change_product_str),
                                    null, new RecordSetDialog.OnDialogRightButtonListener() {
                                        @Override
                                        public void onClickRightButton(AlbumSet set) {
                                            VideoRecordActivity.invoke(mContext,competitionType);
                                        }
                                    });
                        }
                    });
                }
                break;
        }
    }


    /**
     * For example, a refresh that returns 12 items clears isRefresh and the list, enables load
     * more, shows the list, then adds all 12 and notifies. A refresh that returns 0 items clears
     * the list and shows the no-data layout. A non-refresh result of 5 items just appends them.
     */
    public void refreshProductionList(List<RecyclerItem> productionBeans){
        if(productionBeanList == null)
            productionBeanList = new ArrayList<>();
        // A null result changes nothing, including isRefresh, so a later loadNoData or loadError
        // still acts.
        if(productionBeans == null){
            return;
        }
        int mSize = productionBeans.size();
        if(isRefresh){
            isRefresh = false;
            productionBeanList.clear();
            if(mSize >= 10) {
                isEnableLoadMore = true;
                showListData();
            }else if(mSize > 0){
                isEnableLoadMore = false;
                showListData();
            }else {
                isEnableLoadMore = false;
                showNoDataLayout();
            }
        }else {
            if(mSize > 0) {
                isEnableLoadMore = true;
            }else {
                isEnableLoadMore = false;
            }
        }
        if(mSize > 0){
            productionBeanList.addAll(productionBeans);
            notifyData();
        }

        // The bottom layout is shown only for fromWhere 0 with at least one item, and this method
        // never hides it.
        if(fromWhere == 0 && productionBeanList != null && productionBeanList.size()>0){
            setBottomLayoutVisible(View.VISIBLE);
        }

    }

    public void startLoading(){
        // Shows progress only for loads started with isShowLoading true.
        if(isShowLoading)
            mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void stopLoading(){
        // Clears the flag, so a second stopLoading is a no-op.
        if(isShowLoading) {
            isShowLoading = false;
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * showNoDataLayout, showConnectionFailedLayout and showListData each show one state and hide
     * the other two.
     */
    public void showNoDataLayout(){
        noDataLayout.setVisibility(View.VISIBLE);
        if(xListView != null){
            xListView.setVisibility(View.GONE);
        }
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    public void showConnectionFailedLayout() {
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        if(xListView != null){
            xListView.setVisibility(View.GONE);
        }
        noDataLayout.setVisibility(View.GONE);
    }

    public void showListData(){
        mConnectionFailedLayout.setVisibility(View.GONE);
        if(xListView != null){
            xListView.setVisibility(View.VISIBLE);
        }
        noDataLayout.setVisibility(View.GONE);
    }


    public void notifyData(){
        if(productionListAdapter == null)return;
        productionListAdapter.notifyDataSetChanged();
    }

    public void loadNoData(){
        // Ignored after the first page, so a failed or empty later page keeps the current list on
        // screen.
        if(isRefresh) {
            showNoDataLayout();
        }
    }

    public void loadError(){
        if(isRefresh) {
            showConnectionFailedLayout();
        }
    }

    /**
     * VivaPlayerView 添加到fragment布局内
     */
    private VivaPlayerView mVivaPlayerView;

    /**
     * 当前播放视频在列表中的位置
     */
    private int mCurrentPosition = -1;

    /**
     * VivaPlayerView 容器
     */
    private LinearLayout mVideoLayout;

    /**
     * 当前窗口
     */
    private Window mWindow;

    /**
     * 当前播放的Feed视图,滑动时用于重新定位播放窗口
     */
    private VivaPlayerFeedView mVivaPlayerFeedView;

    /**
     * 保存播放窗口的宽度,高度,x坐标,y坐标
     */
    private int mWidth;

    private int mHeight;

    private int mXPosition;

    private int mYPosition;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible index.
        int lastItem = firstVisibleItem + visibleItemCount;
        // Returns early when nothing plays or the player is full screen, so the fullscreen player
        // is never moved by scrolling.
        if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen) {
            return;
        }

        if (mVivaPlayerFeedView != null) {
            int[] location = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(location);
            // Computed once as the top bar height plus the status bar height. For example, a row
            // at screen y 400 with a 150 bar and a 60 status bar places the player at y 190.
            if(topHeight == 0){
                topHeight = getTopDistance() + ScreenUtil.getStatusHeight(getActivity());
            }
            int x = location[0];
            int y = location[1] - topHeight;
            reLayoutPlayerView(mWidth, mHeight, y, x);
            // When the playing position leaves the visible range, the player is closed and
            // tracking stops.
            if (mCurrentPosition < firstVisibleItem || mCurrentPosition > lastItem) {
                closePlayer();
                return;
            }
        }
    }
    /**
     * 关闭播放器
     */
    @Override
    public void closePlayer() {
        // Reset before closing, so onScroll stops tracking and a later play of the same position
        // is not ignored.
        mCurrentPosition = -1;
        VideoHelper.closePlayer((Activity) mContext, mWindow, mVideoLayout, mVivaPlayerView);
    }

    /**
     * 滑动的时候重新布局播放窗口
     *
     * @param width  宽度
     * @param height 高度
     * @param y      坐标y
     * @param x      坐标x
     */
    private void reLayoutPlayerView(int width, int height, int y, int x) {
        VideoHelper.reLayoutPlayerView(width, height, y, x, mVideoLayout);
    }


    /**
     * 0 means not yet computed, and onScroll fills it on first use.
     */
    int topHeight;
    @Override
    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo video) {
        if (video == null) {
            return;
        }
        // A second play for the row already playing is ignored.
        if (mCurrentPosition == video.position) {
            return;
        }


        VivaPlayerInstance.mCurrentPlayerView = null;

        //重新赋值
        mVivaPlayerFeedView = vivaPlayerFeedView;

        mCurrentPosition = video.position;
        mWidth = video.width;
        mHeight = video.height;
        mXPosition = video.xPosition;
        // Converted by subtracting the top bar height and written back into video, so
        // VideoHelper.play sees the adjusted value: for example, 500 with a 150 bar gives 350.
        mYPosition = video.yPosition - getTopDistance();
        video.yPosition = mYPosition;

        // The player view is built only while the container is empty, and later plays reuse the
        // same view with its width and height each set one larger.
        if(mVideoLayout.getChildCount() == 0){
            mVivaPlayerView = new VivaPlayerView(mContext, true);
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            mVideoLayout.addView(mVivaPlayerView);
        }

        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;

        VideoHelper.play(video, mVivaPlayerView, (Activity) mContext, mVideoLayout, mWindow,303149L);
    }

    private int getTopDistance() {
        // getDimension returns pixels as a float, which is truncated here.
        return (int) getResources().getDimension(R.dimen.top_bar_height);
    }


    /**
     * 监听横竖屏变化
     *
     * @param newConfig 配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes the player fill its parent, sets the fullscreen flag that freezes
        // onScroll, and hides the system UI and the bottom bar. Portrait restores the saved size
        // plus one and shows the bar again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVivaPlayerViewLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi((Activity) mContext, mVideoLayout);
            //设置底部隐藏
            setBottomLayoutVisible(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            setBottomLayoutVisible(View.VISIBLE);
        }
    }

    private void setVivaPlayerViewLayoutParams(int width, int height) {
        // Does nothing before the first play has created the player view.
        if (mVivaPlayerView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            mVivaPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 按比例恢复全屏,缩放播放窗口
     */
    @Override
    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when a player view exists.
        if(mVivaPlayerView != null){
            VivaPlayerInstance.onViewPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is closed before the EventBus unregister.
        closePlayer();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听事件
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if (event == null)
            return;
        // The close event only clears the position, so onScroll stops tracking and the same row
        // can be played again.
        if(event.getEventId() == VivaEventID.CLOST_FEED_VIDEO){
            mCurrentPosition = -1;
        }else if(event.getEventId() == VivaEventID.AKBLA_VOTE_SUCCESS){
            Object object = event.getData();
            // A vote event is only handled when its data is an EventData, and its string is passed
            // with the adapter to the presenter.
            if (object instanceof EventData) {
                EventData eventData = (EventData) object;
                if(mFragmentPresenter != null){
                    mFragmentPresenter.notify272TemplateData(productionListAdapter,eventData.getEventStr());
                }
            }
        }
    }

}
