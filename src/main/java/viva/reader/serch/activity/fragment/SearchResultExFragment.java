/*
 * Lists search results for a keyword and tag id, and plays feed videos in an overlay layout placed
 * over the tapped row. onCreateView asks the presenter for the first page, and results come back
 * through success or fail. success adds section headers on the first page and appends rows on
 * later pages. It switches between the list and a no-result label based on a running row count.
 * When scrolling stops on the last row, the next page is requested, guarded by isLoadingMore. play
 * places a single VivaPlayerView in mVideoLayout; onScroll keeps it aligned with its feed view and
 * closes it once its row scrolls away.
 */
package viva.reader.serch.activity.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.serch.activity.presenter.SearchResultExPresenter;
import viva.reader.util.AndroidUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 搜索后的文章列表
 */
public class SearchResultExFragment extends NewBaseFragment<SearchResultExPresenter> implements XListView.OnXScrollListener{

    private FrameLayout content;
    private XListView listView;
    private String key;
    private long tagId;
    private TextView search_akbl_no_result;


    private LinearLayout mVideoLayout;
    /**
     * Adapter position of the row whose video is playing. -1 means none; play and onScroll test
     * it, and closePlayer and the close-video event reset it.
     */
    private int mCurrentPosition = -1;
    private Window mWindow;
    private VivaPlayerView mVivaPlayerView;
    private VivaPlayerFeedView mVivaPlayerFeedView;
    /**
     * mWidth, mHeight, mXPosition and mYPosition hold the player size and position from the last
     * play or onScroll. The y value is measured below the top bar rather than from the screen top.
     */
    private int mWidth;
    private int mHeight;
    private int mXPosition;
    private int mYPosition;
    /**
     * Computed once in onScroll as the top distance plus the status bar height. 0 means not yet
     * computed.
     */
    private int topHeight;


    /**
     * Written by onScroll and read by onScrollStateChanged to detect that the end of the list is
     * visible.
     */
    private int lastVisibleItem;
    /**
     * Total rows received across all pages, including injected header rows.
     */
    private int dataLength = 0;
    /**
     * True while a page request is in flight or after a short page. While true, no further page is
     * requested.
     */
    private boolean isLoadingMore = false;

    @Override
    protected SearchResultExPresenter getmFragmentPresenter() {
        return new SearchResultExPresenter(this);
    }

