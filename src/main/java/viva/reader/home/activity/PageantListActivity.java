/*
 * Shows a pull-to-refresh list of topic blocks fetched by a PageantListPresenter for a request id
 * taken from the intent, titled from the intent or a default string. The isFirstLoad flag
 * separates the full-screen first load from a pull refresh. The first load uses the
 * LoadContainer's loading, connection-failed and no-data layouts, while a refresh uses only the
 * list's refresh header. startLoading, stopLoading, loadSuccess, loadError and loadFail are the
 * progress and result hooks. Each result leaves isFirstLoad false, so later failures keep the
 * current list on screen.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.persenter.PageantListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class PageantListActivity extends NewBaseFragmentActivity<PageantListPresenter> implements View.OnClickListener, XListView.IXListViewListener,LoadContainer.OnReloadListener {
    public static final String TAG = "PageantListActivity";

    /**
     * Passed unchanged to every getData call; null if the extra is missing.
     */
    private String mId;
    /**
     * True only while a full-screen load started by initData or onReload runs; onRefresh sets it
     * false.
     */
    private boolean isFirstLoad = false;

    private LoadContainer loadContainer;
    private XListView mListView;
    private ImageView mBack;
    TopicInfoListAdapter mAdapter;
    /**
     * The same list is handed to the adapter in initView and again through resetData in
     * loadSuccess.
     */
    private ArrayList<TopicBlock> topicBlocks = new ArrayList<>();
    private String titleStr;
    private TextView titleTv;

    @Override
    protected PageantListPresenter getPresenter() {
        return new PageantListPresenter(this);
    }

    /**
     * A null or empty title falls back to the default string in initView.
     */
    public static void invoke(Context context,String requestId,String titleStr){
        Intent intent= new Intent();
        intent.setClass(context, PageantListActivity.class);
        intent.putExtra("requestId",requestId);
        intent.putExtra("titleStr",titleStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_pageant_list);
        // The order matters: the intent data must be read before initView sets the title, and
        // initView must create the load container before initData uses it.
        getIntentData();
        initView();
        initData();

    }

    public void getIntentData(){
        Intent intent = getIntent();
        if (intent!=null) {
            mId = intent.getStringExtra("requestId");
            titleStr = intent.getStringExtra("titleStr");
        }
    }
    private void initData() {
        // Without a network no first load is attempted and the connection-failed layout is shown.
        if (NetworkUtil.isNetConnected(this)) {
            isFirstLoad = true;
            mPresenter.getData(mId);
        }else{
            loadContainer.showConnectionFailedLayout();
        }

    }
    private void initView(){

        titleTv= (TextView)findViewById(R.id.me_center_title);

        if(!StringUtil.isEmpty(titleStr)){
            titleTv.setText(titleStr);
        }else{
            titleTv.setText(getString(R.string.me_wonderful_party));
        }


        mBack = (ImageView)findViewById(R.id.me_title);
        mBack.setOnClickListener(this);

        loadContainer = (LoadContainer)findViewById(R.id.load_container);
        loadContainer.setNoDataText(getResources().getString(R.string.me_wonderful_party_no_message));
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
        mListView = (XListView)findViewById(R.id.pageant_list_view);
        mListView.setXListViewListener(this);
        // Only pull-to-refresh is enabled and there is no paging, which is why onLoadMore is
        // empty.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setShowFooter(false);
        mAdapter = new TopicInfoListAdapter(this,topicBlocks,"");
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.me_title:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        // A refresh with no network stops the header at once so it does not keep spinning.
        if(!NetworkUtil.isNetConnected(this)){
            ToastUtils.instance().showTextToast(this,R.string.network_not_available);
            mListView.stopRefresh();
            return;
        }
        isFirstLoad = false;
        mPresenter.getData(mId);
    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    /**
     * Only the first load shows the full-screen loader; a refresh relies on the list header.
     */
    public void startLoading() {
        if (isFirstLoad)
            loadContainer.showLoading();
    }

    /**
     * Ends whichever indicator the current load is using.
     */
    public void stopLoading(){
        if (isFirstLoad)
            loadContainer.hiddenLoading();
        else
            mListView.stopRefresh();
    }

    public void loadSuccess(TopicInfo t) {
        // The list is cleared even when the new result has no blocks; in that case the adapter is
        // not reset or notified.
        if (null == topicBlocks) {
            topicBlocks = new ArrayList<TopicBlock>();
        } else {
            topicBlocks.clear();
        }
        List<TopicBlock> block = t.getTopicBlockList();
        if (null != block && block.size() > 0) {
            topicBlocks.addAll(block);
            mAdapter.resetData(topicBlocks);
            mAdapter.notifyDataSetChanged();
        }

        // An empty result turns off pull refresh and shows the no-data layout.
        if (topicBlocks.size() <= 0) {
            if (null != mListView)
                mListView.setPullRefreshEnable(false);
            loadContainer.showNoDataLayout();
        }
        isFirstLoad = false;
    }

    public void loadError() {
        // Errors during a refresh are ignored here, leaving the previous list visible.
        if (isFirstLoad) {
            isFirstLoad = false;
            loadContainer.showConnectionFailedLayout();
        }
    }

    /**
     * On a first load, a failure is handled like an empty success: pull refresh off and the
     * no-data layout shown.
     */
    public void loadFail() {
        if (isFirstLoad) {
            isFirstLoad = false;
            if (null != mListView)
                mListView.setPullRefreshEnable(false);
            loadContainer.showNoDataLayout();
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onDestroy() {
        if (null != topicBlocks)
            topicBlocks.clear();
        super.onDestroy();
    }

    /**
     * Called back by the load container: hides its failure and no-data layouts and repeats the
     * first load with the full-screen loader.
     */
    @Override
    public void onReload() {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.no_network);
            return;
        }
        loadContainer.hiddenNoDataAndConnectionFailedLayout();
        isFirstLoad = true;
        mPresenter.getData(mId);
    }
}
