/*
 * Shows a three-column grid of short-video TopicItems for one of three sources: a personal home
 * page, a record set list or a collection. The fromWhere argument picks the source. onCreate reads
 * the arguments and registers on EventBus. onCreateView picks the layout and paging mode, builds
 * the list and asks the presenter for a first page. Results return through refreshShortList,
 * loadNoData or loadError, which switch between the list, empty and connection-failed layouts.
 * Shared flags (isRefresh, isShowLoading, isEnableLoadMore, mState) decide whether a result
 * replaces or extends the list and which indicator is shown. The host activity can also drive an
 * edit mode in which items are selected, counted, joined into id strings and removed.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.ShortVideoListActivity;
import viva.reader.mine.adapter.ShortVideoListAdapter;
import viva.reader.mine.presenter.ShortVideoListPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.recyclerview.GridDividerDecoration;
import viva.reader.widget.recyclerview.RecyclerOnScrollListener;

/**
 * Acts as its own click, item-click, refresh and load-more listener, so the adapter and
 * SwipeToLoadLayout report straight to this fragment.
 */
public class ShortVideoListFragment extends NewBaseFragment<ShortVideoListPresenter> implements
        View.OnClickListener, ShortVideoListAdapter.OnRecyclerItemClickListener,
        OnRefreshListener, OnLoadMoreListener {
    public static final String TAG = ShortVideoListActivity.class.getSimpleName();
    private TopicItem bean;

    /**
     * FROM_WHERE and UID are the argument keys. The three FROM_ constants are the values of
     * fromWhere, which choose the layout, the empty-state text and the paging mode.
     */
    public static final String FROM_WHERE = "from_where";
    public static final String UID = "uid";
    public static final int FROM_PERSONAL_HOME_PAGE = 0;
    public static final int FROM_RECORD_SET_LIST = 1;
    public static final int FROM_COLLECTION = 2;
    private int fromWhere;

    private ShortVideoListAdapter mAdapter;
    private List<TopicItem> mListData;
    public Context context;

    private LinearLayout mConnectionFailedLayout; //无网
    private TextView networkErrorFlushBtn;         //刷新
    private TextView tvErrorTip;                     // 错误提示
    private ImageView networkErrorImage;            //没有网络

    private RelativeLayout mProgressLayout; //加载
    private SwipeToLoadLayout swipeToLoadLayout;//下拉刷新和上拉加载

    private LinearLayout noDataLayout;       //无数据时显示
    private TextView noDataText;             //无数据时的提示文字

    private RecyclerView recyclerView;
    private ObservableRecyclerView observableRecyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Footer state passed to the adapter's footer. Traced through this class, it is 1 while a page
     * loads, 2 when a result ends the list, 3 when there is no network or a load fails, and 0
     * otherwise.
     */
    private int mState = 0;
    /**
     * When true, startLoading and stopLoading show and hide the full progress layout. When false,
     * stopLoading only ends the swipe refresh and load-more indicators.
     */
    private boolean isShowLoading = false;
    /**
     * Stays -1 when no uid argument was given.
     */
    private long otherUid = -1;

    /**
     * openLoadMore is fixed per source in onCreateView. isEnableLoadMore is recomputed from each
     * result in refreshShortList.
     */
    private boolean openLoadMore = false;       //是否开启上拉加载
    private boolean isEnableLoadMore = false;       //是否允许上拉加载
    private int currentSelectedNum;            //用户当前选中列表项数量

    /**
     * A first page with at least this many items allows further pages. It is 10 for the personal
     * home page and lowered to 1 for record sets and collections, so there any non-empty first
     * page keeps load-more on.
     */
    private int REFESH_ITEM_NUM = 10;

    /**
     * True while a first-page request is pending. refreshShortList clears it after replacing the
     * list, so later results are appended.
     */
    private boolean isRefresh = false;
    private boolean isEdit = false;

    //newInstance constructor for creating fragment with arguments
    public static ShortVideoListFragment invokeFragment(int fromWhere, long otherUid) {
        // The arguments go into a Bundle so they survive fragment recreation; initIntentData reads
        // them back in onCreate.
        ShortVideoListFragment fragmentFirst = new ShortVideoListFragment();
        Bundle args = new Bundle();
        args.putInt(FROM_WHERE, fromWhere);
        args.putLong(UID, otherUid);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    protected ShortVideoListPresenter getmFragmentPresenter() {
        return new ShortVideoListPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because fromWhere chooses the layout there.
        initIntentData();
        // Registration lasts until onDestroy, where it is removed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        // The personal home page layout holds an ObservableRecyclerView paged by a footer. The
        // record set and collection layouts hold a SwipeToLoadLayout.
        switch (fromWhere) {
            case FROM_PERSONAL_HOME_PAGE:
                view = inflater.inflate(R.layout.fragment_personal_short_video, container, false);
                openLoadMore = true;
                break;
            case FROM_RECORD_SET_LIST:
            case FROM_COLLECTION:
                view = inflater.inflate(R.layout.fragment_short_video_list, container, false);
                openLoadMore = false;
                REFESH_ITEM_NUM = 1;
                break;
            default:
                break;
        }

        // Runs after the switch because the adapter is built with openLoadMore, and paging
        // decisions later read REFESH_ITEM_NUM.
        initView(view);
        initData();

        return view;
    }

    /**
     * 初始化传递过来的参数
     */
    private void initIntentData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key gives -1, which matches none of the FROM_ constants.
            fromWhere = bundle.getInt(FROM_WHERE, -1);
            otherUid = bundle.getLong(UID, -1);
        }
    }


    private void initView(View view) {
        initNoDataAndNoNetworkView(view);
        initRecyclerViewAndAdapter(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化没数据或无网的View
     *
     * @param view
     */
    private void initNoDataAndNoNetworkView(View view) {
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);

        /**
         * 无网络 view
         */
        mConnectionFailedLayout = (LinearLayout) view.findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        tvErrorTip = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        tvErrorTip.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        networkErrorImage = (ImageView) view.findViewById(R.id.discover_net_error_image);

        /**
         * 无数据view
         */
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_empty);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        // Record sets and the personal page invite the user to create; collections invite them to
        // browse.
        switch (fromWhere) {
            case FROM_PERSONAL_HOME_PAGE:
                noDataText.setText("快来开始您的创作吧");
                break;
            case FROM_RECORD_SET_LIST:
                noDataText.setText("快来开始您的创作吧");
                break;
            case FROM_COLLECTION:
                noDataText.setText("快去找点喜欢的看看吧");
                break;
            default:
                break;
        }

        // The image and the button both lead to the same retry branch in onClick.
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);
    }

    /**
     * 初始化RecyclerView控件和Adapter
     */
    private void initRecyclerViewAndAdapter(View view) {

        // The branch follows the host activity's class, not fromWhere. The personal home page
        // forwards scroll callbacks to its activity and lets the activity's container intercept
        // touches. Other hosts get a swipe layout wrapping a plain RecyclerView.
        if (context instanceof PersonalHomePageActivity) {
            observableRecyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
            observableRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            observableRecyclerView.setTouchInterceptionViewGroup((ViewGroup) ((Activity) context).findViewById(R.id.container));
            if (context instanceof ObservableScrollViewCallbacks)
                observableRecyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) context);
            observableRecyclerView.setHasFixedSize(true);
            gridLayoutManager = new GridLayoutManager(context, 3);
            observableRecyclerView.setLayoutManager(gridLayoutManager);
            mListData = new ArrayList<>();
            mAdapter = new ShortVideoListAdapter(context, mListData, openLoadMore,isEdit,fromWhere);
            mAdapter.setHasStableIds(true);
            mAdapter.setOnRecyclerItemClickListener(this);
            observableRecyclerView.setAdapter(mAdapter);
            observableRecyclerView.addItemDecoration(new GridDividerDecoration(context, TemplateUtils.getTempMargin(3), TemplateUtils.getTempMargin(1)));
        } else {
            /**
             * 初始化RecyclerView，并处理不同情况下的RecyclerView和否允许上拉加载
             */
            mListData = new ArrayList<>();
            mAdapter = new ShortVideoListAdapter(context, mListData, openLoadMore,isEdit,fromWhere);
            swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
            recyclerView.setHasFixedSize(true);
            gridLayoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            mAdapter.setHasStableIds(true);
            mAdapter.setOnRecyclerItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
            swipeToLoadLayout.setOnRefreshListener(this);
            swipeToLoadLayout.setOnLoadMoreListener(this);
            recyclerView.addItemDecoration(new GridDividerDecoration(context, TemplateUtils.getTempMargin(3), TemplateUtils.getTempMargin(1)));
        }

        // Only the observable list pages by scrolling. Swipe layouts page through onLoadMore
        // instead.
        if (openLoadMore) {
            observableRecyclerView.setOnScrollListener(new RecyclerOnScrollListener() {
                @Override
                public void onLoadNextPage(View view) {
                    // 1: 正在加载
                    if (mState == 1 || !isEnableLoadMore)
                        return;
                    // Without a network, the footer shows state 3 and no request is sent.
                    if (NetworkUtil.isNetConnected(context)) {
                        loadMoreData();
                    } else {
                        setState(3);
                    }
                }
            });

            // Sets the footer's initial state before any data arrives.
            setState(0);
        }
    }

    private void initData() {
        // With a network, the full progress layout is used and a first page is requested.
        // Otherwise only the connection-failed layout is shown.
        if (NetworkUtil.isNetConnected(context)) {
            isShowLoading = true;
            isRefresh = true;
            mFragmentPresenter.initData(fromWhere, isRefresh, otherUid);
        } else {
            showConnectionFailedLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(context)) {
                    // The list is made visible before the request so the error layout disappears;
                    // the result then decides between the list and the empty layout.
                    showListData();
                    isRefresh = true;
                    isShowLoading = true;
                    mFragmentPresenter.initData(fromWhere, isRefresh, otherUid);
                } else {
                    showConnectionFailedLayout();
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles each page from the presenter. On the personal page a first page of 10 items enables
     * paging with footer 0; 4 items show the list with footer 2; 0 items show the empty layout.
     * For later pages, any non-empty page keeps paging on and an empty page turns it off.
     */
    public void refreshShortList(List<TopicItem> list) {
        if (mListData == null)
            mListData = new ArrayList<>();

        // A null list returns before touching the flags, so isRefresh stays set and the next
        // result is still treated as a first page.
        if (list == null)
            return;

        int dataSize = list.size();
        if (isRefresh) {
            isRefresh = false;
            // Clearing before the add below makes a refresh replace the old items instead of
            // adding to them.
            mListData.clear();
            if (dataSize >= REFESH_ITEM_NUM) {
                isEnableLoadMore = true;
                showListData();
                setState(0);
            } else if (dataSize > 0 && dataSize < REFESH_ITEM_NUM) {
                isEnableLoadMore = false;
                showListData();
                setState(2);
            } else {
                isEnableLoadMore = false;
                setState(2);
                showNoDataLayout();
            }
        } else {
            if (dataSize > 0) {
                isEnableLoadMore = true;
                setState(0);

            } else {
                isEnableLoadMore = false;
                setState(2);
            }
        }
        // Items are added only for a non-empty page, and only then is the host activity's edit
        // button enabled.
        if (dataSize > 0) {
            mListData.addAll(list);
            notifyData();
            if (context instanceof ShortVideoListActivity)
                ((ShortVideoListActivity) context).editBtnIsClick(true);
        }
        // swipeToLoadLayout is null on the personal home page layout; elsewhere its load-more
        // gesture follows isEnableLoadMore.
        if (swipeToLoadLayout != null)
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
    }

    /**
     * Shows the progress layout only for loads that set isShowLoading: initData, the retry in
     * onClick and notifyData(long).
     */
    public void startLoading() {
        if (isShowLoading) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears isShowLoading after a full-screen load, so later pull-to-refresh calls only end the
     * swipe indicators.
     */
    public void stopLoading() {
        if (isShowLoading) {
            isShowLoading = false;
            mProgressLayout.setVisibility(View.GONE);
        } else {
            if (swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing())
                swipeToLoadLayout.setRefreshing(false);
            if (swipeToLoadLayout != null && swipeToLoadLayout.isLoadingMore())
                swipeToLoadLayout.setLoadingMore(false);
        }
    }


    /**
     * 显示无数据
     */
    public void showNoDataLayout() {
        // Besides hiding both list views, this disables the host's edit button and both swipe
        // gestures, so a swipe list cannot be pulled to refresh from the empty state.
        noDataLayout.setVisibility(View.VISIBLE);
        if (observableRecyclerView != null)
            observableRecyclerView.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        if (context instanceof ShortVideoListActivity)
            ((ShortVideoListActivity) context).editBtnIsClick(false);

        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
    }

    /**
     * 显示网络未连接
     */
    public void showConnectionFailedLayout() {
        // Unlike the empty state, the refresh gesture is left as it is; load-more follows the
        // current isEnableLoadMore.
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        if (observableRecyclerView != null)
            observableRecyclerView.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (context instanceof ShortVideoListActivity)
            ((ShortVideoListActivity) context).editBtnIsClick(false);
        if (swipeToLoadLayout != null)
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
    }

    /**
     * 显示数据
     */
    public void showListData() {
        mConnectionFailedLayout.setVisibility(View.GONE);
        if (observableRecyclerView != null)
            observableRecyclerView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

    }


    /**
     * Rebinds the whole list; the adapter may not exist yet during early callbacks.
     */
    public void notifyData() {
        if (mAdapter == null)
            return;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        bean = mListData.get(position);
        if (bean == null)
            return;
        int deltaValue = isEdit ? (bean.isSelected() ? -1 : 1) : 0;
        if (isEdit) {
            if (bean.isSelected()) {
                bean.setSelected(false);
            } else {
                bean.setSelected(true);
            }
            notifyData();
            if (context instanceof ShortVideoListActivity) {
                ((ShortVideoListActivity) context).refreshDeleteNum(deltaValue);
                ((ShortVideoListActivity) context).refreshAllSelected(getIsAllSelect());
            }
        } else {
            VideoListActivity.invoke(context, true, bean.getId() + "", new boolean[]{false});
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Returns true only when the list is non-empty and every item is selected; an empty or null
     * list gives false.
     */
    public boolean getIsAllSelect() {
        if (mListData != null && !mListData.isEmpty()) {
            Iterator<TopicItem> iterator = mListData.iterator();
            while (iterator.hasNext()) {
                TopicItem cloneBean = iterator.next();
                if (!cloneBean.isSelected()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 得到选中项ID
     *
     * @return
     */
    public String getAllCheckId() {
        if (mListData != null && !mListData.isEmpty()) {
            currentSelectedNum = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mListData.size(); i++) {
                TopicItem cloneBean = mListData.get(i);
                if (cloneBean.isSelected()) {
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(cloneBean.getId() + "");
                    currentSelectedNum++;
                }
            }
            String ids = stringBuilder.toString();
            stringBuilder.setLength(0);
            return ids;
        }
        return "";
    }

    /**
     * Only current after getAllCheckId has run, since that method recounts the selection.
     */
    public int getCurrentSelectedNum() {
        return currentSelectedNum;
    }

    /**
     * 退出编辑模式
     * 刷新当前列表
     */
    public void quitEditMode() {
        if (mAdapter != null) {
            isEdit = false;
            mAdapter.setEdit(false);
        }
        if (mListData == null)
            mListData = new ArrayList<>();
        if (mListData.size() == 0 && swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshing(true);
        } else {
            allSelectedOrCancelMode(false);
        }
    }

    /**
     * 根据类型将列表全选择或者全置空
     *
     * @param isSelected
     */
    public void allSelectedOrCancelMode(boolean isSelected) {
        if (mListData != null && !mListData.isEmpty()) {
            Iterator<TopicItem> iterator = mListData.iterator();
            while (iterator.hasNext()) {
                TopicItem cloneBean = iterator.next();
                cloneBean.setSelected(isSelected);
            }
            notifyData();

        }
    }

    public void deleteSelectedOperation(boolean isAll) {
        // fromWhere tells the presenter which source to delete from; isAll asks for the whole list
        // instead of the selection.
        mFragmentPresenter.deleteSelectedData(fromWhere,isAll);
    }

    /**
     * 清除当前被选择的项
     */
    public void clearSelectedData(boolean isAll) {
        if (mListData != null && !mListData.isEmpty()) {

            if (isAll) {
                mListData.clear();
                notifyData();
                showNoDataLayout();
            } else {
                Iterator<TopicItem> iterator = mListData.iterator();
                while (iterator.hasNext()) {
                    // Reuses the bean field as the loop variable, so it holds the last visited
                    // item afterwards.
                    bean = iterator.next();
                    if (bean.isSelected())
                        iterator.remove();
                }
                notifyData();
                if(mListData.isEmpty()){
                    openRefreshAndLoadMore();
                    quitEditMode();
                    if(context!= null && context instanceof ShortVideoListActivity){
                        ((ShortVideoListActivity)context).quitEditModeRefreshView();
                    }
                }
            }
        }

    }

    /**
     * 获得列表长度
     *
     * @return
     */
    public int getListSize() {
        if (mListData == null)
            return 0;
        return mListData.size();
    }

    /**
     * Setting state 1 first makes onLoadNextPage ignore further scroll triggers until a result
     * resets the state.
     */
    private void loadMoreData() {
        setState(1);
        mFragmentPresenter.initData(fromWhere, isRefresh, otherUid);
    }

    /**
     * adapter状态设置
     *
     * @param state
     */
    protected void setState(int state) {
        // Swipe layouts never use the footer, so this returns early and mState stays 0. Otherwise
        // the footer update is posted through runOnUiThread so it runs on the main thread
        // whichever thread calls setState.
        if (!openLoadMore)
            return;
        mState = state;

        ((Activity) context).runOnUiThread(new Runnable() {

            public void run() {
                changeAdaperState();
            }
        });

    }

    /**
     * 更改adapter状态
     */
    protected void changeAdaperState() {
        // footerHolder may be null until the footer is bound; the state is then only kept in
        // mState.
        if (mAdapter instanceof ShortVideoListAdapter) {
            if (mAdapter != null && (mAdapter).footerHolder != null)
                (mAdapter).footerHolder.setData(mState);
        }
    }

    /**
     * 滑动到第一个
     */
    public void scrollToFirstItem() {

        // Only the personal home page's observable list is scrolled back to the top, and only when
        // it has items.
        if (mListData.size() > 0 && context != null
                && context instanceof PersonalHomePageActivity) {
            if (observableRecyclerView != null)
                observableRecyclerView.scrollToPosition(0);

        }

    }

    /**
     * For a first page, the empty layout is shown; for a later page, the footer shows that no more
     * data exists.
     */
    public void loadNoData() {
        if (isRefresh) {
            showNoDataLayout();
        } else {
            setState(2);
        }
    }

    /**
     * For a first page, the full connection-failed layout is shown; for a later page, only the
     * footer changes to the error state.
     */
    public void loadError() {
        if (isRefresh) {
            showConnectionFailedLayout();
        } else {
            setState(3);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetConnected(context)) {
            isShowLoading = false;
            isRefresh = true;
            mFragmentPresenter.initData(fromWhere, isRefresh, otherUid);
        } else {
            isRefresh = false;
            if (swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing()) {
                swipeToLoadLayout.setRefreshing(false);
            }
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtil.isNetConnected(context)) {
            mFragmentPresenter.initData(fromWhere, isRefresh, otherUid);
        } else {
            isRefresh = false;
            if (swipeToLoadLayout != null && swipeToLoadLayout.isLoadingMore()) {
                swipeToLoadLayout.setLoadingMore(false);
            }
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    /**
     * Turns off both swipe gestures; on the personal home page layout there is no swipe layout and
     * nothing happens.
     */
    public void closeRefreshAndLoadMore() {
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
    }

    /**
     * Refresh is always re-enabled, but load-more only if the last result allowed more pages.
     */
    public void openRefreshAndLoadMore() {
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshEnabled(true);
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
        }
    }

    /**
     * Switches the list to another user: clears the presenter's data, stores the new uid and
     * requests a first page with the full progress layout.
     */
    public void notifyData(long otherUid) {
        mFragmentPresenter.clearData();
        this.otherUid = otherUid;
        isShowLoading = true;
        isRefresh = true;
        noDataLayout.setVisibility(View.GONE);
        mFragmentPresenter.initData(fromWhere, isRefresh, this.otherUid);
    }

    /**
     * Clears both this fragment's list and the adapter's data; no redraw is requested here.
     */
    public void clearData() {
        if (mListData != null && !mListData.isEmpty()) {
            mListData.clear();
        }
        if (mAdapter != null)
            mAdapter.clearData();
    }

    /**
     * Turns on selection mode in the adapter and redraws so every cell shows its selection state.
     */
    public void inEditMode() {
        if (mAdapter != null) {
            isEdit = true;
            mAdapter.setEdit(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;

        switch (event.getEventId()) {
            case VivaEventID.LIKE_OR_CANCEL_LIKE_SUCCESS:
                // 数据格式: url_是否需要整体刷新
                String eventBody = (String) event.getData();
                if (StringUtil.isEmpty(eventBody) || !eventBody.contains("_"))
                    return;
                // The body is split at its last "_", so the URL may itself contain underscores and
                // a body ending in "_" still gives two parts. The check above confirms that "_" is
                // present.
                int sep = eventBody.lastIndexOf("_");
                String[] arr = {eventBody.substring(0, sep), eventBody.substring(sep + 1)};
                if (StringUtil.isEmpty(arr[0]))
                    return;
                String id = arr[0];
                String state = arr[1];
                if (fromWhere == FROM_COLLECTION) {
                    if (state.equals("true")) {
                        if (swipeToLoadLayout != null)
                            swipeToLoadLayout.setRefreshing(true);
                    } else {
                        clearItem(id);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Matches the given id against each item's getUrl, not getId, and removes every match. If the
     * list ends up empty, a swipe layout starts refreshing.
     */
    public void clearItem(String id) {
        if (mListData != null && !mListData.isEmpty()) {
            Iterator<TopicItem> iterator = mListData.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getUrl().equals(id))
                    iterator.remove();
            }
            notifyData();
            if (mListData.isEmpty()) {
                if (swipeToLoadLayout != null)
                    swipeToLoadLayout.setRefreshing(true);
            }
        }

    }
}
