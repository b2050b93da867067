/*
 * Shows a logged-in student's class page: cards for current classes, a month calendar marking
 * lesson days, and a paged list of finished lessons, with separate no-class and network-error
 * layouts. The presenter built in getmFragmentPresenter does the fetching, and the results come
 * back through setData, setFinishedLessonData and initCalendarData. onSuccess, onError and onEmpty
 * switch between the list, the no-class layout and the error layout. Scrolling to the end requests
 * more finished lessons, changing the month requests that month's records, and tapping a day opens
 * a dialog listing its classes. LOGIN, LOG_OUT and LOADED events from EventBus reload everything;
 * registration happens when the view is created and removal in onDestroy.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.classlive.activity.ClassFreeTestActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.adapter.ClassStudentClassAdapter;
import viva.reader.home.persenter.ClassStudentClassFragmentPresenter;
import viva.reader.home.util.ClassUitl;
import viva.reader.home.widget.ClassCalendarviewDialogView;
import viva.reader.home.widget.ClassStudentAndTeahcerHeaderView;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class ClassStudentClassFragment extends NewBaseFragment<ClassStudentClassFragmentPresenter> implements XListView.IXListViewOnError, AbsListView.OnScrollListener, View.OnClickListener {
    private XListView listView;
    private Context context;
    private LinearLayout noClass;
    /**
     * Vertical container for the current-class cards; it is the first list header, above the
     * calendar.
     */
    private LinearLayout headerView;
    private CalendarView calendarView;
    private TextView monthText;
    private ClassStudentClassAdapter adapter;
    /**
     * Second list header holding the month arrows, the month label and the CalendarView.
     */
    private View calendarViewHeader;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    /**
     * Updated by onScroll and read by onScrollStateChanged to decide when to load the next page.
     */
    private int lastVisibleItem;

    public ClassStudentClassFragment() {

    }
    public static ClassStudentClassFragment invoke(){
        return new ClassStudentClassFragment();
    }

    @Override
    protected ClassStudentClassFragmentPresenter getmFragmentPresenter() {
        // The presenter gets this fragment so it can report data and states back.
        return new ClassStudentClassFragmentPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for inflating, for dialogs and for network and login checks throughout the
        // fragment.
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }


    private View initView(LayoutInflater inflater){
        View contentView =inflater.inflate(R.layout.fragment_class_student_class,null,false);
        listView = contentView.findViewById(R.id.fragment_class_student_class_listview);
        // Pull-to-refresh is off; paging is handled by the scroll listener instead.
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(this);
        listView.hideEmptyHeadView();
        noClass = contentView.findViewById(R.id.fragment_class_student_class_no_class);
        TextView toFreeTest =contentView.findViewById(R.id.fragment_class_student_class_tofreetest);
        toFreeTest.setOnClickListener(this);
        errorLayout = contentView.findViewById(R.id.fragment_class_student_class_errorlayout);
        errorMsgLayout = contentView.findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = contentView.findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        calendarViewHeader = LayoutInflater.from(context).inflate(R.layout.class_calendarview,null,false);
        ImageView monthLeftImg =calendarViewHeader.findViewById(R.id.class_calendar_month_left_img);
        ImageView monthRightImg =calendarViewHeader.findViewById(R.id.class_calendar_month_right_img);
        monthText = calendarViewHeader.findViewById(R.id.class_calendar_month);
        calendarView = calendarViewHeader.findViewById(R.id.class_calendar);
        // Headers are added before setAdapter; headerView comes first so the class cards sit above
        // the calendar.
        listView.addHeaderView(headerView);
        listView.addHeaderView(calendarViewHeader);
        // Starts with no data; finished lessons are appended later through setFinishedLessonData.
        adapter = new ClassStudentClassAdapter(context,null);
        listView.setAdapter(adapter);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The month key is the year followed by the unpadded month, e.g. 2024 and 3 give
                // "20243", and 2024 and 12 give "202412".
                mFragmentPresenter.getStudentMothData(String.valueOf(year)+month);
                monthText.setText(String.format("%1$s  %2$s",ClassUitl.getMonth(month),String.valueOf(year)));
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps open the dialog, not programmatic selection.
                if(isClick){
                    // The day key is yyyyMMdd with zero padding, e.g. 2024/3/5 gives "20240305"; a
                    // null list means nothing is known for that day, so no dialog is shown.
                    ArrayList<ClassBean> dateClassBeans = mFragmentPresenter.getDateClassBean(String.valueOf(calendar.getYear())+(calendar.getMonth()<10 ? "0"+calendar.getMonth() : calendar.getMonth())+(calendar.getDay()<10 ? "0"+calendar.getDay() : calendar.getDay()));
                    if(dateClassBeans ==null){
                        return;
                    }
                    Dialog dialog = new Dialog(context,R.style.person_info_dialog);
                    ClassCalendarviewDialogView  dialogView = (ClassCalendarviewDialogView) LayoutInflater.from(context).inflate(R.layout.class_calendarview_dialog,null,false);
                    dialog.setContentView(dialogView);
                    dialogView.setData(dateClassBeans);
                    dialogView.setCloseImgOnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        // Sets the label once for the calendar's current month; later changes come from
        // onMonthChange.
        monthText.setText(String.format("%1$s  %2$s",ClassUitl.getMonth(calendarView.getCurMonth()),String.valueOf(calendarView.getCurYear())));
        monthLeftImg.setOnClickListener(this);
        monthRightImg.setOnClickListener(this);
        // A logged-out user sees the no-class layout and nothing is loaded.
        if(!LoginUtil.isLogin(context)){
            listView.setVisibility(View.GONE);
            noClass.setVisibility(View.VISIBLE);
        }else {
            getData();
        }
        // Registered here only once per fragment, since the view may be created again, and
        // unregistered in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    private void getData() {
        if(!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            // Offline loading shows a toast and the error layout, whose retry tap calls getData
            // again.
            onError();
        }else {
            // Three requests: home page data, the current month's records, and the first page of
            // finished lessons (false here, true when paging from onScrollStateChanged).
            mFragmentPresenter.getData();
            mFragmentPresenter.getStudentMothData(String.valueOf(calendarView.getCurYear())+calendarView.getCurMonth());
            mFragmentPresenter.getStudentFinishedLessonData(false);
        }

    }

    public void setData(ClassStudentHomePageBean data){
        // A user who has not bought shows the no-class layout; null data is then ignored without
        // any view change.
        if(data!=null && !data.getBought()){
            listView.setVisibility(View.GONE);
            noClass.setVisibility(View.VISIBLE);
            return;
        }
        if(data ==null){
            return;
        }
        // Cards are rebuilt on each call so repeated loads do not duplicate them; with no current
        // records the card header is removed from the list.
        if(data.currentRecords !=null && !data.currentRecords.isEmpty()){
            headerView.removeAllViews();
            for (ClassBean classBean : data.currentRecords){
                if(classBean!=null){
                    ClassStudentAndTeahcerHeaderView headerView = new ClassStudentAndTeahcerHeaderView(context);
                    headerView.setData(classBean, LoginUtil.getUserTeahcerOrAssistant() );
                    this.headerView.addView(headerView);
                }
            }
        }else {
            listView.removeHeaderView(this.headerView);
        }
        // Without month records the calendar header is removed from the list.
        if(data.monthRecords !=null && data.monthRecords.size() !=0 ){
            initCalendarData(data.monthRecords);
        }else {
            listView.removeHeaderView(calendarViewHeader);
        }
        onSuccess();
    }

    public void setFinishedLessonData(ArrayList<ClassBean> data){
        // Lessons are dropped while the no-class layout is showing.
        if(noClass.getVisibility()==View.VISIBLE){
            return;
        }
        if(adapter ==null){
            adapter = new ClassStudentClassAdapter(context,data);
            listView.setAdapter(adapter);
        }else {
            adapter.appendData(data);
        }
        // A page of 10 or fewer items marks the footer as having no more, e.g. 8 items stop paging
        // while 11 allow another request.
        if(data ==null || data.size()<=10){
            if(listView.mFooterView !=null){
                listView.mFooterView.setNoLoadMore();
            }
        }
        onSuccess();
    }

    public void initCalendarData(ArrayList<ClassMonthReocrdsBean> data){
        if(data ==null){
            return;
        }
        calendarView.clearSchemeDate();
        Map<String, Calendar> map = new HashMap<>();
        for (ClassMonthReocrdsBean classMonthReocrdsBean : data){
            // Entries are skipped unless lessonDate has at least 8 characters; the first 8 are
            // read as yyyyMMdd, e.g. "20240305" gives 2024, 3, 5.
            if(classMonthReocrdsBean ==null || StringUtil.isEmpty(classMonthReocrdsBean.lessonDate) || classMonthReocrdsBean.lessonDate.length() <8){
                continue;
            }
            Calendar calendar = getSchemeCalendar(AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(0,4)), AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(4,6)), AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(6,8)), 0xFF40DB25, "有课");
            Calendar schemeCalendar = getSchemeCalendar(AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(0,4)), AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(4,6)), AndroidUtil.parseInt(classMonthReocrdsBean.lessonDate.substring(6,8)), 0xFF40DB25, "有课");
            // Keyed by the Calendar's toString, so two records on the same day collapse into one
            // mark.
            map.put(calendar.toString(),schemeCalendar);
        }
        calendarView.setSchemeDate(map);
    }

    /**
     * Builds a marked day with the given colour and text; every lesson day here uses the same
     * green and "有课".
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.class_calendar_month_left_img:
                if(calendarView !=null){
                    // Moves the calendar one month back without animation; the case below moves it
                    // one month forward.
                    calendarView.scrollToPre(false);
                }
                break;
            case R.id.class_calendar_month_right_img:
                if(calendarView !=null){
                    calendarView.scrollToNext(false);
                }
                break;
            case R.id.fragment_class_student_class_tofreetest:
                ClassFreeTestActivity.invoke(context);
                break;
            case R.id.discover_net_error_Layout:
                // Retry hides the error message, shows the progress bar and reloads.
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;



        }

    }

    @Override
    public void closePlayer() {

    }

    /**
     * Shows the list and hides the no-class and error layouts; each change runs only when the view
     * is not already in that state.
     */
    @Override
    public void onSuccess() {
        if(noClass !=null && noClass.isShown()){
            noClass.setVisibility(View.GONE);
        }
        if(errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if(listView!=null && !listView.isShown()){
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the error layout with its retry message, and hides the progress bar, the list and the
     * no-class layout.
     */
    @Override
    public void onError() {
        if(noClass !=null && noClass.isShown()){
            noClass.setVisibility(View.GONE);
        }
        if(errorLayout!=null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar!=null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if(errorMsgLayout!=null && !errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if(listView!=null && listView.isShown()){
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the no-class layout in place of the list and the error layout.
     */
    @Override
    public void onEmpty() {
        if(errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if(noClass !=null && (!noClass.isShown())){
            noClass.setVisibility(View.VISIBLE);
        }
        if(listView!=null && listView.isShown()){
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Paging starts only when scrolling stops with the last visible position at or past
        // adapter.getCount() - 1 and beyond position 5, so short lists never page, e.g. with 12
        // items it fires once lastVisibleItem reaches 11.
        if (scrollState == SCROLL_STATE_IDLE
                && adapter != null
                && lastVisibleItem >= adapter.getCount() - 1
                && lastVisibleItem > 5) {
            // Offline, the footer's loading is stopped and no request is sent.
            if(!NetworkUtil.isNetConnected(context)){
                ToastUtils.instance().showTextToast(context,R.string.network_disable);
                if(listView!=null){
                    listView.stopLoadMore();
                }
                return;
            }
            if (adapter != null && adapter.getCount() > 0) {
                changeFootViewText(true);
                mFragmentPresenter.getStudentFinishedLessonData(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, e.g. first 4 with 6 visible gives 9.
        lastVisibleItem= firstVisibleItem+visibleItemCount-1;
    }
    /**
     * Switches the footer between its loading and initial states; this class only calls it with
     * true.
     */
    private void changeFootViewText(boolean isLoadingMore) {
        if (listView.mFooterView != null) {
            if (isLoadingMore)
                listView.mFooterView.setLoadingMore();
            else
                listView.mFooterView.setLoadMoreInit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, each class card's live status text is refreshed and the home page
        // data is reloaded. The cast holds because setData adds only
        // ClassStudentAndTeahcerHeaderView children.
        if(isVisibleToUser){
            if(headerView!=null){
                for(int i = 0; i<headerView.getChildCount(); i++) {
                    ClassStudentAndTeahcerHeaderView childView = (ClassStudentAndTeahcerHeaderView) headerView.getChildAt(i);
                    childView.setStudentLiveStatusText();
                }
            }
            mFragmentPresenter.getData();
        }
    }
    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if(event ==null){
            return;
        }
        // Login, logout and load-finished events all trigger a full reload through getData.
        if(event.getEventId()==VivaEventID.LOADED  || event.getEventId() == VivaEventID.LOG_OUT || event.getEventId() == VivaEventID.LOGIN){
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the one-time registration in initView, so a recreated view does not leave this
        // fragment registered after destruction.
        EventBus.getDefault().unregister(this);
    }
}
