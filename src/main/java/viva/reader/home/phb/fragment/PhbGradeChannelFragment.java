/*
 * Shows a list of topic items in a pull-to-refresh XListView and can play one item's video in a
 * separate layout moved to sit over that row. Data flows through the presenter: initData loads
 * pages, setData and the show* methods switch between the loading, list, empty and failed panels,
 * and setVivaVideoData starts playback. Scroll callbacks move the player as its row scrolls, close
 * it when the row leaves view, and request the next page when scrolling stops at the bottom. A
 * listener on the shared GetAd instance updates or removes a row after a grade succeeds. An
 * EventBus event can reset which row counts as playing.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnVideoGradeSuccessListener;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.PhbGradeChannelActivity;
import viva.reader.home.phb.adapter.PhbGradeChannelAdapter;
import viva.reader.home.phb.persenter.PhbGradeChannelFragmentPresenter;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class PhbGradeChannelFragment extends NewBaseFragment<PhbGradeChannelFragmentPresenter>
        implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {

    private Context context;
    private PhbGradeChannelAdapter adapter;
    private FrameLayout content;
    private XListView listView;
    private RelativeLayout loading;
    private LinearLayout emptyData;
    private LinearLayout failed;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    private Window mWindow;
    private LinearLayout mVideoLayout;
    private VivaPlayerView mVivaPlayerView;
    /**
     * Adapter position of the video now playing, or -1 when none. play() ignores a request for
     * this same position, and onScroll only moves the player while this is not -1.
     */
    private int mCurrentPosition = -1;
    /**
     * Size of the playing video. The player view is always sized one pixel larger in each
     * dimension.
     */
    private int mWidth, mHeight;
    private int mXPosition;
    private int mYPosition;
    private int topHeight;
    /**
     * Read from the arguments in onCreate and passed unchanged to every initData call. Each stays
     * 0 if the fragment had no arguments.
     */
    private int scored, category, type;
    private int lastVisibleItem;
    /**
     * Set from outside while the screen may be in landscape. The empty layout is shown only after
     * a later switch back to portrait.
     */
    private boolean isGradeFinish;

    @Override
    protected PhbGradeChannelFragmentPresenter getmFragmentPresenter() {
        return new PhbGradeChannelFragmentPresenter(this);
    }

    /**
     * Puts the three values in the arguments Bundle instead of fields, so they are restored if the
     * system recreates the fragment. onCreate reads them back.
     */
    public static PhbGradeChannelFragment invoke(int scored, int category, int type) {
        PhbGradeChannelFragment channelFragment = new PhbGradeChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scored", scored);
        bundle.putInt("category", category);
        bundle.putInt("type", type);
        channelFragment.setArguments(bundle);
        return channelFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is later cast to BaseFragmentActivity in play() and to Activity for
        // the player calls, so hosting this fragment elsewhere would throw.
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            scored = bundle.getInt("scored");
            category = bundle.getInt("category");
            type = bundle.getInt("type");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_phb_grade_channel, null, false);
        content = (FrameLayout) view.findViewById(R.id.phb_gradechannel_content);
        listView = (XListView) view.findViewById(R.id.phb_gradechannel_listview);
        mVideoLayout = (LinearLayout) view.findViewById(R.id.phb_gradechannel_video_layout);
        loading = (RelativeLayout) view.findViewById(R.id.phb_gradechannel_layout_progress);
        emptyData = (LinearLayout) view.findViewById(R.id.phb_gradechannel_no_data_empty);
        failed = (LinearLayout) view.findViewById(R.id.phb_gradechannel_layout_connection_failed);
        failed.setOnClickListener(this);
        // Non-clickable children do not take the tap, so it reaches the failed layout, whose
        // onClick retries the load.
        view.findViewById(R.id.discover_net_error_network_text).setClickable(false);
        view.findViewById(R.id.discover_net_error_flush_text).setClickable(false);

        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // Pull-up loading stays off. More pages are requested from onScrollStateChanged instead.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        if (NetworkUtil.isNetConnected(context)) {
            startLoading();
            // Third flag true marks a refresh, as in onRefresh. Fifth flag true marks a next-page
            // load, as in onScrollStateChanged. This first load passes false for both.
            mFragmentPresenter.initData(scored, category, false, type, false);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            showNetFailedLayout();
        }

        // GetAd is a shared instance, so each new view replaces the listener and onDestroy sets it
        // to null. For the XGZ type the host activity reloads too. Then a scored list updates the
        // row's score in place, and any other list removes the row by its id.
        GetAd.instance().setOnVideoGradeSuccessListener(new OnVideoGradeSuccessListener() {
            @Override
            public void onSuccess(VivaVideo vivaVideo) {
                if (type == CompeteConfig.XGZ_TYPE) {
                    if (context instanceof PhbGradeChannelActivity) {
                        ((PhbGradeChannelActivity) context).getData();
                    }
                }
                if (mFragmentPresenter != null && vivaVideo != null) {
                    if (scored == 1) {
                        ((PhbGradeChannelFragmentPresenter) mFragmentPresenter).notifyScore(vivaVideo);
                    } else {
                        ((PhbGradeChannelFragmentPresenter) mFragmentPresenter).removeVideoData(vivaVideo.phbScore.id);
                    }
                }
            }
        });

        // Registered for each created view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    public XListViewFooter getListViewFooterView() {
        return listView.mFooterView;
    }

    /**
     * Each show* method makes one of the four panels visible and clears mIsRefersh. That lets a
     * new pull-to-refresh send a request and turns the pending timeout into a no-op.
     */
    public void showNoDataLayout() {
        emptyData.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        mIsRefersh = false;
    }

    public void setGradeFinish(boolean gradeFinish) {
        isGradeFinish = gradeFinish;
    }

    public void showNetFailedLayout() {
        failed.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        emptyData.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        mIsRefersh = false;
    }

    /**
     * Visibility is only written when it differs. stopRefresh also ends the pull-to-refresh
     * header.
     */
    public void showListData() {
        if (failed.getVisibility() != View.GONE) {
            failed.setVisibility(View.GONE);
        }
        if (content.getVisibility() != View.VISIBLE) {
            content.setVisibility(View.VISIBLE);
        }
        if (emptyData.getVisibility() != View.GONE) {
            emptyData.setVisibility(View.GONE);
        }
        if (loading.getVisibility() != View.GONE) {
            loading.setVisibility(View.GONE);
        }
        listView.stopRefresh();
        mIsRefersh = false;
    }

    /**
     * When hasAll is false the footer is left as it is, but the refresh flag is still cleared.
     */
    public void setFootViewStatus(boolean hasAll) {
        if (listView.mFooterView != null) {
            if (hasAll) {
                listView.mFooterView.setNoLoadMore();
                listView.mFooterView.setFooterText(getResources().getString(R.string.disecover_load_all_content));
            }
        }
        mIsRefersh = false;
    }

    public void startLoading() {
        loading.setVisibility(View.VISIBLE);
        emptyData.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    /**
     * Only the first call uses items, building the adapter from them. Later calls ignore the
     * argument and only call notifyDataSetChanged on that adapter.
     */
    public void setData(ArrayList<TopicItem> items) {
        if (adapter == null) {
            adapter = new PhbGradeChannelAdapter(context, items, type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        showListData();
    }

    public void notifyGradeSuccessData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Intentionally empty, because pull-up loading is disabled and paging runs from
     * onScrollStateChanged.
     */
    @Override
    public void onLoadMore(XListView xListView) {

    }

    @Override
    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo vivaVideo) {
        // Tapping the row already playing does not restart it.
        if (mCurrentPosition == vivaVideo.position) {
            return;
        }
        if (mWindow == null) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) context;
            mWindow = baseFragmentActivity.getWindow();
        }
        // The shared current-player reference stays empty until startPlay sets it again.
        VivaPlayerInstance.mCurrentPlayerView = null;
        mVivaPlayerFeedView = vivaPlayerFeedView;
        mCurrentPosition = vivaVideo.position;
        mWidth = vivaVideo.width;
        mHeight = vivaVideo.height;
        mXPosition = vivaVideo.xPosition;
        // Turns the screen Y into one below the top area and writes it back into the video, so the
        // presenter and player see the adjusted value. For example, a screen Y of 900 with a top
        // distance of 300 becomes 600.
        mYPosition = vivaVideo.yPosition - getTopDistance();
        vivaVideo.yPosition = mYPosition;
        getListVivaVideo(vivaVideo);
    }

    private void getListVivaVideo(VivaVideo vivaVideo) {
        vivaVideo.isGradeView = true;
        // Marks the video as coming from this grade list before asking the presenter for its
        // playable data.
        mFragmentPresenter.getVivaVideoData(adapter, vivaVideo, getResources().getString(R.string.phb_feed_title));
    }

    public void setVivaVideoData(VivaVideo vivaVideo) {
        startPlay(vivaVideo);
    }

    private void startPlay(VivaVideo video) {
        // The player view is built only when the video layout has no child, and is reused after
        // that. A 640x360 video gets a 641x361 view.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(context, true);
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            mVideoLayout.addView(mVivaPlayerView);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(video, mVivaPlayerView, (Activity) context, mVideoLayout, mWindow, 303149L);
    }

    private int getTopDistance() {
        int distance = 0;
        // Top bar height plus 102dp for the XGZ type, or plus 136dp for the others. At density 2.0
        // with a 96px bar, XGZ gives 96 + 204 = 300.
        if (type == CompeteConfig.XGZ_TYPE) {
            distance = (int) (getResources().getDimension(R.dimen.top_bar_height) + AndroidUtil.dip2px(context, 102));
        } else {
            distance = (int) (getResources().getDimension(R.dimen.top_bar_height) + AndroidUtil.dip2px(context, 136));
        }
        return distance;
    }

    private void setVivaPlayerViewLayoutParams(int width, int height) {
        // Configuration changes can arrive before any video has played, when there is no player
        // view yet.
        if (mVivaPlayerView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            mVivaPlayerView.setLayoutParams(params);
        }
    }

    @Override
    public void closePlayer() {
        // Resetting to -1 lets play() start the same row again and stops onScroll from moving the
        // player.
        mCurrentPosition = -1;
        VideoHelper.closePlayer((Activity) context, mWindow, mVideoLayout, mVivaPlayerView);
    }

    @Override
    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    private void reLayoutPlayerView(int width, int height, int yPosition, int xPosition) {
        VideoHelper.reLayoutPlayerView(width, height, yPosition, xPosition, mVideoLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the ad full-screen flag each time the fragment returns to the front.
        VideoHelper.isADFullScreen = false;
        if (mVivaPlayerView != null) {
            VivaPlayerInstance.onViewResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player on every pause, even if this fragment never created a player
        // view.
        VivaPlayerInstance.onViewPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes playback and drops both player references, so neither this fragment nor the
        // shared player keeps the view.
        closePlayer();
        mVivaPlayerView = null;
        VivaPlayerInstance.mCurrentPlayerView = null;
        GetAd.instance().setOnVideoGradeSuccessListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the player fills the screen and isFeedFullScreen is set, which stops
        // onScroll from moving it. Back in portrait the row-sized view is restored and any
        // deferred empty layout is shown.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVivaPlayerViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi((Activity) context, mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            if (isGradeFinish) {
                isGradeFinish = false;
                showNoDataLayout();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the failed panel retries the first-page load.
            case R.id.phb_gradechannel_layout_connection_failed:
                startLoading();
                mFragmentPresenter.initData(scored, category, false, type, false);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires once scrolling stops with the last visible row at or past the adapter's last
            // item. The isLoadingMore check keeps a second page request from starting while one is
            // running.
            if (adapter != null && lastVisibleItem >= adapter.getCount() - 1) {
                if (NetworkUtil.isNetConnected(context)) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            if (!((PhbGradeChannelFragmentPresenter) mFragmentPresenter).isLoadingMore) {
                                getListViewFooterView().setLoadingMore();
                                // Playback stops before the next page loads.
                                closePlayer();
                                mFragmentPresenter.initData(scored, category, false, type, true);
                            }
                        }
                    }
                } else {
                    ToastUtils.instance().showTextToast(context, R.string.network_disable);
                    if (null != listView) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }

            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is computed until the list has rows.
        if (totalItemCount == 0) {
            return;
        }
        // For example, first visible 3 with 5 visible gives lastVisibleItem 7.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        if (mCurrentPosition != -1 && !VideoHelper.isFeedFullScreen) {
            if (mVivaPlayerFeedView != null) {
                int[] location = new int[2];
                mVivaPlayerFeedView.getLocationOnScreen(location);
                // Computed once and cached. The status bar height is added because
                // getLocationOnScreen returns screen coordinates.
                if (topHeight == 0) {
                    topHeight = getTopDistance() + ScreenUtil.getStatusHeight(context);
                }
                mXPosition = location[0];
                mYPosition = location[1] - topHeight;
                reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);

                // With first 3 and last 7, positions 2 through 6 keep playing and any other
                // position closes the player.
                if (mCurrentPosition < firstVisibleItem - 1 || mCurrentPosition > lastVisibleItem - 1) {
                    closePlayer();
                }
            }
        }
    }

    // Ends a pull-to-refresh that is still pending after a minute.
    private Runnable refreshR = new Runnable() {

        @Override
        public void run() {
            // Does nothing if a show* method or setFootViewStatus already ended the refresh.
            // Otherwise it stops the header and clears the presenter's data.
            if (!mIsRefersh) {
                return;
            }
            listView.stopRefresh();
            mIsRefersh = false;
            mFragmentPresenter.clearData();
        }
    };
    /**
     * True from when onRefresh sends a request until a show* method, setFootViewStatus or the
     * timeout clears it. While true, further refresh pulls send no request.
     */
    private boolean mIsRefersh = false;


    @Override
    public void onRefresh(XListView xListView) {
        // When offline, both indicators stop and no timeout is scheduled.
        if (!NetworkUtil.isNetConnected(context)) {
            ToastUtils.instance().showTextToast(context, R.string.network_disable);
            if (null != listView) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
            return;
        }

        if (!mIsRefersh) {
            mFragmentPresenter.initData(scored, category, true, type, false);
            mIsRefersh = true;
        }
        // The one-minute timeout is posted again on every refresh call, even when a request is
        // already running and initData is skipped. Only the latest one stays pending, and it clears
        // the presenter's data only if the refresh has not finished by then.
        listView.removeCallbacks(refreshR);
        listView.postDelayed(refreshR, 60 * 1000);

        // Any playing video stops because the list is about to reload.
        closePlayer();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            // Only the position is reset; the player is not closed here. The next play() for that
            // row is then no longer ignored.
            case VivaEventID.CLOST_FEED_VIDEO:
                mCurrentPosition = -1;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call made when the view was created.
        EventBus.getDefault().unregister(this);
    }
}
