/*
 * Shows the user's browsing history as an expandable list that stays fully expanded, and lets the
 * user delete one entry with a long press or clear all of them. History comes from the server
 * through HttpHelper in pages of 30. Each request runs on an RxJava io thread and reports back on
 * the main thread, where success either replaces or extends mAllList and hands it to the adapter.
 * The delete paths edit mAllList locally only after the server answers with code 0. Four boolean
 * flags (isRefresh, isLoadingMore, isEnableLoadMore, clickRefresh) record which kind of load is in
 * flight, so the shared callbacks know which spinner, footer or page to reset.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.adapter.HotArticlePushAdapter;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XExpandableListView;

/**
 * The activity is its own click, history long-press, pull-refresh and scroll listener, so all user
 * input funnels into the methods below.
 */
public class BrowsingHistoryActivity extends BaseFragmentActivity implements View.OnClickListener, TimeLineViewController.OnHisoryLongClickListener, XExpandableListView.IXListViewListener,AbsListView.OnScrollListener{
    private static final String TAG = "BrowsingHistoryActivity";
    public static final int FROM_BROWSING_HISTORY= -10086;


    private ImageView btnBack;
    private ImageView btnClearAll;

    //list
    private LinearLayout mDefaultView;
    private XExpandableListView mListView;
    private HotArticlePushAdapter adapter;

    /**
     * Set from each successful page but not read anywhere in this class.
     */
    private long newTimeStamp;
    /**
     * Oldest timestamp of the last successful page; loadMoreMessage sends it as the cursor for the
     * next, older page.
     */
    private long oldTimeStamp;
    /**
     * Total item count last reported by onScroll, compared with lastVisibleItem to detect the
     * bottom of the list.
     */
    private int totcl;

