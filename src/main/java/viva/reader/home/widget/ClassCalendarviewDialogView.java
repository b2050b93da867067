/*
 * A dialog body that lists classes in a scrollable column, one inflated row per ClassBean with its
 * name, time range and booking count. Views are looked up in onFinishInflate, so setData and the
 * close-listener setter need a finished inflation. Students get a reminder button per row; for
 * teachers and assistants the status area is hidden. Tapping a reminder marks the row at once,
 * records the choice on the bean and sends the request on a background task. The host supplies the
 * close action, which is dropped on detach.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;

public class ClassCalendarviewDialogView extends RelativeLayout {

    private ScrollView scrollView;
    private LinearLayout content;
    private ImageView imageView;

    public ClassCalendarviewDialogView(Context context) {
        super(context);
    }

    public ClassCalendarviewDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassCalendarviewDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the views are not looked up, so they stay null.
        if(isInEditMode()){
            return;
        }
        initView();
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.class_calendar_dialog_scrollview);
        content = (LinearLayout) findViewById(R.id.class_calendar_dialog_content);
        imageView = (ImageView) findViewById(R.id.class_calendar_dialog_close);
    }

    public void setData(ArrayList<ClassBean> data){
        if(data!=null){
            // More than two rows cap the scroll area at 300dp; with two or fewer it keeps the
            // layout's height.
            if(data.size()>2){
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = AndroidUtil.dip2px(getContext(),300);
            }
            for(ClassBean classBean:data){
                if(classBean==null){
                    continue;
                }
                // Each row is inflated without a parent and appended to content, so each setData
                // call adds rows after any already present.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.class_calendarview_dialig_item,null,false);
                TextView item_title = (TextView) itemView.findViewById(R.id.class_calebdarview_dialog_item_title);
                TextView item_date = (TextView) itemView.findViewById(R.id.class_calebdarview_dialog_item_date);
                TextView item_personal_num = (TextView) itemView.findViewById(R.id.class_calebdarview_dialog_item_personalnum);
                TextView item_btn = (TextView) itemView.findViewById(R.id.class_calebdarview_dialog_item_button);
                item_title.setText(classBean.getName());
                item_date.setText(DateUtil.getClassTime2(classBean.startDate,classBean.endDate));
                item_personal_num.setText(String.format("%s人已预约",classBean.orderNum));

                // Students see a reminder button and no booking count. Teachers and assistants
                // keep the count, and their status area is hidden.
                if(!LoginUtil.getUserTeahcerOrAssistant()){//非老师
                    if(classBean.LessonWorks!=null&&classBean.LessonWorks.size()>0){
                        // Every non-null work entry sets the button, so the last one decides its
                        // label: reminderTime 0 offers 提醒, and any other value shows it as already
                        // set.
                        for(ClassWorkBean classWorkBean:classBean.LessonWorks){
                            if(classWorkBean==null){
                                continue;
                            }
                            if(classWorkBean.reminderTime==0){
                                item_btn.setOnClickListener(setReminderOnclick(classBean.id,item_btn,classBean));
                                item_btn.setText("提醒");
                            }else{
                                item_btn.setText("已设置提醒");
                                item_btn.setPadding(0,0,0,0);
                                item_btn.setTextColor(getResources().getColor(R.color.color_999999));
                                item_btn.setBackgroundResource(0);
                            }
                        }
                    }else{
                        // A class without work entries always offers a reminder.
                        item_btn.setOnClickListener(setReminderOnclick(classBean.id,item_btn,classBean));
                        item_btn.setText("提醒");
                    }
                    item_personal_num.setVisibility(GONE);
                }else{
                    View status_layout = itemView.findViewById(R.id.class_calebdarview_dialog_item_status_layout);
                    status_layout.setVisibility(GONE);
                }
                content.addView(itemView);
            }
        }
    }

    /**
     * Each click greys the button and replaces the bean's LessonWorks with one entry whose
     * reminderTime is 1, so a later setData with the same bean shows it as set. The request runs
     * through AppUtil's task runner and ignores its exceptions, leaving the button in its set
     * state.
     */
    private OnClickListener setReminderOnclick(final long id, final TextView textView, final ClassBean classBean) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textView!=null){
                    textView.setText("已设置提醒");
                    textView.setPadding(0,0,0,0);
                    textView.setTextColor(getResources().getColor(R.color.color_999999));
                    textView.setBackgroundResource(0);
                }

                if(classBean!=null){
                    ArrayList<ClassWorkBean> data = new ArrayList<ClassWorkBean>();
                    ClassWorkBean bean = new ClassWorkBean();
                    bean.reminderTime = 1;
                    data.add(bean);
                    classBean.setLessonWorks(data);
                }
                AppUtil.startUnImportTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpClassApi.ins().setStudentRemider(LoginUtil.getLoginId(),id);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
    }

    /**
     * Ignored if called before inflation, while imageView is still null.
     */
    public void setCloseImgOnClicklistener(OnClickListener onClicklistener){
        if(imageView!=null){
            imageView.setOnClickListener(onClicklistener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the host's listener when the view leaves the window.
        if(imageView!=null){
            imageView.setOnClickListener(null);
        }
    }
}
