/*
 * Shows student feedback for one lesson as a header view above a list of work items, with empty,
 * error and loading states around them. onCreate reads the lesson id, sets up the views and calls
 * getData, which asks the presenter to load data for that id. setData, onSuccess, onError and
 * onEmpty are public hooks that fill the list and switch which state is visible. Tapping the
 * network-error area hides it, shows the progress bar and calls getData again.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassTeacherLessonStudentReplyBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.presenter.ClassFeedBackListActivityPresenter;
import viva.reader.classlive.widget.ClassFeedBackItemView;
import viva.reader.classlive.widget.ClassMsgHeaderView;

public class ClassFeedBackListActivity extends NewBaseFragmentActivity<ClassFeedBackListActivityPresenter> implements View.OnClickListener {


    private ClassMsgHeaderView headerView;
    private LinearLayout contenLayout;

    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private View emptyView;
    private LinearLayout layout;
    private LinearLayout sign_progressbar;

    /**
     * Stays 0 when the Intent is null or lacks the extra.
     */
    private long lessonId;

    @Override
    protected ClassFeedBackListActivityPresenter getPresenter() {
        return new ClassFeedBackListActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_feedback);

        Intent intent = getIntent();
        if (intent!=null){
            lessonId = intent.getLongExtra("lessonId",0);
        }

        initView();
        getData();
    }

    private void initView() {
        ((ImageView)findViewById(R.id.class_video_top_back_img)).setOnClickListener(this);
        ((TextView)findViewById(R.id.class_video_top_back_text)).setText("学员反馈");
        layout = (LinearLayout) findViewById(R.id.activity_class_feedback_layout);
        headerView = findViewById(R.id.activity_class_feedback_headerview);
        contenLayout = findViewById(R.id.activity_class_feedback_content);

        errorLayout = (LinearLayout) findViewById(R.id.activity_class_feedback_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_class_feedback_empty);
        // The tip text is fixed here once; onEmpty later toggles only emptyView.
        TextView empty = (TextView) findViewById(R.id.tv_tip);
        empty.setText("暂时没有内容");
        empty.setVisibility(View.VISIBLE);
    }

    private void getData() {
        mPresenter.getData(lessonId);
    }


    /**
     * Passes the whole bean to the header, then appends one ClassFeedBackItemView for each
     * non-null work, with full width, wrapped height and a 14-pixel bottom margin. Existing rows
     * are not removed first.
     */
    public void setData(ClassTeacherLessonStudentReplyBean bean) {
        headerView.setData(bean);
        if (bean.LessonWorks!=null){
            for (ClassWorkBean work: bean.LessonWorks
                 ) {
                if (work!=null){
                    ClassFeedBackItemView view = new ClassFeedBackItemView(this);
                    view.setData(work);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,0,14);
                    contenLayout.addView(view,params);
                }
            }
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * Each state method changes a view only when its isShown result differs from the target;
     * isShown is also false when an ancestor is hidden. Success hides the empty, error and
     * progress views and shows the content layout.
     */
    public void onSuccess() {
        if (emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (layout != null && !layout.isShown()){
            layout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Error shows both the outer error container and its retry message area, because a retry click
     * hides only the message area.
     */
    public void onError() {
        if (emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if (errorLayout != null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if (errorMsgLayout != null && !errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if (layout != null && layout.isShown()){
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hides the error, content and progress views and shows emptyView; errorMsgLayout is
     * left as it is.
     */
    public void onEmpty() {
        if (errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if (emptyView != null && !emptyView.isShown()){
            emptyView.setVisibility(View.VISIBLE);
        }
        if (layout != null && layout.isShown()){
            layout.setVisibility(View.GONE);
        }
        if (sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_video_top_back_img:
                finish();
                break;
            // Swaps the error message for the progress bar before reloading. The outer errorLayout
            // stays visible until one of the state methods hides it.
            case R.id.discover_net_error_Layout:
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
        }
    }

    /**
     * Puts the lesson id in a long extra under the key that onCreate reads.
     */
    public static void invoke(Context context, long id) {
        Intent intent = new Intent(context, ClassFeedBackListActivity.class);
        intent.putExtra("lessonId",id);
        context.startActivity(intent);
    }
}
