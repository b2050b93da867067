/*
 * Shows one user's record sets (album sets) as a paged list whose first returned block fills a
 * header card, while the remaining blocks go to a RecordSetTabAdapter. onCreateView builds the
 * views and starts the first request through the presenter. The public methods loadSucceed,
 * loadMoreSucceed, showEmptyView, showConnectionFailedView and stopSpinning then update the screen
 * when results arrive. mList is shared with the adapter and changed in place, oldestTimestamp is
 * the paging cursor handed back on each request, and enableLoad gates scroll-triggered loading.
 * initView must run before loadData, because loading touches the progress view and footer it
 * creates.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.adapter.RecordSetTabAdapter;
import viva.reader.mine.interf.LoadHeaderListener;
import viva.reader.mine.presenter.PersonalAlbumSetPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.widget.RecordSetItemLayout;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

/**
 * 个人信息-记录集页fragment
 */
public class PersonalAlbumSetFragment extends NewBaseFragment<PersonalAlbumSetPresenter> implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Set in onAttach and used as the Context for views, toasts, dialogs and activity launches, so
     * it is null until the fragment is attached.
     */
    private Activity mActivity;
    private View mRootView;

    private RecordSetTabAdapter mAdapter;
    private List<TopicBlock> mList;
    private ObservableListView mListView;
    private LinearLayout mEmptyLayout;
    private LinearLayout mConnectionFailedLayout;

    private long mCommunityUid;//被查看者的UID
    private long mUid;//查看者的UID

    private XListViewFooter mFooterView;
    private CircularProgress mProgressView;

    private TextView mFlushView;
    private ImageView ivError;
    private View mHeaderView;//头布局

    /**
     * Size of mList after the last successful load; loadMoreSucceed subtracts it from the new size
     * to count how many blocks the latest page added.
     */
    private int mCurrentListSize;

    /**
     * Taken from every response, even an empty one, and sent back on the next request; notifyData
     * resets both timestamps to 0 so a new user starts from the first page.
     */
    private long oldestTimestamp = 0;
    private long newestTimestamp = 0;

    private static final int LOAD_PAGES_NUMBER_FIRST = 4;//第一次加载数据size值
    private static final int LOAD_PAGES_NUMBER_AT_A_TIME = 3;//每次加载更多数据size值

    private int lastVisibleIndex;//最后视图的index
    private boolean enableLoad;//是否允许加载

    /**
     * Combined with the own-profile check (mCommunityUid == mUid) to choose which empty-page
     * variant initView shows.
     */
    private boolean mHasPermission;

    private ImageView mIvCover;//封面
    private TextView mTvTitle;//标题
    private TextView mTvDescribe;//描述
    private TextView mTvTime;//时间
    private ImageView ivColon;//中间的冒号
    /**
     * First album of the first block of the last initial load; it fills the header and is opened
     * on a header click, and clearData sets it back to null.
     */
    private AlbumSet headerAlbumSet;

    @Override
    protected PersonalAlbumSetPresenter getmFragmentPresenter() {
        // Supplies the presenter that loadData and notifyData reach through mFragmentPresenter.
        return new PersonalAlbumSetPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mCommunityUid keeps its default 0; only -1 makes loadData skip the
        // request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCommunityUid = bundle.getLong("uid");
        }
        mUid = Login.getLoginId(mActivity);
        // Created once, before the adapter is built with it; later loads clear and refill this
        // same list and then call notifyDataSetChanged rather than replacing it.
        mList = new ArrayList<>();
        mHasPermission = LoginUtil.isAuthorizedRecordSet(mActivity); //判断是否具有创建记录集权限
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_record_set_tab, container, false);
        initView();
        // The first page is requested as soon as the views exist, showing the circular progress
        // rather than the footer.
        loadData(false);
        return mRootView;
    }

    private void initView() {
        mListView = (ObservableListView) mRootView.findViewById(R.id.scroll);
        mListView.setOnScrollListener(this);//设置滚动监听
        mAdapter = new RecordSetTabAdapter(mActivity, mList);
        // Row clicks reach mListener, which only acts on onOpen.
        mAdapter.setListener(mListener);

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        initHeaderView();

        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setTouchInterceptionViewGroup((ViewGroup) mActivity.findViewById(R.id.container));
        if (mActivity instanceof ObservableScrollViewCallbacks) {//添加滚动监听
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mActivity);
        }
        // Created here but attached to the list only by the first successful loadSucceed.
        mFooterView = new XListViewFooter(mActivity);//初始化listview的footer见面
        mEmptyLayout = (LinearLayout) mRootView.findViewById(R.id.no_data_view);

        TextView mTvNoData = (TextView) mRootView.findViewById(R.id.no_data_text);
        //是本人，且有权限，那就是记录集空数据页面
        if (mCommunityUid == mUid && mHasPermission) {
            mTvNoData.setText(getResources().getString(R.string.record_set_tab_fragment_no_data));
            mTvNoData.setTextColor(getResources().getColor(R.color.color_999999));
            TextView mTvAdd = (TextView) mRootView.findViewById(R.id.tv_fragment_record_set_tab_add);
            mTvAdd.setVisibility(View.VISIBLE);
            mTvAdd.setOnClickListener(this);
        } else {
            mTvNoData.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
            ImageView mIvNoData = (ImageView) mRootView.findViewById(R.id.iv_fragment_record_set_tab_no_data);
            mIvNoData.setVisibility(View.VISIBLE);
        }
        //连接错误页面
        mConnectionFailedLayout = (LinearLayout) mRootView.findViewById(R.id.layout_connection_failed);
        //连接错误页面上的的  网络不好的  文案
        TextView mNetErrorText = (TextView) mRootView.findViewById(R.id.discover_net_error_network_text);
        mNetErrorText.setText(getResources().getString(R.string.maybe_something_wrong_with_net));

        mFlushView = (TextView) mRootView.findViewById(R.id.discover_net_error_flush_text);
        mFlushView.setOnClickListener(this);
        ivError = (ImageView) mRootView.findViewById(R.id.discover_net_error_image);
        ivError.setOnClickListener(this);

        //圆形进度条
        mProgressView = (CircularProgress) mRootView.findViewById(R.id.personal_progressbar);

    }

    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.header_view_record_set_tab, null);
        mHeaderView.setOnClickListener(this);
        mIvCover = (ImageView) mHeaderView.findViewById(R.id.iv_header_view_record_set_tab_cover);
        mTvTitle = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_title);
        mTvDescribe = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_describe);
        mTvTime = (TextView) mHeaderView.findViewById(R.id.tv_header_view_record_set_tab_time);
        ivColon = (ImageView) mHeaderView.findViewById(R.id.iv_header_view_record_set_tab_colon);

        // Passed as not selectable, so the list's item handling ignores the header and its taps go
        // only through its own OnClickListener.
        mListView.addHeaderView(mHeaderView, null, false);
    }

    private void loadData(boolean isLoadMore) {
        // A uid of -1 means there is nothing to request, so neither the spinner nor the footer
        // changes.
        if (mCommunityUid == -1) {
            return;
        }

        //先禁止刷新
        enableLoad = false;
        //更新footer
        if (isLoadMore) {
            mFooterView.setLoadingMore();//加载更多
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startSpinning();
        }
        // On the first load and after notifyData both timestamps are 0; later pages pass the
        // oldestTimestamp from the previous response.
        mFragmentPresenter.getData(isLoadMore, mCommunityUid, oldestTimestamp, newestTimestamp);
    }

    /**
     * 隐藏加载的进度条
     */
    public void stopSpinning() {
        mProgressView.setVisibility(View.GONE);
        mProgressView.stopSpinning();
    }


    /**
     * 加载更多成功后，更新数据
     *
     * @param topicInfo 获取到的数据（TopicBlockList）
     */
    public void loadMoreSucceed(TopicInfo topicInfo) {
        // The cursor advances before the empty check, so a final empty page still records the
        // server's timestamp.
        oldestTimestamp = topicInfo.getOldesttimestamp();//更新oldestTimestamp
        List<TopicBlock> mTopicBlockList = topicInfo.getTopicBlockList();
        // An empty or null page ends paging and leaves the list and adapter as they were.
        if (mTopicBlockList == null || mTopicBlockList.size() == 0) {//如果TopicBlockList为空，则说明最后一页了
            cannotLoadMore();
            return;
        }
        //有数据
        mList.addAll(mTopicBlockList);

        //更新footer的可加载状态（LOAD_PAGES_NUMBER_AT_A_TIME:后续的加载数据个数）
        if (mList.size() - mCurrentListSize >= LOAD_PAGES_NUMBER_AT_A_TIME) {
            TopicBlock mTopicBlock = mTopicBlockList.get(mTopicBlockList.size() - 1);//获取到topicBlockList的最后一个block
            // A full page must also end with a block holding at least three albums; a shorter last
            // block means the server had no more.
            if (mTopicBlock == null || mTopicBlock.getAlbumSetList() == null || mTopicBlock.getAlbumSetList().size() < LOAD_PAGES_NUMBER_AT_A_TIME) {
                cannotLoadMore();//最后一个block为null或者albumset的个数不足
            } else {
                canLoadMore();
            }
        } else {
            cannotLoadMore();
        }
        // Becomes the baseline for judging the next page.
        mCurrentListSize = mList.size();//更新mCurrentListSize
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 可以加载更多
     */
    private void canLoadMore() {
        enableLoad = true;
        mFooterView.setLoadMoreInit();
    }

    /**
     * 不能加载更多
     */
    public void cannotLoadMore() {
        enableLoad = false;
        // The footer stays attached but hidden, so a later canLoadMore can show it again.
        mFooterView.hide();
    }

    /**
     * 加载更多失败时
     */
    public void loadMoreFail() {
        // Paging is re-enabled so the next idle scroll at the bottom retries the same cursor.
        canLoadMore();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }


    /**
     * 加载成功后，更新数据
     *
     * @param topicInfo 获取到的数据（TopicBlockList）
     */
    public void loadSucceed(TopicInfo topicInfo) {
        oldestTimestamp = topicInfo.getOldesttimestamp();//更新oldestTimestamp
        List<TopicBlock> mTopicBlockList = topicInfo.getTopicBlockList();
        // An empty first page shows the empty layout and leaves mList and the header untouched.
        if (mTopicBlockList == null || mTopicBlockList.size() == 0) {//如果TopicBlockList为空，则显示空布局
            showEmptyView();
            return;
        }
        setHeaderViewData(mTopicBlockList.get(0));//显示头部
        int mTopicBlockListSize = mTopicBlockList.size();//topicBlock的number
        // At least four blocks are needed to continue. For example, 5 blocks with a last block of
        // 3 or more albums allow paging, and the list then gets blocks 1 to 4 while block 0 feeds
        // the header. With 3 blocks, paging stops and the list gets 2.
        if (mTopicBlockListSize < LOAD_PAGES_NUMBER_FIRST) {//无论该数据加载多少都不能再加载了
            cannotLoadMore();
        } else {
            TopicBlock mTopicBlock = mTopicBlockList.get(mTopicBlockListSize - 1);
            if (mTopicBlock == null || mTopicBlock.getAlbumSetList() == null || mTopicBlock.getAlbumSetList().size() < LOAD_PAGES_NUMBER_AT_A_TIME) {
                cannotLoadMore();//最后一个block为null或者albumset的个数不足
            } else {
                canLoadMore();
            }
        }

        // Clearing matters when this is a reload, for example after notifyData, so the previous
        // user's blocks are dropped.
        mList.clear();
        // The header block is removed from the response list itself before the rest is copied, so
        // it never appears as a row.
        mTopicBlockList.remove(0);
        mList.addAll(mTopicBlockList);

        mCurrentListSize = mList.size();//更新mCurrentListSize
        // The footer is added only once across reloads, because every retry and notifyData ends
        // here again.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView, null, false);
        }
        mListView.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 展示空布局
     */
    public void showEmptyView() {
        // The empty, error and list views are mutually exclusive here, and each state method sets
        // all three.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    //加载失败时，显示连接错误布局
    public void showConnectionFailedView() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private RecordSetItemLayout.OnOperateRecordListener mListener = new RecordSetItemLayout.OnOperateRecordListener() {
        @Override
        public void onOpen(AlbumSet albumSet, boolean flag) {
            // Opening needs a non-empty id, which is passed with the album type to
            // RecordSetActivity.
            if (albumSet != null && !StringUtil.isEmpty(albumSet.getId())) {
                RecordSetActivity.invoke(mActivity, new RecordInovkeBean(albumSet.getId(), albumSet.getType(), false));
            }
        }

        @Override
        public void onDelete(AlbumSet albumSet) {
        }

        @Override
        public void onAdd() {

        }

        @Override
        public void onOpenCollectionList() {

        }

        @Override
        public void onOpenDownloadMagazine() {

        }

        @Override
        public void onOpenShortVideo() {

        }
    };


    /**
     * 设置头布局
     *
     * @param topicBlock
     */
    private void setHeaderViewData(TopicBlock topicBlock) {
        // Without a usable first album the header keeps whatever it showed before, which after
        // clearData is blank.
        if (topicBlock == null || topicBlock.getAlbumSetList() == null || topicBlock.getAlbumSetList().isEmpty()) {
            return;
        }
        headerAlbumSet = topicBlock.getAlbumSetList().get(0);
        if (headerAlbumSet == null) {
            return;
        }
        mIvCover.setVisibility(View.VISIBLE);
        GlideUtil.loadImage(mActivity, headerAlbumSet.getImg(), 0, R.color.transparent1, mIvCover, null);
        mTvTitle.setText(headerAlbumSet.getTitle());
        String aubSubTile = headerAlbumSet.getSubtitle();
        // Both branches show the colon; an empty subtitle falls back to the default intro string.
        if (!StringUtil.isEmpty(aubSubTile)) {
            mTvDescribe.setText(aubSubTile);
            ivColon.setVisibility(View.VISIBLE);
        } else {
            mTvDescribe.setText(R.string.personal_info_default_intro_str);
            ivColon.setVisibility(View.VISIBLE);
        }
        String time = DateUtil.getYearMonthDay(headerAlbumSet.getTime());
        mTvTime.setText(time);
    }

    /**
     * Only the overlays are hidden here; the list becomes visible again in loadSucceed once data
     * arrives.
     */
    private void loadingData() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_record_set_tab_add:
                // The dialogs need a support FragmentManager, so hosts that are not
                // FragmentActivity ignore the tap.
                if (!(mActivity instanceof FragmentActivity)) {
                    return;
                }
                if (!NetworkUtil.isNetConnected(mActivity)) {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
                    return;
                }
                // When LoginUtil.isShowUserAgreement is true, a RecordSetDialog with mode 2 is
                // shown first, and only its right button leads to the mode-0 dialog that the else
                // branch opens directly; both end by opening RecordSetAddArticleActivity with the
                // returned album.
                if (LoginUtil.isShowUserAgreement(mActivity)) {
                    RecordSetDialog.newInstance().showView(((FragmentActivity) mActivity).getSupportFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            RecordSetDialog.newInstance().showView(((FragmentActivity) mActivity).getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                                @Override
                                public void onClickRightButton(AlbumSet albumSet) {
                                    RecordSetAddArticleActivity.invoke(mActivity, albumSet);
                                }
                            });
                        }
                    });
                } else {
                    RecordSetDialog.newInstance().showView(((FragmentActivity) mActivity).getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            RecordSetAddArticleActivity.invoke(mActivity, albumSet);
                        }
                    });
                }
                break;
            case R.id.discover_net_error_flush_text://加载失败页面点击重新加载的“点击刷新”
            case R.id.discover_net_error_image:
                // A retry reloads the first page and, if the host implements LoadHeaderListener,
                // asks it to reload its own header as well.
                if (NetworkUtil.isNetConnected(mActivity)) {
                    loadingData();
                    loadData(false);
                    if (mActivity instanceof LoadHeaderListener) {
                        LoadHeaderListener listener = (LoadHeaderListener) mActivity;
                        listener.loadHeader();
                    }
                } else {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
                }
                break;
            case R.id.ll_header_view_record_set_tab:
                if (headerAlbumSet != null && !StringUtil.isEmpty(headerAlbumSet.getId())) {
                    RecordSetActivity.invoke(mActivity, new RecordInovkeBean(headerAlbumSet.getId(), headerAlbumSet.getType(), false));
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is checked only when scrolling stops, using the position recorded by onScroll.
        // For example, with lastVisibleIndex 5 and an adapter count of 6, 5 >= 5 passes, provided
        // enableLoad is set.
        if (scrollState == SCROLL_STATE_IDLE) {
            //滑动到底部
            if (lastVisibleIndex >= mAdapter.getCount() - 1 && enableLoad) {
                //如果有网
                if (NetworkUtil.isNetConnected(mActivity)) {
                    loadData(true);
                } else {//如果没网
                    // Offline, the footer goes back to its idle state and enableLoad stays true,
                    // so the next idle scroll tries again.
                    mFooterView.setLoadMoreInit();
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 2 and visibleItemCount 4, the last visible position
        // is 5; positions count the header row.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;//计算最后一个可见的item的页面
    }

    /**
     * 滚动到首项
     */
    public void scrollToFirstItem() {
        // Scrolling is skipped when the list is empty or already at the top.
        if (mList.size() > 0 && mListView.getFirstVisiblePosition() > 0) {
            mListView.setSelection(0);
        }
    }


    /**
     * 接口实现数据刷新
     *
     * @param uid 当前被查看的用户Id
     */
    public void notifyData(long uid) {
        // Presenter data is cleared before the uid and cursors change, so the next request starts
        // fresh for the new user.
        if (mFragmentPresenter != null) {
            mFragmentPresenter.clearData();
        }

        mCommunityUid = uid;//更新uid
        oldestTimestamp = 0;//置位0
        newestTimestamp = 0;//置位0
        // Only the empty view is hidden; the list and error views are settled by whichever result
        // method the load ends in.
        mEmptyLayout.setVisibility(View.GONE);
        loadData(false);//加载数据
    }


    /**
     * 清除当前的数据
     */
    public void clearData() {
        // The header widgets are touched without checks, so this must only run after onCreateView
        // has built them.
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
        }
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        mIvCover.setVisibility(View.GONE);
        ivColon.setVisibility(View.GONE);
        mTvDescribe.setText("");
        mTvTime.setText("");
        mTvTitle.setText("");

        headerAlbumSet = null;
    }


}
