/*
 * Shows recorded courses in a list that pages by scrolling. The presenter's data reaches setData,
 * which creates the adapter on the first call and passes later records to notifyData. onScroll
 * records the last visible position, and when scrolling stops at the bottom onScrollStateChanged
 * asks the presenter for more. The flag noMoreData, written only by changeFootViewText, stops
 * further requests, and the footer text follows the same call.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.adapter.ClassListActivityAdapter;
import viva.reader.classlive.bean.ClassRecordingCourseListBean;
import viva.reader.classlive.presenter.ClassListActivityPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 课程列表界面
 */
public class ClassListActivity extends NewBaseFragmentActivity<ClassListActivityPresenter> implements AbsListView.OnScrollListener,XListView.IXListViewOnError,View.OnClickListener {

    private XListView listView;
    private ClassListActivityAdapter activityAdapter;
    /**
     * Updated on every onScroll and read when scrolling goes idle.
     */
    private int lastVisibleItem;
    /**
     * Blocks load-more once a short page arrives; onSuccess and onError reset it to false.
     */
    private boolean noMoreData;
    private View emptyView;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    @Override
    protected ClassListActivityPresenter getPresenter() {
        return new ClassListActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classlist);
        initView();
        mPresenter.getData();
    }

    private void initView(){
        findViewById(R.id.class_video_top_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.class_video_top_back_text)).setText("课程列表");
        listView = (XListView) findViewById(R.id.classlist_xlistview);
        // Pull-to-refresh is off, so new data only comes from the first load, the retry tap or
        // load-more.
        listView.setPullRefreshEnable(false);
        listView.setEnableLoadMore(true);
        listView.setOnScrollListener(this);
        errorLayout = (LinearLayout)findViewById(R.id.activity_class_teacher_lesson_return_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        emptyView =  findViewById(R.id.activity_class_teacher_lesson_return_empty);
        TextView tv_tip = (TextView)findViewById(R.id.tv_tip);
        tv_tip.setText("暂时没有录播课程");
        tv_tip.setVisibility(View.VISIBLE);

    }
    /**
     * A page of fewer than 10 records, or none, marks the end: for example, 7 records set the
     * no-more footer and noMoreData to true. Because onSuccess and onError reset that flag to
     * false, the end mark only holds if those callbacks run before this method.
     */
    public void setData(ClassRecordingCourseListBean classRecordingCourseListBean){
        if (activityAdapter==null){
            activityAdapter = new ClassListActivityAdapter(this,classRecordingCourseListBean.records);
            listView.setAdapter(activityAdapter);
        }else {
            activityAdapter.notifyData(classRecordingCourseListBean.records);
        }
        if (classRecordingCourseListBean.records==null || classRecordingCourseListBean.records.size()<10){
            changeFootViewText(false,true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                if (activityAdapter != null) {
                    int itemsLastindex = activityAdapter.getCount() - 1;
                    int lastindex = itemsLastindex;
                    // 滚动到底部时加载更多
                    if (lastVisibleItem >= lastindex && lastVisibleItem > 5 && !noMoreData) {
                        if (NetworkUtil.isNetConnected(this)) {
                            if (activityAdapter != null && activityAdapter.getCount() > 0) {
                                // The footer shows loading and noMoreData is cleared before the
                                // request goes out.
                                changeFootViewText(true,false);
                                mPresenter.getData();
                            }
                        } else {
                            ToastUtils.instance().showTextToast(R.string.network_disable);
                            // Offline, the list's refresh and load-more states are stopped and no
                            // request is made.
                            if (listView != null) {
                                listView.stopRefresh();
                                listView.stopLoadMore();
                            }
                        }
                    }
                    break;
                }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, when the first visible position is 12 and 8 rows are visible, the last
        // visible position is 19.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }
    /**
     * noMoreData is set even when there is no footer. noLoadMore takes priority, so (true, true)
     * shows the no-more state and never the loading one.
     */
    public void changeFootViewText(boolean isLoading,boolean noLoadMore){
        noMoreData = noLoadMore;
        if (listView.mFooterView != null){
            if (!noLoadMore) {
                if (isLoading) {
                    listView.mFooterView.setLoadingMore();
                } else {
                    listView.mFooterView.setLoadMoreInit();
                }
            } else {
                listView.mFooterView.setCouponsListNoLoadMore();
            }
        }
    }
    @Override
    public void onSuccess() {
        if (emptyView!=null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (listView!=null && !listView.isShown()){
            listView.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        // Returns the footer to idle and allows paging again after a load.
        changeFootViewText(false,false);
    }

    @Override
    public void onError() {
        if (emptyView!=null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout!=null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout!=null&&!errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        changeFootViewText(false,false);
    }

    /**
     * Leaves the list and the footer as they are, and only swaps the error layout for the empty
     * view.
     */
    @Override
    public void onEmpty() {
        if (errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (emptyView!=null && !emptyView.isShown()){
            emptyView.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry hides the message, shows progress and asks the presenter again; errorLayout stays
        // until the next callback.
        if (v.getId() == R.id.discover_net_error_Layout){
            errorMsgLayout.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.VISIBLE);
            mPresenter.getData();
        }
    }

    public static void invoke(Context mContext){
        Intent intent = new Intent(mContext, ClassListActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }
}
