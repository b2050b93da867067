/*
 * Shows the signed-in user's current class record, as a teacher or a student, together with a
 * month calendar that marks the days that have lessons. onCreate binds the views, reads the role
 * into isTeahcer, then getData asks the presenter for the current record and for the shown month's
 * lesson dates. setClassStudentHomePageBean, setTeacherLessonData and initCalendarData take the
 * loaded data in. onSuccess, onEmpty and onError switch the screen between content, empty, error
 * and progress states. Tapping a day asks the presenter for that date's classes and lists them in
 * a dialog.
 */
package viva.reader.classlive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassStudentHomePageBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.classlive.presenter.ClassNoClassListActivityPresenter;
import viva.reader.home.widget.ClassCalendarviewDialogView;
import viva.reader.home.widget.ClassStudentAndTeahcerHeaderView;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Uses itself as the click listener for the back arrow, the error layout and both month arrows,
 * dispatching on view id in onClick.
 */
public class ClassNoClassListActivity extends NewBaseFragmentActivity<ClassNoClassListActivityPresenter> implements View.OnClickListener {


    private LinearLayout studentEmptyView;
    private LinearLayout teacherEmptyView;
    private ClassStudentAndTeahcerHeaderView headerView;
    private LinearLayout errorLayout;
    private LinearLayout sign_progressbar;
    private ScrollView scrollView;
    /**
     * Role flag that picks which empty view is toggled and is passed to every presenter request;
     * it is read once in onCreate.
     */
    private boolean isTeahcer;
    private TextView monthText;
    private CalendarView calendarView;

