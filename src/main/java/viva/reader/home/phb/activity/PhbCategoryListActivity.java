/*
 * Shows a list of ranked items for one category. PhbCategoryListPresenter loads the items in
 * pages, and an inline video player is laid over the list. onCreate reads the extras, builds the
 * views and starts the first load when the network is up. The presenter reports back through
 * setData, the show*Layout methods and setFootViewStatus. When scrolling stops at the last row,
 * the next page is requested. While a video plays, onScroll keeps the floating player aligned with
 * its feed cell and closes it once the cell leaves view. mCurrentPosition is -1 when nothing
 * plays. EventBus events refresh vote data or reset that position.
 */
package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.adapter.PhbCategoryListAdapter;
import viva.reader.home.phb.persenter.PhbCategoryListPresenter;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class PhbCategoryListActivity extends NewBaseFragmentActivity<PhbCategoryListPresenter> implements View.OnClickListener, AbsListView.OnScrollListener {

    private XListView listView;
    /**
     * Index of the last visible row, written by onScroll and read by onScrollStateChanged to
     * detect that the list end was reached.
     */
    private int lastVisibleItem;
    private long category;
    private PhbCategoryListAdapter adapter;
    private LinearLayout failed;
    private LinearLayout emptyData;
    private RelativeLayout loading;
    private FrameLayout content;
    private View topBar;

    private LinearLayout mVideoLayout;
    private VivaPlayerView mVivaPlayerView;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private Window mWindow;
    /**
     * Position of the item playing now, or -1 for none. play ignores a repeat of this position,
     * and closePlayer and the close-feed event reset it.
     */
    private int mCurrentPosition = -1;
    /**
     * Player geometry in layout coordinates, below the top bar. Width and height are the video's
     * own size, and the player view is sized one pixel larger in each direction.
     */
    private int mXPosition;
    private int mYPosition;
    private int mWidth;
    private int mHeight;
    /**
     * Top bar height plus status bar height, computed once on first need; 0 means not yet
     * computed.
     */
    private int topHeight;
    private int type;
    /**
     * Only filled for XGZ competitions; otherwise it keeps the -1 default and is still passed to
     * the presenter.
     */
    private int devicetype;
    private boolean showMusicCategoryText;

    @Override
    protected PhbCategoryListPresenter getPresenter() {
        return new PhbCategoryListPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phb_categorylist);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave category at 0, type at -1 and showMusicCategoryText false.
            category = intent.getLongExtra("category", 0);
            type = intent.getIntExtra("type", -1);
            devicetype = intent.getIntExtra("devicetype", -1);
            showMusicCategoryText = intent.getBooleanExtra("showmusic",false);
        }
        initView();
        // Offline, the spinner never starts; the user sees the failed layout and retries by
        // tapping it.
        if (NetworkUtil.isNetConnected(this)) {
            startLoading();
            mPresenter.initData(category, type,devicetype);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            showNetFailedLayout();
        }
        // Registered for the screen's whole life and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.me_center_title);
        // XGZ competitions with showmusic set take their title from devicetype. All other cases
        // use the category, cast to int, as a group key.
        if (type == CompeteConfig.XGZ_TYPE) {
            if (showMusicCategoryText)
                title.setText(CompeteConfig.getMusicalName(devicetype));
            else
                title.setText(CompeteConfig.getPHBGroupText(((int) category)));
        } else {
            title.setText(CompeteConfig.getPHBGroupText(((int) category)));
        }
        topBar = findViewById(R.id.phb_category_topbar);
        content = (FrameLayout) findViewById(R.id.phb_category_content);
        listView = (XListView) findViewById(R.id.phb_category_listview);
        mVideoLayout = (LinearLayout) findViewById(R.id.phb_category_video_layout);
        loading = (RelativeLayout) findViewById(R.id.phb_category_layout_progress);
        emptyData = (LinearLayout) findViewById(R.id.phb_category_no_data_empty);
        failed = (LinearLayout) findViewById(R.id.phb_category_layout_connection_failed);
        failed.setOnClickListener(this);
        // The inner texts are made non-clickable so taps fall through to the failed layout, whose
        // click retries the load.
        findViewById(R.id.discover_net_error_network_text).setClickable(false);
        findViewById(R.id.discover_net_error_flush_text).setClickable(false);
        listView.setOnScrollListener(this);
        // The list's own pull refresh and pull load are off; more pages are requested from
        // onScrollStateChanged instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    public XListViewFooter getListViewFooterView() {
        return listView.mFooterView;
    }

    public void showNoDataLayout() {
        emptyData.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    public void showNetFailedLayout() {
        failed.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        emptyData.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    public void showListData() {
        // Each view is changed only if its visibility differs from the target.
        if (failed.getVisibility() != View.GONE)
            failed.setVisibility(View.GONE);
        if (content.getVisibility() != View.VISIBLE)
            content.setVisibility(View.VISIBLE);
        if (emptyData.getVisibility() != View.GONE)
            emptyData.setVisibility(View.GONE);
        if (loading.getVisibility() != View.GONE)
            loading.setVisibility(View.GONE);
    }

    public void setFootViewStatus(boolean hasData) {
        // With hasData true, the footer switches to its "all loaded" state. False leaves the
        // footer unchanged.
        if ((listView.mFooterView != null) && hasData) {
            listView.mFooterView.setNoLoadMore();
            listView.mFooterView.setFooterText(getResources().getString(R.string.disecover_load_all_content));
        }
    }

    public void startLoading() {
        // The content frame is not touched, so on a retry it keeps whatever visibility it had.
        loading.setVisibility(View.VISIBLE);
        emptyData.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.phb_category_layout_connection_failed) {
            if (NetworkUtil.isNetConnected(this)) {
                startLoading();
                mPresenter.initData(category, type,devicetype);
            } else
                ToastUtils.instance().showTextToast(R.string.network_not_available);

        } else if (i == R.id.me_title) {
            finish();
        }
    }

    public void setData(ArrayList<TopicItem> list) {
        // The adapter is built once with the first list. Later calls only notify, so new rows must
        // be added to that same list object to appear.
        if (adapter == null) {
            adapter = new PhbCategoryListAdapter(this, list, type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        showListData();
    }

    @Override
    public void play(VivaPlayerFeedView mVivaPlayerFeedView, VivaVideo vivaVideo) {
        // Tapping the item that is already playing does nothing.
        if (mCurrentPosition == vivaVideo.position) {
            return;
        }
        if (mWindow == null)
            mWindow = getWindow();
        // The global player reference is cleared while this activity sets up its own player.
        VivaPlayerInstance.mCurrentPlayerView = null;
        this.mVivaPlayerFeedView = mVivaPlayerFeedView;
        mCurrentPosition = vivaVideo.position;
        mWidth = vivaVideo.width;
        mHeight = vivaVideo.height;
        mXPosition = vivaVideo.xPosition;
        // Converts to layout coordinates and writes the result back so VideoHelper.play sees it.
        // For example, y 500 with a 48px top bar gives 452.
        mYPosition = vivaVideo.yPosition - getTopDistance();
        vivaVideo.yPosition = mYPosition;
        // The player view is created and sized once, then reused. Later plays do not resize it;
        // only orientation changes do.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(this, true);
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            mVideoLayout.addView(mVivaPlayerView);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        // VideoHelper.play gets the fixed tag id 303149.
        VideoHelper.play(vivaVideo, mVivaPlayerView, PhbCategoryListActivity.this, mVideoLayout, mWindow, 303149L);
    }

    private int getTopDistance() {
        return (int) getResources().getDimension(R.dimen.top_bar_height);
    }

    private void setVivaPlayerViewLayoutParams(int width, int height) {
        if (mVivaPlayerView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            mVivaPlayerView.setLayoutParams(lp);
        }
    }

    public void closePlayer() {
        // Resetting the position lets the same item start again after the player closes.
        mCurrentPosition = -1;
        VideoHelper.closePlayer(this, mWindow, mVideoLayout, mVivaPlayerView);
    }

    public void zoomIn() {
        if (mVivaPlayerView != null)
            mVivaPlayerView.zoomIn();
    }

    private void reLayoutPlayerView(int width, int height, int top, int left) {
        VideoHelper.reLayoutPlayerView(width, height, top, left, mVideoLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the ad fullscreen flag, and resumes the shared player only if this activity has
        // built one.
        VideoHelper.isADFullScreen = false;
        if (mVivaPlayerView != null)
            VivaPlayerInstance.onViewResume();
    }

    @Override
    protected void onPause() {
        // The player is closed whenever the activity leaves the foreground, before the base pause
        // runs.
        closePlayer();
        super.onPause();
        VivaPlayerInstance.onViewPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes again and drops both player references, so nothing tied to this activity stays
        // reachable through VivaPlayerInstance.
        closePlayer();
        mVivaPlayerView = null;
        VivaPlayerInstance.mCurrentPlayerView = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape stretches the player to fill the screen, sets the shared flag, hides
            // system UI around the video layout and hides the top bar. Portrait restores the video
            // size plus one pixel.
            setVivaPlayerViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(this, mVideoLayout);
            topBar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            topBar.setVisibility(View.VISIBLE);

        }
    }

    public static void invoke(Context context, long category, int type){
        // The short form passes devicetype -1 and showmusic false.
        invoke(context, category, type, -1,false);
    }

    public static void invoke(Context context,long category,int type, int devicetype, boolean showmusic) {
        Intent intent = new Intent(context, PhbCategoryListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("category",category);
        // devicetype and showmusic are only put for XGZ; other types read -1 and false in
        // onCreate.
        if(type == CompeteConfig.XGZ_TYPE){
            intent.putExtra("devicetype",devicetype);
            intent.putExtra("showmusic",showmusic);
        }
        context.startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Fires when scrolling stops on the last row. For example, with 20 rows and
        // lastVisibleItem 19, 19 >= 19 passes.
        if ((i == SCROLL_STATE_IDLE) && adapter != null && (lastVisibleItem >= adapter.getCount() - 1)) {
            if (NetworkUtil.isNetConnected(this)) {
                // The isLoadingMore guard prevents a second request while one is pending. The
                // player is closed before the list grows.
                if ((adapter != null) && (adapter.getCount() > 0) && !mPresenter.isLoadingMore) {
                    getListViewFooterView().setLoadingMore();
                    closePlayer();
                    mPresenter.initData(category, type,devicetype);
                }
            }else{
                // Offline, the list's refresh and load-more indicators are stopped so they don't
                // keep spinning.
                ToastUtils.instance().showTextToast(this,
                        R.string.network_disable);
                if (listView != null){
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // An empty list leaves lastVisibleItem unchanged.
        if(totalItemCount == 0) return;
        // For example, first row 5 with 4 rows visible gives a last visible row of 8.
        lastVisibleItem = firstVisibleItem + visibleItemCount -1;
        // The player is only tracked while a video plays inline and the feed cell is known;
        // fullscreen is left alone.
        if(mCurrentPosition!=-1 && !VideoHelper.isFeedFullScreen && mVivaPlayerFeedView != null){
                final int[] location = new int[2];
                mVivaPlayerFeedView.getLocationOnScreen(location);
                //修改位置
                if(topHeight == 0){
                    topHeight =  getTopDistance() + ScreenUtil.getStatusHeight(this);
                }
                mXPosition = location[0];
                // Converts screen coordinates to layout coordinates by removing the top bar and
                // status bar height, then moves the player there.
                mYPosition = location[1] - topHeight;
                reLayoutPlayerView(mWidth,mHeight,mYPosition,mXPosition);
                // With first row 5 and last row 8, positions 4 to 7 keep playing, and 3 or 8 close
                // the player.
                if(mCurrentPosition < (firstVisibleItem -1)  || mCurrentPosition > lastVisibleItem -1){
                    closePlayer();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back shrinks the player instead of leaving.
        if(VideoHelper.isFeedFullScreen)
            zoomIn();
        else
            super.onBackPressed();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        // Null events are ignored; only the two event ids below are handled.
        if (event == null)
            return;
        if (event.getEventId() == VivaEventID.AKBLA_VOTE_SUCCESS) {
            Object obj = event.getData();
            if (obj instanceof EventData) {
                EventData eventData = (EventData) obj;
                if(mPresenter!=null){
                    // A vote success hands the adapter and the event string to the presenter to
                    // update the matching rows.
                    mPresenter.notify272TemplateData(adapter,eventData.getEventStr());
                }
            }
        } else if (event.getEventId() == VivaEventID.CLOST_FEED_VIDEO) {
            // Another component closed the feed video, so only the position is reset; the player
            // is not closed here.
            mCurrentPosition = -1;
        }
    }

}
