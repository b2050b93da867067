/*
 * Shows a paged list of account income, payout or recharge records whose kind comes from the
 * "pageType" argument, with a dropdown that switches kinds when pageType is 0. Each load goes
 * through getData, which fetches a page on an IO thread through HttpHelper and hands it on the
 * main thread to initData, which merges records into the shared mList behind the adapter and
 * decides whether more pages may load. The cursors ot and nt go with every request and are
 * replaced from each response; refresh, retry and a kind switch reset both to 0 first. Scrolling
 * to the end fetches the next page, with enableLoad keeping a second load-more from starting while
 * one is pending.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.adapter.IncomeDetailAdapter;
import viva.reader.mine.bean.InComeDetailBean;
import viva.reader.mine.bean.InComeDetailRecordsBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.widget.EmptyLayout;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class IncomeDetailListFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener {

    private CircularProgress progressBar;
    private XListView mListView;
    private EmptyLayout mEmptyLayout;
    private TextView mEmptyText;
    private XListViewFooter mFooterView;
    private LinearLayout mConnectionFailedLayout;
    private LinearLayout mProgressView;
    /**
     * Set in onAttach and used for dp conversion, the adapter, network checks and the popup
     * inflater, so it must be set before onCreateView runs.
     */
    private Activity mActivity;
    /**
     * True when reaching the list's end may start a load-more; cleared while one is in flight and
     * when a page shows there is no more data.
     */
    private boolean enableLoad;
    /**
     * Index of the last visible row, recomputed on every scroll and compared with the adapter
     * count in onScrollStateChanged.
     */
    private int lastVisibleIndex;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private ArrayList<InComeDetailRecordsBean> mList;
    private IncomeDetailAdapter mAdapter;
    private int pageType;
    /**
     * Paging cursors sent with each request and overwritten from each response in initData; 0 on
     * both asks for the first page.
     */
    private long ot = 0;
    private long nt = 0;
    private ImageView me_right;
    private boolean isAccountchangerecord;
    private PopupWindow window;
    /**
     * Overwritten on each request: 20 for a first page, LOAD_PAGES_NUMBER_FIRST for a load-more.
     */
    private int pageSize = 20;//每页条数
    /**
     * Page size for load-more and also the first-page threshold: a first page with at least this
     * many records enables load-more.
     */
    private static final int LOAD_PAGES_NUMBER_FIRST = 10;
    /**
     * Collects every request subscription so onDestroy can cancel pending ones before they touch
     * released views.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private String orderType;

    public IncomeDetailListFragment() {
        mList = new ArrayList<InComeDetailRecordsBean>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Builds the fragment without an orderType, so onCreate reads it as null and that null is
     * passed on to the request.
     */
    public static IncomeDetailListFragment invokeIncomeDetailFragment(int pageType, boolean isAccountchangerecord) {
        IncomeDetailListFragment fragment = new IncomeDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccountchangerecord", isAccountchangerecord);
        bundle.putInt("pageType", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static IncomeDetailListFragment invokeVzRechargeRecordFragment(int pageType, boolean isAccountchangerecord,String orderType) {
        IncomeDetailListFragment fragment = new IncomeDetailListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAccountchangerecord", isAccountchangerecord);
        bundle.putInt("pageType", pageType);
        bundle.putString("orderType" , orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments pageType stays 0 and isAccountchangerecord false, which selects the
        // pageType 0 layout in refreshNoDataHint.
        if (null != bundle) {
            pageType = bundle.getInt("pageType");
            isAccountchangerecord = bundle.getBoolean("isAccountchangerecord");
            orderType = bundle.getString("orderType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_income_detail_list, container, false);
        initView(v);
        // Starts the first-page load as soon as the views exist; the request's result is applied
        // to the views set up by initView.
        getData(false);
        return v;
    }

    private void initView(View v) {

        me_right = (ImageView) v.findViewById(R.id.me_right);
        // Places the filter button at the right edge, vertically centred, 15dp from the edge; it
        // starts hidden and only refreshNoDataHint shows it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AndroidUtil.dip2px(mActivity, 15);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        me_right.setLayoutParams(lp);
        me_right.setOnClickListener(this);
        me_right.setImageResource(R.drawable.ic_add_article);
        me_right.setVisibility(View.GONE);
        mListView = (XListView) v.findViewById(R.id.lv_fragment_income_detail_list);
        mListView.setClickable(false);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        // Pull-to-load stays off until initData has seen a non-empty first page.
        mListView.setPullLoadEnable(false);
        mFooterView = mListView.mFooterView;
        mAdapter = new IncomeDetailAdapter(mActivity, mList, pageType);
        mListView.setAdapter(mAdapter);
        mEmptyLayout = (EmptyLayout) v.findViewById(R.id.layout_empty);
        mEmptyText = (TextView) v.findViewById(R.id.me_center_title);
        // Needs mEmptyLayout, mEmptyText and me_right already found, which is why it comes after
        // those lookups.
        refreshNoDataHint();
        progressBar = (CircularProgress) v.findViewById(R.id.income_page_progressbar);
        mConnectionFailedLayout = (LinearLayout) v.findViewById(R.id.layout_connection_failed);
        TextView mNetworkText = (TextView) v.findViewById(R.id.discover_net_error_network_text);
        mNetworkText.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        TextView mFlushText = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
        mFlushText.setOnClickListener(this);
        mProgressView = (LinearLayout) v.findViewById(R.id.income_progressbar);
        mProgressView.setVisibility(View.GONE);
        View backView = v.findViewById(R.id.me_title);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtil.back(getFragmentManager());
            }
        });
    }

    //根据页面类型设置空数据提示和标题
    private void refreshNoDataHint() {
        // Types 1 to 3 pick hint and title by isAccountchangerecord; type 0 also reveals the
        // filter button, and type 21 is the recharge list. No case hides the button again, so it
        // stays visible after switching from 0 to another kind, and any other value leaves the
        // hints unset.
        switch (pageType){
            case 1:
                mEmptyLayout.setTip(getResources().getString(isAccountchangerecord ? R.string.no_payout_record : R.string.no_cash_detail));
                mEmptyText.setText(getString(isAccountchangerecord ? R.string._cash_record_desc : R.string.income_cash_record_desc));
                break;
            case 2:
                mEmptyLayout.setTip(getResources().getString(isAccountchangerecord ? R.string.no_payout_record : R.string.no_v_zuan_detail));
                mEmptyText.setText(getString(isAccountchangerecord ? R.string._v_zuan_record_desc : R.string.income_v_zuan_record_desc));
                break;
            case 3:
                mEmptyLayout.setTip(getResources().getString(isAccountchangerecord ? R.string.no_payout_record : R.string.no_v_bi_detail));
                mEmptyText.setText(getString(isAccountchangerecord ? R.string._v_bi_record_desc : R.string.income_v_bi_record_desc));
                break;
            case 0:
                mEmptyLayout.setTip(getResources().getString(R.string.no_payout_record));
                mEmptyText.setText(getString( isAccountchangerecord ?R.string.payout_detail : R.string.income_detail));
                me_right.setVisibility(View.VISIBLE);
                break;
            case 21:
                mEmptyLayout.setTip(getResources().getString(R.string.no_recharge_record_str));
                mEmptyText.setText(getString(R.string.recharge_record_str));
                break;
        }
    }

    private void getData(final boolean isLoadMore){
        // The HTTP call runs inside map on the IO thread chosen by the first subscribeOn; the
        // later subscribeOn(mainThread) makes doOnSubscribe run on the main thread, and observeOn
        // delivers results there too.
        disposable.add(Observable.just("")
                .map(new Function<String, Result<InComeDetailBean>>() {
                    @Override
                    public Result<InComeDetailBean> apply(@NonNull String s) throws Exception {
                        // Because pageSize is a field, the value chosen here is what the request
                        // sends.
                        pageSize = (isLoadMore ?  LOAD_PAGES_NUMBER_FIRST : 20);
                        // 充值记录按类型 2 请求
                        int type = pageType == 21 ?  2 : pageType;
                        // The response's ot and nt are read back in initData, so the next request
                        // continues from where this one ended.
                        return new HttpHelper().getInComeDetailBean(nt, ot, pageSize, type, isAccountchangerecord, orderType);
                    }
                }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@NonNull Disposable disposable) throws Exception {
                // Only a first-page load shows the list's loading state; load-more uses the footer
                // set in onScrollStateChanged.
                if (!isLoadMore) {
                    mListView.startLoading();
                }
            }
            //订阅者
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<InComeDetailBean>>() {
            @Override
            public void onNext(@NonNull Result<InComeDetailBean> bean) {
                mListView.stopRefresh();
                progressBar.stopSpinning();
                mProgressView.setVisibility(View.GONE);
                // Re-enabled before initData, which may clear it again when the page shows no more
                // data.
                enableLoad = true;
                if (isLoadMore) {
                    mFooterView.setLoadMoreInit();
                }
                // A non-zero code or a missing bean is handled like missing data: a toast on
                // load-more, the connection-failed view on a first page, so records already shown
                // stay when load-more fails.
                if (null != bean && bean.getCode() == 0) {
                    InComeDetailBean data = bean.getData();
                    if (null != data) {
                        initData(data, isLoadMore);
                    } else {
                        if (isLoadMore) {
                            ToastUtils.instance().showTextToast(R.string.magnotexsit);
                        } else {
                            showConnectionFailedView();
                        }
                    }
                } else {
                    if (isLoadMore) {
                        ToastUtils.instance().showTextToast(R.string.magnotexsit);
                    } else {
                        showConnectionFailedView();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                progressBar.stopSpinning();
                mProgressView.setVisibility(View.GONE);
                // On load-more failure the flag and footer are restored so the user can scroll to
                // the end to try again; a first-page failure replaces the list with the failed
                // view.
                if (isLoadMore) {
                    enableLoad = true;
                    ToastUtils.instance().showTextToast(R.string.magnotexsit);
                    mFooterView.setLoadMoreInit();
                } else {
                    mListView.stopRefresh();
                    showConnectionFailedView();
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private void initData(InComeDetailBean bean, boolean loadmore) {
        ArrayList<InComeDetailRecordsBean> list = bean.getRecords();
        // Cursors are updated before the null check, so even a failed first page moves them.
        ot = bean.getOt();
        nt = bean.getNt();
        // A missing record list on a first page counts as a failure; on load-more it is treated as
        // zero records.
        if (!loadmore && null == list) {
            showConnectionFailedView();
            return;
        }
        mListView.setShowFooter(true);
        if (null != list && list.size() > 0) {
            // A first page replaces existing rows only when it has records, so an empty refresh
            // keeps the old rows in mList behind the empty view.
            if (!loadmore) {
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        // Example: a first page of 15 records gives length 15, which is at least 10, so load-more
        // is enabled; 6 records marks the footer as no more; 0 shows the empty view.
        int length = null == list ? 0 : list.size();
        if (!loadmore) {
            if (length >= LOAD_PAGES_NUMBER_FIRST) {
                enableLoad = true;
                mFooterView.setLoadMoreInit();
                mListView.setPullLoadEnable(true);
            } else if (length > 0) {
                enableLoad = false;
                mFooterView.setNoLoadMore();
                mListView.setPullLoadEnable(true);
            } else {
                showEmptyView();
            }
            // Only non-empty first pages switch back to the list, undoing an earlier empty or
            // failed view.
            if (length > 0) {
                mListView.setVisibility(View.VISIBLE);
                mConnectionFailedLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        } else {
            // A load-more that returns nothing marks the end of data and keeps enableLoad false,
            // so further scrolling does not request again.
            if (length == 0) {
                enableLoad = false;
                mFooterView.setNoLoadMore();
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Shows only the empty layout, whose tip text was set by refreshNoDataHint for the current
     * pageType.
     */
    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the failed view: hides it, shows the spinner and reloads the first page
            // from zero cursors.
            case R.id.discover_net_error_flush_text:
                mConnectionFailedLayout.setVisibility(View.GONE);
                progressBar.startSpinning();
                mProgressView.setVisibility(View.VISIBLE);
                nt = 0;
                ot = 0;
                getData(false);
                break;
            case R.id.me_right:
                showPopuWindown();
                break;
        }
    }

    @Override
    public void onRefresh(XListView view) {
        // Without a connection the refresh is not sent; this path does not call stopRefresh.
        if (NetworkUtil.isNetConnected(mActivity)) {
            ot = 0;
            nt = 0;
            getData(false);
        } else {
            ToastUtils.instance().showTextToast(mActivity,  R.string.network_not_available);
        }
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: firstVisibleItem 12 and visibleItemCount 8 give lastVisibleIndex 19, which with
        // 20 adapter rows meets getCount() - 1 and triggers a load when the scroll stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex >= mAdapter.getCount() - 1) {
            if (enableLoad) {
                if (NetworkUtil.isNetConnected(mActivity)) {
                    mFooterView.setLoadingMore();
                    // Cleared before the request so further idle events at the end do not start a
                    // duplicate load-more; onNext or onError sets it back.
                    enableLoad = false;
                    // Load-more resets only nt and keeps ot from the last response as the
                    // continuation cursor.
                    nt = 0;
                    getData(true);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending requests, so no result reaches views after destruction, while
        // the container stays usable.
        if (disposable != null) {
            disposable.clear();
        }
    }

    private void showPopuWindown() {
        // The popup is built once and reused; its handlers read pageType when clicked, so they
        // always compare against the current kind.
        if (null == window) {
            window = new PopupWindow();
            View v = mActivity.getLayoutInflater().inflate(R.layout.popuwindow_account_desc, null, false);
            v.findViewById(R.id.all_payout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the kind already shown only closes the popup; otherwise each option
                    // resets the cursors, updates the adapter's type and hints, and reloads the
                    // first page.
                    if (pageType == 0){
                        window.dismiss();
                        return;
                    }
                    ot = 0;
                    nt = 0;
                    pageType = 0;
                    if (null != mAdapter) mAdapter.setType(pageType);
                    refreshNoDataHint();
                    getData(false);
                    window.dismiss();
                }
            });
            v.findViewById(R.id.vb_payout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageType == 3){
                        window.dismiss();
                        return;
                    }
                    ot = 0;
                    nt = 0;
                    pageType = 3;
                    if (null != mAdapter) mAdapter.setType(pageType);
                    refreshNoDataHint();
                    getData(false);
                    window.dismiss();
                }
            });

            v.findViewById(R.id.vz_payout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageType == 2){
                        window.dismiss();
                        return;
                    }
                    ot = 0;
                    nt = 0;
                    pageType = 2;
                    if (null != mAdapter) mAdapter.setType(pageType);
                    refreshNoDataHint();
                    getData(false);
                    window.dismiss();
                }
            });

            v.findViewById(R.id.rmb_payout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageType == 1){
                        window.dismiss();
                        return;
                    }
                    ot = 0;
                    nt = 0;
                    pageType = 1;
                    if (null != mAdapter) mAdapter.setType(pageType);
                    refreshNoDataHint();
                    getData(false);
                    window.dismiss();
                }
            });
            // The shared popup layout also holds unrelated actions, which are hidden here so only
            // the four record kinds remain.
            v.findViewById(R.id.write_article).setVisibility(View.GONE);
            v.findViewById(R.id.write_article_view).setVisibility(View.GONE);
            v.findViewById(R.id.make_signday).setVisibility(View.GONE);
            v.findViewById(R.id.make_signday_view).setVisibility(View.GONE);
            v.findViewById(R.id.record_video).setVisibility(View.GONE);

            window.setContentView(v);
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            window.setAnimationStyle(0);
            // A background drawable is set along with outside-touchable and focusable so a touch
            // outside or back dismisses the popup.
            window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            window.setWidth(AndroidUtil.dip2px(mActivity, 162));
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A negative y offset of 4dp pulls the dropdown up slightly so it overlaps the filter
        // button.
        int yPos = AndroidUtil.dip2px(mActivity, 4);
        window.showAsDropDown(me_right, 0, -yPos);
    }
}