    @Override
    protected ClassNoClassListActivityPresenter getPresenter() {
        return new ClassNoClassListActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_no_class_list);
        initView();
        // Must run before getData so the first requests carry the role; the listeners set up in
        // initView only read it later, when their events fire.
        isTeahcer = LoginUtil.getUserTeahcerOrAssistant();
        getData();
    }

    private void initView(){
        ((ImageView) findViewById(R.id.class_video_top_back_img)).setOnClickListener(this);
        ((TextView) findViewById(R.id.class_video_top_back_text)).setText("未上课时");

        studentEmptyView = (LinearLayout) findViewById(R.id.activity_class_no_class_student);
        teacherEmptyView = (LinearLayout) findViewById(R.id.activity_class_no_class_teacher);

        headerView = (ClassStudentAndTeahcerHeaderView) findViewById(R.id.activity_class_no_class_headerview);

        ImageView leftImg = (ImageView) findViewById(R.id.class_calendar_month_left_img);
        ImageView rightImg = (ImageView) findViewById(R.id.class_calendar_month_right_img);
        monthText = (TextView) findViewById(R.id.class_calendar_month);
        calendarView = (CalendarView) findViewById(R.id.class_calendar);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {

            }
        });

        // Swiping between months is turned off, so month paging goes through the arrow buttons
        // handled in onClick.
        calendarView.setMonthViewScrollable(false);
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The month key is the year followed by the unpadded month, so March 2024 gives
                // "20243" while November 2024 gives "202411". This differs from the padded day key
                // built in onCalendarSelect.
                mPresenter.getMonthData(isTeahcer,String.valueOf(year)+month);
                // The label is the getMonth name, two spaces, then the year; the same format is
                // used for the first label in initView.
                monthText.setText(String.format("%1$s  %2$s", getMonth(month), String.valueOf(year)));
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only user taps open the dialog; selections made without a click are ignored.
                if (isClick){
                    // The date key is zero-padded yyyyMMdd, so 5 March 2024 becomes "20240305".
                    ArrayList<ClassBean> mArrayList = mPresenter.getDateClassBean(String.valueOf(calendar.getYear())
                            +(calendar.getMonth()< 10 ? "0"+calendar.getMonth() : calendar.getMonth())
                            +(calendar.getDay()< 10 ? "0"+calendar.getDay() : calendar.getDay()));
                    // A null list means the presenter has nothing for that date, so no dialog is
                    // shown.
                    if (mArrayList == null)
                        return;
                    // Each tap builds and inflates a fresh dialog; nothing is kept between taps.
                    final Dialog dialog = new Dialog(ClassNoClassListActivity.this, R.style.person_info_dialog);
                    ClassCalendarviewDialogView dialogView = (ClassCalendarviewDialogView) LayoutInflater.from(ClassNoClassListActivity.this).inflate(R.layout.class_calendarview_dialog,null,false);
                    dialog.setContentView(dialogView);
                    dialogView.setData(mArrayList);
                    dialogView.setCloseImgOnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // The dialog can be closed either with its close image or by touching outside
                    // it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });



        scrollView = (ScrollView) findViewById(R.id.ctivity_class_no_class_scrollview);
        errorLayout = (LinearLayout) findViewById(R.id.activity_class_no_class_errorlayout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorLayout.setOnClickListener(this);
        // Making the retry text non-clickable stops it from taking the tap, so the touch reaches
        // errorLayout's click listener and triggers a reload.
        findViewById(R.id.discover_net_error_flush_text).setClickable(false);
        // onMonthChange has not fired yet at this point, so the first label is taken from the
        // calendar's current month and year.
        monthText.setText(String.format("%1$s  %2$s", getMonth(calendarView.getCurMonth()), String.valueOf(calendarView.getCurYear())));
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
    }

    /**
     * Issues both requests together when online. When offline it shows a toast and goes straight
     * to the error state without calling the presenter.
     */
    private void getData(){
        if(NetworkUtil.isNetConnected(this)) {
            mPresenter.getData(isTeahcer);
            mPresenter.getMonthData(isTeahcer,String.valueOf(calendarView.getCurYear())+calendarView.getCurMonth());
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            onError();
        }
    }


    public void setClassStudentHomePageBean(ClassStudentHomePageBean bean){

        // A record counts as missing when it is null or when its id or startDate is zero; any of
        // these shows the empty view instead of the header.
        if (bean.currentRecord == null || bean.currentRecord.id == 0 || bean.currentRecord.startDate == 0){
            onEmpty();
        } else {
            headerView.setData(bean.currentRecord,isTeahcer);
            onSuccess();
        }
    }

    /**
     * Applies the same emptiness rule as the student version, for the teacher bean.
     */
    public void setTeacherLessonData(ClassTeacherHomePageBean bean) {
        if (bean.currentRecord == null || bean.currentRecord.id == 0 || bean.currentRecord.startDate == 0){
            onEmpty();
        } else {
            headerView.setData(bean.currentRecord,isTeahcer);
            onSuccess();
        }
    }


    /**
     * A null list leaves the current marks untouched. Each lessonDate must start with yyyyMMdd:
     * "20240305" yields year 2024, month 3, day 5. Empty or shorter strings are skipped. The map
     * key is the built Calendar's toString, so two records on the same day end up as one entry.
     */
    public void initCalendarData(ArrayList<ClassMonthReocrdsBean> list){
        if (list == null)
            return;
        Map<String, Calendar> map = new HashMap<>();
        for (ClassMonthReocrdsBean bean : list){
            if (bean == null || StringUtil.isEmpty(bean.lessonDate) || bean.lessonDate.length() < 8)
                continue;
           map.put(getSchemeCalendar(AndroidUtil.parseInt(bean.lessonDate.substring(0,4))
                   , AndroidUtil.parseInt(bean.lessonDate.substring(4,6))
                   , AndroidUtil.parseInt(bean.lessonDate.substring(6,8))
                    ,  0xFF40db25, "有课").toString()
                   ,  getSchemeCalendar(AndroidUtil.parseInt(bean.lessonDate.substring(0,4))
                           , AndroidUtil.parseInt(bean.lessonDate.substring(4,6))
                           , AndroidUtil.parseInt(bean.lessonDate.substring(6,8))
                           , 0xFF40db25, "有课"));
        }
        calendarView.setSchemeDate(map);
    }

    /**
     * Builds a Calendar for one marked day, carrying the given colour and label text plus one
     * default Scheme.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        return calendar;
    }

    /**
     * Hides only the empty view that belongs to the current role; the other role's empty view is
     * left as it is.
     */
    private void onSuccess() {
        if (scrollView != null){
            scrollView.setVisibility(View.VISIBLE);
        }
        if (errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
        if (isTeahcer){
            if (teacherEmptyView != null)
                teacherEmptyView.setVisibility(View.GONE);
        }else{
            if (studentEmptyView != null)
                studentEmptyView.setVisibility(View.GONE);
        }
        if (sign_progressbar != null)
            sign_progressbar.setVisibility(View.GONE);
    }


    /**
     * Leaves both empty views as they are and only swaps the content for the error layout,
     * clearing the progress indicator.
     */
    public void onError(){
        if (scrollView != null){
            scrollView.setVisibility(View.GONE);
        }
        if (errorLayout != null){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null)
            sign_progressbar.setVisibility(View.GONE);
    }

    public void onEmpty(){
        if (scrollView != null){
            scrollView.setVisibility(View.GONE);
        }
        if (errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
        if (isTeahcer){
            if (teacherEmptyView != null)
                teacherEmptyView.setVisibility(View.VISIBLE);
        }else {
            if (studentEmptyView != null)
                studentEmptyView.setVisibility(View.VISIBLE);
        }
        // The progress indicator is hidden only when it is currently shown.
        if (sign_progressbar != null && sign_progressbar.isShown())
            sign_progressbar.setVisibility(View.GONE);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_video_top_back_img:
                finish();
                break;
            // Retry hides the error, shows progress, and reruns getData. If the device is still
            // offline, getData returns the screen to the error state.
            case R.id.activity_class_no_class_errorlayout:{
                errorLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
            }
            case R.id.class_calendar_month_left_img:
                if (calendarView != null){
                    // Passing false pages without smooth scrolling; the month change listener then
                    // refreshes the label and the month data.
                    calendarView.scrollToPre(false);
                }
                break;
            case R.id.class_calendar_month_right_img:
                if (calendarView != null){
                    calendarView.scrollToNext(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the screen with no extras, because the role comes from LoginUtil rather than from the
     * intent.
     */
    public static void invoke(Context context){
        context.startActivity(new Intent(context,ClassNoClassListActivity.class));
    }

    /**
     * Maps month numbers 1 to 12 to their display names and returns an empty string for any other
     * value.
     */
    private String getMonth(int month){
        String value = "";
        if(month == 1){
            value = "一月";
        }else if(month == 2){
            value = "二月";
        }else if(month == 3){
            value = "三月";
        }else if(month == 4){
            value = "四月";
        }else if(month == 5){
            value = "五月";
        }else if(month == 6){
            value = "六月";
        }else if(month == 7){
            value = "七月";
        }else if(month == 8){
            value = "八月";
        }else if(month == 9){
            value = "九月";
        }else if(month == 10){
            value = "十月";
        }else if(month == 11){
            value = "十一月";
        }else if(month == 12){
            value = "十二月";
        }
        return value;
    }
}
