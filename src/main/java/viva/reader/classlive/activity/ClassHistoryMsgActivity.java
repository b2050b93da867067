/*
 * Shows one lesson's reply sheet for the lessonId passed in the launch intent. onCreate reads that
 * id, and initView binds the views and asks the presenter for data. The public callbacks setData,
 * onSuccess, onError, onEmpty and sendCommentTeacherContentStatus bring results back, and the last
 * four decide which layouts are visible. The field bean holds the lesson work from the latest
 * setData and gates both the student-comment dialog and the upload entry. The field dialog is
 * shared between showCommentTeacherDialog, which opens it, and sendCommentTeacherContentStatus,
 * which closes it after a successful send.
 */
package viva.reader.classlive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassStudentLessonReplyMsgBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.presenter.ClassHistoryMsgActivityPresenter;
import viva.reader.classlive.widget.ClassCourseListItemDialogView;
import viva.reader.classlive.widget.ClassMsgHeaderView;
import viva.reader.glideutil.GlideUtil;
import viva.reader.network.Result;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 回课单项消息界面
 */
public class ClassHistoryMsgActivity extends NewBaseFragmentActivity<ClassHistoryMsgActivityPresenter>implements View.OnClickListener {

    private ClassMsgHeaderView headerView;
    private ImageView headImg;
    private TextView name;
    private TextView address;
    private TextView msgStatus;//消息状态，是否点评
    private TextView status;//正常上课，没有上课
    private TextView teacherName;
    private ImageView teacherImg;
    private TextView commentTeacherT;
    private LinearLayout upLaod;
    private TextView upStatus;
    private TextView commentStatus;
    /**
     * Stays 0 when the launch intent lacks the extra, and that 0 is still sent to the presenter
     * and to the comment and recording calls.
     */
    private long lessonId;
    /**
     * Null until setData receives a LessonWork, and it keeps its last value if a later reply has
     * none; the student dialog and the upload tap both do nothing while it is null.
     */
    private ClassWorkBean bean;
    private View emptyView;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    private ScrollView contentLayout;
    /**
     * Non-null only while the comment-to-teacher dialog is open; it is cleared by the cancel
     * button and by a successful send.
     */
    private Dialog dialog;
    /**
     * The student-comment dialog; its close button dismisses it and clears this field.
     */
    private Dialog dialog2;
    private ClassCourseListItemDialogView dialogView;
    @Override
    protected ClassHistoryMsgActivityPresenter getPresenter() {
        return new ClassHistoryMsgActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_history_msg);
        Intent intent = getIntent();
        if (intent!=null){
            // getLongExtra falls back to 0 when the key "lessonId" is missing; invoke writes under
            // that same key.
            lessonId = intent.getLongExtra("lessonId",0);
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.class_video_top_back_img).setOnClickListener(this);
        ((TextView)findViewById(R.id.class_video_top_back_text)).setText("回课单");
        contentLayout = (ScrollView) findViewById(R.id.activity_history_msg_scrollview);
        headerView = (ClassMsgHeaderView) findViewById(R.id.activity_history_msg_headerview);
        headImg = (ImageView) findViewById(R.id.activity_history_msg_headimg);
        name = (TextView) findViewById(R.id.activity_history_msg_name);
        address = (TextView) findViewById(R.id.activity_history_msg_address);
        msgStatus = (TextView) findViewById(R.id.activity_history_msg_status);
        status = (TextView) findViewById(R.id.activity_history_status);
        teacherName = (TextView) findViewById(R.id.activity_history_msg_teacher_name);
        teacherImg = (ImageView) findViewById(R.id.activity_history_msg_teacher_headimg);
        TextView commentView = (TextView) findViewById(R.id.activity_history_msg_comment);
        commentTeacherT = (TextView) findViewById(R.id.activity_history_msg_comment_teacher);
        upLaod = (LinearLayout) findViewById(R.id.activity_history_msg_bottom_layout);
        upStatus = (TextView) findViewById(R.id.activity_history_msg_up_status_text);
        commentStatus = (TextView) findViewById(R.id.activity_history_msg_comment_status_text);
        // The hint is built from the full text plus the substring to set off, and it only shows
        // while the field holds no student message.
        commentTeacherT.setHint(TemplateUtils.setKeyRed("可点评老师本节教学内容等信息\n（非必填项）","（非必填项）", R.color.color_333333));
        commentView.setOnClickListener(this);
        commentTeacherT.setOnClickListener(this);
        upLaod.setOnClickListener(this);
        errorLayout = (LinearLayout)findViewById(R.id.activity_history_msg_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        // Tapping the network-error message acts as a retry; see the matching branch in onClick.
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_history_msg_empty);
        TextView tv_tip = (TextView)findViewById(R.id.tv_tip);
        tv_tip.setText("暂时没有内容");
        tv_tip.setVisibility(View.VISIBLE);
        headerView.imgLayoutVisible(View.GONE);

