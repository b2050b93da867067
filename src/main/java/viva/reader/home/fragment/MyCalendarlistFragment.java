/*
 * Shows the signed-in user's calendar entries in a pull-to-refresh XListView, under a header image
 * chosen by the current season. On view creation it compares today's date with a date stored in
 * preferences: on a new day it requests the first page from the network, otherwise it asks the
 * presenter for the list cached under the login id. Results arrive through setLocalData and
 * setData, which read the isRefresh and isLoadingMore flags to decide whether to replace or append
 * rows and update the paging stamps. Scrolling to the bottom requests older pages, and EventBus
 * events can trigger a reload or copy like state into rows; the subscription is registered in
 * onCreateView and released in onDestroy.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.DayLabelActivity;
import viva.reader.adapter.MyCalendarListAdapter;
import viva.reader.base.NewBaseFragment;
import viva.reader.bean.CalendarBean;
import viva.reader.bean.CalendarList;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.activity.CalenderSignContainerActivity;
import viva.reader.home.persenter.MyCalendarListFragmentPresenter;
import viva.reader.meta.Login;
import viva.reader.network.NetworkUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * One fragment is its own click, scroll and XListView listener, so every list gesture and retry
 * tap goes through the methods below.
 */
public class MyCalendarlistFragment extends NewBaseFragment<MyCalendarListFragmentPresenter> implements View.OnClickListener,AbsListView.OnScrollListener,XListView.IXListViewListener {
    private XListView listView;
    private LinearLayout noDataLayout;
    private TextView netReflushText, net_error_network_text;
    private ImageView netConnectionFailedImg;
    private LinearLayout network_fail;
    private LinearLayout sign_progressbar;
    private TextView sign_progressbar_text;

    /**
     * The host activity, saved in onAttach and used for network checks, preferences, the login id
     * and the header click.
     */
    private Context context;
    private String cacheFileId = "my_calendar_list";

    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore = false;
    /**
     * 是否允许加载更多，true为允许
     */
    private boolean isEnableLoadMore = false;
    /**
     * True while a first-page reply is expected; setData then stops the refresh header, may record
     * the day, and resets this to false.
     */
    private boolean isRefresh = true;
    private boolean clickRefresh = false;

    /**
     * 分页加载更多参数
     */
    private String newTimeStamp = "0";
    /**
     * oldTimeStamp is the cursor sent by loadMoreMessage for the next page; both stamps start at
     * "0", the value first-page requests send.
     */
    private String oldTimeStamp = "0";
    private List<CalendarBean> calendarBeanList = new ArrayList<CalendarBean>();
    private MyCalendarListAdapter myCalendarListAdapter;
    /**
     * lastVisibleItem and totcl are written by onScroll and compared in onScrollStateChanged to
     * tell whether the list's end is on screen.
     */
    private int lastVisibleItem = 0;
    private int totcl;
    /**
     * 当天日期，用于判断当天是否已全量刷新
     */
    private String dateString;
    /**
     * Preferences file "viva_setting.xml"; the key "my_calendar_list_refresh" holds the last day a
     * first page was fetched.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Set once in getData and not reset afterwards, so every later first-page reply rewrites the
     * stored date.
     */
    private boolean fullRefresh;

