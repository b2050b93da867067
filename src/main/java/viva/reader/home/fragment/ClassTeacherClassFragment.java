/*
 * Shows a teacher's timetable: the current lessons sit in a header list, and a calendar marks the
 * days that have lessons. Tapping a marked day opens a dialog listing that day's classes. For a
 * logged-out user the noClass view is shown and nothing is requested. Otherwise getData checks the
 * network and asks the presenter for lesson and month data. The public setData and
 * initCalendarData receive the results, and onSuccess, onError and onEmpty switch between the
 * content, error and empty views.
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
import viva.reader.base.NewBaseFragment;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassMonthReocrdsBean;
import viva.reader.classlive.bean.ClassTeacherHomePageBean;
import viva.reader.home.persenter.ClassTeacherClassFragmentPresenter;
import viva.reader.home.util.ClassUitl;
import viva.reader.home.widget.ClassCalendarviewDialogView;
import viva.reader.home.widget.ClassStudentAndTeahcerHeaderView;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 教师课表fragment
 */
public class ClassTeacherClassFragment extends NewBaseFragment<ClassTeacherClassFragmentPresenter> implements View.OnClickListener {
    
    /**
     * Shows the month name and year, separated by two spaces.
     */
    private TextView monthText;
    
    private CalendarView calendarView;
    private LinearLayout headerView;         //头部视图
    private ScrollView scrollViewContent;    //滚动控件
    private LinearLayout noClass;            //未登录显示视图
    
    private LinearLayout errorLayout;                    //错误视图展示
    private LinearLayout errorMsgLayout;                 //错误显示展示
    private LinearLayout sign_progressbar;               //进度条
    
    /**
     * Set in onAttach; used for network checks, building header views and creating dialogs.
     */
    Context context;
    
