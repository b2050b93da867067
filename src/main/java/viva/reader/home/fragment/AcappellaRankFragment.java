/*
 * Shows a paged rank list of TopicBlock rows for one page type, player or works, read from the
 * fragment arguments. onCreateView builds the views, shows the progress layout and asks the
 * presenter for the first page with both timestamps 0; responses arrive through setData and
 * failures through initDataFail. setData replaces mTopicBlockList on a first load or refresh,
 * appends when isLoadingMore is set, and stores both timestamps. Scrolling to the bottom while
 * idle fetches the next page with oldTimeStamp, onRefresh asks for newer items with newTimeStamp,
 * and a LOADED EventBus event reloads the first page.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.adapter.AcappellaRankAdapter;
import viva.reader.home.persenter.AcappellaRankFragmentPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class AcappellaRankFragment extends NewBaseFragment<AcappellaRankFragmentPresenter> implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {
    /**
     * Page type codes; the chosen one goes to the adapter and to every presenter request.
     */
    public static final int player=0;
    public static final int works=1;
    private Context context;
    private XListView listView;
    private RelativeLayout mProgressLayout;
    /** 没有网络 **/
    private LinearLayout network_fail;
    private LinearLayout sign_progressbar;
    private TextView sign_progressbar_text;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private TextView net_error_network_text;
    private LinearLayout noDataLayout;
    private AcappellaRankAdapter acappellaRankAdapter;
    /**
     * Starts as player; invoke and the arguments read in onCreate override it.
     */
    private int pagetype=player;
    // 是否正在加载。
    private boolean isLoadingMore = false;
    /**
     * Set only in setData: true when the last response held 10 or more blocks, false when it held
     * fewer or none; onScrollStateChanged requires it before paging.
     */
    private boolean isEnableLoadMore = false;
    /**
     * True from the start so the first setData stops the list's refresh state; reset to false
     * after each response.
     */
    private boolean isRefresh = true;

    // 顶部刷新存储参数
    private long newTimeStamp = 0;
    // 下拉加载存储参数
    private long oldTimeStamp = 0;
    /**
     * Total item count from the last onScroll call, compared with lastVisibleItem to detect the
     * bottom.
     */
    private int totcl;

    /**
     * The same instance is passed to the adapter in initView and is only cleared and refilled by
     * setData, never reassigned, before notifyDataSetChanged.
     */
    private List<TopicBlock> mTopicBlockList = new ArrayList<>();



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter and for the NetworkUtil checks before each request.
        context=activity;
    }

    @Override
    protected AcappellaRankFragmentPresenter getmFragmentPresenter() {
        return new AcappellaRankFragmentPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Rereads the type from the arguments, so a fragment recreated by the system keeps the
            // type set by invoke.
            pagetype = getArguments().getInt("pagetype", pagetype);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first: it assigns mProgressLayout and listView, which startLoading and
        // getData use.
        View view=initView(inflater);
        startLoading();
        getData();
        // Registered here once and unregistered in onDestroy; a later onCreateView before onDestroy
        // keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private View initView(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.fragment_acappella_rank,null,false);
        listView=view.findViewById(R.id.my_calendar_list_view);
        // Built-in load more and pull refresh are switched off; paging is driven from
        // onScrollStateChanged instead.
        listView.setEnableLoadMore(false);
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);

        noDataLayout=view.findViewById(R.id.data_empty);
        mProgressLayout = view.findViewById(R.id.layout_progress);
        network_fail = view.findViewById(R.id.net_connection_linearlayout);
        sign_progressbar = view.findViewById(R.id.sign_progressbar);
        sign_progressbar_text = view.findViewById(R.id.sign_progressbar_text);
        netConnectionFailedImg = view.findViewById(R.id.discover_net_error_image);
        net_error_network_text = view.findViewById(R.id.discover_net_error_network_text);
        netReflushText = view.findViewById(R.id.discover_net_error_flush_text);
        // The error image and its text both lead to the same retry branch in onClick.
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        // The adapter gets pagetype once here, so pagetype must be settled in onCreate before the
        // view is built.
        acappellaRankAdapter=new AcappellaRankAdapter(context,mTopicBlockList,pagetype);
        listView.setAdapter(acappellaRankAdapter);
        return  view;
    }

    public static AcappellaRankFragment invoke(int type){
        AcappellaRankFragment acappellaRankFragment=new AcappellaRankFragment();
        // Sets the field for immediate use and the argument so that onCreate restores the same
        // value after recreation.
        acappellaRankFragment.pagetype=type;
        Bundle args=new Bundle();
        args.putInt("pagetype",type);
        acappellaRankFragment.setArguments(args);
        return acappellaRankFragment;
    }

    public void startLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the first page: hides the footer, sets isRefresh and calls the presenter with both
     * timestamps 0; offline it drops the progress layout, hides the list and shows the network
     * failure panel with a toast.
     */
    private void getData() {
        hideLoadMore();
        if (NetworkUtil.isNetConnected(context)) {
            isRefresh = true;
            listView.startLoading();
            mFragmentPresenter.getData(0, 0,pagetype);
        }else {
            stopLoading();
            listView.setVisibility(View.GONE);
            network_fail.setVisibility(View.VISIBLE);
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    /**
     * Handles a presenter response. Example: a first load of 10 blocks replaces the list and
     * enables load more; a following load-more response of 4 blocks appends them, giving 14 rows,
     * and sets the footer to all loaded. A null topicInfo leaves the list and timestamps as they
     * were but still resets both flags and updates the views.
     */
    public void setData(TopicInfo topicInfo){
        stopLoading();
        if (isRefresh) {
            listView.stopRefresh();
        }
        if (isLoadingMore) {
            listView.stopLoadMore();
        }

        if (topicInfo != null) {
            // Both timestamps are overwritten on every non-null response, including refreshes and
            // load-more pages, so the next page starts from the latest oldest value.
            newTimeStamp = topicInfo.getNewsttimestamp();
            oldTimeStamp = topicInfo.getOldesttimestamp();
            List<TopicBlock> list = topicInfo.getTopicBlockList();
            if (list != null && list.size() > 0) {
                // isLoadingMore is true only when onScrollStateChanged started this request; first
                // loads, retries and refreshes clear the list and replace it.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    mTopicBlockList.addAll(list);
                } else {
                    mTopicBlockList.clear();
                    mTopicBlockList.addAll(list);
                }
                // Ten blocks is the page size checked here: fewer means the end is reached, and
                // the footer says so.
                if (list.size() >= 10) {
                    isEnableLoadMore = true;
                    listView.mFooterView.setLoadMoreInit();
                } else {
                    isEnableLoadMore = false;
                    listView.mFooterView.setNoLoadMore();
                    setFootViewStatus(true);
                }
                acappellaRankAdapter.notifyDataSetChanged();
            } else {
                // An empty or null block list keeps the rows already shown and stops further
                // paging.
                isEnableLoadMore = false;
                listView.mFooterView.setNoLoadMore();
                setFootViewStatus(true);
            }
        }
        isRefresh = false;
        isLoadingMore = false;
        // If the list is empty after the response, the no-data layout is shown; if it has rows,
        // the list is shown and the other panels are hidden.
        if (mTopicBlockList != null && mTopicBlockList.size() == 0) {
            hideLoadMore();
            network_fail.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (mTopicBlockList != null && mTopicBlockList.size() > 0) {
            network_fail.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a failed request: clears the progress layout and the load-more flag, and shows a
     * toast only when the device is offline. With rows already loaded the list stays visible; with
     * none, the retry panel with its image and text replaces it.
     */
    public void initDataFail() {
        stopLoading();
        isLoadingMore = false;
        if (!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
        if (mTopicBlockList != null && (mTopicBlockList == null || mTopicBlockList.size() > 0)) {
            network_fail.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            network_fail.setVisibility(View.VISIBLE);
            netConnectionFailedImg.setVisibility(View.VISIBLE);
            netReflushText.setVisibility(View.VISIBLE);
            net_error_network_text.setVisibility(View.VISIBLE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // Stops both the refresh and the load-more indicators, whichever one started the request.
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }


    public void hideLoadMore() {
        listView.mFooterView.hide();
        listView.mFooterView.invalidate();
    }

    /**
     * Acts only for true; false leaves the footer as it is.
     */
    public void setFootViewStatus(boolean isAllLoaded) {
        if (listView.mFooterView != null) {
            if (isAllLoaded) {
                listView.mFooterView.setNoLoadMore();
                listView.mFooterView.setFooterText(getResources().getString(R.string.disecover_load_all_content));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Online, the error panel turns into a loading message and the first page is requested.
        // After either branch getData also runs, which repeats the connectivity check and, when
        // offline, shows the failure panel and a toast.
        switch (view.getId()) {
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                if(NetworkUtil.isNetConnected(context)){
                    sign_progressbar.setVisibility(View.VISIBLE);
                    sign_progressbar_text.setVisibility(View.VISIBLE);
                    netConnectionFailedImg.setVisibility(View.GONE);
                    netReflushText.setVisibility(View.GONE);
                    net_error_network_text.setVisibility(View.GONE);
                    sign_progressbar_text.setText(R.string.homepage_loading);
                    isRefresh = true;
                    listView.startLoading();
                    mFragmentPresenter.getData(0, 0,pagetype);
                }else{
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                getData();
                break;
        }
    }


    /**
     * Count of items up to and including the last visible one, set in onScroll.
     */
    private int lastVisibleItem = 0;
    /**
     * 重写该方法就有了滑动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling has stopped at the bottom and the adapter holds 10 or more
        // rows. Example: firstVisibleItem 5 with 8 visible out of 13 total gives 13 == 13, so the
        // bottom is reached.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && this.lastVisibleItem == this.totcl && acappellaRankAdapter != null && acappellaRankAdapter.getCount() >= 10) {
            // Skips while a page is in flight or after a short page has disabled paging.
            if (!isLoadingMore && isEnableLoadMore) {
                if (listView.mFooterView != null) {
                    listView.mFooterView.setLoadingMore();
                }
                isLoadingMore = true;
                loadMoreMessage();
            }
        }

    }

    /**
     * Requests the page before oldTimeStamp; offline it clears isLoadingMore and resets the footer
     * so that the next scroll to the bottom retries.
     */
    private void loadMoreMessage() {
        if(NetworkUtil.isNetConnected(context)) {
            isLoadingMore = true;
            mFragmentPresenter.getData(oldTimeStamp,0,pagetype);
        }else{
            ToastUtils.instance().showTextToast(R.string.no_network);
            isLoadingMore = false;
            listView.mFooterView.setLoadMoreInit();   //调用此方法可以将底部布局的状态改为loadmore状态

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //在这里面记录滑动的位置就可以了,totalItemCount总数量,lastVisibleItem 滑动的位置
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totcl = totalItemCount;
    }

    /**
     * Asks for items newer than newTimeStamp; nothing is requested while it is still 0, before any
     * response has set it. Offline it stops the refresh indicator at once.
     */
    @Override
    public void onRefresh(XListView view) {
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(context)) {
            isRefresh = true;
            if (newTimeStamp != 0) {
                mFragmentPresenter.getData(0, newTimeStamp,pagetype);
            }
        } else {
            isRefresh = false;
            listView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    /**
     * Left empty because paging is handled in onScrollStateChanged.
     */
    @Override
    public void onLoadMore(XListView view) {

    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null){
            return;
        }

        // Only LOADED acts: it reloads the first page when online and otherwise hides the list
        // behind the network failure panel.
        switch (event.getEventId()) {
            case VivaEventID.LOADED:
                if (NetworkUtil.isNetConnected(context)) {
                    isRefresh = true;
                    listView.startLoading();
                    mFragmentPresenter.getData(0, 0,pagetype);
                }else{
                    listView.setVisibility(View.GONE);
                    network_fail.setVisibility(View.VISIBLE);
                    ToastUtils.instance().showTextToast(R.string.no_network);
                }
                break;

        }
    }



    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
