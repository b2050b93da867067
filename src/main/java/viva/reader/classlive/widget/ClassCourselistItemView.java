/*
 * Shows one student row of a lesson list: online status, whether a reply was given, and the
 * student's avatar, area and nickname. For a student in class, a comment button opens a dialog
 * holding a new ClassCourseListItemDialogView for the same bean and lesson id. That view reports
 * its upload result back here. This view then shows a toast, and on success it closes the dialog
 * and asks the hosting activity to reload the list.
 */
package viva.reader.classlive.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.classlive.activity.ClassTeacherLessontReturnMsgActivity;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class ClassCourselistItemView extends RelativeLayout {

    private TextView status;
    private ImageView headImg;
    private TextView address;
    private TextView name;
    private TextView classStatus;
    private ImageView commentBtn;
    private ClassWorkBean bean;
    private Dialog dialog;
    private long lessonId;

    public ClassCourselistItemView(Context context) {
        super(context);
        initView(context);
    }

    public ClassCourselistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassCourselistItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.class_courselist_list_item, null, false);
        status = (TextView) view.findViewById(R.id.class_courselist_list_item_status);
        headImg = (ImageView) view.findViewById(R.id.class_courselist_list_item_headimg);
        address = (TextView) view.findViewById(R.id.class_courselist_list_item_address);
        name = (TextView) view.findViewById(R.id.class_courselist_list_item_name);
        classStatus = (TextView) view.findViewById(R.id.class_courselist_list_item_text_status);
        commentBtn = (ImageView) view.findViewById(R.id.class_courselist_list_item_text_comment_btn);
        commentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        addView(view);
    }

    /**
     * bean must not be null, because its status is read straight away. Online status 1 shows the
     * comment button and any other value hides it, so absent students cannot be reviewed from this
     * row. A reply time other than 0 marks the row as reviewed.
     */
    public void setData(ClassWorkBean bean, long lessonId){
        this.bean = bean;
        this.lessonId = lessonId;
        if (bean.getOnlineStatus() == 1){
            classStatus.setText("正常上课");
            commentBtn.setVisibility(View.VISIBLE);
        }else{
            classStatus.setText("没有上课");
            commentBtn.setVisibility(View.GONE);
        }
        if (bean.getLessonReplyTime() != 0l){
            status.setText("已点评");
            status.setBackgroundResource(R.drawable.color_5fb831_half_bg);
        }else{
            status.setText("未点评");
            status.setBackgroundResource(R.drawable.color_fedde1_half_bg);
        }
        if (bean.Student != null) {
            address.setText(bean.Student.getAreaName());
            name.setText(bean.Student.getNickName());
            GlideUtil.loadCircleImage(getContext(),bean.Student.getHeadPortrait(),headImg);
        }
    }

    private void showDialog(){

        // A tap before setData has stored a bean opens nothing.
        if (bean == null){
            return;
        }

        // Each tap builds a new dialog and a new dialog view, so the view reads the bean again,
        // including any reply saved back into it when an earlier dialog closed.
        dialog = new Dialog(getContext(), R.style.person_info_dialog);
        ClassCourseListItemDialogView itemDialogView = new ClassCourseListItemDialogView(getContext());
        itemDialogView.setData(bean, lessonId);
        itemDialogView.setSendDataInterface(new ClassCourseListItemDialogView.SendDataInterface() {
            @Override
            public void sendData(Result result) {
                // 发送数据结果
                if (result != null && result.getCode() == 0){
                    ToastUtils.instance().showTextToast("发送成功");
                    if (dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                    // 刷新数据
                    if (getContext() instanceof ClassTeacherLessontReturnMsgActivity){
                        ((ClassTeacherLessontReturnMsgActivity) getContext()).getData();
                    }
                }else{
                    ToastUtils.instance().showTextToast("发送失败");
                }
            }
        });
        dialog.setContentView(itemDialogView);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Sizes the dialog to the configured screen width less 10 and centres it.
            params.width = VivaApplication.config.getWidth() - 10;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
        // The close button is part of the dialog view's layout, so it can only be found after
        // setContentView.
        dialog.findViewById(R.id.class_courselist_list_item_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // Touches outside the dialog do not dismiss it. It closes through the close button, a
        // successful upload or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the dialog reference without dismissing the dialog.
        super.onDetachedFromWindow();
        dialog = null;
    }
}
