/*
 * Shows a paged list of course topic blocks for one sort/tag bean and type, with the data fetched
 * through CoursePresenter. The creation arguments carry the bean and the type, and onCreateView
 * builds the list and asks for the first page at once. If the device is offline it shows the
 * connection-failed layout instead. The shared isRefresh flag tells the callbacks (startLoading,
 * stopLoading, loadSuccess, loadFail, loadError) whether the pending request is a full reload or a
 * next page, so it must be set before each getData call. Reload state shows in the LoadContainer,
 * and page state shows in the list footer.
 */
package viva.reader.member.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragment;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.presenter.CoursePresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class CourseFragment extends NewBaseFragment<CoursePresenter> implements LoadContainer.OnReloadListener ,AdapterView.OnItemClickListener{

    private SortAndTagBean sortAndTagBean;
    private XListView courseListView;
    private LoadContainer loadContainer;
    /**
     * True while a full reload is pending. The callbacks read it to choose between the container
     * and the footer, and loadSuccess, loadFail and loadMoreFail reset it to false.
     */
    private boolean isRefresh = false;
    private int MAX_NUM = 10;
    private int type;
    private List<TopicBlock> courseBeanList;
    private static final String TYPE = "type";
    private static final String SORT_AND_TAG_BEAN = "sortAndTagBean";
    private XListViewFooter mFooterView;
    private int totcl;
    private int lastVisibleItem = 0;
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    private TextView title;
    private Context mContext;

    /**
     * Stores the bean and the type in the arguments so they survive recreation. putSerializable
     * boxes the int to an Integer, which getInt in onCreate reads back.
     */
    public static CourseFragment invoke(SortAndTagBean sortAndTagBean,int type){
        CourseFragment fragment = new CourseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SORT_AND_TAG_BEAN,sortAndTagBean);
        bundle.putSerializable(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is kept as the context for the network checks and the adapter.
        mContext = activity;
    }

    public CourseFragment() {

    }

    @Override
    protected CoursePresenter getmFragmentPresenter() {
        return new CoursePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the bean stays null and the type stays 0, and those values are still
        // passed to getData.
        if(null != bundle){
            sortAndTagBean = (SortAndTagBean) bundle.getSerializable(SORT_AND_TAG_BEAN);
            type = bundle.getInt(TYPE);
        }
        // The list is created before onCreateView so that initView can hand this same instance to
        // the adapter.
        courseBeanList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        // initView must run first, because initData uses loadContainer.
        initView(view);
        initData();
        return view;
    }

    private void initData(){
        // When offline on first show, only the failed layout appears; onReload, registered in
        // initView, retries later.
        if(!NetworkUtil.isNetConnected(mContext)) {
            loadContainer.showConnectionFailedLayout();
            return;
        }else{
            // isRefresh is set before getData so that startLoading picks the full-page indicator.
            isRefresh =true;
            mFragmentPresenter.getData(sortAndTagBean,isRefresh,type);
        }
    }

    private void initView(View view){
        loadContainer = (LoadContainer)view.findViewById(R.id.load_container);
        loadContainer.setNoDataText("暂无数据");
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
        courseListView = (XListView) view.findViewById(R.id.course_list_view);
        // The list's own pull-refresh and load-more are off, and the footer stays hidden until a
        // result sets its state.
        courseListView.setEnableLoadMore(false);
        courseListView.setPullRefreshEnable(false);
        mFooterView = courseListView.mFooterView;
        if (mFooterView != null)
            mFooterView.hide();
        mAdapter = new TopicInfoListAdapter(mContext, courseBeanList,"",true);
        courseListView.setAdapter(mAdapter);
        courseListView.setOnItemClickListener(this);
    }

    @Override
    public void onReload() {
        if(!NetworkUtil.isNetConnected(mContext)) {
            ToastUtils.instance().showTextToast(R.string.no_network);
            return;
        }else {
            // The footer is hidden so that an earlier no-more or loading state does not show
            // during the reload.
            if (mFooterView != null)
                mFooterView.hide();
            loadContainer.hiddenNoDataAndConnectionFailedLayout();
            isRefresh = true;
            mFragmentPresenter.getData(sortAndTagBean,isRefresh,type);
        }
    }

    private void loadMoreMessage() {
        // When offline, a page request goes straight to loadMoreFail(false) and the presenter is
        // not called.
        if(!NetworkUtil.isNetConnected(mContext)){
            loadMoreFail(false);
            return;
        }
        isRefresh = false;
        mFragmentPresenter.getData(sortAndTagBean,isRefresh,type);
    }

    public void startLoading() {
        // Example: onReload sets isRefresh true, so the container spinner shows; loadMoreMessage
        // sets it false, so the footer shows its loading state instead.
        if (isRefresh) {
            loadContainer.showLoading();
        }else{
            if(mFooterView != null){
                mFooterView.setLoadingMore();
            }
        }
    }

    public void stopLoading() {
        if (isRefresh) {
            loadContainer.hiddenLoading();
        }else {
            if(mFooterView != null){
                mFooterView.setLoadMoreInit();
            }
        }
    }

    /**
     * Merges a result into the list. On refresh the list is cleared first and an empty result
     * shows the no-data layout. On a page load an empty result marks the end of the list.
     * isRefresh is reset to false before the merge below, so the merge uses the value captured on
     * entry to choose between resetData and appendData.
     */
    public void loadSuccess(List<TopicBlock> courseBeanList){
        if (this.courseBeanList == null) {
            this.courseBeanList = new ArrayList<>();
        }
        int size = courseBeanList.size();
        boolean wasRefresh = isRefresh;
        if (isRefresh) {
            this.courseBeanList.clear();
            // A refresh with items puts the footer into its no-more state and clears
            // isEnableLoadMore. A refresh with no items hides the footer and shows the no-data
            // layout.
            if (size > 0) {
                isEnableLoadMore = false;
                if (mFooterView != null) {
                    showEmptyOrNoMoreView(false);
                }
            } else {
                isEnableLoadMore = false;
                if (mFooterView != null) {
                    mFooterView.hide();
                }
                showEmptyOrNoMoreView(true);
            }
            isRefresh = false;
        } else {
            // A page with items returns the footer to its idle state. An empty page switches the
            // footer to no-more. mFooterView is used here without a null check.
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                showEmptyOrNoMoreView(false);
            }
            isLoadingMore = false;
        }
        // The adapter changes only for a non-empty result. For example, a refresh of 10 items
        // resets the adapter to those 10, and a following page of 5 appends them, giving 15.
        if (size > 0) {
            if (wasRefresh) {
                this.courseBeanList.clear();
                this.courseBeanList.addAll(courseBeanList);
                mAdapter.resetData(courseBeanList);
            } else {
                this.courseBeanList.addAll(courseBeanList);
                mAdapter.appendData(courseBeanList,false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public void loadFail(){
        // A failed refresh shows the no-data layout. A failed page only hides the footer and
        // clears the paging flags.
        if (isRefresh) {
            isRefresh = false;
            isEnableLoadMore = false;
            mFooterView.hide();
            showEmptyOrNoMoreView(true);
        } else {
            isEnableLoadMore = false;
            mFooterView.hide();
            isLoadingMore = false;
        }
    }

    public void loadError(){
        // A refresh error shows the connection-failed layout, from which onReload can retry. A
        // page error keeps paging enabled through loadMoreFail(true).
        if(isRefresh){
            loadContainer.showConnectionFailedLayout();
        }else{
            loadMoreFail(true);
        }
    }

    /**
     * noNet is true when called from loadError and false from the offline check in
     * loadMoreMessage. The toast text is chosen from it.
     */
    private void loadMoreFail(boolean noNet) {
        isRefresh = false;
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        if (noNet) {
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position - 1 >= courseBeanList.size()) {
            return;
        }
    }

    //显示数据为空或者数据全部加载完成
    private void showEmptyOrNoMoreView(boolean showEmptyView) {
        // true shows the container's no-data layout; false switches the footer to its no-more
        // state.
        if (showEmptyView) {
            loadContainer.showNoDataLayout();
        } else {
            mFooterView.setCouponsListNoLoadMore();
        }
    }
}
