/*
 * Shows a paged list of topic blocks. onCreate builds the views and calls initData, which shows
 * the progress layout and asks the presenter for the first page. The presenter answers through
 * loadTopicListSuccess, loadError or loadDataForNull. The isRefresh flag tells each callback
 * whether the answer is the first page or a load-more page, which decides whether to hide the
 * progress layout and which empty or error view to show. Stopping a scroll at the bottom calls
 * loadMoreMessage, guarded by isLoadingMore and isEnableLoadMore so one page request runs at a
 * time and none runs after the last page.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.persenter.TopicListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class TopicListActivity extends NewBaseFragmentActivity<TopicListPresenter> implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {

    /**
     * Page size used to judge a first-page answer: 20 or more rows enables load-more, fewer marks
     * the list as complete.
     */
    private static final int REFESH_ITEM_NUM = 20;// 每次刷新的条目数量
    /**
     * firstVisibleItem plus visibleItemCount from the latest onScroll; it equals totcl only when
     * the bottom row, footer included, is on screen.
     */
    private int lastVisibleItem = 0;
    private int totcl;
    /**
     * True while a load-more request is pending, so a second idle scroll at the bottom does not
     * send another; the success and failure paths clear it.
     */
    private boolean isLoadingMore = false;
    /**
     * Starts false and becomes true only after a page arrives that may have a successor, so
     * load-more cannot start before the first page loads.
     */
    private boolean isEnableLoadMore = false;
    /**
     * True for the first-page request from initData and false for load-more; every presenter
     * callback branches on it.
     */
    private boolean isRefresh = true;
    private boolean fullRefresh = true;

    private ListView topicListView;
    private LinearLayout noDataView;
    private TextView noDateText;
    private List<TopicBlock> topicList;
    private TopicInfoListAdapter mAdapter;

    private XListViewFooter mFooterView;
    private RelativeLayout       mProgressLayout;
    private LinearLayout mConnectionFailedLayout;
    private TextView          networkErrorFlushBtn;
    private ImageView         networkErrorImage;

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, TopicListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected TopicListPresenter getPresenter() {
        return new TopicListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        
        initView();
        initData();
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * 初始化视图
     */
    private void initView(){
        ((TextView)findViewById(R.id.me_center_title)).setText("话题列表");
        ((ImageView)findViewById(R.id.me_title)).setOnClickListener(this);
        noDataView = (LinearLayout)findViewById(R.id.no_data_view);
        noDateText = (TextView)findViewById(R.id.no_data_text);
        mProgressLayout = (RelativeLayout)findViewById(R.id.layout_progress);
        mConnectionFailedLayout = (LinearLayout)findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView)findViewById(R.id.discover_net_error_flush_text);
        networkErrorImage = (ImageView)findViewById(R.id.discover_net_error_image);
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);
        topicListView = (ListView)findViewById(R.id.topic_list_view);
        topicListView.setOnScrollListener(this);

        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set. It starts hidden and later shows the loading or no-more
        // state.
        initFootView();

        if (topicList == null) {
            topicList = new ArrayList<TopicBlock>();
        }

        mAdapter = new TopicInfoListAdapter(this,topicList,"",true);
        topicListView.setAdapter(mAdapter);

    }

    /**
     * Runs both on create and from the retry controls: it clears the empty and failure views,
     * shows the progress layout and requests the first page with isRefresh true.
     */
    private void initData(){
        isRefresh = true;
        loadingData();
        startLoading();
        mPresenter.initData();
    }

    private void initFootView() {
        mFooterView = new XListViewFooter(this);
        topicListView.addFooterView(mFooterView);
        mFooterView.hide();
    }


    public void startLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // When offline, retry is refused with a toast and the failure view stays as it is.
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(this, R.string.network_not_available);
                    return;
                }else {
                    initData();
                }
                break;
            case R.id.me_title:
                finish();
                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        // Fires only when scrolling stops with the last row visible, e.g. first 15 + 6 visible =
        // 21 of 21 items. The list must also hold at least 10 rows, so a very short list never
        // asks for more.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == totcl) {
            if (mAdapter != null && mAdapter.getCount() >= 10
                    && !isLoadingMore && isEnableLoadMore) {
                // The footer switches to its loading state only if it is attached.
                if (topicListView.getFooterViewsCount() > 0) {
                    mFooterView.setLoadingMore();
                }
                isLoadingMore = true;
                loadMoreMessage();
            }

        }
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    @Override
    public void onRefresh(XListView view) {

    }

    /**
     * When offline, the flags are reset as after a failed page, so the next idle scroll at the
     * bottom can try again.
     */
    public void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(this)) {
            isRefresh = false;
            mPresenter.initData();
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            isRefresh = false;
            isEnableLoadMore = true;
            isLoadingMore = false;
            mFooterView.setLoadMoreInit();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
    }


    private void loadingData() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    private void loadMoreFail() {
        isEnableLoadMore = true;
        isLoadingMore = false;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    /**
     * 加载话题列表请求成功
     */
    public void loadTopicListSuccess(ArrayList<TopicBlock> topicItems){
        if (isRefresh) {
            stopLoading();
        }
        // First page: 20 or more rows enable load-more, 1 to 19 show the no-more footer, and 0
        // hides the footer and shows the empty view. A later page enables more whenever it returns
        // any row, so the list ends only when an empty page comes back.
        int size = topicItems.size();
        if(isRefresh){ // 下拉刷新
            if (size >= REFESH_ITEM_NUM) {// 达到请求数量
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            }else if (size > 0 && size < REFESH_ITEM_NUM) {// 没达到请求数量
                // 不可以加载更多
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }else{
                // 不可以加载更多
                isEnableLoadMore = false;
                mFooterView.hide();
                // 显示空白页面
                showEmptyView();
            }
        }else { // 加载更多
            if (size > 0) {
                // 可以加载更多
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            }else {
                // 不可以加载更多
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }
            isLoadingMore = false;
        }

        // Rows are appended to both the list and the adapter only for a non-empty page. Nothing
        // already shown is removed first.
        if(size > 0){
            topicList.addAll(topicItems);
            mAdapter.appendData(topicItems,false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载话题列表出错
     */
    public void loadError(){
        // A first-page failure clears isRefresh and shows the connection-failed view. Retrying
        // goes through initData, which sets isRefresh back to true.
        if (isRefresh) {
            isRefresh = false;
            stopLoading();
            showConnectionFailedView();
        }else {
            loadMoreFail();
        }
    }

    /**
     * 加载数据为空
     */
    public void loadDataForNull(){
        // For an empty first page, the empty view replaces the progress layout. For an empty
        // load-more page, the footer only marks the end.
        if (isRefresh) {
            isRefresh = false;
            stopLoading();
            showEmptyView();
        }else {
            isEnableLoadMore = false;
            mFooterView.setNoLoadMore();
        }
    }
}