    // net
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private LinearLayout netFailedLayout;
    /**
     * Backing list for the adapter; success replaces or extends it, and the delete paths shrink
     * it.
     */
    private ArrayList<TopicItem> mAllList;
    /**
     * One past the last visible position, so it equals totcl exactly when the final row is on
     * screen.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a scroll-triggered page is in flight; it blocks a second load-more until success,
     * onError or a network failure clears it.
     */
    private boolean isLoadingMore = false;
    /**
     * Turned off when a page comes back empty, which stops scroll-triggered loads until a later
     * page returns items.
     */
    private boolean isEnableLoadMore = false;
    private boolean fullRefresh;
    /**
     * True while an initial or pull-to-refresh load is running; success resets it at its end.
     */
    private boolean isRefresh = true;
    /**
     * Set by loadingData when the user retries from the network-error page, so the callbacks can
     * swap the loading layout for the list or the error page.
     */
    private boolean clickRefresh = false;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;
    private CircularProgress progressBar;
    private TextView loadInfoTv;
    private LoadingDialogFragment dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
        if (mAllList == null) {
            mAllList = new ArrayList<TopicItem>();
        }
        dia = LoadingDialogFragment.getLoadingDialogInstance();
        // The TimeLineViewController gets this activity as its long-click listener, which routes
        // long presses on rows to onLongClick.
        adapter = new HotArticlePushAdapter(this,new TimeLineViewController(this,this));
        mListView.setAdapter(adapter);
        // The first page is requested with zero timestamps, and the footer stays hidden until a
        // page arrives.
        if (NetworkUtil.isNetConnected(this)) {
            hideLoadMore();
            isRefresh = true;
            getHistoryFromServer("0","0","30");

        } else {
            showErrorPage();
            hideLoadMore();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        btnBack=(ImageView) findViewById(R.id.history_back);
        btnClearAll=(ImageView)findViewById(R.id.history_clear_all);

        btnBack.setOnClickListener(this);
        btnClearAll.setOnClickListener(this);

        mListView=(XExpandableListView)findViewById(R.id.history_listview);
        mDefaultView=(LinearLayout) findViewById(R.id.no_data_empty);

        mListView.setOnScrollListener(this);
        mListView.setXListViewListener(this);
        // The list stays hidden until success has data to show.
        mListView.setVisibility(View.GONE);
        mListView.setPullLoadEnable(true);
        mListView.setEnableLoadMore(true);
        mListView.setPullRefreshEnable(true);
        mListView.setIsCommunity(false);
        mListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so tapping a header can never collapse a group;
        // success expands every group after each load.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        mListView.setShowFooter(false);
        mListView.noToast(true);

        Drawable drawableDefault = this.getResources().getDrawable(R.drawable.comic_chapter_listselector);
        mListView.setSelector(drawableDefault);


        netFailedLayout = (LinearLayout) findViewById(R.id.net_connection_channel_linearlayout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingLayout.setVisibility(View.GONE);
        progressBar = (CircularProgress) findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) findViewById(R.id.channel_page_loadinfo);
        // Same view id as mDefaultView, so both fields control one empty-state layout.
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_empty);
    }

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BrowsingHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history_back:
                finish();
                break;
            case R.id.history_clear_all:
                // The confirmation dialog appears only when there is something to delete;
                // otherwise the button is made unclickable.
                if(mAllList!=null && mAllList.size()>0){
                    btnClearAll.setClickable(true);
                    showClearDialog();
                }else{
                    btnClearAll.setClickable(false);
                }

                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // The fetch starts before loadingData sets clickRefresh. This is fine because
                // results come through the main-thread scheduler and cannot be handled until this
                // click handler returns.
                if (NetworkUtil.isNetConnected(this)) {
                    getHistoryFromServer("0","0","30");
                    loadingData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }


    private void showClearDialog() {
        AlertDialogFragment.newInstance().showView(getSupportFragmentManager(), "删除全部历史记录?", "取消","确认",new AlertDialogFragment.OnButtonListener() {
            @Override
            public void onClickLeft(String title) {

            }

            @Override
            public void onClickRight() {
                // A null item with deleteAll true sends empty id and type to the server.
                deleteHistoryFromServer(null,true);
            }
        });
    }


    /**
     * For each item, any later item with the same url and title puts the earlier one into
     * mListTemp. For example, [A, B, A'] with A' matching A collects [A]. removeAll then drops
     * every element equal to A under TopicItem.equals, which decides whether A' survives as well.
     */
    private synchronized void filterSameItem() {
        if (mAllList == null || mAllList.size() < 1) {
            return;
        }

        ArrayList<TopicItem> mListTemp = new ArrayList<TopicItem>();
        TopicItem item;
        TopicItem tempItem;
        int i, j;
        for (i = 0; i < mAllList.size(); i++) {
            item = mAllList.get(i);
            for (j = i + 1; j < mAllList.size(); j++) {
                tempItem = mAllList.get(j);
                if (item.getUrl().equals(tempItem.getUrl()) && item.getTitle().equals(tempItem.getTitle())) {
                    mListTemp.add(item);
                }
            }
        }
        mAllList.removeAll(mListTemp);
        mListTemp.clear();
    }

    @Override
    public void onLongClick(final TopicItem item) {
        // A single delete goes ahead only after the user confirms on the right-hand button.
        AlertDialogFragment.newInstance().showView(getSupportFragmentManager(), "删除浏览记录","取消","确认",new AlertDialogFragment.OnButtonListener() {
            @Override
            public void onClickLeft(String title) {

            }

            @Override
            public void onClickRight() {
                deleteHistoryFromServer(item,false);
            }
        });
    }

    /**
     * The three strings are the oldest timestamp, newest timestamp and page length. "0","0","30"
     * asks for the newest page, and a real oldest timestamp asks for older entries. The map step
     * runs the blocking HttpHelper call on the io scheduler, and every Observer callback runs on
     * the main thread, so it may touch views and fields.
     */
    public void getHistoryFromServer(String oldesttimestamp,String newesttimestamp,String sublen){
        Observable.just(new String[]{oldesttimestamp,newesttimestamp,sublen}).map(new Function<String[], Result<TopicInfo>>() {
            @Override
            public Result apply(@io.reactivex.annotations.NonNull String[] params) throws Exception {
                return new HttpHelper().getHistoryList(null,params[0],params[1],params[2]);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<TopicInfo>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // The list's own loading indicator is started only for refreshes, not for
                // load-more.
                if(isRefresh && mListView!=null){
                    mListView.startLoading();
                }
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result<TopicInfo> topicItemInfoResult) {
                // Both indicators are stopped before success so the list is idle when its contents
                // change.
                if(isRefresh)
                    mListView.stopRefresh();
                if(isLoadingMore)
                    mListView.stopLoadMore();
                success(topicItemInfoResult);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // A failed load-more restores the tappable footer so the user can scroll again. A
                // failed retry from the error page hides its spinner and shows the error page
                // again.
                mListView.stopRefresh();
                if(isLoadingMore){
                    isLoadingMore = false;
                    mListView.stopLoadMore();
                    setLoadMoreInit();
                }
                if(clickRefresh){
                    clickRefresh = false;
                    progressBar.stopSpinning();
                    loadingLayout.setVisibility(View.GONE);
                    showErrorPage();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A single delete identifies the entry by its url and stypeid. For delete-all both parameters
     * go out as empty strings.
     */
    public void deleteHistoryFromServer(final TopicItem entityID, final boolean deleteAll){
        String entityid = "";
        String stypeid = "";
        if(!deleteAll && entityID!=null){
            entityid = entityID.getUrl();
            stypeid = String.valueOf(entityID.getStypeid());
        }
        Observable.just(new String[]{entityid,stypeid}).map(new Function<String[], Result>() {
            @Override
            public Result apply(@io.reactivex.annotations.NonNull String[] params) throws Exception {
                return new HttpHelper().deleteHistory(params[0],params[1]);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // The loading dialog covers the screen for the length of the request and is
                // dismissed on both success and error.
                if(dia!=null)
                    dia.show(getSupportFragmentManager(), "");


            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Result result) {
                if(dia!=null)
                    dia.dismissAllowingStateLoss1();
                // The item object is passed through so the local list can drop exactly that
                // element once the server agrees.
                deleteHistorySuccess(entityID, result,deleteAll);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                if(dia!=null)
                    dia.dismissAllowingStateLoss1();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Only result code 0 changes the local list. Any other code, or a null result, leaves the list
     * unchanged and shows no message.
     */
    private void deleteHistorySuccess(final TopicItem entityID,Result result, boolean deleteAll) {
        if (result != null) {
            if (result.getCode() == 0) {
                if(deleteAll){
                    deleteAllHistoryToRefresh();
                }else{
                    deleteSingleHistoryToRefresh(entityID);
                }
            }
        }
    }

    /**
     * A page is accepted only with code 0 and TopicInfo data. Any other result skips straight to
     * redrawing whatever mAllList already holds.
     */
    public void success(Result result){
        if(result!=null && result.getCode() == 0){
            if(result.getData()!=null && result.getData() instanceof TopicInfo){

                // The oldest timestamp becomes the cursor that loadMoreMessage sends for the next
                // older page.
                this.oldTimeStamp = ((TopicInfo) result.getData()).getOldesttimestamp();
                this.newTimeStamp = ((TopicInfo) result.getData()).getNewsttimestamp();
                List<TopicBlock> topicBlockList = ((TopicInfo) result.getData()).getTopicBlockList();
                List<TopicItem> mList = new ArrayList<TopicItem>();
                // The server groups items into blocks; they are flattened in order into one list,
                // and blocks with null items are skipped.
                for(TopicBlock topicBlock : topicBlockList){
                    if(topicBlock.getTopicItems()==null) continue;
                    mList.addAll(topicBlock.getTopicItems());
                }
                // An empty page means the history is exhausted, so load-more is disabled and the
                // footer's spinner is removed.
                if(mList.size()>0){
                    this.isEnableLoadMore = true;
                    setLoadMoreInit();
                }else{
                    this.isEnableLoadMore = false;
                    setNoLoadMore();
                    if (clickRefresh) {
                        clickRefresh = false;
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                // A load-more appends the older page, while a refresh or first load replaces the
                // whole list.
                if(isLoadingMore){
                    isLoadingMore = false;
                    mAllList.addAll(mList);

                }else{
                    mAllList.clear();
                    mAllList.addAll(mList);
                }
                if(clickRefresh){
                    clickRefresh = false;
                    showListPage();
                }
            }
        }

        if (adapter != null) {
            // An empty list shows the empty-state layout and greys out the clear-all button. A
            // non-empty list re-enables the button with its delete background.
            if(mAllList==null || mAllList.size()==0){
                noData();
                mDefaultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                btnClearAll.setClickable(false);
                btnClearAll.setBackgroundResource(R.drawable.btn_history_unclickable);
            }else{
                noDataLayout.setVisibility(View.GONE);
                mDefaultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                btnClearAll.setClickable(true);
                btnClearAll.setBackgroundResource(R.drawable.history_btn_delete);

                // Hot, coner and status are reset to 0 and the image to an empty string on every
                // item before the list goes to the adapter.
                for (TopicItem item : mAllList) {
                    item.setHot(0);
                    item.setConer(0);
                    item.setStatus(0);
                    item.setImg("");
                }
                adapter.appendGroup(mAllList);
            }
            adapter.notifyDataSetChanged();
            // Groups are expanded after notifyDataSetChanged so that every group the adapter now
            // reports is open.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
        // A load-more that got no usable page lets the user scroll again to retry.
        if(isLoadingMore){
            isLoadingMore = false;
            setLoadMoreInit();
        }
        isRefresh = false;
    }


    /**
     * Called only after the server confirms the delete. remove() drops the first element equal to
     * the item under TopicItem.equals, and the list is then handed to the adapter again.
     */
    public void deleteSingleHistoryToRefresh(TopicItem entityID){
        if(entityID!=null)
            mAllList.remove(entityID);
        adapter.appendGroup(mAllList);
        adapter.notifyDataSetChanged();
        if(mAllList.size()==0){
            mListView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
        }
    }

    public void deleteAllHistoryToRefresh(){
        // The list is emptied locally only after the server reported success for the delete-all
        // request.
        mAllList.clear();
        btnClearAll.setBackgroundResource(R.drawable.btn_history_unclickable);
        adapter.notifyDataSetChanged();
        if(mAllList.size()==0){
            mListView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer stays visible but loses its spinner and shows R.string.load_all_calendar; success
     * pairs this with isEnableLoadMore set to false.
     */
    public void setNoLoadMore(){
        TextView mText = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        mText.setText(R.string.load_all_calendar);
        CircularProgress mProgress = (CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        mProgress.setVisibility(View.GONE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Used on startup without a network and when a retry from this page fails again.
     */
    public void showErrorPage(){
        mListView.setVisibility(View.GONE);
        netFailedLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    public void noData(){
        netFailedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the retry-spinner state opened by loadingData and shows the list.
     */
    public void showListPage(){
        mListView.setVisibility(View.VISIBLE);
        netFailedLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.stopSpinning();
        loadInfoTv.setVisibility(View.GONE);
    }

    /**
     * Only the error-page retry calls this, and the clickRefresh it sets is consumed by success or
     * onError.
     */
    public void loadingData(){
        clickRefresh = true;
        netFailedLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        progressBar.startSpinning();
        loadingLayout.setVisibility(View.VISIBLE);
        loadInfoTv.setVisibility(View.VISIBLE);
        loadInfoTv.setText(R.string.homepage_loading);
    }

    @Override
    public void onRefresh(XExpandableListView xListView) {
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(this)) {
            isRefresh = true;
            getHistoryFromServer("0","0","30");
        } else {
            isRefresh = false;
            mListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    @Override
    public void onLoadMore(XExpandableListView xListView) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A load-more starts when scrolling stops with the last row visible and at least 30 rows
        // loaded. For example, first visible 25 with 10 visible and a total of 35 gives 35 == 35.
        // It also needs no load-more in flight and the last page not empty.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisibleItem == totcl && adapter != null && totcl >= 30) {
                if (!isLoadingMore && isEnableLoadMore) {
                    if (mListView.mFooterView != null) {
                        setLoadingInit();
                    }
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // These two values are cached on every scroll so that onScrollStateChanged can test them
        // when the list settles.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    /**
     * Without a network the flag is cleared at once and the footer reset, so a later scroll can
     * try again.
     */
    private void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(this)) {
            isLoadingMore = true;
            getHistoryFromServer(String.valueOf(oldTimeStamp),"0","30");
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
            isLoadingMore = false;
            setLoadMoreInit();
        }
    }

    /**
     * Shows the footer with its spinner and the R.string.dataloading text while an older page is
     * fetched.
     */
    public void setLoadingInit() {
        mListView.mFooterView.show();
        mListView.mFooterView.setVisibility(View.VISIBLE);

        TextView mText = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        mText.setText(R.string.dataloading);
        CircularProgress mProgress = (CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        mProgress.setVisibility(View.VISIBLE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Resets the footer to its idle state with R.string.loadmoretext and no spinner, ready for the
     * next scroll-triggered load.
     */
    public void setLoadMoreInit() {
        mListView.mFooterView.show();
        mListView.mFooterView.setVisibility(View.VISIBLE);

        TextView mText = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        mText.setText(R.string.loadmoretext);
        CircularProgress mProgress = (CircularProgress) mListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        mProgress.setVisibility(View.GONE);
        mListView.mFooterView.invalidate();
    }

    /**
     * Hides the footer completely; onCreate uses this before the first page has loaded.
     */
    public void hideLoadMore() {
        mListView.mFooterView.hide();
        mListView.mFooterView.invalidate();
    }
}