        // Runs last, after every field is bound, because the callbacks it leads to write into
        // these views without null checks on most of them.
        getData();
    }

    private void getData() {
        mPresenter.getData(lessonId);
    }
    /**
     * The header always gets the whole reply, but the other views change only when LessonWork is
     * present; replyBean itself must not be null.
     */
    public void setData(ClassStudentLessonReplyMsgBean replyBean){
        headerView.setData2(replyBean);
        if (replyBean.LessonWork!=null){
            bean = replyBean.LessonWork;
            // Only an online status of exactly 1 counts as attended; 0 or any other value shows
            // "没有上课".
            if (replyBean.LessonWork.getOnlineStatus()==1){
                //上课
                status.setText("正常上课");
            }else {
                status.setText("没有上课");
            }
            if (replyBean.LessonWork.Student!=null){
                GlideUtil.loadCircleImage(this,replyBean.LessonWork.Student.getHeadPortrait(),headImg);
                name.setText(replyBean.LessonWork.Student.getNickName());
                address.setText(replyBean.LessonWork.Student.getAreaName());
            }
            if (replyBean.LessonWork.Teacher!=null){
                GlideUtil.loadCircleImage(ClassHistoryMsgActivity.this,replyBean.LessonWork.Teacher.headPortrait,teacherImg);
                if (!StringUtil.isEmpty(replyBean.LessonWork.Teacher.nickName)){
                    teacherName.setText(replyBean.LessonWork.Teacher.nickName);
                }
            }
            // With a video uploaded, the video's review state comes from workReplyTime: for
            // example, a non-empty video with workReplyTime 0 shows "未点评" and "已上传". With no
            // video, the review line becomes a recording prompt and the upload label invites an
            // upload.
            if (!StringUtil.isEmpty(replyBean.LessonWork.getVideoWork())){
                if (replyBean.LessonWork.getWorkReplyTime() != 0){
                    commentStatus.setText("已点评");
                }else {
                    commentStatus.setText("未点评");
                }
                upStatus.setText("已上传");
            }else {
                commentStatus.setText("（可就本节课程教学内容录制对应视频，以供老师点评）");
                upStatus.setText("上传作品");
            }
            // The top badge follows lessonReplyTime, which is separate from the video's
            // workReplyTime, so the badge and the video line can disagree.
            if (replyBean.LessonWork.getLessonReplyTime()!=0){
                msgStatus.setText("已点评");
                msgStatus.setBackgroundResource(R.drawable.color_5fb831_half_bg);
            }else {
                msgStatus.setText("未点评");
                msgStatus.setBackgroundResource(R.drawable.color_fedde1_half_bg);
            }
            // This text also seeds the edit box the next time the comment-to-teacher dialog opens.
            commentTeacherT.setText(replyBean.LessonWork.getStudentMessage());

        }
    }

    /**
     * Success needs a non-null result with code 0. The dialog is dismissed, and the success toast
     * shown, only if it is still open, while the shown text is updated from the returned data
     * either way. Any other code leaves the dialog open and shows the failure toast.
     */
    public void sendCommentTeacherContentStatus(Result<String> commentStatus){
        if (commentStatus!=null && commentStatus.getCode()==0){
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
                ToastUtils.instance().showTextToast("发送成功");
            }
            commentTeacherT.setText(commentStatus.getData());
        }else {
            ToastUtils.instance().showTextToast("发送失败");
        }
    }

    /**
     * A new Dialog is built on every tap, so the edit box always starts from the text currently
     * shown.
     */
    private void showCommentTeacherDialog() {
        dialog = new Dialog(this,R.style.person_info_dialog);
        dialog.setContentView(R.layout.class_histoty_commnet_teacher_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.class_history_comment_teacher_edit);
        if (commentTeacherT!=null){
            editText.setText(commentTeacherT.getText());
        }
        dialog.findViewById(R.id.class_history_comment_teacher_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // Confirm does not dismiss the dialog itself; it stays open until
        // sendCommentTeacherContentStatus reports success.
        dialog.findViewById(R.id.class_history_comment_teacher_comfir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the emptiness check runs before sending; the text goes to the presenter
                // unchanged together with lessonId.
                if (!StringUtil.isEmpty(editText.getText().toString())){
                    mPresenter.sendCommentTeahcerContent(editText.getText().toString(), lessonId);
                }else {
                    ToastUtils.instance().showTextToast("内容不能为空");
                }
            }
        });
        // With outside taps disabled, only the cancel button or a successful send closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Before data arrives, or when the reply had no LessonWork, tapping the comment view does
     * nothing.
     */
    private void showCommentStudentDialog() {
        if (bean==null){
            return;
        }
        dialog2 = new Dialog(this,R.style.person_info_dialog);
        dialogView = new ClassCourseListItemDialogView(this);
        dialogView.setData(bean, lessonId);
        dialog2.setContentView(dialogView);
        Window window = dialog2.getWindow();
        if (window!=null){
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog width is the configured width less 10, and the dialog is centred.
            lp.width = VivaApplication.config.getWidth()-10;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }
        // The close button lives in the layout of ClassCourseListItemDialogView, so it is looked
        // up through the dialog after setContentView.
        View closeView = dialog2.findViewById(R.id.class_courselist_list_item_dialog_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog2 !=null){
                    dialog2.dismiss();
                    dialog2 = null;
                }
            }
        });
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so each guard tests
     * what is actually on screen before changing it. Success reveals the content, the header and
     * the upload bar, and hides the empty, error and progress views.
     */
    public void onSuccess() {
        if (emptyView!=null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if (contentLayout!=null&&!contentLayout.isShown()){
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (headerView!=null && !headerView.isShown()){
            headerView.setVisibility(View.VISIBLE);
        }
        if (upLaod!=null && !upLaod.isShown()){
            upLaod.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both errorLayout and its inner retry message are made visible, because a retry tap hid only
     * the inner message.
     */
    public void onError() {
        if (emptyView!=null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout!=null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout!=null&&!errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if (contentLayout!=null&&contentLayout.isShown()){
            contentLayout.setVisibility(View.GONE);
        }
        if (headerView!=null && headerView.isShown()){
            headerView.setVisibility(View.GONE);
        }
        if (upLaod!=null && upLaod.isShown()){
            upLaod.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike onError, this leaves errorMsgLayout as it is and only hides its parent errorLayout.
     */
    public void onEmpty() {
        if (errorLayout!=null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (emptyView!=null && !emptyView.isShown()){
            emptyView.setVisibility(View.VISIBLE);
        }
        if (contentLayout!=null&&contentLayout.isShown()){
            contentLayout.setVisibility(View.GONE);
        }
        if (headerView!=null && headerView.isShown()){
            headerView.setVisibility(View.GONE);
        }
        if (upLaod!=null && upLaod.isShown()){
            upLaod.setVisibility(View.GONE);
        }
        if (sign_progressbar!=null&&sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_video_top_back_img:
                finish();
                break;
            case R.id.activity_history_msg_comment_teacher:
                showCommentTeacherDialog();
                break;
            case R.id.activity_history_msg_comment:
                showCommentStudentDialog();
                break;
            case R.id.activity_history_msg_bottom_layout:
                // 已上传作品时不再进入录制
                if (bean!=null && !StringUtil.isEmpty(bean.getVideoWork())){

                }else {
                    if (bean!=null){
                        VideoRecordActivity.invoke(this,5,lessonId);
                    }
                }
                break;
            case R.id.discover_net_error_Layout:
                // Only the inner message is hidden; errorLayout stays until the next callback
                // decides which layout shows.
                sign_progressbar.setVisibility(View.VISIBLE);
                errorMsgLayout.setVisibility(View.GONE);
                getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Launches the sheet for one lesson; the extra key must match the one read in onCreate.
     */
    public static void invoke(Context mContext,long lessonId){
        Intent intent = new Intent(mContext, ClassHistoryMsgActivity.class);
        intent.putExtra("lessonId",lessonId);
        mContext.startActivity(intent);
    }
}
