/*
 * Lists coupons for a goods item, fetched page by page through ChooseCouponsListPresenter, and,
 * when isValid is true, lets the user pick at most one coupon and reports the pick to a
 * ChooseCouponsListener. invokeFragment packs the arguments, onCreate reads them, and onCreateView
 * builds the list and sends the first request. The isRefresh flag marks each request as a full
 * refresh or a load-more. The public methods startLoading, stopLoading, loadSuccess, loadFail and
 * loadError branch on that flag to update either the full-screen LoadContainer or the list footer.
 * isLoadingMore and isEnableLoadMore decide when scrolling may ask for another page, and a coupon
 * passed in at creation is marked selected once, on the first successful result.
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
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.adapter.CouponsListAdapter;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.presenter.ChooseCouponsListPresenter;
import viva.reader.util.AppUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

/**
 * 选择优惠券列表页
 */
@SuppressWarnings("ALL")
public class ChooseCouponsListFragment extends NewBaseFragment<ChooseCouponsListPresenter> implements LoadContainer.OnReloadListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Shows loading, no-data and connection-failed states for full refreshes; its reload taps
     * arrive in onReload.
     */
    private LoadContainer loadContainer;

    private Context mContext;

    /**
     * Belongs to the host activity's layout, not this fragment's view: initView sets it to the
     * coupons title and onDestroyView puts back the payment title when isValid.
     */
    private TextView title;

    public ChooseCouponsListener getChooseCouponsListener() {
        return chooseCouponsListener;
    }

    public void setChooseCouponsListener(ChooseCouponsListener chooseCouponsListener) {
        this.chooseCouponsListener = chooseCouponsListener;
    }

    /**
     * Receives the selected coupon, or null when the user deselects; when null, clicks only change
     * the list.
     */
    public ChooseCouponsListener chooseCouponsListener;

    private XListView couponsListView;
    private XListViewFooter mFooterView;

    /**
     * The Bundle keys here must match the ones onCreate reads. The listener is not put in the
     * Bundle and is held only in the field.
     */
    public static ChooseCouponsListFragment invokeFragment(GoodsBean goodsBean, boolean isValid,CouponsBean couponsBean,ChooseCouponsListener chooseCouponsListener) {
        ChooseCouponsListFragment chooseCouponsListFragment = new ChooseCouponsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("goodsBean", goodsBean);
        bundle.putBoolean("isValid",isValid);
        bundle.putSerializable("couponsbean",couponsBean);
        chooseCouponsListFragment.setArguments(bundle);
        chooseCouponsListFragment.setChooseCouponsListener(chooseCouponsListener);
        return chooseCouponsListFragment;
    }

    @Override
    protected ChooseCouponsListPresenter getmFragmentPresenter() {
        return new ChooseCouponsListPresenter(this);
    }

    private CouponsListAdapter chooseCouponsListAdapter;
    private List<CouponsBean> couponsBeanList;
    private boolean isValid;
    private CouponsBean couponsInfo = null;
    private GoodsBean goodsBean;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because the adapter is built over this same list instance;
        // loadSuccess later clears and appends to it and notifies the adapter.
        couponsBeanList = new ArrayList<CouponsBean>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            goodsBean = (GoodsBean) arguments.getSerializable("goodsBean");
            isValid = arguments.getBoolean("isValid");
            couponsInfo = (CouponsBean) arguments.getSerializable("couponsbean");
        }
        // A coupon passed in arms a one-time pre-selection that loadSuccess applies to the
        // matching entry of the first page.
        if (couponsInfo != null) {
            isShowRecordLocation = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons_list, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Offline, this shows the connection-failed layout and sends no request; otherwise it starts a
     * full refresh.
     */
    private void initData() {
        if (!NetworkUtil.isNetConnected(mContext)) {
            loadContainer.showConnectionFailedLayout();
            return;
        }
        isRefresh = true;
        mFragmentPresenter.getCouponsList(goodsBean, isRefresh, isValid);
    }

    private void initView(View view) {
        // Looked up on the activity, so the host layout must contain me_center_title.
        title = (TextView) getActivity().findViewById(R.id.me_center_title);
        loadContainer = (LoadContainer) view.findViewById(R.id.load_container);
        title.setText(getString(R.string.my_coupons_str));
        loadContainer.setNoDataText(getString(R.string.no_have_valid_coupons_str));
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
        couponsListView = (XListView) view.findViewById(R.id.coupons_list_view);
        // XListView's own pull-refresh and load-more are switched off; paging is driven by
        // onScroll and onScrollStateChanged in this class instead.
        couponsListView.setEnableLoadMore(false);
        couponsListView.setPullRefreshEnable(false);
        couponsListView.setOnScrollListener(this);
        // The footer is reused for the loading-more and no-more states and stays hidden until a
        // result arrives.
        mFooterView = couponsListView.mFooterView;//获取footerview
        if (mFooterView != null) {
            mFooterView.hide();
        }
        // The adapter shares couponsBeanList. Item clicks are wired only when isValid, so a list
        // of invalid coupons is view-only.
        chooseCouponsListAdapter = new CouponsListAdapter(mContext, couponsBeanList, 0, isValid, true);
        couponsListView.setAdapter(chooseCouponsListAdapter);
        if (isValid) {
            couponsListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onReload() {
        // Offline, only a toast is shown and the current layout stays as it is.
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtils.instance().showTextToast(R.string.no_network);
            return;
        }
        if (mFooterView != null) {
            mFooterView.hide();
        }

        loadContainer.hiddenNoDataAndConnectionFailedLayout();
        isRefresh = true;
        mFragmentPresenter.getCouponsList(goodsBean, isRefresh, isValid);
    }

    private boolean isRefresh = false;

    /**
     * Page-size threshold: a refresh that returns 10 or more items enables load-more, while fewer
     * means there is nothing more.
     */
    private int MAX_NUM = 10;

    /**
     * 加载更多方法
     */
    private void loadMoreMessage() {
        // The offline path goes through loadMoreFail(false), which resets the flags and shows the
        // network toast.
        if (!NetworkUtil.isNetConnected(mContext)) {//判断网络是否异常
            loadMoreFail(false);
            return;
        }
        isRefresh = false;
        mFragmentPresenter.getCouponsList(goodsBean, isRefresh, isValid);
    }


    /**
     * Set in onScroll to firstVisibleItem + visibleItemCount; it equals totalItemCount once the
     * last row is on screen.
     */
    private int lastVisibleItem = 0;
    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore = false;
    /**
     * 当前列表是否可以加载更多，根据返回的数据条数判断
     */
    private boolean isEnableLoadMore = false;

    /**
     * 滚动监听,主要是为了监听列表的滚动状态
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the last row visible. Example:
        // firstVisibleItem 5 and visibleItemCount 7 give 12; with totalItemCount 12, at least 10
        // adapter items, no load in flight and load-more allowed, a request is sent.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount) {
            if (chooseCouponsListAdapter != null && chooseCouponsListAdapter.getCount() >= MAX_NUM) {
                if (!isLoadingMore && isEnableLoadMore) {//当前不是正在加载更多和当前允许加载更多才去加载更多
                    if (mFooterView != null) {
                        mFooterView.setLoadingMore();
                    }
                    // Set before the request so that repeated idle events don't send duplicates.
                    // loadSuccess, loadFail and loadMoreFail clear it.
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }


    private int totalItemCount;


    /**
     * 滚动监听，主要为了监听最后当前最后一条显示的条目
     *
     * @param view
     * @param firstVisibleItem 第一条显示的条目
     * @param visibleItemCount 当前屏幕上显示的条目数
     * @param totalItemCount   适配器里面条目的总数量
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;

        this.totalItemCount = totalItemCount;
    }


    /**
     * The isRefresh flag chooses the full-screen spinner or the footer's loading state.
     */
    public void startLoading() {
        if (isRefresh) {
            loadContainer.showLoading();
        } else if (mFooterView != null) {
            mFooterView.setLoadingMore();
        }
    }

    public void stopLoading() {
        if (isRefresh) {
            loadContainer.hiddenLoading();
        } else if (mFooterView != null) {
            mFooterView.setLoadMoreInit();
        }
    }

    private boolean isShowRecordLocation = false; //标识是否需要记录定位

    /**
     * Pre-selection relies on contains and indexOf, and so on CouponsBean.equals. It runs at most
     * once because the flag is cleared here.
     */
    public void loadSuccess(List<CouponsBean> couponsBeans) {
        if (couponsBeanList == null) {
            couponsBeanList = new ArrayList<CouponsBean>();
        }
        if (couponsInfo != null && isShowRecordLocation) { //如果记录了定位，重新定位
            isShowRecordLocation = false;
            if (couponsBeans.contains(couponsInfo)) {
                couponsBeans.get(couponsBeans.indexOf(couponsInfo)).setSelected(true);
            }
        }
        int size = couponsBeans.size();
        // Refresh clears the old rows first. Then 10 or more items enable load-more, 1 to 9 show
        // the footer's no-more state, and 0 shows the empty layout. For example, a page of 3 gives
        // no-more.
        if (isRefresh) {
            couponsBeanList.clear();
            chooseCouponsListAdapter.notifyDataSetChanged();
            if (size >= MAX_NUM) {
                isEnableLoadMore = true;
                if (mFooterView != null) {
                    mFooterView.setLoadMoreInit();
                }
            } else {
                if (size > 0 && size < MAX_NUM) { //没有更多数据的情况
                    isEnableLoadMore = false;
                    if (mFooterView != null) {
                        showEmptyOrNoMoreView(false);
                    }
                } else { //没有数据的情况
                    isEnableLoadMore = false;
                    if (mFooterView != null) {
                        mFooterView.hide();
                    }
                    showEmptyOrNoMoreView(true);
                }
            }
            isRefresh = false;
        } else {
            // On load-more, any non-empty page keeps paging enabled, even one with fewer than 10
            // items; an empty page shows no-more. Both branches append below only when size > 0.
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                showEmptyOrNoMoreView(false);
            }
            isLoadingMore = false;
        }
        if (size > 0) {
            couponsBeanList.addAll(couponsBeans);
            chooseCouponsListAdapter.notifyDataSetChanged();
        }
    }

    public void loadFail() {
        // A failed refresh shows the empty layout. A failed load-more hides the footer and stops
        // further paging.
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

    public void loadError() {
        // Refresh errors show the connection-failed layout. Load-more errors go through
        // loadMoreFail(true), which leaves paging enabled so another scroll to the bottom retries.
        if (isRefresh) {
            loadContainer.showConnectionFailedLayout();
        } else {
            loadMoreFail(true);
        }
    }

    /**
     * Re-enables load-more so the next idle scroll at the bottom retries; isNotExist chooses which
     * toast is shown.
     */
    private void loadMoreFail(boolean isNotExist) {
        isRefresh = false;
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        if (isNotExist) {
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }


    @Override
    public void onDestroyView() {
        if (title != null && isValid) {
            title.setText(getString(R.string.payment_page_str));
        }
        super.onDestroyView();
    }

    /**
     * 当前列表单击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted down by one before indexing, so position 1 maps to the first
        // coupon; positions past the end are ignored.
        int index = position - 1;
        if (index >= couponsBeanList.size()) {
            return;
        }
        couponsInfo = couponsBeanList.get(index);
//获取couponsBean，修改状态
        if (couponsInfo != null) {
            // Clearing the flag stops a later load from re-applying the coupon passed in. Tapping
            // the selected coupon deselects it; tapping another clears all and selects that one,
            // so at most one is selected.
            isShowRecordLocation = false;
            if (couponsInfo.isSelected()) {
                couponsInfo.setSelected(false);
            } else {
                for (CouponsBean couponsBean : couponsBeanList) {
                    if (couponsBean != null) {
                        couponsBean.setSelected(false);
                    }
                }
                couponsInfo.setSelected(true);
            }
            chooseCouponsListAdapter.notifyDataSetChanged();
            // The listener gets the coupon when one is now selected, else null.
            if (chooseCouponsListener != null) {
                if (couponsInfo.isSelected()) {
                    chooseCouponsListener.setCouponsInfo(couponsInfo);
                } else {
                    chooseCouponsListener.setCouponsInfo(null);
                }
            }
        }

    }

    /**
     * isNoData chooses LoadContainer's no-data layout or the footer's no-more state, and isValid
     * chooses the overload that takes a TextView.
     */
    private void showEmptyOrNoMoreView(boolean isNoData) {
        TextView textView = new TextView(mContext);
        if (isNoData) {
            if (isValid) {
                loadContainer.showNoDataLayout(textView);
            } else {
                loadContainer.showNoDataLayout();
            }
        } else {
            if (isValid) {
                mFooterView.setCouponsListNoLoadMore(textView);
            } else {
                mFooterView.setCouponsListNoLoadMore();
            }
        }
    }



    private void setTextViewConfig(TextView textView) {
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setText(getString(R.string.check_invalid_coupons_str));
        textView.setTextSize(11.3f);
        textView.setTextColor(getResources().getColor(R.color.color_989898));
        if (AppUtil.isFastClick(0)) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseCouponsListFragment chooseCouponsListFragment = ChooseCouponsListFragment.invokeFragment(goodsBean, false, null, null);
                    AppUtil.addFrament(R.id.container, getFragmentManager(), chooseCouponsListFragment, true);
                }
            });
        }
    }

    /**
     * Implemented by the host to receive the chosen coupon, or null when the choice is cleared.
     */
    public interface ChooseCouponsListener {
        public void setCouponsInfo(CouponsBean couponsInfo);

    }
}
