/*
 * Shows a paged list of either valid or invalid coupons, chosen by the isValid argument.
 * PaySalePresenter fetches pages, and the public methods startLoading, stopLoading, success,
 * loadFail and loadError report a request's progress and result. isRefresh tells those methods
 * whether the request was a full reload or a next page: it is set true before the first load and
 * before a reload, and false before loading more. Reaching the end of the list while idle loads
 * more only when the list holds at least MAX_NUM items, no load is running and the last result
 * allowed more. An empty or short result shows a no-data layout or a no-more footer; in the valid
 * list these carry a link that opens the invalid list.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.adapter.CouponsListAdapter;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.presenter.PaySalePresenter;
import viva.reader.util.AppUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

/**
 * 优惠券列表页面
 */
public class PaySaleFragment extends NewBaseFragment<PaySalePresenter> implements View.OnClickListener,
        AbsListView.OnScrollListener, LoadContainer.OnReloadListener{

    private TextView title;

    private LoadContainer loadContainer;

    //顶部输入框设置

    private EditText headEdittext;
    private TextView headSubmit;

    private XListView xListView;

    //优惠券列表
    private ArrayList<CouponsBean> arrayList;
    private CouponsListAdapter adapter;

    private Context mContext;

    /**
     * Chooses the title, the empty-list text and whether the no-data and no-more views carry the
     * invalid-coupons link.
     */
    private boolean isValid;

    /**
     * Taken from the list view's own footer, which is reused here as the load-more and no-more
     * indicator.
     */
    private XListViewFooter mFooterView;

    /**
     * 是否刷新 先次点击或下拉设置，当网络请求开始时设置为false，同时在网络请求之后取消掉刷新动画，网络成功时添加数据
     */
    private boolean isRefresh = false;


    /**
     * Page-size threshold: a refresh returning at least this many items enables loading more.
     */
    private int MAX_NUM = 10;

    /**
     * Set by onScroll; the two are equal when the last row is visible, for example first item 5
     * plus 6 visible gives 11 out of 11 items.
     */
    private int lastVisibleItem = 0, totcl;

    /**
     * 是否在加载更多
     */
    private boolean isLoadingMore = false;

    /**
     * 是否允许加载更多
     */
    private boolean isEnableLoadMore = false;

    private TextView top_right;

    /**
     * isValid is kept in the arguments so the fragment reads the same mode whenever it is
     * recreated.
     */
    public static PaySaleFragment invokeFragment(boolean isValid){
        PaySaleFragment paySaleFragment = new PaySaleFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isValid",isValid);
        paySaleFragment.setArguments(bundle);
        return paySaleFragment;
    }

    @Override
    protected PaySalePresenter getmFragmentPresenter() {
        return new PaySalePresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            isValid = bundle.getBoolean("isValid");
        }
        // success adds to this list and then notifies the adapter built on it in initView.
        arrayList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_sale,container,false);
        // Views are set up first because initData may immediately show the connection-failed
        // layout.
        initView(view);
        initData();
        return view;
    }

    /**
     * 刷新
     */
    private void initData(){
        if(NetworkUtil.isNetConnected(mContext)){
            isRefresh = true;
            mFragmentPresenter.getData(isRefresh,isValid);
        }else{
            //无网络
            loadContainer.showConnectionFailedLayout();
        }
    }

    private void initView(View view){
        initTopBarAndLoadContainer(view);
        xListView = (XListView)view.findViewById(R.id.pay_sale_listview);
        // Built-in pull refresh and load more are turned off; paging runs through this fragment's
        // scroll listener, and the footer stays hidden until a result arrives.
        xListView.setPullRefreshEnable(false);
        xListView.setEnableLoadMore(false);
        xListView.setOnScrollListener(this);
        xListView.removeCutomerHeaderView();
        mFooterView = xListView.mFooterView;
        if(mFooterView != null){
            mFooterView.hide();
        }
        adapter = new CouponsListAdapter(mContext,arrayList,0,isValid,false);
        xListView.setAdapter(adapter);
    }

    public void initTopBarAndLoadContainer(View view){
        title = (TextView)view.findViewById(R.id.me_center_title);
        view.findViewById(R.id.me_title).setOnClickListener(this);
        loadContainer = (LoadContainer)view.findViewById(R.id.load_container);
        if(isValid){
            title.setText(getString(R.string.my_coupons_str));
            loadContainer.setNoDataText(getString(R.string.no_have_valid_coupons_str));
        }else{
            title.setText(getString(R.string.invalid_coupons_str));
            loadContainer.setNoDataText(getString(R.string.no_have_invalid_coupons_str));
        }
        loadContainer.setIsShowCouponsEditView(false);
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
    }

    /**
     * 初始化头部控件
     */
    private void initViewHeader(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_sale_top_edit,null,false);
        headSubmit = (TextView)view.findViewById(R.id.pay_sale_top_edit_submit);
        headEdittext = (EditText)view.findViewById(R.id.pay_sale_top_edit_edit);
        headSubmit.setOnClickListener(this);
        xListView.addHeaderView(view);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All conditions must hold at once: for example, 10 items, the last one visible, the list
        // idle, no load running and the previous page allowing more.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totcl && adapter != null
                && adapter.getCount() >= MAX_NUM && !isLoadingMore && isEnableLoadMore) {
            //当所有的数据小于10条的时候不需要显示加载更多
            if (mFooterView != null) {
                mFooterView.setLoadingMore();
            }
            isLoadingMore = true;
            loadMoreMessage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    /**
     * 加载更多
     */
    private void loadMoreMessage() {
        // 无网络情况提醒用户网络无法连接
        if (!NetworkUtil.isNetConnected(mContext)) {
            // loadMoreFail resets the flags and keeps loading more enabled, so a later scroll can
            // retry.
            loadMoreFail(false);
            return;
        }
        isRefresh = false;
        mFragmentPresenter.getData(isRefresh,isValid);
    }


    @Override
    public void onReload() {
        // 重新加载
        if (!NetworkUtil.isNetConnected(mContext)) {
            // With no network, a reload only shows the network toast and leaves the current layout
            // as it is.
            loadMoreFail(false);
            return;
        }
        if(mFooterView != null){
            mFooterView.hide();
        }
        // Clears the empty and failure layouts before a full reload refills the list.
        loadContainer.hiddenNoDataAndConnectionFailedLayout();
        isRefresh = true;
        mFragmentPresenter.getData(isRefresh,isValid);
    }


    /**
     * 网络请求成功，在成功中根据通过状态来判断是刷新还是加载更多
     *
     * @param list
     */
    public void success(List<CouponsBean> list) {
        if(arrayList == null){
            arrayList = new ArrayList<>();
        }
        // list must not be null; both branches decide whether paging stays enabled before the new
        // items are appended.
        int size = list.size();
        if(isRefresh){
            //清空数据列表
            arrayList.clear();
            // For a refresh, 10 or more items enable paging, 1 to 9 show the no-more footer, and 0
            // shows the empty layout; for example, 7 items give the no-more footer with paging
            // off.
            if(size >= MAX_NUM){
                //当数据大于最大设置时
                isEnableLoadMore = true;
                if(mFooterView != null){
                    mFooterView.setLoadMoreInit();
                }
            }else if(size > 0 && size < MAX_NUM){
                isEnableLoadMore = false;
                if (mFooterView != null) {//显示全部加载完成
                    showEmptyOrNoMoreView(false);
                }
            }else{
                //无数据
                isEnableLoadMore = false;
                if (mFooterView != null) {
                    mFooterView.hide();
                }
                showEmptyOrNoMoreView(true);
            }
            isRefresh = false;
        }else{
            // In load more, any non-empty page keeps paging on even if it is short; only an empty
            // page ends paging with the no-more footer.
            if(size > 0){
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            }else{
                isEnableLoadMore = false;
                showEmptyOrNoMoreView(false);
            }
            isLoadingMore = false;
        }

        if(size > 0){
            arrayList.addAll(list);
            adapter.notifyDataSetChanged();

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pay_sale_top_edit_submit:
                break;
            case R.id.me_title:
                // When AppUtil.back returns true, the hosting activity is finished.
                if (AppUtil.back(getFragmentManager())) {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * 加载数据开始 isRefresh来区分是否是刷新还是加载更多，同时在开始时设置loadContainer showLoading 刷新时，
     * 加载更多时设置footerView 进行初始值设置
     */
    public void startLoading() {
        // isRefresh picks the indicator: the full-screen loading view for a reload, the footer
        // spinner for a next page.
        if (isRefresh) {
            loadContainer.showLoading();
        } else {
            if (mFooterView != null) {
                mFooterView.setLoadingMore();
            }
        }
    }

    /**
     * 加载数据成功，这里隐藏掉loadContainer刷新以及footerView刷新
     */
    public void stopLoading() {
        if (isRefresh) {
            loadContainer.hiddenLoading();
        } else {
            if (mFooterView != null) {
                mFooterView.setLoadMoreInit();
            }
        }
    }

    /**
     * 加载失败时调用，刷新时显示无数据，加载更多时停止加载更多
     */
    public void loadFail() {
        // A failed refresh shows the empty layout; a failed next page only hides the footer and
        // stops paging.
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

    /**
     * 请求出错时调用
     */
    public void loadError() {
        // 刷新时显示无法连接，加载更多时提示服务器错误
        if (isRefresh) {
            loadContainer.showConnectionFailedLayout();
        } else {
            loadMoreFail(true);
        }
    }

    /**
     * 上拉加载更多重置footview setLoadMoreFail
     */
    private void loadMoreFail(boolean isServerError) {
        isRefresh = false;
        isLoadingMore = false;
        // Paging stays enabled after a failure so the user can retry by scrolling to the end
        // again.
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        if(isServerError){
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
        }else{
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    /**
     * 当只有最新数据但无更多数据的时候显示无更多数据，当没有数据时显示无数据。
     * @param isEmpty 是否为空view
     */
    private void showEmptyOrNoMoreView(boolean isEmpty){
        // A new link view is built on each call; only the valid list uses it, so the invalid list
        // never links to itself.
        TextView textView = new TextView(mContext);
        setTextViewConfig(textView);
        if(isEmpty){
            //当为无数据时候
            if(isValid){
                loadContainer.setIsShowCouponsEditView(false);
                loadContainer.showNoDataLayout(textView);
            }else{
                loadContainer.showNoDataLayout();
                loadContainer.setIsShowCouponsEditView(false);
            }
        }else{
            if(isValid){
                mFooterView.setCouponsListNoLoadMore(textView);
            }else{
                mFooterView.setCouponsListNoLoadMore();
            }
        }
    }

    private void setTextViewConfig(TextView textView){
        // setFlags replaces all paint flags, so anti-aliasing is switched on again afterwards.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setText(getString(R.string.check_invalid_coupons_str));
        textView.setTextSize(11.3f);
        textView.setTextColor(getResources().getColor(R.color.color_989898));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new instance for invalid coupons in the account_content container
                // through AppUtil.addFrament.
                AppUtil.addFrament(R.id.account_content,getFragmentManager(), PaySaleFragment.invokeFragment(false),true);
            }
        });
    }
}
