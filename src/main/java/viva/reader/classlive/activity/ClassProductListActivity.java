/*
 * Shows a list of class works for one lesson in one of three modes chosen by the "type" extra:
 * student works, the user's own tests, or recorded-lesson homework. onCreate reads the lesson id
 * and mode, and initView builds the screen and calls getData. getData asks the presenter for the
 * data for that mode, and the presenter reports back through one of the three set methods and
 * onSuccess, onError or onEmpty. Videos play in one shared player view that floats in videoContent
 * over the list item that started it. Scroll callbacks move that player, close it when its item
 * leaves the screen, and load more data at the list end.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.adapter.ClassStudentProductListAdapter;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.bean.ClassStudentAudioWorkBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.presenter.ClassProductListActivityPresenter;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 课堂直播课后-作品列表界面
 */

public class ClassProductListActivity extends NewBaseFragmentActivity<ClassProductListActivityPresenter> implements XListView.IXListViewOnError, AbsListView.OnScrollListener, View
        .OnClickListener {
    /**
     * The three mode values are stored in type and compared in initView, getData and
     * onScroll-driven reloads; a missing extra gives 0, so the screen falls back to student works.
     */
    public static final int STUDENT_PRODUCT = 0;
    public static final int FREE_TEST = 1;
    public static final int RECORD_PRODUCT = 2;
    private long lessonId;   //课程id
    private TextView statusText;
    private XListView listView;
    private LinearLayout errorLayout, errorMsgLayout;
    private FrameLayout frameLayout;
    private View emptyView;
    private View topBack;  //标题栏
    private ClassStudentProductListAdapter adapter;
    private LinearLayout sign_progressbar;
    private int lastVisibleItem ;
    private boolean isLoadingMore;
    private boolean isTeahcer;
    private int type;  //0-表示学员作品，1-表示我的测评，2-表示录播课的录播作业。
    private LinearLayout videoContent;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private VivaPlayerView mVivaPlayerView;
    /**
     * Holds the list position of the item whose video is playing, or -1 when nothing plays; play,
     * onScroll, closePlayer and the close-video event all read or reset it.
     */
    private int mCurrentPosition = -1;
    /**
     * These hold the playing item's size and its on-screen offset below the title bar, used to
     * place the floating player over the item.
     */
    private int mWidth;
    private int mHeight;
    private int mXPosition;
    private int mYPosition;
    private int topHeight;   //状态栏和标题栏高度，缓存

    @Override
    protected ClassProductListActivityPresenter getPresenter() {
        return new ClassProductListActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_product);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing lessonId extra leaves 0, which is still passed to the presenter as is.
            lessonId = intent.getLongExtra("lessonId", 0);
            type = intent.getIntExtra("type", 0);
        }
        // The teacher flag decides which student-works request getData sends and whether the
        // upload bar is offered.
        isTeahcer = LoginUtil.getUserTeahcerOrAssistant();
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ((ImageView) findViewById(R.id.class_video_top_back_img)).setOnClickListener(this);   //返回
        TextView textView = (TextView) findViewById(R.id.class_video_top_back_text);
        if (type == STUDENT_PRODUCT) {
            textView.setText("学员作品");
        } else if (type == FREE_TEST) {
            textView.setText("我的测评");
        } else if (type == RECORD_PRODUCT) {
            textView.setText("学员作业");
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_class_product_feed_bottom_layout);
        statusText = (TextView) findViewById(R.id.activity_class_product_feed_up_status_text);
        topBack = findViewById(R.id.activity_class_product_topback);
        frameLayout = (FrameLayout) findViewById(R.id.activity_class_product_content);
        listView = (XListView) findViewById(R.id.activity_class_product_feed_listview);
        videoContent = (LinearLayout) findViewById(R.id.activity_class_product_feed_video_layout);
        // Pull-to-refresh and the built-in load-more are switched off; loading more is driven by
        // onScrollStateChanged instead, which is why this activity registers itself as the scroll
        // listener.
        listView.setPullRefreshEnable(false);
        listView.setEnableLoadMore(false);
        listView.setOnScrollListener(this);
        listView.mFooterView.hide();
        // Only a non-teacher viewing recorded-lesson homework gets the upload bar; for everyone
        // else it stays in its layout default state and has no click handler.
        if (type == RECORD_PRODUCT && !isTeahcer){
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(this);
        }
        errorLayout = (LinearLayout) findViewById(R.id.activity_class_product_errorlayout);  //脱网时显示的界面
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);  //显示错误提示
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_class_product_empty);
        TextView view = (TextView) findViewById(R.id.tv_tip);
        view.setText("暂时没有内容");
        view.setVisibility(View.VISIBLE);
        // The first request runs as soon as the views exist, so every view the presenter callbacks
        // touch must be found before this call.
        getData();
    }

    private void getData() {
        if (type == FREE_TEST) {
            mPresenter.getFreeTestData();
        } else if (type == RECORD_PRODUCT) {
            mPresenter.getRecordProductListData(lessonId);
        } else {
            mPresenter.getData(lessonId, isTeahcer);
        }
    }

    /**
     * 填充学员作品列表数据
     * @param classBean
     */
    public void setData(ClassBean classBean) {
        // A single LessonWork takes priority over the LessonWorks list; it is shown only if it has
        // a video, otherwise the empty view appears even if the list holds items.
        if (classBean.LessonWork != null){
            if (!StringUtil.isEmpty(classBean.LessonWork.videoWork)){
                ArrayList<ClassWorkBean> list = new ArrayList<>();
                list.add(classBean.LessonWork);
                adapter = new ClassStudentProductListAdapter(list,null,null,lessonId,this);
                listView.setAdapter(adapter);
            }else {
                onEmpty();
            }

        }else if (classBean.LessonWorks != null && classBean.LessonWorks.size() > 0){
            // The list is shown in full as soon as any one entry has a video; for example two
            // entries with only the second holding a video still shows both, while all empty shows
            // the empty view.
            boolean isEmpty = true;
            for (ClassWorkBean classWorkBean : classBean.LessonWorks){
                if (!StringUtil.isEmpty(classWorkBean.videoWork)) {
                    isEmpty = false;
                    break;
                }
            }

            if (isEmpty) {
                onEmpty();
                return;
            }

            // A new adapter replaces any earlier one on each call, so a repeated request
            // re-renders the whole list rather than appending to it.
            adapter = new ClassStudentProductListAdapter(classBean.LessonWorks,null,null,lessonId,this);
            listView.setAdapter(adapter);
        }else {
            onEmpty();
        }
    }

    /**
     * 填充我的测评列表数据
     * @param classStudentAudioWorkBean
     */
    public void setFreeTestData(ClassStudentAudioWorkBean classStudentAudioWorkBean) {
        if (classStudentAudioWorkBean.records != null && classStudentAudioWorkBean.records.size() > 0){
            // The first non-empty page creates the adapter; later pages go through notifyData, so
            // the adapter decides how new records join the old ones.
            if (adapter == null){
                adapter = new ClassStudentProductListAdapter(null,classStudentAudioWorkBean.records,null,lessonId,this);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyData(null,classStudentAudioWorkBean.records,null);
            }

        }else {
            // An empty result shows the empty view only when nothing has been loaded yet, so
            // reaching the end after earlier pages keeps the list visible.
            if (adapter == null || adapter.getArrayList() == null) {
                onEmpty();
            }
        }
    }

    /**
     * 填充学员作业列表数据
     * @param classRecordListProductlistBean
     */
    public void setRecordProductData(ClassRecordListProductlistBean classRecordListProductlistBean) {
        if (classRecordListProductlistBean.records != null && classRecordListProductlistBean.records.size() > 0){
            if (adapter == null){
                adapter = new ClassStudentProductListAdapter(null,null,classRecordListProductlistBean.records,lessonId,this);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyData(null,null,classRecordListProductlistBean.records);
            }

            // The upload bar label depends on whether this request returned homework: "continue
            // uploading" after records arrive, "upload homework" when none did.
            statusText.setText("继续上传");
        }else {
            if (adapter == null || adapter.getRecordListProductlistBeans() == null) {
                onEmpty();
            }
            statusText.setText("上传作业");

        }
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        switch (key){
            case R.id.activity_class_product_feed_bottom_layout://上传作业
                // Opens the recorder for this lesson; the value 8 is passed through to
                // VideoRecordActivity unchanged.
                VideoRecordActivity.invoke(this, 8, lessonId);
                break;
            case R.id.class_video_top_back_img:  //返回
                finish();
                break;
            case R.id.discover_net_error_Layout:
                // Retrying hides the error message and shows the progress bar before requesting
                // again, and onSuccess, onError or onEmpty then hides the bar.
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
        }
    }

    /**
     * 数据请求成功，隐藏所有不必要的界面
     */
    @Override
    public void onSuccess() {
        // The isShown checks also account for parent visibility, so a view is changed only when
        // its own state and its parents' state make it differ from the wanted one.
        if (emptyView != null && emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if (frameLayout != null && !frameLayout.isShown()) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        // Clearing the flag and resetting the footer lets the next scroll to the end start another
        // load.
        isLoadingMore = false;
        changeFootViewText(false);
    }

    /**
     * 数据请求失败，显示错误页面
     */
    @Override
    public void onError() {
        if (emptyView != null && emptyView.isShown()) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && !errorLayout.isShown()) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout != null && !errorMsgLayout.isShown()) {
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if (frameLayout != null && frameLayout.isShown()) {
            frameLayout.setVisibility(View.GONE);
        }
        // A failed load also clears the loading flag, so scrolling to the end can retry it.
        isLoadingMore = false;
        changeFootViewText(false);
    }

    /**
     * 数据为空时显示空数据界面
     */
    @Override
    public void onEmpty() {
        // The empty state does not touch isLoadingMore or the footer; only onSuccess and onError
        // clear them.
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        if (emptyView != null && !emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (frameLayout != null && frameLayout.isShown()) {
            frameLayout.setVisibility(View.GONE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * 切换播放视频
     *
     * @param vivaPlayerFeedView
     * @param vivaVideo
     */
    @Override
    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo vivaVideo) {
        if (vivaVideo == null) {
            return;
        }
        // Tapping the item that is already playing does nothing, so the player is not restarted.
        if (mCurrentPosition == vivaVideo.position) {
            //同一条目已在播放
            return;
        }
        // The global current-player reference is cleared first and set again in startPlay once a
        // player exists.
        VivaPlayerInstance.mCurrentPlayerView = null;
        mVivaPlayerFeedView = vivaPlayerFeedView;
        mCurrentPosition = vivaVideo.position;
        mWidth = vivaVideo.width;
        mHeight = vivaVideo.height;
        mXPosition = vivaVideo.xPosition;
        // The item's y position is shifted up by the title bar height and written back into
        // vivaVideo, so VideoHelper places the player relative to the area under the title bar.
        mYPosition = (int) (vivaVideo.yPosition - getResources().getDimension(R.dimen.top_bar_height));
        vivaVideo.yPosition = mYPosition;
        //播放视频
        startPlay(vivaVideo);
    }

    private void startPlay(VivaVideo vivaVideo) {
        //创建一个播放器view
        if (videoContent.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(this, true);
            // Each side is one pixel larger than the item, here and when returning to portrait; a
            // 640x360 item gives a 641x361 player.
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);   //宽高各加一
            videoContent.addView(mVivaPlayerView);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(vivaVideo, mVivaPlayerView, this, videoContent, getWindow(), -1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape stretches the player to fill the screen, sets the global full-screen flag that
        // onScroll and onBackPressed read, and hides the system bars and title bar; portrait
        // undoes each step.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVivaPlayerViewLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(this, videoContent);
            topBack.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            VideoHelper.showSystemUI(this);
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            topBack.setVisibility(View.VISIBLE);
        }
    }

    private void setVivaPlayerViewLayoutParams(int width, int height) {
        // Before the first play there is no player, so orientation changes only switch the bars
        // and the flag.
        if (mVivaPlayerView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, height);
            mVivaPlayerView.setLayoutParams(params);
        }
    }

    public void closePlayer() {
        // Resetting the position first means a later play of the same item starts again instead of
        // being ignored.
        mCurrentPosition = -1;
        VideoHelper.closePlayer(this, getWindow(), videoContent, mVivaPlayerView);
    }

    /**
     * 改变listview onloading状态
     *
     * @param status
     */
    private void changeFootViewText(boolean status) {
        if (listView.mFooterView != null) {
            if (status) {
                listView.mFooterView.setLoadingMore();
            } else {
                listView.mFooterView.setLoadMoreInit();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More data is requested only when the list stops at its last row and that row's index is
        // above 5; with 8 rows and lastVisibleItem 7 a load starts, while a list of 6 or fewer
        // rows never loads more.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter!=null && lastVisibleItem >= adapter.getCount()-1 && lastVisibleItem > 5) {
            if (NetworkUtil.isNetConnected(this)) {
                // isLoadingMore is set here and cleared in onSuccess or onError, so only one extra
                // load runs at a time.
                if (adapter != null && adapter.getCount() > 0&&!isLoadingMore) {
                    changeFootViewText(true);
                    isLoadingMore = true;
                    getData();
                    // Loading more also closes the playing video.
                    closePlayer();
                }
            } else {
                // Without a network the load is not attempted; the user gets a toast and the
                // list's refresh and load-more states are stopped.
                ToastUtils.instance().showTextToast(R.string.network_disable);
                if (listView != null){
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A pass with no visible rows is skipped so lastVisibleItem keeps its last real value.
        if (visibleItemCount == 0) {
            return;
        }
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // The player is repositioned only while a video plays in the list and not in full screen.
        if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView == null) {
            return;
        }
        int[] locations = new int[2];
        mVivaPlayerFeedView.getLocationOnScreen(locations);
        // The status and title bar height is measured on the first scroll that needs it and reused
        // afterwards, with 0 meaning not yet measured.
        if (topHeight == 0) {
            topHeight = (int) (ScreenUtil.getStatusHeight(this) + getResources().getDimension(R.dimen.top_bar_height));   //获取状态栏和标题栏高度
        }
        mXPosition = locations[0];
        mYPosition = locations[1] - topHeight;
        reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);
        //item不在界面内，则停止播放，释放资源
        if (mCurrentPosition < firstVisibleItem - 1 || mCurrentPosition > lastVisibleItem - 1) {
            closePlayer();
        }

    }

    /**
     * 收回窗口
     */
    public void zoomIn() {
        // Used by back presses in full screen to leave full screen without leaving the screen.
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    /**
     * 重新布局播放器
     *
     * @param width
     * @param height
     * @param yPosition
     * @param xPosition
     */
    private void reLayoutPlayerView(int width, int height, int yPosition, int xPosition) {
        VideoHelper.reLayoutPlayerView(width, height, yPosition, xPosition, videoContent);

    }

    @Override
    protected void onDestroy() {
        // The activity unregisters from EventBus before teardown so close-video events stop
        // arriving, then closes the player and drops the retry click listener.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        closePlayer();
        if (errorMsgLayout != null) {
            errorMsgLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back returns the player to its list size instead of closing the
        // activity.
        if (VideoHelper.isFeedFullScreen) {
            zoomIn();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        // Another component closing the feed video only resets the position here, so the next tap
        // on that item plays again.
        if (event.getEventId() == VivaEventID.CLOST_FEED_VIDEO) {
            mCurrentPosition=-1;
        }
    }

    /**
     * The extra keys written here must match the ones onCreate reads, and type should be one of
     * the three mode constants.
     */
    public static void invoke(Context context, long lessionId, int type){
        Intent intent = new Intent(context,ClassProductListActivity.class);
        intent.putExtra("lessonId",lessionId);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void setStatusbarPaddingTop() {
        //不设置顶部padding
    }
}
