/*
 * Shows a list of calendar entries that comes from a local cache file or from MyCalendarListTask,
 * and pages further entries in as the user scrolls. loadCalendar compares today's date with a date
 * stored in shared preferences to pick the cache or the network. Every network request ends in
 * taskFinished, which either replaces or appends to calendarBeans, rewrites the cache after a full
 * reload and sets the footer state. The flags isPullRefreshing, isLoadingMore, hasMoreData and
 * isFirstLoad are set before each request and read in taskFinished, so they must be set before a
 * task starts.
 */
package viva.reader.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MyCalendarListAdapter;
import viva.reader.bean.CalendarBean;
import viva.reader.bean.CalendarList;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.tasks.MyCalendarListTask;
import viva.reader.tasks.TaskCallBack;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MyCalendarListActivity extends BaseFragmentActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, TaskCallBack, XListView.IXListViewListener {

    private static final String TAG = MyCalendarListActivity.class.getSimpleName();

    private Button backButton;

    private int totalCount;

    private XListView listView;
    private MyCalendarListAdapter adapter;
    private List<CalendarBean> calendarBeans;
    private CalendarList calendarList;
    private LinearLayout loadingLayout;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private String todayDate;
    /**
     * True when the stored refresh date differs from today; after a pull-refresh result,
     * taskFinished records today's date only when this is set.
     */
    private boolean needNetworkRefresh;

    /**
     * Set by onScroll as one past the last visible row, with totalCount as the list's total row
     * count. Load-more fires only when the two are equal, which means the last row is on screen.
     */
    private int visibleEnd = 0;

    /**
     * isLoadingMore marks a page request in flight, so taskFinished appends instead of replacing.
     * hasMoreData is true only when the latest page held at least 10 beans.
     */
    private boolean isLoadingMore = false;
    private boolean hasMoreData = false;
    // 刷新
    private boolean isPullRefreshing = true;

    /**
     * The file holds the serialized CalendarList from the latest full reload. It is read back when
     * the list was already refreshed today.
     */
    private String cacheFileName = "my_calendar_list";

    /**
     * Set by loadingData after a retry from the error page. The next result then clears it, and a
     * non-empty result also records today's date and swaps the loading view for the list.
     */
    private boolean isFirstLoad = false;

    private CircularProgress progressBar;
    private TextView loadingText;
    private ImageView errorImage;
    private TextView errorText;
    private LinearLayout errorLayout;

    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_calendar_list);

        // Also holds the date of the last network refresh under "my_calendar_list_refresh".
        preferences = getSharedPreferences("viva_setting.xml", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        TextView center = (TextView) findViewById(R.id.me_center_title);
        center.setText(R.string.setting_my_calendar);

        backButton = (Button) findViewById(R.id.me_title);
        backButton.setOnClickListener(this);
        backButton.setBackgroundResource(R.drawable.my_activity_left_btn);
        backButton.setVisibility(View.VISIBLE);


        errorLayout = (LinearLayout) findViewById(R.id.net_connection_channel_linearlayout);
        errorLayout.setVisibility(View.GONE);

        errorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        errorText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingLayout.setVisibility(View.GONE);

        progressBar = (CircularProgress) findViewById(R.id.channel_page_progressbar);
        loadingText = (TextView) findViewById(R.id.channel_page_loadinfo);

        emptyLayout = (LinearLayout) findViewById(R.id.live_data_empty);

        listView = (XListView)findViewById(R.id.my_calendar_list_view);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        // Paging is driven by onScrollStateChanged, because onLoadMore is empty. The footer stays
        // visible to show the loading, load-more or all-loaded text.
        listView.setEnableLoadMore(false);
        listView.setShowFooter(true);//true:有加载更多显示

        listView.setOnItemClickListener(this);

        // The adapter's backing list. It is cleared and appended in place, so the adapter sees
        // each change after notifyDataSetChanged.
        calendarBeans = new ArrayList<CalendarBean>();
        adapter = new MyCalendarListAdapter(this, calendarBeans);
        listView.setAdapter(adapter);
        loadCalendar();

        AppUtil.showBlackBackground(this);
    }

    /**
     * 加载节气日历
     */
    private void loadCalendar(){
        // 看缓存中是否存在节气日历，如果存在，并且更新时间为当天，则不用联网
        // 否则，联网更新节气日历
        todayDate = DateUtil.parserTimeLongToYmd(System.currentTimeMillis());
        // Both values are year-month-day text, so a refresh done at any time today matches. An
        // empty stored value never matches and forces the network path.
        String calendarRefresh = preferences.getString("my_calendar_list_refresh", "");
        if (todayDate.equals(calendarRefresh)){
            needNetworkRefresh = false;
        }else{
            needNetworkRefresh = true;
        }
        if (needNetworkRefresh) {
            if (NetworkUtil.isNetConnected(MyCalendarListActivity.this)) {
                hideLoadMore();
                isPullRefreshing = true;
                listView.startLoading();
                // {"0","0"} asks for the first page. The first slot is the paging timestamp that
                // loadMoreCalendar fills and the second is the refresh timestamp that onRefresh
                // fills.
                AppUtil.startTask(new MyCalendarListTask(MyCalendarListActivity.this), new String[]{"0", "0"});
            } else {
                showErrorPage();
                hideLoadMore();
                ToastUtils.instance().showTextToast(R.string.no_network);
            }
        }else {
            // This path makes no request, so isPullRefreshing is cleared and a later taskFinished
            // will not store the date on its behalf.
            isPullRefreshing = false;
            Object object = FileUtil.instance().readObjectToFile(cacheFileName);
            CalendarList list = (CalendarList)object;
            if (list != null && list.calendarBeanList != null && list.calendarBeanList.size() > 0) {
                // A cache of 10 or more beans counts as a full page. For example, 12 beans enable
                // load-more, while 7 beans show the all-loaded footer.
                if (list.calendarBeanList.size() >= 10) {
                    isLoadingMore = false;
                    hasMoreData = true;
                    setLoadMoreInit();
                } else {
                    hasMoreData = false;
                    setNoLoadMore();
                }
                isLoadingMore = false;
                calendarList = list;
                calendarBeans.addAll(calendarList.calendarBeanList);
                adapter.notifyDataSetChanged();
            } else if (NetworkUtil.isNetConnected(MyCalendarListActivity.this)) {
                isPullRefreshing = true;
                listView.startLoading();
                AppUtil.startTask(new MyCalendarListTask(MyCalendarListActivity.this), new String[]{"0", "0"});
            } else {
                showErrorPage();
                hideLoadMore();
                ToastUtils.instance().showTextToast(R.string.no_network);
            }
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(XListView view) {
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(this)) {
            isPullRefreshing = true;
            MyCalendarListTask task = new MyCalendarListTask(this);
            // With no data yet, the first page is requested. Otherwise the newest known timestamp
            // is sent, and an empty one is replaced by "0".
            if (calendarList == null) {
                AppUtil.startTask(task, new String[]{"0", "0"});
            } else {
                if (calendarList.newTimeStamp.equals("")) {
                    calendarList.newTimeStamp = "0";
                }
                AppUtil.startTask(task, new String[]{"0", calendarList.newTimeStamp});
            }
        } else {
            // Offline, the refresh header is closed at once, because no taskFinished will follow.
            isPullRefreshing = false;
            listView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    // 加载更多
    @Override
    public void onLoadMore(XListView view) {

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with the first visible row 5 and 8 rows visible, visibleEnd is 13. If
        // totalCount is also 13 and the adapter has at least 10 beans, with more data expected and
        // no page already loading, the next page is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleEnd == totalCount
                && adapter != null && adapter.getCount() >= 10 && !isLoadingMore
                && hasMoreData ) {
            if (listView.mFooterView != null) {
                setLoadingInit();
            }
            isLoadingMore = true;
            loadMoreCalendar();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        visibleEnd = firstVisibleItem + visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                this.finish();
                break;

            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    // The task is started before loadingData sets isFirstLoad, so the result
                    // brings the list back into view.
                    AppUtil.startTask(new MyCalendarListTask(MyCalendarListActivity.this), new String[]{"0", "0"});
                    loadingData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Puts the footer into its loading state, with a spinner and loading text.
     */
    public void setLoadingInit() {
        listView.mFooterView.show();
        listView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.dataloading);
        ((CircularProgress) listView.mFooterView
                .findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.VISIBLE);
        listView.mFooterView.invalidate();
    }

    /**
     * 加载更多
     */
    private void loadMoreCalendar() {
        if (NetworkUtil.isNetConnected(this)) {
            isLoadingMore = true;
            // Pages backwards from oldTimeStamp. calendarList is never null here, because
            // hasMoreData is only set to true together with calendarList. Each loaded page
            // replaces calendarList, so the next request continues from that page's oldTimeStamp.
            AppUtil.startTask(new MyCalendarListTask(this), new String[]{calendarList.oldTimeStamp, "0"});
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
            isLoadingMore = false;
            setLoadMoreInit();
        }
    }

    /**
     * <p>
     * 任务完成后的回调函数，用来处理后续UI更新
     *
     * @param result 任务返回的原始结果
     */
    @Override
    public void taskFinished(Result result) {
        // A request started because the stored date was stale records today's date, so the next
        // open reads the cache.
        if (isPullRefreshing) {
            if (needNetworkRefresh) {
                preferencesEditor.putString("my_calendar_list_refresh", todayDate);
                preferencesEditor.apply();
            }
            listView.stopRefresh();
        }
        if (isLoadingMore) {
            listView.stopLoadMore();
        }
        // Only a successful CalendarList result changes the data. Any other result skips to the
        // flag reset below.
        if (result != null && result.getCode() == 0
                && result.getData() != null && result.getData() instanceof CalendarList) {
            CalendarList data = (CalendarList)result.getData();
            if (data.calendarBeanList != null && data.calendarBeanList.size() > 0) {
                calendarList = data;
                // Each page decides paging on its own: a page of 10 or more beans keeps load-more,
                // while a shorter page shows the all-loaded footer.
                if (calendarList.calendarBeanList.size() >= 10) {
                    hasMoreData = true;
                    setLoadMoreInit();
                } else {
                    hasMoreData = false;
                    setNoLoadMore();
                }

                if (isLoadingMore) {
                    isLoadingMore = false;
                    // After appending, calendarList points at the shared full list, and its
                    // timestamps remain those of the page just loaded.
                    calendarBeans.addAll(calendarList.calendarBeanList);
                    calendarList.calendarBeanList = null;
                    calendarList.calendarBeanList = calendarBeans;
                } else {
                    // A full reload replaces the shown list. Only this branch writes the cache
                    // file, so appended pages are not cached.
                    calendarBeans.clear();
                    calendarBeans.addAll(calendarList.calendarBeanList);
                    FileUtil.instance().writeObjectToFile(cacheFileName, calendarList);
                }
                if(isFirstLoad){
                    isFirstLoad = false;
                    todayDate =  DateUtil.parserTimeLongToYmd(System.currentTimeMillis());
                    preferencesEditor.putString("my_calendar_list_refresh", todayDate);
                    preferencesEditor.apply();
                    showListPage();
                }
                adapter.notifyDataSetChanged();

            }else{
                // An empty page ends paging.
                hasMoreData = false;
                setNoLoadMore();
                if(isFirstLoad){
                    isFirstLoad = false;
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
        isPullRefreshing = false;
        // This is still true when the page request failed or returned no beans. The footer goes
        // back to load-more only if more data was expected.
        if (isLoadingMore) {
            isLoadingMore = false;
            if (hasMoreData) {
                setLoadMoreInit();
            }
        }
        // The empty view appears whenever no beans are shown, whichever request just finished.
        if (calendarBeans!=null && calendarBeans.size() == 0) {
            noData();
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the footer into its idle load-more state, with no spinner.
     */
    public void setLoadMoreInit() {
        listView.mFooterView.show();
        listView.mFooterView.setVisibility(View.VISIBLE);
        ((TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.loadmoretext);
        ((CircularProgress) listView.mFooterView
                .findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.GONE);
        listView.mFooterView.invalidate();
    }

    /**
     * Shows the all-loaded text. Unlike the other footer states, it leaves the footer's shown or
     * hidden state unchanged.
     */
    public void setNoLoadMore() {
        ((TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text))
                .setText(R.string.load_all_calendar);
        ((CircularProgress) listView.mFooterView
                .findViewById(R.id.xlistview_footer_progress))
                .setVisibility(View.GONE);
        listView.mFooterView.invalidate();

    }

    public void hideLoadMore() {
        listView.mFooterView.hide();
        listView.mFooterView.invalidate();
    }

    /**
     * 点击条目打开当天的节气详情并上报点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetworkUtil.isNetConnected(this)) {
            // Any position above 0 is moved down by one, so positions 0 and 1 both open the first
            // bean. For example, position 3 opens calendarBeans index 2.
            int targetId = position > 0 ? position - 1 : position;
            CalendarBean bean = calendarBeans.get(targetId);
            DayLabelActivity.invoke(this,bean);
            //传递给后台
            PingBackBean pingBackBean = new PingBackBean("100010000", "", "10001", "");
            PingBackExtra pingBackExtra = new PingBackExtra();
            pingBackExtra.setMap("e1000", "" + bean.id);
            pingBackBean.setJsonBeanExtra(pingBackExtra);
            PingBackUtil.JsonToString(pingBackBean, this);
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
        }

    }

    /**
     * Hides the list and shows the retry view, whose image and text both call onClick.
     */
    public void showErrorPage() {
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list, hides the other views and stops the spinner started by loadingData.
     */
    public void showListPage() {
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.stopSpinning();
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Shows the spinning loading view and arms isFirstLoad, so taskFinished switches back to the
     * list.
     */
    public void loadingData() {
        isFirstLoad = true;
        errorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.startSpinning();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.homepage_loading);
    }

    /**
     * Shows the empty view and hides the footer, error view and loading view.
     */
    public void noData() {
        hideLoadMore();
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