    public static SearchResultExFragment newInstance(String key, long tagId) {
        SearchResultExFragment searchResultExFragment = new SearchResultExFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putLong("tagId", tagId);
        searchResultExFragment.setArguments(bundle);
        return searchResultExFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            tagId = bundle.getLong("tagId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = initView(inflater);
        // mAdapter is not cleared by this class when the view is destroyed, so a recreated view
        // gets the existing rows back at once.
        if (mAdapter != null) {
            listView.setAdapter(mAdapter);
        }
        // Every view creation requests the first page (isLoadMore false). The compete type is
        // derived from tagId.
        mFragmentPresenter.getData(key, false, CompeteConfig.getCompeteType(tagId));
        // The isRegistered check prevents a second registration when the view is recreated, since
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootview;
    }

    private View initView(LayoutInflater inflater) {
       View rootview = inflater.inflate(R.layout.fragment_search_result, null, false);
        listView = (XListView) rootview.findViewById(R.id.fragment_search_result_listview);
        mVideoLayout = (LinearLayout) rootview.findViewById(R.id.fragment_search_result_video_layout);
        // The list's own refresh and load-more are turned off; paging is driven from
        // onScrollStateChanged instead.
        listView.setEnableLoadMore(false);
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(this);
        search_akbl_no_result = (TextView) rootview.findViewById(R.id.search_akbl_no_result);
        content = (FrameLayout) rootview.findViewById(R.id.fragment_search_result_content);
        return rootview;
    }

    /**
     * The first batch becomes the adapter's data; later batches are appended only when isLoadMore
     * is true. A first-page result that arrives when mAdapter already exists does not replace the
     * existing rows.
     */
    private void setData(ArrayList<TopicBlock> topicList, boolean isLoadMore) {
        if (mAdapter == null) {
            mAdapter = new TopicInfoListAdapter(getActivity(), topicList, String.valueOf(tagId), true);
            listView.setAdapter(mAdapter);
        }
        if (isLoadMore) {
            mAdapter.appendData(topicList, false);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * On the first page, user rows (toplist) come first under a 用户 header, followed by work rows
     * under a 作品 header. Each header is a TopicBlock with template 10010, added only when its
     * section is non-empty. For example, 2 top items and 3 blocks give 7 rows: header, 2 users,
     * header, 3 works.
     */
    public void success(TopicInfo mTopicInfos, boolean isLoadMore) {
        if (mTopicInfos != null) {
            ArrayList<TopicBlock> topicList = new ArrayList<>();
            if (isLoadMore) {
                if (mTopicInfos.getTopicBlockList() != null && mTopicInfos.getTopicBlockList().size() > 0) {
                    topicList.addAll(mTopicInfos.getTopicBlockList());
                }
            } else {
                ArrayList<TopicBlock> tempTopicBlockList = mTopicInfos.getTopicBlockList();
                if (tempTopicBlockList != null && tempTopicBlockList.size() > 0) {
                    TopicBlock topicBlock = new TopicBlock();
                    topicBlock.setTemplate(10010);
                    topicBlock.setName("作品");
                    topicList.add(topicBlock);
                    topicList.addAll(tempTopicBlockList);
                }
                ArrayList<TopicBlock> tempTop = mTopicInfos.getToplist();
                if (tempTop != null && tempTop.size() > 0) {
                    // Top items are inserted at index 0 first, so the user header added next at
                    // index 0 sits ahead of them.
                    topicList.addAll(0,tempTop);
                    TopicBlock topicBlock = new TopicBlock();
                    topicBlock.setTemplate(10010);
                    topicBlock.setName("用户");
                    topicList.add(0, topicBlock);
                }
            }

            setData(topicList, isLoadMore);
            // Because the count accumulates, once any row has arrived, a later empty page still
            // leaves the list visible.
            dataLength += topicList.size();
            if (dataLength == 0) {
                content.setVisibility(View.GONE);
                search_akbl_no_result.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
                search_akbl_no_result.setVisibility(View.GONE);
            }
            // The size of this page sets the footer: 0 to 2 rows marks the end, and more than 2
            // re-arms loading. For example, a header plus 2 works is 3 rows, so loading stays
            // enabled.
            changeFootViewText(false, topicList.size());
        }
    }

    public void fail() {
        // -1 falls outside 0..2, so the footer resets and isLoadingMore clears, which allows a
        // retry on the next scroll to the end.
        changeFootViewText(false, -1);
    }

    private void changeFootViewText(boolean isLoadMore, int dataLength) {
        // Without a footer view, nothing changes, including isLoadingMore.
        if (listView.mFooterView != null) {
            if (isLoadMore) {
                listView.mFooterView.setLoadingMore();
                isLoadingMore = false;
            }else{
                if (dataLength >= 0 && dataLength <= 2) {
                    listView.mFooterView.setNoLoadMore();
                    isLoadingMore = true;
                }else {
                    listView.mFooterView.setLoadMoreInit();
                    isLoadingMore = false;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the last adapter row visible.
        if (scrollState == SCROLL_STATE_IDLE && mAdapter != null && lastVisibleItem >= mAdapter.getCount() - 1) {
            boolean isConnected = NetworkUtil.isNetConnected(getActivity());
            if (isConnected) {
                if (!isLoadingMore) {
                    // Shows the loading footer first, because that call sets isLoadingMore to
                    // false. The flag is set to true only after the request is sent.
                    changeFootViewText(true, -1);
                    mFragmentPresenter.getData(key, true, CompeteConfig.getCompeteType(tagId));
                    isLoadingMore = true;
                }
            }else {
                // Offline: a toast is shown, the list's indicators stop, and no request is made.
                ToastUtils.instance().showTextToast(getActivity(), R.string.network_disable);
                    if (listView != null) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }
        }
    }

    @Override
    public void onXScrolling(View view) {}

    @Override
    public void onPause() {
        // Stops playback whenever the fragment leaves the foreground.
        closePlayer();
        super.onPause();
    }

    /**
     * 切换为全屏时时设置VivaPlayerView的LayoutParams
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the screen, sets the shared full-screen flag and hides the system UI.
        // Portrait restores the feed size, with the same +1 used in play.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVivaPlayerViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(getActivity(), mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            setVivaPlayerViewLayoutParams(mWidth +1 , mHeight +1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before the early return, so end-of-list detection works even when no video is
        // playing.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen || mVivaPlayerFeedView == null) {
            return;
        }
        int[] location = new int[2];
        mVivaPlayerFeedView.getLocationOnScreen(location);
        if (topHeight == 0) {
            // Cached, so later scrolls reuse the same offset.
            topHeight = getTopDistance() + ScreenUtil.getStatusHeight(getActivity());
        }
        mXPosition = location[0];
        // Converts the feed view's screen y into a position below the top bar and status bar.
        mYPosition = location[1] - topHeight;
        reLayoutPlayerView(mWidth , mHeight ,  mYPosition , mXPosition);

        //如果播放的position滑出可见区域,停止播放
        if ((mCurrentPosition < firstVisibleItem - 1) || (mCurrentPosition > (lastVisibleItem - 1))) {
            closePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreateView but unregistered only in onDestroy. A view recreated without
        // onDestroy keeps the existing registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 关闭播放器
     */
    @Override
    public void closePlayer() {
        // Reset so that the same row can be played again afterward.
        mCurrentPosition = -1;
        VideoHelper.closePlayer(getActivity(), mWindow, mVideoLayout, mVivaPlayerView);
    }

    /**
     * 播放视频
     */
    @Override
    public void play(VivaPlayerFeedView mVivaPlayerFeedView, VivaVideo data) {
        if (data == null) {
            return;
        }
        // Tapping the row that is already playing does nothing.
        if (mCurrentPosition == data.position) {
            return;
        }
        if (mWindow == null) {
            mWindow = getActivity().getWindow();
        }
        // The shared current-player reference is cleared while switching, and set again once the
        // view exists.
        VivaPlayerInstance.mCurrentPlayerView = null;
        this.mVivaPlayerFeedView = mVivaPlayerFeedView;
        mCurrentPosition = data.position;
        mWidth = data.width;
        mHeight = data.height;
        mXPosition = data.xPosition;
        // The tapped y is shifted up by the top distance and written back into data, so
        // VideoHelper.play gets the adjusted coordinate.
        mYPosition = data.yPosition - getTopDistance();
        data.yPosition = mYPosition;//修改视频的y坐标
        // A single player view is reused; it is created and added only while the overlay layout is
        // empty.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(getActivity(), true);
            setVivaPlayerViewLayoutParams(mWidth + 1, mHeight + 1);
            mVideoLayout.addView(mVivaPlayerView);
        }
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(data, mVivaPlayerView, getActivity(), mVideoLayout, mWindow, 0);
    }

    /**
     * 重新布局PlayerView的位置
     */
    private void reLayoutPlayerView(int mWidth, int mHeight, int mYPosition, int mXPosition) {
        VideoHelper.reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition, mVideoLayout);
    }

    /**
     * 放大VivaPlayerView
     */
    @Override
    public void zoomIn() {
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    /**
     * 设置VivaPlayerView的参数
     */
    private void setVivaPlayerViewLayoutParams(int width, int height) {
        if (mVivaPlayerView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            mVivaPlayerView.setLayoutParams(params);
        }
    }

    private int getTopDistance() {
        // Top bar height plus 10 dp converted to pixels.
        return (int) getResources().getDimension(R.dimen.top_bar_height) + AndroidUtil.dip2px(getActivity(), 10);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if(event==null)return;
        if(event.getEventId()== VivaEventID.AKBLA_VOTE_SUCCESS){
            Object object = event.getData();
            if(object instanceof EventData){
                EventData eventData = (EventData) object;
                if(mFragmentPresenter!=null) {
                    mFragmentPresenter.notify272TemplateData(mAdapter,eventData.getEventStr());
                }
            }
        }else  if(event.getEventId()== VivaEventID.CLOST_FEED_VIDEO){
            mCurrentPosition = -1;
        }

    }

}
