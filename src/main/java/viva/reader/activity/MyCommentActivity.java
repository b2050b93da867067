/*
 * Shows the user's own comments and pages more in when the list is scrolled to its end. The first
 * page comes from MyCommentTask, an AsyncTask that shows and dismisses a loading dialog. Later
 * pages are fetched on a plain thread by PageLoadRunnable, which posts the outcome to
 * CommentHandler. CommentHandler runs on the UI thread, appends to allComments and decides whether
 * paging continues. The adapter and the list footer are attached only once the first page has
 * arrived.
 */
package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MyCommentAdapter;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.me.MycommentModel;
import viva.reader.meta.me.MycommentlistModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.XListView;
import android.os.Message;
import java.lang.ref.WeakReference;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class MyCommentActivity extends BaseFragmentActivity implements
        View.OnClickListener, XListView.IXListViewListener,
        XListView.OnXScrollListener {

    /**
     * commentList holds the most recent page. allComments collects every page and backs the
     * adapter.
     */
    List<MycommentModel> commentList;
    List<MycommentModel> allComments;
    View footerView;
    MyCommentAdapter adapter;
    TextView footerText;
    CircularProgress footerProgress;
    XListView listView;
    private Button backButton;
    private TextView emptyText;
    /**
     * Updated by onScroll and compared with the adapter's last index to detect the end of the
     * list.
     */
    private int lastVisiblePosition;
    private boolean isLoading;
    private int pageStart = 0;
    /**
     * Used both as the request size and as the threshold: a page shorter than this ends paging.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    boolean isFirstLoad = true;
    private LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();

    /**
     * Created while the activity is built on the main thread, so messages from the worker thread
     * are handled on the UI thread.
     */
    Handler handler = new CommentHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the entry animation. The exit animation is turned off in finish.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_mycomment);
        backButton = (Button) findViewById(R.id.back_mycomment);
        emptyText = (TextView) findViewById(R.id.mycomment_nomessage);
        // Inflated here but added to the list only when the first page is full.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.comment_loading, null, false);
        footerText = (TextView) footerView.
                findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) footerView.
                findViewById(R.id.comment_footer_progress);
        listView = (XListView) findViewById(R.id.mycomment_xlist);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        // The list's own refresh and load callbacks are disabled, and paging runs from
        // onScrollStateChanged instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        backButton.setOnClickListener(this);
        allComments = new ArrayList<MycommentModel>();
        if (NetworkUtil.isNetConnected(this)) {
            // The first request starts at offset 0 and asks for up to 20 comments.
            AppUtil.startTask(new MyCommentTask(), new String[]{pageStart + "", pageSize + ""});
        } else {
            showEmptyState();

        }

        AppUtil.showBlackBackground(this);
    }

    //显示评论信息
    private void showComments(MycommentlistModel commentModel) {
        // A null list leaves the screen unchanged. A non-empty list creates the adapter, so paging
        // can start only after this point.
        if (commentModel.getList() != null) {
            commentList = commentModel.getList();
            if (commentList.size() <= 0) {
                showEmptyState();
            } else {
                // A first page of 20 or more rows adds the footer, because more pages may follow.
                if (commentList.size() >= 20) {
                    listView.addFooterView(footerView);
                }
                allComments.addAll(commentList);
                adapter = new MyCommentAdapter(allComments, this);
                listView.setAdapter(adapter);
            }
        }
    }

    private void showEmptyState() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss1();
        }
        findViewById(R.id.background_mycomment).
                setBackgroundResource(R.color.day_300);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(XListView listView) {

    }

    @Override
    public void onLoadMore(XListView listView) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // adapter is only assigned after a non-empty first page, so an idle scroll before then
        // is ignored.
        if (scrollState == this.SCROLL_STATE_IDLE && adapter != null
                && lastVisiblePosition >= adapter.getCount() - 1) {
            // Offline, the footer briefly shows loading. After 100 ms, RetryRunnable restores it
            // and shows a toast.
            if (!NetworkUtil.isNetConnected(this)) {
                footerProgress.setVisibility(View.VISIBLE);
                footerProgress.startSpinning();
                footerText.setText(R.string.dataloading);
                Handler handler = new Handler();
                handler.postDelayed(new RetryRunnable(this), 100);

            } else {
                footerProgress.setVisibility(View.VISIBLE);
                footerProgress.startSpinning();
                footerText.setText(R.string.dataloading);
                // hasMore and isLoading stop duplicate or pointless requests. The footer still
                // shows loading text, which CommentHandler resets when the page arrives.
                if (hasMore && !isLoading) {
                    // The next offset is the number of all rows shown; a single shown row is
                    // bumped to offset 2.
                    pageStart = allComments.size();
                    if (pageStart == 1) {
                        pageStart = 2;
                    }
                    loadPage(pageStart, pageSize);
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, with the first visible row 10 and 11 rows visible, this gives 20. That
        // meets the end test when the adapter holds 20 or 21 comments.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        this.finish();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Loads the first page. Its arguments are the offset and page size as strings.
     */
    class MyCommentTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... args) {
            // The arguments are cast as one String array.
            return this.fetchInBackground((String[]) args);
        }

        @Override
        protected void onPostExecute(Object obj1) {
            this.handleResult((viva.reader.network.Result) obj1);
        }

        protected viva.reader.network.Result<MycommentlistModel> fetchInBackground(String... args) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getMyCommentlist(args[0], args[1]);
        }

        /**
         * On success, the dialog shown in onPreExecute is dismissed before the comments are shown.
         * On failure, showEmptyState dismisses the dialog instead.
         */
        protected void handleResult(viva.reader.network.Result<MycommentlistModel> result) {
            if (result != null && result.getData() != null && result.getCode() == 0) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss1();
                }
                MycommentlistModel commentModel = result.getData();
                showComments(commentModel);
            } else {
                showEmptyState();
            }
        }


        @Override
        protected void onPreExecute() {
            // Shows the loading dialog before the background request starts.
            loadingDialog.show(getSupportFragmentManager(), "mycomment_loading");
            super.onPreExecute();
        }

    }

    /**
     * Runs the page request on a new thread, and its result returns through handler.
     */
    private void loadPage(int skip, int maxCount) {
        Thread thread = new Thread(new PageLoadRunnable(this, skip, maxCount));
        thread.start();
    }



    /** Offline retry: resets the footer to its load-more text and tells the user the network is off. */
    static class RetryRunnable implements Runnable {
        private final MyCommentActivity activity;

        RetryRunnable(MyCommentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.resetFooter();
            ToastUtils.instance().showTextToast(R.string.network_disable);
        }
    }

    /** Fetches one more page off the UI thread and hands the result to the handler (what 1: data, 0: failed). */
    static class PageLoadRunnable implements Runnable {
        private final MyCommentActivity activity;
        private final int skip;
        private final int maxCount;

        PageLoadRunnable(MyCommentActivity activity, int skip, int maxCount) {
            this.activity = activity;
            this.skip = skip;
            this.maxCount = maxCount;
        }

        @Override
        public void run() {
            // The flag is raised on the worker thread and cleared by CommentHandler.
            activity.isLoading = true;
            Result<MycommentlistModel> result = new HttpHelper().getMyCommentlist(skip + "", maxCount + "");
            boolean ok = result != null && result.getCode() == 0 && result.getData() != null;
            // A message with what set to 1 carries the MycommentlistModel. A failed or empty
            // result sends what set to 0 with no data.
            activity.handler.obtainMessage(ok ? 1 : 0, ok ? result.getData() : null).sendToTarget();
        }
    }

    /** Appends a loaded page; a short or empty page ends paging and removes the footer. */
    static class CommentHandler extends Handler {
        private final WeakReference<MyCommentActivity> ref;

        CommentHandler(MyCommentActivity activity) {
            ref = new WeakReference<MyCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCommentActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // Cleared first, so any later idle scroll can request again, including after a
            // failure.
            activity.isLoading = false;
            if (msg.what != 1) {
                activity.resetFooter();
                ToastUtils.instance().showTextToast(R.string.network_disable);
                return;
            }
            List<MycommentModel> list = ((MycommentlistModel) msg.obj).getList();
            if (list != null && list.size() > 0) {
                activity.commentList = list;
                activity.allComments.addAll(list);
                activity.adapter.notifyDataSetChanged();
            }
            // For example, a page of 12 rows is appended and then ends paging: hasMore becomes
            // false and the footer is removed. A full page of 20 rows resets the footer for the
            // next load.
            if (list == null || list.size() < activity.pageSize) {
                activity.hasMore = false;
                activity.listView.removeFooterView(activity.footerView);
            } else {
                activity.resetFooter();
            }
        }
    }

    /**
     * Puts the footer back to its idle text and stops the spinner.
     */
    void resetFooter() {
        footerProgress.stopSpinning();
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.loadmoretext_comment);
    }
}
