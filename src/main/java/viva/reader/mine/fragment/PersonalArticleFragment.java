/*
 * Shows one user's articles as a paged list inside a personal home page, and hosts an inline video
 * player that floats over the feed item being played. getData passes the target uid and the
 * isRefresh flag to the presenter, which reports back through startLoading, stopLoading,
 * loadSucceed, loadNoData and loadError. isRefresh, isLoadingMore and isEnableLoadMore together
 * decide whether a response replaces or extends the list, and whether scrolling to the bottom may
 * ask for the next page. The player's screen geometry is kept in fields set by play, and onScroll
 * uses it to re-lay out or close the player.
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
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.interf.LoadHeaderListener;
import viva.reader.mine.presenter.PersonalArticlePresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.bean.Article;
import viva.reader.template_view.AdBaseTemplateView;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

public class PersonalArticleFragment extends NewBaseFragment<PersonalArticlePresenter> implements View.OnClickListener, AbsListView.OnScrollListener{
    /**
     * Page-size threshold: a first page with at least this many rows is taken to mean more pages
     * may exist.
     */
    private static final int REFESH_ITEM_NUM = 10;
    private ObservableListView mListView;
    private View mConnectionFailedView;
    private List<TopicBlock> mList;
    private Activity mContext;
    /**
     * Whose articles are listed, read from the "uid" argument; 0 stays when there are no
     * arguments, and -1 makes getData do nothing.
     */
    private long mCommunityuid = 0L;
    private LinearLayout noDataView;
    private TextView noDateText;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    private long mUid;
    private boolean mHasPermission;
    private CircularProgress mProgressView;
    /**
     * Both are captured in onScroll so that onScrollStateChanged can tell whether the list was
     * scrolled to its last row.
     */
    private int lastVisibleItem = 0, totcl;
    /**
     * True from the moment a next-page request starts until its response or failure arrives, so a
     * second request is never sent meanwhile.
     */
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    /**
     * True means the next response replaces the list as a first page; each response handler resets
     * it to false.
     */
    private boolean isRefresh = true;
    private XListViewFooter mFooterView;
    private LinearLayout mVideoLayout;
    public Subscription mTempTagModel;
    private int titleBar;
    /**
     * List position of the feed item whose video is playing, or -1 when none; onScroll only tracks
     * the player while this is not -1.
     */
    private int mCurrentPosition = -1;
    private int mXPosition, mYPosition;
    private int mWidth, mHeight;
    private VivaPlayerView mVivaPlayerView;
    /**
     * Cached sum of title-bar and tab heights, computed lazily the first time the player is
     * positioned.
     */
    int topHeight;
    private Window mWindow;
    private boolean fullRefresh;
    private VivaPlayerFeedView mVivaPlayerFeedView;

    public PersonalArticleFragment() {
    }

    @Override
    protected PersonalArticlePresenter getmFragmentPresenter() {
        return new PersonalArticlePresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = Login.getLoginId(mContext);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCommunityuid = bundle.getLong("uid");
        }
        // Combined in initView with an owner check to choose which empty-state view is shown.
        mHasPermission = LoginUtil.isAuthorizedRecordSet(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ryView = inflater.inflate(R.layout.fragment_personal_article, container, false);
        Activity parentActivity = getActivity();
        mListView = (ObservableListView) ryView.findViewById(R.id.scroll);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Lets the activity's container view take over touch scrolling, so the list and the host's
        // scrolling header move together.
        mListView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.container));
        // Scroll callbacks go to the host only when it implements the library interface; other
        // hosts get none.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        mList = new ArrayList<>();
        initView(ryView);
        // When offline at creation, the network error view with its retry controls is shown and no
        // request is made.
        if (NetworkUtil.isNetConnected(mContext)) {
            getData();
        } else {
            showConnectionFailedView();
        }
        return ryView;
    }

    public void initView(View rView) {
        mProgressView = (CircularProgress) rView.findViewById(R.id.personal_progressbar);
        mAdapter = new TopicInfoListAdapter(mContext, mList, "", true);
        mListView.setAdapter(mAdapter);
        noDataView = (LinearLayout) rView.findViewById(R.id.no_data_view);
        noDateText = (TextView) rView.findViewById(R.id.no_data_text);
        // Only the owner of the list with record-set permission gets the owner prompt and the
        // add-article button; everyone else sees the generic empty text with an icon.
        if (mCommunityuid == Login.getLoginId(mContext) && mHasPermission) {
            noDateText.setText(getResources().getString(R.string.personal_article_fragment_no_data));
            noDateText.setTextColor(getResources().getColor(R.color.color_999999));
            TextView addNewArticle = (TextView) rView.findViewById(R.id.tv_fragment_personal_article_add);
            addNewArticle.setVisibility(View.VISIBLE);
            addNewArticle.setOnClickListener(this);
        } else {
            noDateText.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
            ImageView imageView = (ImageView) rView.findViewById(R.id.no_data_icon);
            imageView.setVisibility(View.VISIBLE);
        }
        mConnectionFailedView = rView.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView tvNetError = (TextView) rView.findViewById(R.id.discover_net_error_network_text);
        tvNetError.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView) rView.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) rView.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);
        initFootView();
        mListView.setOnScrollListener(this);
        // Kept for onScroll and isScrollToScreenOuter, which add the tab height to it to turn
        // screen y values into player offsets.
        titleBar = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        initVideo(rView);
    }

    public void initVideo(View mParent) {
        mTempTagModel = new Subscription();
        // The tag id is fixed at 1; this model's getId is passed to VideoHelper.play and the model
        // itself to forwardDetail.
        mTempTagModel.setTagId(Integer.valueOf("1"));
        if (mTempTagModel != null) {
            mVideoLayout = (LinearLayout) mParent.findViewById(R.id.channel_layout_video);
            mWindow = mContext.getWindow();
        }
    }

    private void initFootView() {
        // The null check keeps the list at a single footer even if initView runs again.
        if (mFooterView == null) {
            mFooterView = new XListViewFooter(mContext);
            mListView.addFooterView(mFooterView);
            // The footer stays hidden until the first page shows whether more pages exist.
            mFooterView.hide();
        }
    }

    public void getData() {
        // -1 acts as a "no user" value, so no request is sent.
        if (mCommunityuid == -1L) {
            return;
        }
        mFragmentPresenter.getData(mCommunityuid, isRefresh);
    }

    /**
     * Example: on refresh, 10 rows enable paging, 4 rows hide the footer, and 0 rows show the
     * empty view. On a later page, any non-empty result keeps paging on and an empty one turns it
     * off.
     */
    public void loadSucceed(ArrayList<TopicBlock> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        int num = list.size();
        if (isRefresh) {
            mList.clear();
            if (num >= REFESH_ITEM_NUM) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                if (num > 0 && num < REFESH_ITEM_NUM) {//>0 小于10条
                    isEnableLoadMore = false;
                    mFooterView.hide();
                } else {
                    isEnableLoadMore = false;
                    mFooterView.hide();
                    showEmptyView();
                }
            }
            // After the first response every later call is treated as a next page, until
            // notifyData or a retry click sets isRefresh again.
            isRefresh = false;
        } else {
            if (num > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
            }
            // Clearing this lets the next scroll to the bottom request another page.
            isLoadingMore = false;
        }
        // Rows are added both to mList, which scrollToFirstItem and clearData read, and to the
        // adapter that draws them.
        if (num > 0) {
            mList.addAll(list);
            mAdapter.appendData(list, false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed first page shows the network error view with retry controls; a failed next page
     * restores the footer through loadMoreFail(true).
     */
    public void loadError() {
        if (isRefresh) {
            isRefresh = false;
            showConnectionFailedView();
        } else {
            loadMoreFail(true);
        }
    }

    /**
     * No data on the first page shows the empty view; on a later page it just stops further
     * paging.
     */
    public void loadNoData() {
        if (isRefresh) {
            isRefresh = false;
            isEnableLoadMore = false;
            mFooterView.hide();
            showEmptyView();
        } else {
            isEnableLoadMore = false;
            mFooterView.hide();
            isLoadingMore = false;
        }
    }

    public void startLoading() {
        // The spinner is shown only for the first page; next-page progress is shown by the footer
        // instead.
        if (isRefresh) {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startSpinning();
        }
    }

    public void stopLoading() {
        if (isRefresh) {
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopSpinning();
        }
    }

    /**
     * isRefresh is set to false so the presenter fetches the next page; when offline,
     * loadMoreFail(false) re-enables paging and shows the network toast.
     */
    public void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(mContext)) {
            isRefresh = false;
            getData();
        } else {
            loadMoreFail(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Both overlays are hidden and isRefresh is set before getData, so the response
                // replaces the list; a host that implements LoadHeaderListener also reloads its
                // header.
                if (NetworkUtil.isNetConnected(mContext)) {
                    loadingData();
                    isRefresh = true;
                    getData();
                    if(mContext instanceof LoadHeaderListener)
                        ((LoadHeaderListener)mContext).loadHeader();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.tv_fragment_personal_article_add:
                // Creating an article needs a connection; when offline only a toast is shown.
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
                    return;
                }
                createArticle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Playback and any ad feed video are stopped before the base class pauses.
        VivaPlayerInstance.onViewPause();
        stopVideo();
        super.onPause();
    }

    private void createArticle() {
        Article article = new Article();
        // A new Article with status 0 is handed to CreateArticleActivity, which is started from
        // the host activity.
        article.setStatus(0);
        CreateArticleActivity.invoke(mContext, article);
    }

    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    private void loadingData() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    /**
     * The flag only picks the toast text. Paging is turned back on and the footer reset, so
     * scrolling to the bottom again retries.
     */
    private void loadMoreFail(boolean isMagnoError) {
        isRefresh = false;
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        if (isMagnoError) {
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape marks the feed as full screen and hides the system UI around the video layout;
        // portrait clears the flag, which stops onScroll from repositioning the player.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.isFeedFullScreen = true;
            VideoHelper.hideSystemUi(mContext, mVideoLayout);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
        }
    }

    @Override
    public void play(VivaPlayerFeedView VivaPlayerFeedView, VivaVideo video) {
        if (video == null) {
            return;
        }
        // The previous player is closed before the new video's position and size are recorded, so
        // onScroll follows only the new item.
        mVivaPlayerFeedView = VivaPlayerFeedView;
        closePlayer();
        mCurrentPosition = video.position;
        mWidth = video.width;
        mHeight = video.height;
        mXPosition = video.xPosition;
        mYPosition = video.yPosition;
        video.yPosition = mYPosition;
        // An empty layout means no player exists yet; one VivaPlayerView is created once and
        // reused for later videos.
        if (mVideoLayout.getChildCount() == 0) {
            mVivaPlayerView = new VivaPlayerView(mContext, true);
            mVideoLayout.addView(mVivaPlayerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mVideoLayout.setEnabled(false);
        }
        // Registered as the current player so that VivaPlayerInstance.onViewPause in onPause
        // reaches it.
        VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
        VideoHelper.play(video, mVivaPlayerView, mContext, mVideoLayout, mWindow, mTempTagModel.getId());
    }

    @Override
    public void forwardDetail(int position, TopicItem item) {
        // The current position is passed on and then reset to -1, so onScroll stops tracking the
        // item that was handed over.
        VideoHelper.forwardDetail(position, mTempTagModel, item, mContext, mVideoLayout, mVivaPlayerView, mWindow, mCurrentPosition);
        mCurrentPosition = -1;
    }

    @Override
    public void closePlayer() {
        // The reset comes before the close so that onScroll no longer re-lays out a player that is
        // being torn down.
        mCurrentPosition = -1;
        VideoHelper.closePlayer(mContext, mWindow, mVideoLayout, mVivaPlayerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //上拉加载更多
        if (scrollState == 0 && (lastVisibleItem == totcl)) {
            // Lists with fewer than 10 rows never ask for another page.
            if (mAdapter != null && mAdapter.getCount() >= 10) {
                if (!isLoadingMore && isEnableLoadMore) {
                    if (mListView.getFooterViewsCount() > 0) {
                        // The inline player is closed before the footer switches to its loading
                        // state.
                        if (mContext != null)
                            closePlayer();
                        mFooterView.setLoadingMore();
                    }
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
        // Every scroll event stops a playing ad feed video, if stopVideo finds one.
        stopVideo();
        // The player is followed only while a feed video plays, the feed is not full screen and
        // its feed view is known.
        if (mCurrentPosition != -1 && !VideoHelper.isFeedFullScreen && mVivaPlayerFeedView != null) {
            int parentScrollY = 0;
            if (mContext != null && mContext instanceof PersonalHomePageActivity) {
                parentScrollY = ((PersonalHomePageActivity) mContext).getScrollY();
            }
            if (mTempTagModel != null) {
                int[] pos = new int[2];
                mVivaPlayerFeedView.getLocationOnScreen(pos);
                if (topHeight == 0) {
                    topHeight = titleBar + (int) getResources().getDimension(R.dimen.tab_height);
                }
                int xPosition = pos[0];
                // Example: a feed view at screen y 600, with topHeight 200 and a parent scroll of
                // 50, gives an offset of 350 for the player overlay.
                int yPosition = pos[1] - topHeight - parentScrollY;
                reLayoutPlayerView(mWidth, mHeight, yPosition, xPosition);
                // The player closes once its row leaves the range from the first visible row to
                // lastVisibleItem.
                if (mCurrentPosition < firstVisibleItem || mCurrentPosition > lastVisibleItem) {
                    closePlayer();
                }
            }
        }
    }

    /**
     * Returns true when the computed lower edge of the playing feed view lies beyond the
     * configured screen height, and false when no feed view or model is set.
     */
    public boolean isScrollToScreenOuter() {
        if (null != mTempTagModel && null != mVivaPlayerFeedView) {
            int[] pos = new int[2];
            mVivaPlayerFeedView.getLocationOnScreen(pos);
            if (topHeight == 0) {
                topHeight = titleBar + (int) getResources().getDimension(R.dimen.tab_height);
            }
            int yPosition = pos[1] - topHeight + mVivaPlayerFeedView.getHeight() - topHeight - ScreenUtil.getStatusHeight(getActivity());
            int viewHeight = VivaApplication.config.getHeight();
            if (yPosition > viewHeight) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    private void reLayoutPlayerView(int width, int height, int yPosition, int xPosition) {
        VideoHelper.reLayoutPlayerView(width, height, yPosition, xPosition, mVideoLayout);
    }

    /**
     * 暂停视频
     */
    @Override
    public void stopVideo() {
        if (mAdapter != null) {
            View adFeedView = mAdapter.getAdFeedView();
            // The ad video is stopped and its view released only when it is an AdBaseTemplateView
            // that is not in ad full screen.
            if (adFeedView != null && adFeedView instanceof AdBaseTemplateView && !VideoHelper.isADFullScreen) {
                ((AdBaseTemplateView) adFeedView).stopVideo();
                mAdapter.destoryFeedView();
            }
        }
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public void onBackPressed() {
        // The back press is forwarded to the player's zoomIn when a player was ever created.
        if (mVivaPlayerView != null) {
            mVivaPlayerView.zoomIn();
        }
    }

    public void scrollToFirstItem() {
        // Jumps to the top only when rows exist and the list is not already there.
        if (mList.size() > 0 && mListView.getFirstVisiblePosition() > 0) {
            mListView.setSelection(0);
        }
    }
    /**
     * Switches the list to another user: presenter data is cleared, isRefresh is set so the
     * response replaces the list, and the empty view is hidden before fetching.
     */
    public void notifyData(long uid){
        if(mFragmentPresenter != null) {
            mFragmentPresenter.clearData();
        }
        isRefresh = true;
        mCommunityuid = uid;
        noDataView.setVisibility(View.GONE);
        getData();
    }
    /**
     * Empties both the local list and the adapter without requesting new data.
     */
    public void clearData(){
        if (mList != null && !mList.isEmpty()){
            mList.clear();
        }
        if(mAdapter!=null)
            mAdapter.cleanData();
    }

    @Override
    public void onDestroyView() {
        // The player is closed while the views it uses still exist, before the base class destroys
        // them.
        closePlayer();
        super.onDestroyView();
    }
}
