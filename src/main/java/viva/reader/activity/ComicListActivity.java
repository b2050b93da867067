/*
 * Shows a paged list of comics for one group, first filled from a list cached on the application
 * and then replaced by a network fetch, and runs a download service whose broadcast opens a bottom
 * popup. onCreate wires the views, decides whether to start the service, loads data and registers
 * the listeners; HttpTask fetches a page and hands it to onSucced or onError, which share
 * pageIndex, isRefresh and isLoadMore with the refresh, load-more and scroll listeners. Dismissing
 * the popup stores a closed flag through SharedPreferencesUtil, and that flag keeps the service
 * from restarting on resume or screen-on. onDestroy writes the current list back to the
 * application cache for the next visit.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.ComicListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.ComicListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.util.AppUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

@SuppressLint("RtlHardcoded")
public class ComicListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context mActivity;
    private Button btnBack;
    private XListView xlistView;
    private ArrayList<Comic> mList;
    private ComicListAdapter adapter;
    private TextView title;
    private View mProgressBarContainer;
    /**
     * Comes from the intent extra "group" and is -1 when the extra is missing; only groups 1 and 2
     * get a title and a cached list.
     */
    private int group;
    /**
     * Holds the last successful response model, which onSucced reads.
     */
    private ComicListModel comment;
    private HttpTask httpTask;
    /**
     * Holds an item offset rather than a page number: after each non-empty page it becomes
     * mList.size(), so after 20 items the next load asks from 20; refresh and retry reset it to 0.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * True while a refresh request is pending, which tells onSucced to clear the list before
     * adding; onSucced and onError reset it.
     */
    private boolean isRefresh;
    /**
     * Guards against overlapping load-more requests from the footer and from the scroll listener;
     * onSucced and onError reset it.
     */
    private boolean isLoadMore;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private View parent;
    /**
     * Replaced with a new window each time the download broadcast arrives, and set to null when a
     * button or the back key dismisses it.
     */
    public PopupWindow popupwindow;
    private LayoutInflater inflater;

    private ScreenListener mScreenListener;
    private Intent intentService;
    /**
     * Tracks whether broadcastReciver is registered, so that it is unregistered only once; Android
     * throws IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isregisterReceiver;
    private String preCurrentTime, currentTime;
    /**
     * In-memory copy of the stored closed flag, which is true once the user or a system event has
     * dismissed the popup.
     */
    private boolean isClose = false;
    private Button btnDownLoad, btnDownColse;
    /**
     * Stays true until the first onResume, which skips its work because onCreate has already done
     * it.
     */
    private boolean isFirst;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        mActivity = this;
        inflater = LayoutInflater.from(mActivity);
        parent = inflater.inflate(R.layout.activity_comiclist, null);
        setContentView(parent);

        isregisterReceiver = false;
        pageIndex = 0;
        pageSize = 20;
        isRefresh = false;
        isLoadMore = false;

        Intent intent = getIntent();
        if (intent != null)
            group = intent.getIntExtra("group", -1);
        // initView must run before getData, because getData uses the list, adapter and views;
        // isStartService builds intentService before the screen listener and the receivers use it.
        initView();
        isStartService();
        getData();
        setClickListener();
        registerReceiver();
        registerScreenListenerReceiver();
        // The home-key receiver is registered only here and unregistered without a check in
        // onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        isFirst = true;
    }
    //手机屏幕变暗，变亮 广播
    private void registerScreenListenerReceiver() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                // On screen-on the service restarts only if it is not already running and the
                // stored closed flag is false.
                isClose = SharedPreferencesUtil.getComicClose(mActivity);
                if (!ComicDownLoadUtil.isServiceRunning(mActivity,
                        "viva.reader.service.ComicDownloadService")) {
                    if (!isClose) {
                        startService(intentService);
                    }
                }

            }

            @Override
            public void onScreenOff() {
                // Screen-off stops the service and treats a visible popup as closed by the user,
                // so it stays off until the flag is reset.
                if (ComicDownLoadUtil.isServiceRunning(mActivity,
                        "viva.reader.service.ComicDownloadService")) {
                    stopService(intentService);
                }
                if (popupwindow != null && popupwindow.isShowing()) {

                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(mActivity, true);
                    if (isregisterReceiver) {
                        unregisterReceiver();
                    }

                }
            }

            @Override
            public void onUserPresent() {
            }
        });
    }
    private void isStartService() {
        // The stored time decides whether the closed flag still counts: no stored value starts the
        // service; a value equal to the current time starts it only when not closed; a different
        // value resets the flag to false and starts it.
        preCurrentTime = SharedPreferencesUtil.getComicCurrentTime(mActivity);
        isClose = SharedPreferencesUtil.getComicClose(mActivity);
        currentTime = DateUtil.getCurrentTime();
        intentService = new Intent(this, ComicDownloadService.class);
        if (preCurrentTime.isEmpty()) {
            SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
            startService(intentService);
        } else {
            if (preCurrentTime.equals(currentTime)) {
                if (!isClose) {
                    startService(intentService);
                    SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
                }
            } else {
                startService(intentService);
                SharedPreferencesUtil.setComicClose(mActivity, false);
                SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
            }
        }
    }
    private void initView() {
        mProgressBarContainer = findViewById(R.id.progress_container);
        netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        btnBack = (Button) findViewById(R.id.activity_comic_back);
        title = (TextView) findViewById(R.id.activity_comic_title);
        // Only groups 1 and 2 have a title; any other value leaves the layout's text.
        if(group==1){
            title.setText("少年原创漫画");
        }else if(group==2){
            title.setText("少女原创漫画");
        }
        xlistView = (XListView) findViewById(R.id.activity_comic_listview);
        // mList is later changed in place and each change is followed by notifyDataSetChanged.
        mList = new ArrayList<Comic>();
        adapter = new ComicListAdapter(mActivity, mList);
        xlistView.setAdapter(adapter);
        xlistView.setXListViewListener(xListViewListener);
        xlistView.setOnScrollListener(listviewScroll);
    }

    private void getData() {
        if(group==1){
            // Cached items show at once; the request below sets isRefresh, so a successful
            // response clears them and puts in fresh data.
            if(VivaApplication.listComicBoy!=null&&!VivaApplication.listComicBoy.isEmpty()){
                mList.addAll(VivaApplication.listComicBoy);
            }
        }else if(group==2){
            if(VivaApplication.listComicGirl!=null&&!VivaApplication.listComicGirl.isEmpty()){
                mList.addAll(VivaApplication.listComicGirl);
            }
        }

        adapter.notifyDataSetChanged();
        if (NetworkUtil.isNetConnected(this)) {
            if (httpTask != null) {
                // cancel(true) on an AsyncTask keeps its onPostExecute from running, so an older
                // response cannot overwrite the newer one.
                httpTask.cancel(true);
            }
            isRefresh = true;
            httpTask = new HttpTask();
            AppUtil.startTask(httpTask, group, pageIndex, pageSize);
        } else {
            // When offline, onError shows the error layout if the list is empty, or a toast if
            // cached items are already shown.
            if (adapter != null && mList != null) {
                onError();
            } else {
                netFailedLayout.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.GONE);
            }
            mProgressBarContainer.setVisibility(View.GONE);
        }

    }

    private void setClickListener() {
        btnBack.setOnClickListener(this);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row while the popup is visible closes it and stores the closed flag
                // before opening the comic.
                if (popupwindow != null && popupwindow.isShowing()) {

                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(ComicListActivity.this, true);
                    if (isregisterReceiver) {
                        unregisterReceiver();
                    }

                }
                // The list position is one ahead of the index in mList, so position 1 reads
                // mList.get(0).
                new HttpHelper().reportRead(mList.get(position - 1).getId(), String.valueOf(111), "");
                Intent intent = new Intent(ComicListActivity.this, ComicPageActivity.class);
                intent.putExtra("comicId", mList.get(position - 1).getId());
                // The read mark is drawn when onResume calls notifyDataSetChanged on return.
                mList.get(position-1).setIsread(true);
                startActivity(intent);
            }
        });

    }

    class HttpTask extends AsyncTask<Object, Void, Result<ComicListModel>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Result<ComicListModel> doInBackground(Object... params) {
            // Reads the arguments in the order the callers pass them to AppUtil.startTask: group,
            // item offset, page size.
            int group = (Integer) params[0];
            int pageIndex = (Integer) params[1];
            int pageSize = (Integer) params[2];
            return new HttpHelper().getComicList(group, pageIndex, pageSize);
        }

        @Override
        protected void onPostExecute(Result<ComicListModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            // Success needs a non-null result, non-null data and code 0; anything else, including
            // a null result, goes to onError.
            if (result != null && result.getData() != null && result.getCode() == 0) {
                comment = result.getData();
                onSucced();
            } else {
                onError();
            }
            // Both branches end here, stopping both indicators and resetting the footer to its
            // idle load-more text with the spinner hidden, since the scroll listener switched it
            // to the loading state.
            xlistView.stopRefresh();
            xlistView.stopLoadMore();
            if (xlistView.mFooterView != null) {
                xlistView.mFooterView.setVisibility(View.VISIBLE);
                ((TextView) xlistView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.loadmoretext);
                ((CircularProgress) xlistView.mFooterView.findViewById(R.id.xlistview_footer_progress)).setVisibility(View.GONE);
                xlistView.mFooterView.invalidate();
            }
        }
    }

    private void onSucced() {

        ArrayList<Comic> data = comment.getData();
        // A refresh replaces the whole list rather than appending.
        if (isRefresh) {
            mList.clear();
        }
        if (data.size() > 0) {
            // A short page is taken as the last: with pageSize 20, a page of 12 turns pull-load
            // off, while a page of exactly 20 keeps it on even if the next request comes back
            // empty.
            if (data.size() < pageSize) {
                xlistView.setPullLoadEnable(false);
            } else {
                xlistView.setPullLoadEnable(true);
            }
            mList.addAll(data);
            adapter.notifyDataSetChanged();
            // Example: a first page of 20 and then a page of 12 leave pageIndex at 32, the offset
            // of the next request.
            pageIndex = mList.size();
            xlistView.setVisibility(View.VISIBLE);
        } else {

            // An empty page at offset 0 means there is nothing to show, so the error layout
            // appears; at a later offset it marks the end and the footer is removed.
            if (pageIndex == 0) {
                xlistView.setPullLoadEnable(false);
                xlistView.setVisibility(View.GONE);
                netFailedLayout.setVisibility(View.VISIBLE);
            } else {
                xlistView.setVisibility(View.VISIBLE);
                xlistView.setPullLoadEnable(false);
                xlistView.removeFooterView(xlistView.mFooterView);
            }
        }
        // Clearing both flags lets the next refresh or load-more start.
        isRefresh = false;
        isLoadMore = false;
    }

    private void onError() {
        // On failure with no items the error layout replaces the list; with items the list stays
        // and only a toast appears.
        if (mList.isEmpty()) {
            xlistView.setPullLoadEnable(false);
            xlistView.setVisibility(View.GONE);
            netFailedLayout.setVisibility(View.VISIBLE);
        } else {
            xlistView.setVisibility(View.VISIBLE);
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
        isRefresh = false;
        isLoadMore = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_comic_back:
                // The back button first unregisters the popup receiver; a visible popup is closed
                // and the closed flag stored instead of finishing; the service is stopped either
                // way.
                if (isregisterReceiver) {
                    unregisterReceiver();
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    isClose = true;
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(mActivity, true);

                } else {
                    finish();
                }
                stopService(intentService);
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry from the error layout restarts from offset 0 as a refresh and shows the
                // spinner while it loads.
                if (NetworkUtil.isNetConnected(this)) {
                    netFailedLayout.setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                    pageIndex = 0;
                    isRefresh = true;
                    if (httpTask != null) {
                        httpTask.cancel(true);
                    }
                    httpTask = new HttpTask();
                    AppUtil.startTask(httpTask, group, pageIndex, pageSize);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.pop_comic_down_btn:// 点击popupwindow去下载
                // The download button closes the popup and stores the closed flag before opening
                // the page.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(this, true);

                }
                // Opens WebActivity at a fixed page address and stops the download service.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
                startActivity(intent);
                stopService(intentService);
                break;
            case R.id.pop_comic_down_btnclose:// 关闭popupwindow
                // The close button acts only when the popup is visible; it also unregisters the
                // receiver and stops the service.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(mActivity, true);
                    unregisterReceiver();
                    stopService(intentService);
                }
                break;
        }
    }

    public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh(XListView xListView) {
            // Ignored while a refresh is pending; otherwise it restarts from offset 0 and replaces
            // any pending task.
            if (!isRefresh) {
                pageIndex = 0;
                isRefresh = true;
                if (httpTask != null) {
                    httpTask.cancel(true);

                }
                httpTask = new HttpTask();
                AppUtil.startTask(httpTask, group, pageIndex, pageSize);

            }
        }

        @Override
        public void onLoadMore(XListView xListView) {
            // Shares isLoadMore with the scroll listener, so pulling and scrolling to the end
            // cannot start two requests.
            if (!isLoadMore) {
                load();
                isLoadMore = true;
            }
        }
    };

    public AbsListView.OnScrollListener listviewScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Loads when scrolling stops with the last row visible: first visible 10 plus 10
            // visible gives 20, which reaches a total of 20.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleIndex >= mTotalItemCount) {
                if (!isLoadMore) {
                    // Shows the loading text and spinner in the footer until onPostExecute resets
                    // it.
                    if (xlistView.mFooterView != null) {
                        ((TextView) xlistView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.dataloading);
                        ((CircularProgress) xlistView.mFooterView.findViewById(R.id.xlistview_footer_progress))
                                .setVisibility(View.VISIBLE);
                        xlistView.mFooterView.invalidate();
                    }
                    isLoadMore = true;
                    load();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Kept in fields because onScrollStateChanged does not receive these counts.
            mTotalItemCount = totalItemCount;
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
        }
    };

    private int lastVisibleIndex;
    private int mTotalItemCount;

    /**
     * Any pending task is replaced; because isRefresh stays false, the results are appended at the
     * current pageIndex offset.
     */
    private void load() {
        if (httpTask != null) {
            httpTask.cancel(true);
        }
        httpTask = new HttpTask();
        isLoadMore = true;
        AppUtil.startTask(httpTask, group, pageIndex, pageSize);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key behaves like the back button, but stops the service before checking the
        // popup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            if (isregisterReceiver) {
                unregisterReceiver();
            }

            stopService(intentService);
            if (popupwindow != null && popupwindow.isShowing()) {
                isClose = true;
                popupwindow.dismiss();
                popupwindow = null;
                SharedPreferencesUtil.setComicClose(mActivity, true);
            } else {
                finish();
            }
        }
        // Returns true for every key, so all key-up events are reported as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        // Writes the list back to the application cache so that the next visit's getData can show
        // it at once; the cache is updated only if it exists.
        if(group==1){
            if(VivaApplication.listComicBoy!=null){
                VivaApplication.listComicBoy.clear();
                VivaApplication.listComicBoy.addAll(mList);
            }
        }else if(group==2){
            if(VivaApplication.listComicGirl!=null){
                VivaApplication.listComicGirl.clear();
                VivaApplication.listComicGirl.addAll(mList);
            }
        }
        mList.clear();
        // All three receivers and listeners are released before the activity is destroyed.
        mScreenListener.unregisterListener();
        // The home-key receiver was registered unconditionally in onCreate.
        unregisterReceiver(mHomeKeyEventReceiver);
        if (isregisterReceiver) {
            unregisterReceiver();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because onCreate has already started the service and
        // registered the receiver.
        if (isFirst) {// 第一次进入页面，阻止走onResume()方法
            isFirst = false;
        } else {
            // On later resumes the closed flag is read again, since it may have changed while
            // away, and a stopped service and its receiver are restarted only when not closed.
            isClose = SharedPreferencesUtil.getComicClose(mActivity);
            if (!ComicDownLoadUtil.isServiceRunning(mActivity,
                    "viva.reader.service.ComicDownloadService")) {
                if (!isClose) {
                    startService(intentService);
                    if (!isregisterReceiver) {
                        registerReceiver();
                    }
                }
            }
            // If the flag is set but a popup is still visible, it is dismissed and its receiver
            // released.
            if (isClose) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(mActivity, true);
                    if (isregisterReceiver) {
                        unregisterReceiver();
                    }
                }
            }
            // Redraws rows so that read marks set on item click show.
            adapter.notifyDataSetChanged();
        }
    }
    private void registerReceiver() {
        // Listens for broadcasts with the action "ComicDownloadService"; each one opens the popup.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ComicDownloadService");
        registerReceiver(broadcastReciver, filter);
        isregisterReceiver = true;
    }


    private void unregisterReceiver() {
        // The flag is cleared even when nothing needed unregistering.
        if (broadcastReciver != null && isregisterReceiver) {
            unregisterReceiver(broadcastReciver);
        }
        isregisterReceiver = false;
    }
    //弹窗广播
    private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast builds and shows a new popup.
            if (intent.getAction().equals("ComicDownloadService")) {
                initPopWindowView();
            }
        }
    };
    //监听home键广播
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";// home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TextUtils.equals returns false for a null reason instead of throwing; only the
            // home-key reason is handled.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键,程序到了后台
                    if (ComicDownLoadUtil.isServiceRunning(mActivity,
                            "viva.reader.service.ComicDownloadService")) {
                        stopService(intentService);
                    }
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        SharedPreferencesUtil.setComicClose(mActivity, true);
                        if (isregisterReceiver) {
                            unregisterReceiver();
                        }
                    }
                }
            }
        }
    };
    // 初始化popupwindow
    public void initPopWindowView() {
        // The layout is inflated without a parent; the window spans the full width and wraps its
        // content's height.
        View view1 = inflater.inflate(R.layout.view_popwindow_comic_download, null);
        popupwindow = new PopupWindow(view1,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDownLoad = (Button) view1.findViewById(R.id.pop_comic_down_btn);
        btnDownColse = (Button) view1.findViewById(R.id.pop_comic_down_btnclose);
        TextView tvSize = (TextView) view1.findViewById(R.id.pop_comic_down_tvsize);
        // The size label is set to a fixed text.
        tvSize.setText("7.5M");
        btnDownLoad.setOnClickListener(this);
        btnDownColse.setOnClickListener(this);
        popupwindow.setOutsideTouchable(false);
        // Anchored at the bottom of the root view inflated in onCreate.
        popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }
}
