/*
 * Shows a dialog anchored to the bottom of the screen that lists the users who gave a reward for
 * one item, loading them a page at a time. showView stores goodSid and goodsType as arguments,
 * onCreate reads them back, and onCreateView sizes the window, builds the list and starts the
 * first request. Every request goes through sendNetRequestToGetRewardList. Its callbacks check the
 * shared isRefresh flag: a first or retry page drives the spinner, empty and failure views, and a
 * load-more page drives the footer and a toast. The ot cursor from each response is sent with the
 * next request, and scrolling to the end asks for more while isEnableLoadMore is set and no load
 * is in flight.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.adapter.RewardListAdapter;
import viva.reader.recordset.bean.RewardUserBean;
import viva.reader.recordset.bean.RewardUserList;
import viva.reader.util.ScreenUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

public class RewardDialog extends DialogFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    private ListView listView;
    private LinearLayout noDataView;
    private TextView noDateText;
    private Context mContext;

    /**
     * Paging cursor saved from each response in parseResult and sent with the next request; 0 asks
     * for the first page, which is why a retry from the failure view resets it.
     */
    private long ot = 0;
    private long nt = 0;
    private static final int PAGE_SIZE = 10;
    /**
     * Page size sent with every request, and also the threshold used twice: a first page with at
     * least this many users enables load-more, and a scroll only loads more once the adapter holds
     * at least this many rows.
     */
    private static final int REFESH_ITEM_NUM = 10;
    /**
     * Position one past the last visible row, updated in onScroll; it equals totcl only when the
     * final item of the list, the footer included, is on screen.
     */
    private int lastVisibleItem = 0;
    private XListViewFooter mFooterView;

    /**
     * isLoadingMore blocks a second load-more while one is in flight; isEnableLoadMore is cleared
     * once the server reports no further users.
     */
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    private boolean fullRefresh;
    private RewardListAdapter rewardListAdapter;

    private CircularProgress mProgressView;
    private View mConnectionFailedView;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;

    private String goodSid;
    private int goodsType;//奖励类型
    private int totcl;//列表总
    /**
     * True while the next response belongs to a first or retry load; the observer clears it after
     * each response, so later requests are handled as load-more pages.
     */
    private boolean isRefresh = true;

    /**
     * Rows for the list, given to the adapter in initView; parseResult appends each page here
     * before calling notifyDataSetChanged.
     */
    private List<RewardUserBean> rewardBeanList;

    public static RewardDialog newInstance(){
        return new RewardDialog();
    }

    /**
     * Stores the item id and reward type as fragment arguments so they are kept if the fragment is
     * re-created, then shows the dialog under the tag alert; onCreate reads them back.
     */
    public synchronized void showView(FragmentManager fragmentManager, String goodSid, int goodsType){
        Bundle args = new Bundle();
        args.putString("goodSid", goodSid);
        args.putInt("goodsType", goodsType);
        setArguments(args);
        this.show(fragmentManager, "alert");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        rewardBeanList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.goodSid = bundle.getString("goodSid");
            // A missing reward type falls back to 0.
            this.goodsType = bundle.getInt("goodsType",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        // The decor is made first: a floating theme's decor, made with the content, sizes the window to
        // wrap it and would undo the width and height set below.
        window.getDecorView();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height keeps an 870 to 720 ratio to the screen width; on a screen 1080 pixels wide
        // it is 1080*870/720 = 1305 pixels. Multiplying before dividing keeps integer division
        // from dropping the fraction early.
        lp.height = ScreenUtil.getScreenWidth(mContext)*870/720;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.fragment_reward_dialog, container, false);
        initView(view);
        // With no connection no request is made, and the failure view offers a retry through
        // onClick.
        if(NetworkUtil.isNetConnected(mContext)){
            sendNetRequestToGetRewardList();
        }else{
            showConnectionFailedView();
        }
        return view;
    }

    /**
     * Binds the list, the status views and the retry controls; the image and the text of the
     * failure view both route taps to onClick.
     */
    private void initView(View view){
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The adapter is given rewardBeanList, the list that parseResult appends to before calling
        // notifyDataSetChanged.
        rewardListAdapter = new RewardListAdapter(mContext, rewardBeanList, goodsType);
        listView.setAdapter(rewardListAdapter);

        mProgressView = (CircularProgress) view.findViewById(R.id.personal_progressbar);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data_view);
        noDateText = (TextView) view.findViewById(R.id.no_data_text);

        mConnectionFailedView = view.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView tipView = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        tipView.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView)view.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView)view.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);
        initFootView();
    }

    /**
     * Adds a new footer to the list and hides it; parseResult calls this again when a first page
     * is full.
     */
    private void initFootView(){
        mFooterView = new XListViewFooter(mContext);
        listView.addFooterView(mFooterView);
        mFooterView.hide();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling has stopped with the last item on screen, the adapter
        // holds at least 10 rows, nothing is loading and the server has not run out. For example,
        // with 10 rows plus the footer totcl is 11, and a first visible item of 5 with 6 visible
        // gives lastVisibleItem 11, so a load starts.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == totcl && rewardListAdapter != null && rewardListAdapter.getCount() >= REFESH_ITEM_NUM
                && !isLoadingMore && isEnableLoadMore) {
            if (listView.getFooterViewsCount()>0){
                mFooterView.setLoadingMore();
            }
            // Set before the request so further idle scroll events cannot start a second load.
            isLoadingMore = true;
            loadMoreMessage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored here because onScrollStateChanged does not receive positions.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void sendNetRequestToGetRewardList() {
        // The empty string only triggers the chain; the HTTP call runs in map on the io scheduler
        // and the callbacks run on the main thread. Each request asks for REFESH_ITEM_NUM users
        // starting at the current ot.
        Observable.just("").map(new Function<String, Result<RewardUserList>>() {
            @Override
            public Result apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                return new HttpHelper().getRewardUserList(goodSid, goodsType, REFESH_ITEM_NUM, ot, 0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<RewardUserList>>(){

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // Only first and retry loads show the spinner; progress for a load-more is
                        // shown in the footer.
                        if (isRefresh) {
                            mProgressView.setVisibility(View.VISIBLE);
                            mProgressView.startSpinning();
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Result<RewardUserList> result) {
                        if (isRefresh) {
                            mProgressView.setVisibility(View.GONE);
                            mProgressView.stopSpinning();
                        }

                        if(result != null) {
                            // Code 0 with no data means nothing to show on a first load and the
                            // end of the list on a load-more; any other code, or a null result, is
                            // handled as a failure.
                            if(result.getCode() == 0) {
                                RewardUserList rewardList = result.getData();
                                if(rewardList == null){
                                    if (isRefresh) {
                                        showEmptyView();
                                    } else {
                                        isEnableLoadMore = false;
                                        mFooterView.setNoLoadMore();
                                    }
                                }else{
                                    parseResult(rewardList);
                                }
                            } else {
                                if(isRefresh) {
                                    showConnectionFailedView();
                                }else{
                                    loadMoreFail();
                                }
                            }
                        }else{
                            if(isRefresh) {
                                showConnectionFailedView();
                            } else {
                                loadMoreFail();
                            }
                        }
                        // Cleared after every response, so later calls from loadMoreMessage fetch
                        // load-more pages unless onClick sets it again.
                        isRefresh = false;
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // A first or retry load shows the failure view; a load-more resets paging
                        // so the next scroll to the end tries again.
                        if (isRefresh) {
                            isRefresh = false;
                            mProgressView.setVisibility(View.GONE);
                            mProgressView.stopSpinning();
                            showConnectionFailedView();
                        } else {
                            loadMoreFail();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves the cursors, picks the footer state from the page size and from whether this is a
     * first load, then appends the users. A null user list returns right after the cursors are
     * saved, leaving the flags and the rows unchanged.
     */
    private void parseResult(RewardUserList rewardList){
        ot = rewardList.getOt();
        nt = rewardList.getNt();
        List<RewardUserBean> rewardUserBeanList = rewardList.getUsers();
        if(rewardUserBeanList == null){
            return;
        }
        int size = rewardUserBeanList.size();
        if (isRefresh) {
            // On a first page, 10 or more users means more may exist, 1 to 9 means this is
            // everything, and 0 shows the empty view.
            if (size >= REFESH_ITEM_NUM) {
                isEnableLoadMore = true;
                initFootView();
                mFooterView.setLoadMoreInit();
            } else if (size > 0 && size < REFESH_ITEM_NUM) {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
                showEmptyView();
            }

        } else {

            // Any non-empty later page keeps load-more on, so the end is only found when a page
            // returns no users; for example, pages of 10, then 4, then 0 stop after the third
            // request.
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }

            // Releases the guard set in onScrollStateChanged so the next scroll can load again.
            isLoadingMore = false;
        }

        if (size > 0) {
            rewardBeanList.addAll(rewardUserBeanList);
            rewardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps load-more enabled and releases the guard so the next scroll to the end retries from
     * the same cursor, and tells the user with a toast.
     */
    private void loadMoreFail(){
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    /**
     * Called from onScrollStateChanged after isLoadingMore is set. When online it requests the
     * next page from the current ot; when offline it resets the paging flags after a short delay
     * so a later scroll can retry.
     */
    public void loadMoreMessage() {
        if(NetworkUtil.isNetConnected(mContext)){
            isRefresh = false;
            sendNetRequestToGetRewardList();
        }else{
            // A Handler made this way binds to the looper of the calling thread, here the main
            // thread of the scroll callback, so the view updates in run happen on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    isRefresh = false;
                    isLoadingMore = false;
                    isEnableLoadMore = true;
                    mFooterView.setLoadMoreInit();
                }
            }, 100);
        }
    }

    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both status views before a retry request so neither covers the list while it loads.
     */
    private void loadingData() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The image and the text of the failure view both retry.
        if (id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text) {
            if (NetworkUtil.isNetConnected(mContext)) {
                loadingData();
                // A retry restarts paging from the first page and marks the response as a first
                // load, so the spinner and the first-page rules in parseResult apply.
                ot = 0;
                isRefresh = true;
                sendNetRequestToGetRewardList();
            } else {
                ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
            }
        }
    }
}
