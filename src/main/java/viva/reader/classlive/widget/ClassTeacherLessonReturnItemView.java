/*
 * Binds one row of a teacher's lesson list to either a ClassTeacherLessonReturnClassBean or a
 * ClassBean. It fills in the date range, the attendee count, the lesson name and the live
 * duration, and sets a click that opens ClassTeacherLessontReturnMsgActivity for that lesson's id.
 * The child views are looked up once in onFinishInflate, so the view must come from an XML layout
 * that contains them, and setData must be called only after inflation. For the first bean type the
 * row also picks a background from three flags, shows or hides the header and bottom divider by
 * position, and sets a finished or unfinished status badge.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.activity.ClassTeacherLessontReturnMsgActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnClassBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;

public class ClassTeacherLessonReturnItemView extends RelativeLayout {

    private RelativeLayout rootView;
    private RelativeLayout headerLayout;
    private TextView headerName;
    private TextView headerDesc;
    private ImageView headerImg;
    private ImageView lessonStatus;
    private TextView date;
    private TextView personalNum;
    private TextView desc;
    private View bottomLine;

    public ClassTeacherLessonReturnItemView(Context context) {
        super(context);
    }


    public ClassTeacherLessonReturnItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassTeacherLessonReturnItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, which leaves every child field null.
        if(isInEditMode()){
            return;
        }
        initView();
    }

    private void initView() {
        rootView = findViewById(R.id.class_teacher_lessson_return);
        headerLayout = findViewById(R.id.activity_class_teacher_lesson_return_item_header);
        headerName = findViewById(R.id.activity_class_teacher_lesson_return_item_header_name);
        headerDesc = findViewById(R.id.activity_class_teacher_lesson_return_item_header_desc);
        headerImg = findViewById(R.id.activity_class_teacher_lesson_return_item_header_img);
        lessonStatus = findViewById(R.id.activity_class_teacher_lesson_return_item_status);
        date = findViewById(R.id.activity_class_teacher_lesson_return_item_date);
        personalNum = findViewById(R.id.activity_class_teacher_lesson_return_item_personalnum);
        desc = findViewById(R.id.activity_class_teacher_lesson_return_item_desc);
        bottomLine = findViewById(R.id.activity_class_teacher_lesson_return_item_line);
    }


    /**
     * position is the row index and messageCount is the number of unfinished lessons; only the
     * first bean type uses them. Any other object type changes nothing, so the row keeps its
     * previous content.
     */
    public void setData(Object object, final int position, int messageCount) {
        if (object instanceof ClassTeacherLessonReturnClassBean) {
            final ClassTeacherLessonReturnClassBean bean = (ClassTeacherLessonReturnClassBean) object;
            // The three flags are checked in order and the first true one wins; if none is set,
            // the background and divider keep whatever an earlier binding left on this view.
            if(bean.bg){
                rootView.setBackgroundResource(R.drawable.class_teacher_lesson_return_item_bg);
                bottomLine.setVisibility(VISIBLE);
            }else if(bean.topBg){
                rootView.setBackgroundResource(R.drawable.class_teacher_lesson_return_item_up_bg);
                bottomLine.setVisibility(VISIBLE);
            }else if(bean.bottomBh){
                rootView.setBackgroundResource(R.drawable.class_teacher_lesson_retun_item_bottom_bg);
                bottomLine.setVisibility(GONE);
            }
            if (bean.finished) {
                headerLayout.setVisibility(GONE);
                lessonStatus.setBackgroundResource(R.drawable.class_finished_lesson);
            } else {
                // Only the row at position 0 shows the header, which holds the signed-in user's
                // name, avatar and the count of unfinished lessons.
                if (position == 0) {
                    headerLayout.setVisibility(VISIBLE);
                    headerName.setText(LoginUtil.getUserName());
                    headerDesc.setText(String.format("您还有%s个未完成课单！", messageCount));
                    GlideUtil.loadCircleImage(getContext(),LoginUtil.getUserImg(),headerImg);
                } else {
                    headerLayout.setVisibility(GONE);
                }
                // For unfinished lessons this overrides the divider chosen by the background
                // flags: the row at messageCount - 1 hides it and every other row shows it.
                if(position == messageCount-1){
                    bottomLine.setVisibility(GONE);
                }else{
                    bottomLine.setVisibility(VISIBLE);
                }
                lessonStatus.setBackgroundResource(R.drawable.class_unfinished_lesson);
            }
            date.setText(DateUtil.getClassTim3(bean.startDate,bean.endDate));
            personalNum.setText(String.format("%s人上课", bean.onlineNum));
            // startDate and endDate are in milliseconds. Above one hour the whole hours and the
            // leftover minutes are shown; for example 5,400,000 ms gives h = 1 and m = 90 - 60 =
            // 30. Otherwise only whole minutes are shown after "0 hours"; for example 1,500,000 ms
            // gives 25 minutes.
            long num =bean.endDate-bean.startDate;
            if(num>3600*1000){
                long h = num / (3600*1000);
                long m = (num / (60*1000)) - h * 60;
                desc.setText(String.format("%1$s\n直播时长：%2$s", bean.getName(),h + "小时" + m+"分钟"));
            }else{
                desc.setText(String.format("%1$s\n直播时长：%2$s",bean.getName(),"0小时"+num/(60*1000)+"分钟"));
            }
            setOnClickListener(getOnClick((long) bean.id));
        } else if (object instanceof ClassBean) {
            // A plain ClassBean leaves the background, the divider and the status badge untouched,
            // and it always hides the header.
            final ClassBean bean = (ClassBean) object;
            headerLayout.setVisibility(GONE);
            date.setText(DateUtil.getClassTime(bean.startDate,bean.endDate));
            personalNum.setText(String.format("%s人上课", bean.onlineNum));
            long num =bean.endDate-bean.startDate;
            if(num>3600*1000){
                long h = num / (3600*1000);
                long m = (num / (60*1000)) - h * 60;
                desc.setText(String.format("%1$s\n直播时长：%2$s", bean.getName(),h + "小时" + m+"分钟"));
            }else{
                desc.setText(String.format("%1$s\n直播时长：%2$s", bean.getName(),"0小时"+num/(60*1000)+"分钟"));
            }
            setOnClickListener(getOnClick((long) bean.id));
        }
    }
    /**
     * Builds a listener bound to one lesson id, so a recycled row opens whichever lesson it was
     * last bound to.
     */
    private OnClickListener getOnClick(final long itemId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassTeacherLessontReturnMsgActivity.invoke(getContext(),itemId);
            }
        };
    }
}