    /**
     * Builds the presenter bound to this fragment; the mFragmentPresenter calls below go through
     * it.
     */
    @Override
    protected MyCalendarListFragmentPresenter getmFragmentPresenter() {
        return new MyCalendarListFragmentPresenter(this);
    }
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
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=initView(inflater);
        // Preferences must be opened before getData, which reads the stored refresh date straight
        // away.
        mSharedPreferences = context.getSharedPreferences(
                "viva_setting.xml",
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        /****************  获取数据   *******************/
        getData();
        // The isRegistered check avoids a second registration when the view is recreated while the
        // fragment object survives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }
    private View initView(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.fragment_mycalendarlist,null,false);
        listView=(XListView) view.findViewById(R.id.my_calendar_list_view);
        listView.setEnableLoadMore(false);
        listView.setPullRefreshEnable(true);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Opening a day needs the network, so offline taps only show a toast.
                if(NetworkUtil.isNetConnected(context))
                {
                    // 跳过列表的两个头部视图
                    if (position>1){
                        position=position-2;
                    }
                    // The bound check stops a tap on the footer row, whose adjusted position
                    // equals the list size, from indexing past the end.
                    if(calendarBeanList!=null&&position<calendarBeanList.size()) {
                        CalendarBean bean=calendarBeanList.get(position);
                        DayLabelActivity.invoke(context, bean);
                    }
                }else{
                    ToastUtils.instance().showTextToast(R.string.no_network);
                }
            }
        });
        noDataLayout = (LinearLayout) view.findViewById(R.id.data_empty);
        network_fail = (LinearLayout) view.findViewById(R.id.net_connection_linearlayout);
        sign_progressbar = (LinearLayout) view.findViewById(R.id.sign_progressbar);
        sign_progressbar_text = (TextView) view.findViewById(R.id.sign_progressbar_text);
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        net_error_network_text = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        // 加载日历列表数据
        myCalendarListAdapter = new MyCalendarListAdapter(context,calendarBeanList);
        listView.setAdapter(myCalendarListAdapter);
        // 加一个按季节显示图片的HeaderView
        ImageView headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Calendar.MONTH is zero-based, so one is added; for example, July gives 6 + 1 = 7 and
        // picks the summer image, and each of the twelve values hits a case.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        switch (month) {
            case 3:
            case 4:
            case 5:
                headerImage.setImageResource(R.drawable.spring_icon);
                break;
            case 6:
            case 7:
            case 8:
                headerImage.setImageResource(R.drawable.summer_icon);
                break;
            case 9:
            case 10:
            case 11:
                headerImage.setImageResource(R.drawable.autumn_icon);
                break;
            case 1:
            case 2:
            case 12:
                headerImage.setImageResource(R.drawable.winter_icon);
                break;
        }
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click works only when the host is CalenderSignContainerActivity; in any
                // other host it does nothing.
                if (context != null && context instanceof CalenderSignContainerActivity){
                    ((CalenderSignContainerActivity) context).replaceDaySignSubmitFragment(0, true);
                }
            }
        });
        // The header fills the list's width, and the image is cropped to fit.
        headerImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.addHeaderView(headerImage);
        return view;
    }
    /**
     * 每天首次进入时从网络全量刷新，否则读取本地缓存
     */
    private void getData() {
        // Today's date as a year-month-day string, kept in a field so setData can store the same
        // value once the fetch answers.
        dateString = DateUtil.parserTimeLongToYmd(java.lang.System.currentTimeMillis());
        // Any stored value other than today's date, including a missing key, counts as a new day.
        fullRefresh = !dateString.equals(mSharedPreferences.getString("my_calendar_list_refresh", ""));
        if(fullRefresh) {
            // The footer is hidden until a reply shows whether more pages exist.
            hideLoadMore();
            if (NetworkUtil.isNetConnected(context)) {
                isRefresh = true;
                listView.startLoading();
                mFragmentPresenter.getData("0", "0");
            } else {
                listView.setVisibility(View.GONE);
                network_fail.setVisibility(View.VISIBLE);
                ToastUtils.instance().showTextToast(R.string.no_network);
            }
        }else{
            // Cached data is not a refresh, so setData will not record the day for it.
            isRefresh=false;
            // 获取本地数据
            mFragmentPresenter.getLocalData("" + Login.getLoginId(context));
        }
    }

    /**
     *After completion of load data display
     * @param calendarList
     */
    public void setLocalData(CalendarList calendarList) {
        // A cache holding a list restores rows and stamps; a missing cache or list falls back to a
        // network fetch of the first page.
        if(calendarList !=null&&calendarList.calendarBeanList!=null) {
            // Ten is the page size: a full page of 10 or more rows means older rows may exist,
            // while 7 rows marks the last page and the footer shows no more.
            if (calendarList.calendarBeanList.size() >= 10) {
                isLoadingMore = false;
                isEnableLoadMore = true;
                listView.mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                listView.mFooterView.setNoLoadMore();
            }
            newTimeStamp = calendarList.newTimeStamp;
            oldTimeStamp = calendarList.oldTimeStamp;
            isLoadingMore = false;
            // Rows are appended, not replaced, because this runs on the list that starts empty.
            calendarBeanList.addAll(calendarList.calendarBeanList);
            myCalendarListAdapter.notifyDataSetChanged();
        }else{
            // 没有本地数据时，有网络则请求
            if (NetworkUtil.isNetConnected(context)) {
                isRefresh = true;
                listView.startLoading();
                mFragmentPresenter.getData("0", "0");
            } else {
                listView.setVisibility(View.GONE);
                network_fail.setVisibility(View.VISIBLE);
                hideLoadMore();
                ToastUtils.instance().showTextToast(R.string.no_network);
            }
        }
    }
    /**
     *Data returns
     * @param calendarList
     */
    public void setData(CalendarList calendarList) {
        // The refresh branch runs before the null check, so the day is recorded and the header
        // stopped even when the reply carries no list.
        if (isRefresh) {
            if (fullRefresh) {
                editor.putString("my_calendar_list_refresh", dateString);
                editor.apply();
            }
            listView.stopRefresh();
        }
        // The load-more spinner is stopped here, but the flag is cleared only later, because the
        // append branch below still reads it.
        if (isLoadingMore) {
            listView.stopLoadMore();
        }
        if (calendarList != null) {
            // Both stamps are replaced even when the returned list is empty. Later paging requests
            // and the refresh's stamp check use whatever the server sent last.
            newTimeStamp = calendarList.newTimeStamp;
            oldTimeStamp = calendarList.oldTimeStamp;
            List<CalendarBean> mLoadData = calendarList.calendarBeanList;
            // An empty or missing row list leaves the displayed rows unchanged and turns load-more
            // off.
            if (mLoadData != null && mLoadData.size() > 0) {
                if (isLoadingMore) {
                    isLoadingMore = false;
                    calendarBeanList.addAll(mLoadData);
                } else {
                    // A first-page reply replaces all rows and overwrites the cache file named by
                    // the login id, the same key getData passes to getLocalData. Appended pages
                    // are not written, so the cache holds only the latest first page.
                    calendarBeanList.clear();
                    calendarBeanList.addAll(mLoadData);
                    FileUtil.instance().writeObjectToFile("" + Login.getLoginId(context), calendarList);
                }
                // The same 10-row page rule as setLocalData decides whether scrolling may request
                // another page.
                if (mLoadData.size() >= 10) {
                    isEnableLoadMore = true;
                    listView.mFooterView.setLoadMoreInit();
                } else {
                    isEnableLoadMore = false;
                    listView.mFooterView.setNoLoadMore();
                }
                // When clickRefresh is set, a successful reply also records today's date and
                // switches from the error or progress views back to the list.
                if (clickRefresh) {
                    clickRefresh = false;
                    dateString = DateUtil.parserTimeLongToYmd(java.lang.System.currentTimeMillis());
                    editor.putString("my_calendar_list_refresh", dateString);
                    editor.apply();
                    showListPage();
                }
                myCalendarListAdapter.notifyDataSetChanged();

            } else {
                isEnableLoadMore = false;
                listView.mFooterView.setNoLoadMore();
                if (clickRefresh) {
                    clickRefresh = false;
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Cleared for every reply, so a later load-more reply is not taken for a refresh.
        isRefresh = false;
        // With no rows at all, the empty-data view replaces the footer, error and progress views.
        if (calendarBeanList != null && calendarBeanList.size() == 0) {
            hideLoadMore();
            network_fail.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.GONE);
            sign_progressbar_text.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 成功获取了数据
     * 显示listView
     */
    public void showListPage() {
        network_fail.setVisibility(View.GONE);
        sign_progressbar.setVisibility(View.GONE);
        sign_progressbar_text.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载更多的底部视图
     */
    public void hideLoadMore() {
        listView.mFooterView.hide();
        listView.mFooterView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The image and text of the network-error view share one retry action.
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(context)) {
                    // When online, the error widgets give way to a loading message; offline, only
                    // a toast is shown and the view stays as it was.
                    sign_progressbar.setVisibility(View.VISIBLE);
                    sign_progressbar_text.setVisibility(View.VISIBLE);
                    netConnectionFailedImg.setVisibility(View.GONE);
                    netReflushText.setVisibility(View.GONE);
                    net_error_network_text.setVisibility(View.GONE);
                    sign_progressbar_text.setText(R.string.homepage_loading);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }

    @Override
    public void onLoadMore(XListView view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is requested only when scrolling stops with the last row visible, at least 10
        // rows present, the previous page not still loading, and the last reply being a full page;
        // isLoadingMore blocks a duplicate request from a second idle event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == totcl && myCalendarListAdapter != null
                && myCalendarListAdapter.getCount() >= 10 && !isLoadingMore
                && isEnableLoadMore) {
            if (listView.mFooterView != null) {
                listView.mFooterView.setLoadingMore();
            }
            isLoadingMore = true;
            loadMoreMessage();
        }
    }

    /**
     * Older pages send oldTimeStamp as the first argument; "0", "0" always means the first page.
     */
    private void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(context)) { // 判断网络是否链接
            isLoadingMore = true;
            mFragmentPresenter.getData(oldTimeStamp, "0");
        } else {
            ToastUtils.instance().showTextToast(R.string.no_network);
            // Offline, the flag and footer are reset so the next idle scroll at the bottom can try
            // again.
            isLoadingMore = false;
            listView.mFooterView.setLoadMoreInit();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 15 plus 5 visible gives 20; with 20 items in total the end is on
        // screen. The total counts header and footer rows too.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;
    }

    @Override
    public void onRefresh(XListView view) {
        // Clearing this makes setData treat the reply as a replacement rather than an appended
        // page, even if a page load was under way.
        isLoadingMore = false;
        if (NetworkUtil.isNetConnected(context)) {
            isRefresh = true;
            // Pull-to-refresh reloads the first page, which replaces the list, the cache and the
            // paging stamp. If newTimeStamp is empty, no request is sent and the refresh header
            // keeps spinning.
            if (!StringUtil.isEmpty(newTimeStamp)) {
                mFragmentPresenter.getData("0", "0");
            }
        } else {
            isRefresh = false;
            listView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.no_network);
        }
    }

    /**
     * Creates a fragment with no arguments; all state is built in onAttach and onCreateView.
     */
    public static MyCalendarlistFragment invoke() {
        return new MyCalendarlistFragment();
    }
    @Subscribe
    public void onEvent(VivaApplicationEvent event)
    {
        if(event == null)
        {
            return;
        }
        // A LOADED event repeats the first-page fetch of getData; UPDATE_CALENDER_LIST_DATE copies
        // a like state into rows in place. Other ids are ignored.
        int eventId=event.getEventId();
        switch(eventId) {
            case VivaEventID.LOADED:
                // 重新加载日历列表
                if (NetworkUtil.isNetConnected(context)) {
                    isRefresh = true;
                    listView.startLoading();
                    mFragmentPresenter.getData("0", "0");
                } else {
                    listView.setVisibility(View.GONE);
                    network_fail.setVisibility(View.VISIBLE);
                    ToastUtils.instance().showTextToast(R.string.no_network);
                }
            break;
            case VivaEventID.UPDATE_CALENDER_LIST_DATE:
                // 同步点赞状态
                if (event.getData() instanceof CalendarBean) {
                    CalendarBean calendarBean = (CalendarBean) event.getData();
                    if (calendarBean != null && calendarBeanList != null) {
                        // Every row whose id matches gets the new like value, so duplicates of one
                        // entry stay consistent.
                        for (CalendarBean calendarBeanTemp : calendarBeanList) {
                            if (calendarBeanTemp.id == calendarBean.id) {
                                calendarBeanTemp.like = calendarBean.like;
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void onDestroy() {
        // Ends the subscription made in onCreateView, so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
