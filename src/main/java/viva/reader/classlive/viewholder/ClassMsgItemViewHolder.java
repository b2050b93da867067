/*
 * Fills one list row that describes a class lesson with three action buttons: replay, feedback or
 * history, and work. initView must run first. It looks up the row's views and hides or restyles
 * the unused ones. setData then reads a ClassBean and chooses icons and click targets by whether
 * the viewer is a teacher, then shows the lesson name and date. For teachers the work button's
 * badge shows the audio work count. For students it shows the state of the first LessonWorks
 * entry.
 */
package viva.reader.classlive.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.activity.ClassFeedBackListActivity;
import viva.reader.classlive.activity.ClassHasPayActivity;
import viva.reader.classlive.activity.ClassHistoryMsgActivity;
import viva.reader.classlive.activity.ClassLiveReplyActivity;
import viva.reader.classlive.activity.ClassProductListActivity;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.home.activity.ClassVideoActivity;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.DateUtil;

public class ClassMsgItemViewHolder
{

    private TextView desc;

    private TextView date;

    /**
     * layout1 to layout3 are the clickable areas of the replay, feedback or history, and work
     * buttons.
     */
    private RelativeLayout layout1;

    private RelativeLayout layout2;

    private RelativeLayout layout3;

    private ImageView liveReviewImg;

    private ImageView feedBackImg;

    private ImageView workCommentImg;

    /**
     * Badge on the work button; it holds either a count or a status text.
     */
    private TextView workCommentNum;

    private View line;

    public void initView(View view, final Context context)
    {
        // A null view leaves every field unset.
        if (view == null)
        {
            return;
        }
        desc = view.findViewById(R.id.class_msg_item_desc);

        date = view.findViewById(R.id.class_msg_item_date);

        TextView time = view.findViewById(R.id.class_msg_item_time);
        TextView personNum = view.findViewById(R.id.class_msg_item_personNum);

        layout1 = view.findViewById(R.id.class_msg_item_button1);
        layout2 = view.findViewById(R.id.class_msg_item_button2);
        layout3 = view.findViewById(R.id.class_msg_item_button3);

        liveReviewImg = view.findViewById(R.id.class_msg_item_button1_img1);
        feedBackImg = view.findViewById(R.id.class_msg_item_button2_img2);
        workCommentImg = view.findViewById(R.id.class_msg_item_button3_img3);
        workCommentNum = view.findViewById(R.id.class_msg_item_button3_msg);

        line = view.findViewById(R.id.class_msg_item_line);

        // The title stays visible only when the host is ClassVideoActivity or ClassHasPayActivity;
        // any other context hides it.
        if (!(context instanceof ClassVideoActivity))
        {
            if (!(context instanceof ClassHasPayActivity))
            {
                view.findViewById(R.id.class_msg_item_title).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.class_msg_item_into_classlive).setVisibility(View.GONE);

        // time is INVISIBLE, so it keeps its space in the layout, while personNum is GONE and
        // takes no space.
        time.setVisibility(View.INVISIBLE);
        personNum.setVisibility(View.GONE);

        // The casts assume these views sit in a LinearLayout. setMargins takes raw pixels, and
        // setTextSize(9) is in sp.
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) time.getLayoutParams();
        timeParams.setMargins(0, 18, 0, 0);
        time.setLayoutParams(timeParams);
        time.setTextSize(9);

        LinearLayout.LayoutParams personNumParams = (LinearLayout.LayoutParams) personNum.getLayoutParams();
        personNumParams.setMargins(0, 18, 0, 95);
        personNum.setLayoutParams(personNumParams);
        personNum.setTextSize(9);

        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        lineParams.setMargins(0, 100, 0, 0);
        line.setLayoutParams(lineParams);
    }

    public void setData(final Object data, boolean isTeacher, int identity, final Context context)
    {

        // Any other data type leaves the row untouched, including listeners left by an earlier
        // item in a reused row.
        if (data instanceof ClassBean)
        {
            if (isTeacher)
            {
                liveReviewImg.setBackgroundResource(R.drawable.class_teacher_liverreview_img);
                feedBackImg.setBackgroundResource(R.drawable.class_teacher_feedback);
                workCommentImg.setBackgroundResource(R.drawable.class_teacher_check_work);

                layout2.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view)
                    {
                        // data is final, so each listener casts the bean that was bound when
                        // setData ran.
                        ClassFeedBackListActivity.invoke(context, ((ClassBean) data).id);
                    }
                });

