/*
 * Shows a paged list of purchased online class courses and switches between a loading panel, an
 * error panel with a retry area, an empty panel and the list itself. Building the view immediately
 * asks the presenter for a refreshed first page. The public methods setData, onSuccess, onError
 * and onEmpty are the entry points for showing results. A pull-to-refresh or a tap on the error
 * message requests a refresh. Stopping a scroll near the end of the list requests the next page,
 * using the position that onScroll stores in lastVisibleItem.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.classlive.bean.ClassStudentCourseListBean;
import viva.reader.mine.adapter.PuserchaseClassOnlineCourserAdapter;
import viva.reader.mine.presenter.PuserchaseClassOnlineCourseFragmentPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class PuserchaseClassOnlineCourseFragment extends NewBaseFragment<PuserchaseClassOnlineCourseFragmentPresenter>
        implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {

    private Context context;
    private XListView listView;
    private RelativeLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private PuserchaseClassOnlineCourserAdapter adapter;
    private View emptyView;
    /**
     * One past the last visible row's position, rewritten on every scroll callback and read when
     * scrolling goes idle.
     */
    private int lastVisibleItem;

    @Override
    protected PuserchaseClassOnlineCourseFragmentPresenter getmFragmentPresenter() {
        return new PuserchaseClassOnlineCourseFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from the activity for creating the adapter, checking the network and showing
        // toasts.
        context = activity;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        // With a null parent, the root's layout params are not resolved against the fragment's
        // container.
        View view = inflater.inflate(R.layout.fragment_purchaased_classonline_course, null, false);
        listView = (XListView) view.findViewById(R.id.fragment_classonline_course_listview);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.fragment_classonline_course_layout_progress);
        errorLayout = (LinearLayout)view.findViewById(R.id.fragment_classonline_course_errorLayout);
        errorMsgLayout = (LinearLayout) view.findViewById(R.id.discover_net_error_Layout);
        errorMsgLayout.setOnClickListener(this);
        emptyView = view.findViewById(R.id.fragment_classonline_course_empty);
        TextView noDataTip = (TextView) view.findViewById(R.id.tv_tip);
        noDataTip.setText(R.string.no_purchase_course_str);
        // The first request is a refresh, so the presenter starts from the first page.
        getData(true);
        return view;
    }

    private void getData(boolean isRefresh) {
        mFragmentPresenter.getData(isRefresh);
    }

    public void setData(ClassStudentCourseListBean data){
        //显示数据
        if(mFragmentPresenter.getCurrentPage() == 1){
            if(null == adapter){
                adapter = new PuserchaseClassOnlineCourserAdapter(context,data.records);
                listView.setAdapter(adapter);
            }else{
                adapter.resetData(data.records);
            }
        }else{
            adapter.appendData(data.records);
        }
        //显示更多
        if(data.records != null && data.records.size() > 1){
            listView.mFooterView.setLoadMoreInit();
        }else{
            listView.mFooterView.hide();
        }
        // Ends any pull-to-refresh that is still showing, whichever page was delivered.
        listView.stopRefresh();
    }
    /**
     * 显示数据区域
     */
    public void onSuccess() {
        //如果空界面可见，则隐藏
        if(emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }

        //如果错误界面可见，则隐藏
        if(errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }

        //如果列表当前不可见，则显示
        if(listView != null && !listView.isShown()){
            listView.setVisibility(View.VISIBLE);
        }

        //如果加载界面可见，则隐藏
        if(loadingLayout != null && loadingLayout.isShown()){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误区域
     */
    public void onError(){
        //如果空界面可见，则隐藏
        if(emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }

        //如果错误界面不可见，则显示
        if(errorLayout != null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }

        //如果错误文字不可见，则显示
        if(errorMsgLayout != null && !errorMsgLayout.isShown()){
            // The retry message can be hidden by an earlier tap on it, so it is shown again here.
            errorMsgLayout.setVisibility(View.VISIBLE);
        }

        //如果列表可见，则隐藏
        if(listView != null && listView.isShown()){
            listView.setVisibility(View.GONE);
        }

        //如果加载界面可见，则隐藏
        if(loadingLayout != null && loadingLayout.isShown()){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void onEmpty() {
        //如果错误界面可见，则隐藏
        if(errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }

        //如果空界面不可见，则显示
        if(emptyView != null && !emptyView.isShown()){
            emptyView.setVisibility(View.VISIBLE);
        }

        //如果列表可见，则隐藏
        if(listView != null && listView.isShown()){
            listView.setVisibility(View.GONE);
        }

        //如果加载界面可见，则隐藏
        if(loadingLayout != null && loadingLayout.isShown()){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if (id == R.id.discover_net_error_Layout) {
            // Swaps the retry message for the spinner before starting a fresh first-page request.
            errorMsgLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            getData(true);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops at the end of a list longer than five rows. For example,
        // first 8 and visible 5 give lastVisibleItem 13; with a count of 13, 13 >= 12 and 13 > 5,
        // so it passes.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mAdapter != null && lastVisibleItem >= mAdapter.getCount() - 1 && lastVisibleItem > 5){
            //显示更多
            if (NetworkUtil.isNetConnected(context)) {

                // A further load is requested only when the adapter holds more than ten items.
                if (mAdapter != null && mAdapter.getCount() > 10) {
                    getData(false);
                }
            } else {
                ToastUtils.instance().showTextToast(context, R.string.network_disable);
                // Without a network, the refresh header and load-more footer are reset so neither
                // keeps spinning.
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, rows 3 to 7 visible gives 3 + 5 = 8, one past the last visible position 7.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onRefresh(XListView view) {
        if (NetworkUtil.isNetConnected(context)) {
            getData(true);
        } else {
            // Without a network, the refresh is cancelled at once and no request is sent.
            listView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    /**
     * Creates the fragment with no arguments. All state is set up when the view is built.
     */
    public static PuserchaseClassOnlineCourseFragment invoke(){
        return new PuserchaseClassOnlineCourseFragment();
    }

}