    @Override
    protected ClassTeacherClassFragmentPresenter getmFragmentPresenter() {
        
        return new ClassTeacherClassFragmentPresenter(this);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        return initView(inflater);
    }
    
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_classvideo_class, null, false);
    
        scrollViewContent = view.findViewById(R.id.fragment_classvideo_class_scroll);
        noClass = view.findViewById(R.id.fragment_classvideo_class_no_class);
    
        headerView = view.findViewById(R.id.fragment_classvideo_class_headerview);
        
        /**
         * 错误显示控制
         */
        errorLayout = view.findViewById(R.id.fragment_class_student_class_errorlayout);
        errorMsgLayout = view.findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = view.findViewById(R.id.sign_progressbar);
        
        errorMsgLayout.setOnClickListener(this);
    
        ImageView leftImg = view.findViewById(R.id.class_calendar_month_left_img);
        ImageView rightImg = view.findViewById(R.id.class_calendar_month_right_img);
        monthText = view.findViewById(R.id.class_calendar_month);
        calendarView = view.findViewById(R.id.class_calendar);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
    
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The month key is the year followed by the month with no padding. Example: 2024
                // and 3 give "20243".
                mFragmentPresenter.getTeahcerMothData(String.valueOf(year)+month);
                monthText.setText(String .format("%1$s  %2$s",ClassUitl.getMonth(month),String.valueOf(year)));
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                
            }
            
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                if (isClick){
                    // Builds a zero-padded yyyyMMdd key. Example: 2024-3-5 gives "20240305". A
                    // null result means no classes that day, so no dialog opens.
                    ArrayList<ClassBean> classBeans = mFragmentPresenter.getDateClassBean(String.valueOf(calendar.getYear())+((calendar.getMonth() < 10)?"0"+calendar.getMonth():calendar.getMonth()) + ((calendar.getDay() < 10)?"0"+calendar.getDay():calendar.getDay()));
                    if (classBeans == null){
                        return;
                    }

                    // A new dialog is built on each tap; the close image or a touch outside
                    // dismisses it.
                    Dialog dialog = new Dialog(context, R.style.person_info_dialog);
                    ClassCalendarviewDialogView dialogView = (ClassCalendarviewDialogView) LayoutInflater.from(context).inflate(R.layout.class_calendarview_dialog, null, false);
                    dialog.setContentView(dialogView);

                    dialogView.setData(classBeans);

                    dialogView.setCloseImgOnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null){
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        // Sets the initial label from the calendar's current month and year, before any month
        // change fires.
        monthText.setText(String .format("%1$s  %2$s",ClassUitl.getMonth(calendarView.getCurMonth()),String.valueOf(calendarView.getCurYear())));
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
    
        // Logged-out users get the noClass view and no network request.
        if (!LoginUtil.isLogin(context)) {
            scrollViewContent.setVisibility(View.GONE);
            noClass.setVisibility(View.VISIBLE);
        } else {
            getData();
        }
        
        return view;
    }
    
    /**
     * Offline: shows a toast and the error state. Online: requests the current lessons and the
     * current month's records.
     */
    private void getData(){
        if (!NetworkUtil.isNetConnected(context)){
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            onError();
            return;
        }
        mFragmentPresenter.getTeacherLessonData();
        mFragmentPresenter.getTeahcerMothData(String.valueOf(calendarView.getCurYear())+calendarView.getCurMonth());
    }
    
    
    /**
     * A null currentRecords list shows the empty view. Otherwise the header is cleared first, so
     * repeated calls do not duplicate rows. One row is then added per non-null bean, the calendar
     * is marked and the content is shown.
     */
    public void setData(ClassTeacherHomePageBean teacherHomePageBean) {
        
        if (teacherHomePageBean.currentRecords == null) {
            onEmpty();
        }else {
            headerView.removeAllViews();
        
            for (ClassBean bean : teacherHomePageBean.currentRecords) {
                if (bean != null) {
                    ClassStudentAndTeahcerHeaderView view = new ClassStudentAndTeahcerHeaderView(context);
                    view.setData(bean,LoginUtil.getUserTeahcerOrAssistant());
                    headerView.addView(view);
                }
            }
            initCalendarData(teacherHomePageBean.monthRecords);
            onSuccess();
        }
    }
    
    /**
     * 初始化日历栏目数据
     * @param beans
     */
    public void initCalendarData(ArrayList<ClassMonthReocrdsBean> beans){
        if (beans != null) {
            
            Map<String, Calendar> map = new HashMap<>();
            for (ClassMonthReocrdsBean bean : beans) {
                if (bean != null && !StringUtil.isEmpty(bean.lessonDate)) {
                    if ( bean.lessonDate.length() >= 8) {
                        // Two equal Calendar objects are built, one only for its toString key.
                        // Lessons on the same date therefore share one map entry.
                        map.put(getSchemeCalendar(AndroidUtil.parseInt(bean.lessonDate.substring(0, 4)), AndroidUtil.parseInt(bean.lessonDate.substring(4, 6)),
                                AndroidUtil.parseInt(bean.lessonDate.substring(6, 8)), 0xFF40DB25, "有课")
                                .toString(), getSchemeCalendar(AndroidUtil.parseInt(bean.lessonDate.substring(0, 4)), AndroidUtil.parseInt(bean.lessonDate.substring(4, 6)),
                                AndroidUtil.parseInt(bean.lessonDate.substring(6, 8)), 0xFF40DB25, "有课"));
                    }
                }
            }
            
            calendarView.setSchemeDate(map);
            
        }
    }
    
    /**
     * Builds a calendar day carrying the mark colour and text, plus one empty Scheme entry.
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
    
    /**
     *  显示视图
     */
    public void onSuccess() {
        // Hides the error layout and shows the scroll content; the isShown checks skip views
        // already in the target state.
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
        if (scrollViewContent != null && !scrollViewContent.isShown()) {
            scrollViewContent.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 错误显示
     */
    public void onError() {
        // Shows the error and retry message, hides the progress bar and the content.
        if (errorLayout != null && !errorLayout.isShown()) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()) {
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout != null && !errorMsgLayout.isShown()) {
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
    
        if (scrollViewContent != null && scrollViewContent.isShown()) {
            scrollViewContent.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Hides the error and content views and shows the noClass view.
     */
    public void onEmpty() {
        if (errorLayout != null && errorLayout.isShown()) {
            errorLayout.setVisibility(View.GONE);
        }
    
        if (scrollViewContent != null && scrollViewContent.isShown()) {
            scrollViewContent.setVisibility(View.GONE);
        }
    
        if (noClass != null && !noClass.isShown()) {
            noClass.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_calendar_month_left_img:
                if (calendarView != null){
                    // Moves the calendar one month back, the change that onMonthChange reacts to;
                    // rightImg moves it forward the same way.
                    calendarView.scrollToPre(false);
                }
                break;
            case R.id.class_calendar_month_right_img:
                if (calendarView != null){
                    calendarView.scrollToNext(false);
                }
                break;
            case R.id.discover_net_error_Layout:
                // Swaps the retry message for the progress bar; getData itself handles the offline
                // case.
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
     
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    
    /**
     * 当显示到fragment的时候，刷新页面
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, only the current lessons are requested again, not
        // the month records.
        if (isVisibleToUser){
            mFragmentPresenter.getTeacherLessonData();
        }
    }
    
    /**
     * Factory with no arguments; login state and data are read after the view is created.
     */
    public static ClassTeacherClassFragment invoke(){
        return new ClassTeacherClassFragment();
    }
}