                layout3.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view)
                    {
                        ClassProductListActivity.invoke(context, ((ClassBean) data).id, 0);
                    }
                });

                ClassBean classTeacherBean = (ClassBean) data;
                // Only a positive count shows the badge. For example, audioWorkNum 3 shows "3" in
                // a box at least 30 by 30 px, while 0 hides it.
                if (classTeacherBean.audioWorkNum > 0)
                {
                    workCommentNum.setVisibility(View.VISIBLE);
                    workCommentNum.setText(String.valueOf(classTeacherBean.audioWorkNum));
                    workCommentNum.setMinWidth(30);
                    workCommentNum.setMinHeight(30);
                    workCommentNum.setPadding(0, 0, 0, 0);
                }
                else
                {
                    workCommentNum.setVisibility(View.GONE);
                }
            }
            else
            {
                // 回看
                liveReviewImg.setBackgroundResource(R.drawable.class_livereview_img);

                // 学生端上传按钮
                workCommentImg.setBackgroundResource(R.drawable.class_history_student_upload);

                ClassBean bean = (ClassBean) data;

                if (bean.LessonWorks != null && bean.LessonWorks.size() > 0)
                {
                    // 评论
                    feedBackImg.setBackgroundResource(R.drawable.class_history_class_img);
                }
                else
                {
                    // 评论
                    feedBackImg.setBackgroundResource(R.drawable.class_history_class_img);
                }

                layout2.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View view)
                    {
                        ClassHistoryMsgActivity.invoke(context, ((ClassBean) data).id);
                        // Opening the history screen also sends setStudentStatMsg through
                        // HttpClassApi for the same lesson id.
                        HttpClassApi.ins().setStudentStatMsg(((ClassBean) data).id);
                    }
                });

                layout3.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // With no audio works yet, the student goes to the recording screen with
                        // the constant 5 and the lesson id; otherwise to the product list.
                        if(((ClassBean) data).audioWorkNum==0){
                            VideoRecordActivity.invoke(context,5,((ClassBean) data).id);
                        }else{
                            ClassProductListActivity.invoke(context, ((ClassBean) data).id, 0);
                        }

                    }
                });

                // The badge starts hidden, so a student row with no LessonWorks or a null first
                // entry shows no badge, even if a reused row showed one before.
                workCommentNum.setVisibility(View.GONE);
                if (bean.LessonWorks != null && bean.LessonWorks.size() > 0)
                {
                    ClassWorkBean classWorkBean = bean.LessonWorks.get(0);
                    if (classWorkBean != null)
                    {
                        // A reply time is checked before an upload time. With workReplyTime 0 and
                        // workCreateTime 1000 the row shows "已上传". With both at 0 it shows "未上传"
                        // and keeps the enabled upload icon set above. Only a negative
                        // workCreateTime reaches the last branch.
                        if (classWorkBean.workReplyTime > 0)
                        {
                            workCommentNum.setVisibility(View.VISIBLE);
                            workCommentNum.setText("已点评");
                            // Once the work is reviewed or uploaded, the work icon switches to its
                            // disabled look.
                            workCommentImg.setBackgroundResource(R.drawable.class_history_student_upload_unable);
                        }
                        else if (classWorkBean.workCreateTime > 0)
                        {
                            workCommentNum.setVisibility(View.VISIBLE);
                            workCommentNum.setText("已上传");
                            workCommentImg.setBackgroundResource(R.drawable.class_history_student_upload_unable);
                        }
                        else if (classWorkBean.workCreateTime == 0)
                        {
                            workCommentNum.setVisibility(View.VISIBLE);
                            workCommentNum.setText("未上传");
                        }
                        else
                        {
                            workCommentNum.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Replay is wired the same for teacher and student, using the bean's videoUrl and name
            // with an empty second argument.
            layout1.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    ClassLiveReplyActivity.invoke(context, ((ClassBean) data).videoUrl, "", ((ClassBean) data).name);
                }
            });

            desc.setText(((ClassBean) data).getName());
            // getClassTim3 builds the shown text from startDate and endDate; "%s" only turns its
            // result into a string, so a null would show as "null".
            date.setText(String.format("%s", DateUtil.getClassTim3(((ClassBean) data).startDate, ((ClassBean) data).endDate)));
        }
    }
}
