/*
 * Shows a paged list of community entries from HttpHelper.getCommunityMaster, with
 * pull-to-refresh, a 60-second refresh throttle and loading of more rows when the list is scrolled
 * to its end. MasterDataTask fetches the first page and a rank value off the main thread, and
 * showMasterData then replaces the shared friends list that backs the adapter. Load-more starts
 * LoadFriendsRunnable on its own thread. handleMessage updates the footer and list for messages 0
 * to 3 and sets canLoad back to true after each one. A "community_notify" broadcast or toUp also
 * reloads the first page, and each reload pushes refresh times to the hosting CommunityActivity.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Serves as its own scroll, touch, click, handler and pull-refresh listener. Scroll events reach
 * the tab container only after setListener, tagged with the index given to setPosition.
 */
public class CommunityMasterFragement extends BaseFragment implements
        Handler.Callback, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, ScrollTabHolder,XListView.IXListViewListener {

    Context context;
    XListView listView;
    CommunityMasterAdapter adapter;
    private List<Community_friendsList> friends = new ArrayList<Community_friendsList>();
    private RelativeLayout failedLayout;
    private ImageView errorImage;
    private TextView errorText;
    private View progressBar;
    /**
     * True when the list holds more items than fit on screen. Exposed through isNeedScroll.
     */
    private boolean needScroll = false;
    private View footerView;
    /**
     * Both are written by onScroll. lastVisibleIndex is one past the last visible position, so it
     * equals totalItemCount exactly when the last item, footer included, is in view.
     */
    private int lastVisibleIndex, totalItemCount;
    private ScrollTabHolder scrollTabHolder;
    /**
     * Xlistview滚滚动时的位置更新
     */
    private int position;
    /**
     * Read by fetchMasterData on the background thread. Every full reload sets it to 0 first, and
     * load-more sets it to the current row count.
     */
    int offset = 0;
    int pageSize = 20;
    /**
     * Starts at 0, so the first refresh always passes the 60-second check in toUp and onRefresh.
     */
    private long lastRefreshTime = 0;
    /**
     * Once this many rows are held, load-more stops fetching and message 1 removes the footer.
     */
    private final int maxCount = 1000;
    /**
     * Set by onRefresh and cleared by handleResult and at the end of every onScrollStateChanged.
     * While it is true, load-more is blocked.
     */
    private boolean refreshing = false;
    private boolean noMoreData = false;
    /**
     * Cleared by loadFriends and set again by handleMessage and showMasterData, so only one
     * load-more runs at a time.
     */
    private boolean canLoad = true;

    Handler handler;
    TextView footerText;
    CircularProgress footerProgress;
    CommunityBroadCast broadcastReceiver;
    CommunityActivity activity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_master, container,
                false);
        if (getArguments() != null) {
        }

        // Built on the main thread with this fragment as callback, so handleMessage always runs on
        // the UI thread.
        handler = new Handler(this);
        // Assumes the host is a CommunityActivity. The reference is used to stamp refresh times
        // for the sibling tabs.
        activity = (CommunityActivity) getActivity();

        IntentFilter intentFilter = new IntentFilter("community_notify");
        broadcastReceiver = new CommunityBroadCast();
        // Registration happens per view and is undone in onDestroyView, so the two must stay in
        // these paired lifecycle methods.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        listView = (XListView) view.findViewById(R.id.community_master_list);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // XListView's own load-more and footer are switched off, because this fragment adds
        // footerView itself and triggers loading from onScrollStateChanged.
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);

        failedLayout = (RelativeLayout) view.findViewById(R.id.activity_community_failed);
        errorImage = (ImageView) view.findViewById(R.id.discover_net_error_image);
        errorText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);
        progressBar = (View) view.findViewById(R.id.sign_progressbar);

        // The adapter holds the same friends list object, so every change to friends must be
        // followed by notifyDataSetChanged.
        adapter = new CommunityMasterAdapter(friends, context, 0, VivaApplication.config.getDensity(), this,true);
        listView.setAdapter(adapter);

        // 列表底部加载中的提示
        footerView = LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
        footerText = (TextView) footerView.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) footerView.findViewById(R.id.comment_footer_progress);

        // Passes false so onPreExecute shows the list's loading state for the first load.
        AppUtil.startTask(new MasterDataTask(false));
        return view;
    }

    @Override
    public void setListViewPos(int pos) {
        listView.setSelection(pos);
    }

    /**
     * Scrolls to the top and reloads the first page, unless the last refresh was under 60 s ago.
     * In that case a DelayedRefreshRunnable is posted after 500 ms instead. Example: refresh at 0
     * s and toUp at 30 s gives 30000 < 60000, so the delayed path runs; at 61 s it reloads and
     * lastRefreshTime becomes 61 s. When flag is true, the square, friends and topic times are
     * stamped as well.
     */
    public void toUp(Boolean flag) {
        listView.startLoading();
        listView.setSelection(0);
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastRefreshTime < 60 * 1000) {
            // 60秒内不允许刷新
            new Handler().postDelayed(new DelayedRefreshRunnable(this), 500);
        } else {
            lastRefreshTime = nowTime;
            offset = 0;
            if (footerView != null) {
                // The footer is removed before the reload, and showMasterData adds it back only
                // for a full page.
                listView.removeFooterView(footerView);
            }
            AppUtil.startTask(new MasterDataTask(false));
            activity.setMasterRefrenceTime(System.currentTimeMillis());
            if (flag) {
                activity.setSquareRefrenceTime(System.currentTimeMillis());
                activity.setFriendsRefrenceTime(System.currentTimeMillis());
                activity.setTopicRefrenceTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Replaces the rows rather than appending them, and resets canLoad and noMoreData for a fresh
     * paging run. handleResult has already checked that getData() is non-null. A null friends list
     * leaves the existing rows and the paging flags unchanged.
     */
    private void showMasterData(Result<Community_master_Bean> result) {
        listView.stopRefresh();
        if (!listView.isShown()) {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (result.getData().getFriendsList() != null) {
            canLoad = true;
            noMoreData = false;
            progressBar.setVisibility(View.GONE);
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            if (friends.size() > 0) {
                friends.clear();
            }
            friends.addAll(result.getData().getFriendsList());
            // A page of 0 to 19 entries gets no footer, so scrolling can never reach a load-more
            // state. An empty page is notified as well, so old rows cleared above disappear.
            if (friends.size() < 20) {
                adapter.notifyDataSetChanged();
            } else if (friends.size() >= 20) {
                adapter.notifyDataSetChanged();
                listView.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Pull-to-refresh using the same 60-second throttle as toUp. Inside the window it only stops
     * the refresh animations. Passing true to MasterDataTask skips startLoading, because the pull
     * header already shows progress.
     */
    @Override
    public void onRefresh(XListView view) {
        refreshing = true;
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastRefreshTime < 60 * 1000) {
            // 60秒内不允许刷新
            listView.stopLoadMore();
            listView.stopRefresh();
        } else {
            lastRefreshTime = nowTime;
            offset = 0;
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            AppUtil.startTask(new MasterDataTask(true));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            // Unlike toUp, this path never stamps the topic refresh time.
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    /**
     * Starts a load-more when scrolling stops with the last item in view and no refresh, earlier
     * load or end-of-data blocks it. Example: first 15, visible 5, total 20 gives lastVisibleIndex
     * 20 == 20, so loading starts.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totalItemCount && !noMoreData && !refreshing && canLoad) {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (NetworkUtil.isNetConnected(context)) {
                footerText.setText(R.string.dataloading);
                footerProgress.setVisibility(View.VISIBLE);
                footerProgress.startSpinning();
                // At the cap the spinner is shown but nothing is fetched. The early return also
                // skips the refreshing reset at the end of the method.
                if (friends.size() >= maxCount) {
                    return;
                } else {
                    // The next page starts at the current row count, for example 40 rows give
                    // offset 40. A count of 1 is sent as 2.
                    offset = friends.size();
                    if (offset == 1) {
                        offset = 2;
                    }
                    loadFriends(offset, pageSize);
                }
            } else { // 没有网络时的处理
                // Offline, a RetryLoadRunnable is posted to handler after 100 ms.
                handler.postDelayed(new RetryLoadRunnable(this), 100);
            }
        }
        // Any scroll-state change ends the refreshing block, so it only stops load-more until the
        // next gesture.
        refreshing = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollTabHolder != null) {
            scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
        }
        this.totalItemCount = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        // Example: 25 items with 8 visible sets needScroll to true, while 6 items with 8 visible
        // sets it to false.
        if (totalItemCount > visibleItemCount) {
            needScroll = true;
        } else {
            needScroll = false;
        }
    }

    /**
     * 上拉加载 ---> 加载新的院长
     *
     * @param offset int
     * @param limit  int
     */
    private void loadFriends(int offset, int limit) {
        // canLoad is cleared before the thread starts, so further idle events cannot start a
        // second load until handleMessage runs.
        canLoad = false;
        new Thread(new LoadFriendsRunnable(this)).start();
    }

    /**
     * Retry from the error layout. When online it hides that layout, shows the progress bar and
     * reloads with refresh true, so the list's own loading state stays hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(getActivity())) {
                    failedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new MasterDataTask(true));
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(ScrollTabHolder listener) {
        this.scrollTabHolder = listener;
    }

    /**
     * If the header is fully pulled down (scrollHeight 0) and row 1 or later is on top, nothing
     * moves. Otherwise row 2 is pinned scrollHeight pixels from the top. On init, a user who was
     * already past row 2 is put back at their previous first row and pixel offset. Example: first
     * 5, top -30 and isInit true give setSelectionFromTop(2, h) and then (5, -30).
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isInit) {
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstVisibleItemView = listView.getChildAt(0);
        int itemTop = 0;
        if (firstVisibleItemView != null) {
            itemTop = firstVisibleItemView.getTop();
        }
        // 第2行置顶
        int setpos = 2;

        listView.setSelectionFromTop(setpos, scrollHeight);
        if (isInit) { // 超过3行初始化时
            if (firstVisiblePosition > setpos) {
                listView.setSelectionFromTop(firstVisiblePosition, itemTop);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int position) {

    }

    @Override
    public void hideHeader() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Applies load-more outcomes on the UI thread: 0 means no more items, 1 appends a page, 2
     * marks the end and drops the footer, 3 means no network. canLoad is reset after every
     * message, including unknown ones.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.magnotexsit);
                break;
            }

            case 1: { // 上拉加载 ---> 加载新的院长
                // The sender must put the page as the first element of the parcelable list under
                // "list". It is cast to a List of entries without a check.
                List<Community_friendsList> result = (List<Community_friendsList>) msg.getData().getParcelableArrayList("list").get(0);
                friends.addAll(result);
                // Once the cap is reached the appended rows are notified and message 2 removes
                // the footer. The spinner stays as it is on this path.
                if (friends.size() >= maxCount) {
                    adapter.notifyDataSetChanged();
                    Message message = new Message();
                    message.what = 2;// 不要在listview里显示footerview
                    handler.sendMessage(message);
                    break;
                }
                adapter.notifyDataSetChanged();
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
                break;
            }

            case 2: { // 显示不在listview里显示footerview了
                noMoreData = true;
                listView.removeFooterView(footerView);
                break;
            }

            case 3: { // 加载无网络
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
                break;
            }

            default:
                break;
        }
        canLoad = true;
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != data && resultCode == Activity.RESULT_OK) {
            // A missing extra reads as -1, which the check below treats as nothing to update.
            int isFriend = data.getIntExtra("isFriend", -1);
            int otherUid = data.getIntExtra("uid", -1);
            int position = data.getIntExtra("isPosititon", -1);
            // Updates the follow state of the row the detail screen returned for, only when the
            // uid still matches that row and position is still within the list.
            if (isFriend != -1 && otherUid != -1 && position != -1 && position < friends.size()) {
                if (otherUid == friends.get(position).getUid()) {
                    friends.get(position).setFriends(isFriend);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isNeedScroll() {
        return needScroll;
    }

    /**
     * Reports refreshing while a pull is in progress or while the list is within 10 px of its top.
     * This lets the tab container treat the top of the list as the refresh zone.
     */
    @Override
    public boolean isRefreshing() {
        return listView.mPullRefreshing || getScrollY() < 10;
    }

    /**
     * Estimates the scroll distance assuming every row has the height of the first visible one.
     * Example: first position 3, height 100 and top -40 give 40 + 300 = 340. With no children it
     * returns 0.
     */
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Reloads the first page when the "community_notify" broadcast arrives. It resets offset and
     * stamps three sibling times, but leaves lastRefreshTime untouched, so the 60-second throttle
     * is not restarted.
     */
    public class CommunityBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            offset = 0;
            AppUtil.startTask(new MasterDataTask(false));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());

        }
    }

    //右键直达人的接口
    private class MasterDataTask extends AsyncTask<String, Void, Result<Community_master_Bean>> {

        /**
         * True for pull-refresh and error-retry loads, where onPreExecute must not start the
         * list's own loading state.
         */
        boolean refresh = false;

        private MasterDataTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            if(listView != null)  {
                if(!refresh){ // 当下拉刷新时不显示加载中
                    listView.startLoading();
                }
            }
        }

        @Override
        protected Result<Community_master_Bean> doInBackground(String... paramass) {
            return fetchMasterData(paramass);
        }

        protected Result<Community_master_Bean> fetchMasterData(String... params) {
            // Runs on the background thread and reads offset and pageSize as they are at that
            // moment. The rank request runs after the page request, and setRank is called only
            // when that request returns code 0.
            Result<Community_master_Bean> result = new HttpHelper().getCommunityMaster(offset, pageSize);
            Result<Integer> result0 = new HttpHelper().getRank();
            if (result0 != null && result0.getCode() == 0) {
                adapter.setRank(result0.getData());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<Community_master_Bean> result) {
            handleResult(result);
        }

        /**
         * Success needs a non-null result, non-null data and code 0. On failure with rows already
         * shown, they stay and a toast appears only when offline. On failure with no rows, the
         * error layout replaces the progress bar. refreshing is cleared on both paths.
         */
        protected void handleResult(Result<Community_master_Bean> result) {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (result != null && result.getData() != null && result.getCode() == 0) {
                failedLayout.setVisibility(View.GONE);
                showMasterData(result);
            } else {
                if (friends.size() > 0) {
                    if (!NetworkUtil.isNetConnected(context)) {
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                }
            }
            refreshing = false;
        }
    }
}
