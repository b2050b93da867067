/*
 * Shows a list of competition items either as a two-column grid or as a vertical list, and
 * switches between the list, an empty view, a network-failure view and a full-screen progress
 * view. onCreate reads the arguments and registers on EventBus. onCreateView builds the views,
 * then asks the presenter for the first page. Pull-to-refresh, load-more and the retry button all
 * call the same presenter initData method, and the isRefresh flag tells refreshProductionList
 * whether to clear the list or append to it. The flags isRefresh, isShowLoading and
 * isEnableLoadMore are shared state that decides which loading indicator is stopped and whether
 * load-more stays on. EventBus events patch single items or mark the list for a refresh when the
 * page resumes.
 */
package viva.reader.home.phb.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.bean.FriendAndFansBean;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.home.phb.adapter.ProductionListAdapter;
import viva.reader.home.phb.persenter.ProductionListPresenter;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * @instruction 参赛作品、最受欢迎、动态界面使用的
 */

public class ProductionListFragment extends NewBaseFragment<ProductionListPresenter> implements ProductionListAdapter.OnRecyclerItemClickListener,
        OnRefreshListener,OnLoadMoreListener,View.OnClickListener{
    /**
     * Set in onAttach and used for views, adapter creation, dp conversion and network checks, so
     * it is only valid while the fragment is attached.
     */
    private Context mContext;
    private RecyclerView productionRecyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ProductionListAdapter productionListAdapter;
    /**
     * Only one of the two layout managers is ever created, chosen by fromWhere in
     * initRecyclerView.
     */
    private GridLayoutManager gridLayoutManager;//最受欢迎
    private LinearLayoutManager linearLayoutManager;//动态

    private LinearLayout noDataLayout,mConnectionFailedLayout;
    private TextView noDataText,networkErrorFlushBtn;
    private ImageView networkErrorImage;
    private TextView tvErrorTip;
    private RelativeLayout mProgressLayout;//加载动画

    /**
     * Defaults to 1 when the argument is missing; it is passed to the presenter and compared with
     * event types so events for other competitions are ignored.
     */
    private int competitionType;
    /**
     * Selects the layout, the click target, the default refresh state and which events apply: 0
     * and 1 use the grid, 2 and 3 use the linear list.
     */
    private int fromWhere;
    /**
     * True only for the first load and for retry, so startLoading and stopLoading use the
     * full-screen progress layout; when false, stopLoading ends the swipe layout's refresh or
     * load-more indicator instead.
     */
    private boolean isShowLoading = false; // 打开页面时，根据网络情况，显示转圈控件
    private boolean openLoadMore = false;

    /**
     * Stays 10 in list modes but is set to 1 in grid modes. Example: a list-mode refresh returning
     * 8 items turns load-more off, while 10 items turn it on; in the grid, any non-empty refresh
     * turns it on.
     */
    private int REFRESH_ITEM_NUM = 10;//刷新时数据条数不少于该数值才开启加载更多
    private String uid;//个人页的参数，不设置不影响

    private boolean isEnableLoadMore = false;//Recycler是否开启加载更多功能
    /**
     * Set true before a refresh request and reset to false inside refreshProductionList, so later
     * onLoadMore calls pass false and their results are appended.
     */
    private boolean isRefresh = false;//Recycler是否是下拉刷新


    /**
     * The arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
     * with the same keys.
     */
    public static ProductionListFragment invokeFragment(int  competitionType,int fromWhere){
        ProductionListFragment productionListFragment = new ProductionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType",competitionType);
        bundle.putInt("fromWhere",fromWhere);
        productionListFragment.setArguments(bundle);
        return productionListFragment;
    }

    /**
     * Same as the two-argument factory, and also stores a uid that the presenter receives on every
     * request.
     */
    public static ProductionListFragment invokeFragment(int  competitionType,int fromWhere,String uid){
        ProductionListFragment productionListFragment = new ProductionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType",competitionType);
        bundle.putInt("fromWhere",fromWhere);
        bundle.putString("uid",uid);
        productionListFragment.setArguments(bundle);
        return productionListFragment;
    }

    /**
     * The adapter is built on this same instance, so results are cleared and appended in place
     * rather than by assigning a new list.
     */
    private List<RecyclerItem> productionBeanList;//动态数据源
    @Override
    protected ProductionListPresenter getmFragmentPresenter() {
        return new ProductionListPresenter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the adapter always gets a non-null list.
        productionBeanList = new ArrayList<>();
        Bundle bundle=getArguments();
        if(bundle!=null){
            competitionType = bundle.getInt("competitionType" , 1);
            fromWhere = bundle.getInt("fromWhere",0);
            uid = bundle.getString("uid");
        }
        // Paired with unregister in onDestroy; onEvent receives events between the two calls.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_production_list,container,false);
        initView(view);
        // Runs after initView because the offline path shows the failure layout, which must
        // already be looked up.
        initData();
        return view;
    }

    private void initData() {
        if(NetworkUtil.isNetConnected(mContext)){
            isShowLoading = true;
            isRefresh = true;
            // With isRefresh true, the first result clears the list and applies the
            // REFRESH_ITEM_NUM check.
            mFragmentPresenter.initData(competitionType,fromWhere,isRefresh,uid);
        } else {
            showConnectionFailedLayout();
        }

    }

    private void initView(View view) {
        initNoDataAndNoNetworkView(view);
        initRecyclerView(view);
    }

    /**
     * 初始化刷新和加载更多控件
     */
    private void initRecyclerView(View view){
        productionListAdapter = new ProductionListAdapter(mContext,productionBeanList,fromWhere,competitionType);
        swipeToLoadLayout = (SwipeToLoadLayout)view.findViewById(R.id.swipe_to_load_layout);
        productionRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        productionRecyclerView.setHasFixedSize(true);

        switch (fromWhere){
            case 0://首页
            case 1://UGC最受欢迎
                gridLayoutManager = new GridLayoutManager(mContext,2);
                productionRecyclerView.setLayoutManager(gridLayoutManager);

                // Half a dip on each side of every cell adds up to one dip between neighbouring
                // columns; top and bottom spacing comes from TemplateUtils.
                productionRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.left = AndroidUtil.dip2px(mContext,0.5f);
                        outRect.right = AndroidUtil.dip2px(mContext,0.5f);
                        outRect.top = TemplateUtils.getTempMargin(0);
                        outRect.bottom= TemplateUtils.getTempMargin(0);
                    }
                });
                //给整个列表设置padding值
                int horizontalPadding = AndroidUtil.dip2px(mContext, 14);
                int verticalPadding = AndroidUtil.dip2px(mContext, 5);
                productionRecyclerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                // Turning off clip-to-padding lets items scroll through the padding area instead
                // of being cut at its edge.
                productionRecyclerView.setClipToPadding(false);
                // In the grid, a single item on refresh is enough to keep load-more enabled.
                REFRESH_ITEM_NUM = 1;
                break;
            case 2://动态
            case 3://个人页的参加的赛事和谁在看我
                linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
                productionRecyclerView.setLayoutManager(linearLayoutManager);
                break;
            default:
        }

        // Stable ids let RecyclerView keep item views matched across the notifyDataSetChanged
        // calls used by notifyData.
        productionListAdapter.setHasStableIds(true);
        productionListAdapter.setOnRecyclerItemClickListener(this);

        productionRecyclerView.setAdapter(productionListAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // UGC最受欢迎页面默认可刷新，其他页面默认不可刷新
        if(fromWhere == 1){
            swipeToLoadLayout.setRefreshEnabled(true);
        } else {
            swipeToLoadLayout.setRefreshEnabled(false);
        }

    }

    /**
     * 初始化错误和无数据时的页面
     */
    private void initNoDataAndNoNetworkView(View view){
        mProgressLayout = (RelativeLayout)view.findViewById(R.id.layout_progress);
        mConnectionFailedLayout = (LinearLayout)view.findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView)view.findViewById(R.id.discover_net_error_flush_text);
        tvErrorTip = (TextView)view.findViewById(R.id.discover_net_error_network_text);
        tvErrorTip.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        networkErrorImage = (ImageView)view.findViewById(R.id.discover_net_error_image);

        noDataLayout = (LinearLayout)view.findViewById(R.id.no_data_empty);
        noDataText = (TextView)view.findViewById(R.id.no_data_text);
        noDataText.setText("暂时没有数据");
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // The flag is set by a like event while the page is in the background; it is cleared first
        // so the refresh state is started only once per event.
        if(hasNewLikeToRefresh && swipeToLoadLayout != null){
            hasNewLikeToRefresh = false;
            swipeToLoadLayout.setRefreshing(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes productionBeanList directly, so the adapter must show this list in
        // the same order.
        RecyclerItem recyclerItem = productionBeanList.get(position);
        if(recyclerItem == null)return;
        switch (fromWhere){
            case 0://首页
                TopicItem   item = recyclerItem.getTopicItem();
                if(item!= null){
                    // The grid modes differ only in the last boolean passed to
                    // VideoListActivity.invoke: true here and false for mode 1.
                    VideoListActivity.invoke(mContext, true, item.getId() + "", true, true);
                }
                break;
            case 1://ugc 最受欢迎

                TopicItem topicItem = recyclerItem.getTopicItem();
                if(topicItem!= null){
                    VideoListActivity.invoke(mContext, true, topicItem.getId() + "", true, false);
                }

                break;
            // Mode 2 has no break, so it falls through to mode 3 and opens the user's home page.
            case 2://动态

            case 3://参加过的赛事、谁在看我
                FriendAndFansBean friendAndFansBean = recyclerItem.getFriendAndFansBean();
                if(friendAndFansBean!=null){
                    // The network check is done only here; video items open without one.
                    if(!NetworkUtil.isNetConnected(mContext)){
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    AcappellaHomeActivity.invoke(getContext(),friendAndFansBean.getUid(),competitionType);
                }
                break;
            default:
        }
    }

    @Override
    public void onRefresh() {
        if(NetworkUtil.isNetConnected(mContext)){
            // isShowLoading is false, so stopLoading ends the pull indicator instead of hiding the
            // progress layout.
            isShowLoading = false;
            isRefresh = true;
            mFragmentPresenter.initData(competitionType,fromWhere,isRefresh,uid);
        }else{
            // Offline: the pull indicator is reset at once and a toast is shown; no request is
            // made.
            isRefresh = false;
            if(swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing()){
                swipeToLoadLayout.setRefreshing(false);
            }
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    @Override
    public void onLoadMore() {
        if(NetworkUtil.isNetConnected(mContext)){
            // Passes the current isRefresh, which is normally false once a refresh result has been
            // consumed, so the result is appended.
            mFragmentPresenter.initData(competitionType,fromWhere,isRefresh,uid);
        }else{
            isRefresh = false;
            if(swipeToLoadLayout != null && swipeToLoadLayout.isLoadingMore()){
                swipeToLoadLayout.setLoadingMore(false);
            }
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The error image and the flush text both act as the retry button.
        if(id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text){
            if(NetworkUtil.isNetConnected(mContext)){
                // The list is shown before the request so the failure layout is hidden, and the
                // progress layout is used because isShowLoading is set.
                showListData();
                isRefresh = true;
                isShowLoading = true;
                mFragmentPresenter.initData(competitionType,fromWhere,isRefresh,uid);
            }else{
                showConnectionFailedLayout();
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }
    }

    /**
     * A null result is ignored and leaves isRefresh unchanged. Example trace: a list-mode refresh
     * with 10 items clears the list, enables load-more and appends the 10; a refresh with 0 shows
     * the empty view; a load-more with 0 only turns load-more off.
     */
    public void refreshProductionList(List<RecyclerItem> rankProductionList) {

        if(productionBeanList == null){
            productionBeanList = new ArrayList<>();
        }
        if(rankProductionList == null)return;
        int rankBeanSize = rankProductionList.size();

        // 判断当前列表是进行加载还是刷新
        if(isRefresh){
            isRefresh = false;
            productionBeanList.clear();
            // 加载剩余的数据条数，大于上限数值则继续开启加载更多功能，否则关闭加载更多功能
            if (rankBeanSize >= REFRESH_ITEM_NUM) {
                isEnableLoadMore = true;
                showListData();
            } else if(rankBeanSize > 0 && rankBeanSize < REFRESH_ITEM_NUM){
                isEnableLoadMore = false;
                showListData();
            } else {
                isEnableLoadMore = false;
                showNoDataLayout();
            }
        } else {
            if(rankBeanSize > 0){
                isEnableLoadMore = true;
            } else {
                isEnableLoadMore = false;
            }
        }
        // Appending happens for both refresh and load-more, and only when there are new items.
        if(rankBeanSize > 0){
            productionBeanList.addAll(rankProductionList);
            notifyData();
        }

        // The load-more state is written once, after the branches above have decided it.
        if(swipeToLoadLayout != null){
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
        }
    }

    public void startLoading() {
        if(isShowLoading){
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isShowLoading is cleared here, so once the first load finishes, later stops act on the swipe
     * layout.
     */
    public void stopLoading() {
        if(isShowLoading){
            isShowLoading = false;
            mProgressLayout.setVisibility(View.GONE);
        } else {
            if(swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing()){
                swipeToLoadLayout.setRefreshing(false);
            }
            if(swipeToLoadLayout != null && swipeToLoadLayout.isLoadingMore()){
                swipeToLoadLayout.setLoadingMore(false);
            }
        }
    }
    /**
     * 显示无数据的提示界面
     */
    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        if(productionRecyclerView != null){
            productionRecyclerView.setVisibility(View.GONE);
        }
        mConnectionFailedLayout.setVisibility(View.GONE);
        if(swipeToLoadLayout != null){
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
    }
    /**
     * 显示加载失败时的提示界面
     */
    public void showConnectionFailedLayout() {
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        if(productionRecyclerView != null){
            productionRecyclerView.setVisibility(View.GONE);
        }
        noDataLayout.setVisibility(View.GONE);
        if(swipeToLoadLayout != null){
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
        }
    }

    public void showListData() {
        mConnectionFailedLayout.setVisibility(View.GONE);
        if(productionRecyclerView != null){
            productionRecyclerView.setVisibility(View.VISIBLE);
        }
        noDataLayout.setVisibility(View.GONE);
    }

    public void notifyData(){
        if(productionListAdapter == null)return;
        productionListAdapter.notifyDataSetChanged();
    }

    public void loadNoData(){
        // Only while a refresh is pending; during load-more the current list stays on screen.
        if(isRefresh){
            showNoDataLayout();
        }
    }

    public void loadError(){
        if(isRefresh){
            showConnectionFailedLayout();
        }
    }

    /**
     * 关闭刷新和加载更多功能
     */
    public void closeRefreshAndLoadMore(){
        if(swipeToLoadLayout != null){
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
    }

    /**
     * Refresh is always turned on, but load-more only when the last result allowed it.
     */
    public void openRefreshAndLoadMore(){
        if(swipeToLoadLayout != null){
            swipeToLoadLayout.setRefreshEnabled(true);
            swipeToLoadLayout.setLoadMoreEnabled(isEnableLoadMore);
        }
    }
    /**
     * 判断最受欢迎页面是否需要重新刷新
     */
    private boolean hasNewLikeToRefresh = false;
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        Object data = event.getData();
        switch (event.getEventId()) {
            case VivaEventID.MIRACLE_USER_FOLLOW_AND_CANCEL_SUCCESS:

                // Follow changes apply only in modes 2 and 3 with EventData, and only when the
                // event type equals competitionType; the adapter then updates the matching user by
                // uid.
                if((fromWhere != 3 && fromWhere != 2)|| data == null  || !(data instanceof  EventData)){
                    return ;
                }
                EventData eventData = (EventData) data;
                long uid  =  eventData.getUid();
                boolean  isSubscribed =  eventData.getIsSubscribed();
                if(eventData.getEventType() == competitionType){
                    productionListAdapter.refreshItem(uid,isSubscribed);
                }
                break;
            case VivaEventID.DELETE_AKBLA_VIDEO_SUCCESS:
                // Deletions apply only to mode 0; the size check below shows the empty view when
                // the shared list is empty after the adapter's removal.
                if(fromWhere != 0 || data == null  || !(data instanceof String)){
                    return;
                }
                String entityId = (String) data;
                // 删除数据
                productionListAdapter.removeItem(entityId);
                if(productionBeanList!= null && productionBeanList.size()<=0){
                    showNoDataLayout();
                }
                break;
            case VivaEventID.AKBLA_VOTE_SUCCESS:
                //点赞后刷新首页/最受欢迎对应的item
                if((fromWhere != 0 && fromWhere != 1) || data == null  || !(data instanceof EventData)){
                    return ;
                }
                EventData ugcLikeEventData = (EventData) data;
                int likeClickId = ugcLikeEventData.getEventInt();
                int eventType = ugcLikeEventData.getEventType();
                // Only an event int of 31 with a matching competition type refreshes an item; any
                // other value is ignored.
                if(likeClickId != 31 || eventType != competitionType){
                    return;
                }
                String itemId = ugcLikeEventData.getEventStr();
                // A null or empty id is replaced with an empty string before it is passed to the
                // adapter.
                itemId = StringUtil.isEmpty(itemId)?"":itemId;
                productionListAdapter.refreshItem(itemId);
                break;
            case VivaEventID.AKBLA_LIKE_OR_CANCEL_SUCCESS:
                // The message has the form entityId_flag, for example "abc_true". In mode 1,
                // "true" marks the list for a refresh on resume, and any other flag removes that
                // entity from the list.
                String refreshMsg = (String) event.getData();

                if( !StringUtil.isEmpty(refreshMsg) && refreshMsg.contains("_")){
                    String[] msgStr = refreshMsg.split("_");
                    if(StringUtil.isEmpty(msgStr[0])){
                        return;
                    }
                    String entityId1 = msgStr[0];
                    String booleanId = msgStr[1];
                    if(fromWhere ==1){
                        if(booleanId.equals("true")){
                            hasNewLikeToRefresh = true;
                        } else {
                            productionListAdapter.removeItem(entityId1);
                        }
                    }

                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the fragment while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
