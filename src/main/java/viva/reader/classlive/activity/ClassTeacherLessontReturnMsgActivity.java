/*
 * Shows the detail of one lesson return. The lesson id from the launching Intent drives two
 * presenter requests, one for the lesson and one for the following class. setData fills a header
 * view and builds one ClassCourselistItemView per lesson work, and setNextClassData reveals a
 * next-class row when a next record exists. onSuccess, onError and onEmpty switch the content
 * block against the error, empty and progress views. The activity registers on the default
 * EventBus in onCreate and unregisters in onDestroy, passing record-stop events to the object
 * given through setAnInterface.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassTeacherLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherNextClassBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.class_interface.ClassTeacherStopMediaRecordInterface;
import viva.reader.classlive.presenter.ClassCourseListActivityPresenter;
import viva.reader.classlive.widget.ClassCourselistItemView;
import viva.reader.classlive.widget.ClassMsgHeaderView;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.NetworkUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class ClassTeacherLessontReturnMsgActivity extends NewBaseFragmentActivity<ClassCourseListActivityPresenter> implements XListView.IXListViewOnError,View.OnClickListener{

    @Override
    protected ClassCourseListActivityPresenter getPresenter() {
        return new ClassCourseListActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    private TextView contentTitle;
    private LinearLayout layout;
    private ClassMsgHeaderView headerView;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    private View emptyView;

    /**
     * The lesson to show. It stays 0 when the Intent has no lessonId extra and is passed unchanged
     * to both presenter requests.
     */
    private long lessonId;
    /**
     * Receives stop() when a record-stop event arrives. It is null until setAnInterface is called.
     */
    private ClassTeacherStopMediaRecordInterface anInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_courselist);
        Intent intent=getIntent();
        if(intent!=null){
            // Falls back to 0 when the activity was started without the extra that invoke puts.
            lessonId = intent.getLongExtra("lessonId",0);
        }
        initView();
        // getData runs after initView because its results are written into the views bound there.
        getData();
        // Registered here and unregistered in onDestroy, so events reach this screen for as long
        // as it exists.
        EventBus.getDefault().register(this);
        requestPermission(111, -1);
    }

    private void initView(){
        ImageView top_back = (ImageView)findViewById(R.id.class_video_top_back_img);
        top_back.setOnClickListener(this);

        TextView back_text = (TextView) findViewById(R.id.class_video_top_back_text);
        back_text.setText("回课单");

        contentTitle = (TextView)findViewById(R.id.activity_class_courselist_title);
        layout = (LinearLayout)findViewById(R.id.activity_class_courselist_layout);
        headerView = (ClassMsgHeaderView)findViewById(R.id.activity_class_courselist_header);
        contentLayout = (LinearLayout)findViewById(R.id.activity_class_courselist_content);
        errorLayout = (LinearLayout)findViewById(R.id.activity_class_courselist_errorlayout);
        errorMsgLayout = (LinearLayout)findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout)findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);

        emptyView = findViewById(R.id.activity_class_courselist_empty);
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("暂时没有内容");
        tv_tip.setVisibility(View.VISIBLE);
    }

    /**
     * Both requests use the same lessonId. When offline, only a toast is shown: nothing is
     * requested and the error and progress views are left as they are.
     */
    public void getData(){
        if(NetworkUtil.isNetConnected(this)){
            mPresenter.getData(lessonId);
            mPresenter.getNextClassData(lessonId);
        }else{
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    /**
     * lessonReplyBean is used without a null check, so the caller must pass a non-null bean.
     */
    public void setData(ClassTeacherLessonReplyBean lessonReplyBean){
        headerView.setData(lessonReplyBean);
        if(lessonReplyBean.LessonWorks == null || lessonReplyBean.LessonWorks.size() == 0){
            // With no works, only the section title is hidden. Item views added by an earlier call
            // stay in contentLayout.
            contentTitle.setVisibility(View.GONE);
        }else {
            // Clearing first keeps repeated calls, such as after a retry, from stacking duplicate
            // items.
            contentLayout.removeAllViews();
            for (ClassWorkBean workBean : lessonReplyBean.LessonWorks){
                // Null entries are skipped, so there can be fewer items than list entries. Each
                // item also receives the lesson id.
                if (workBean != null){
                    ClassCourselistItemView itemView = new ClassCourselistItemView(this);
                    itemView.setData(workBean,lessonReplyBean.id);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    // These margins are in pixels and leave a 14 px gap below each item.
                    params.setMargins(0,0,0,14);
                    contentLayout.addView(itemView,params);
                }
            }
        }

    }

    public void setNextClassData(ClassTeacherNextClassBean nextClassBean){
        // A next record counts only when its id is non-zero; otherwise the next-class views keep
        // their layout default. Once shown, they are never hidden again by this method.
        if(nextClassBean != null && nextClassBean.nextRecord != null && nextClassBean.nextRecord.id != 0){
            findViewById(R.id.activity_class_courselist_next_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_class_courselist_next_text).setVisibility(View.VISIBLE);

            TextView next_msg = (TextView)findViewById(R.id.activity_class_courselist_next_title);
            TextView next_time = (TextView)findViewById(R.id.activity_class_courselist_next_time);
            next_msg.setText(nextClassBean.nextRecord.getName());
            // With a single argument, %s only turns the DateUtil result into text.
            next_time.setText(String.format("%s", DateUtil.getClassTime2(nextClassBean.nextRecord.startDate,nextClassBean.nextRecord.endDate)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_video_top_back_img:
                finish();
                break;
            case R.id.discover_net_error_Layout:
                // The progress bar replaces the error message only when online. getData runs
                // either way; when offline it only shows a toast, so the error message stays.
                if(NetworkUtil.isNetConnected(this)){
                    errorMsgLayout.setVisibility(View.GONE);
                    sign_progressbar.setVisibility(View.VISIBLE);
                }
                getData();
                break;
        }
    }


    @Override
    public void onSuccess() {
        if(emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }

        if(errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        // The content block is shown only if isShown reports it hidden, which also covers a hidden
        // ancestor.
        if(layout != null && !layout.isShown()){
            layout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        if(emptyView != null && emptyView.isShown()){
            emptyView.setVisibility(View.GONE);
        }
        if(errorLayout != null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if(errorMsgLayout != null && !errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        // Unlike the list screen, an error here also hides the content block; onEmpty does the
        // same.
        if(layout != null && layout.isShown()){
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmpty() {
        if(errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if(emptyView != null && !emptyView.isShown()){
            emptyView.setVisibility(View.VISIBLE);
        }
        if(layout != null && layout.isShown()){
            layout.setVisibility(View.GONE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onStop() {
        // Only calls the superclass, so nothing extra happens on stop.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(errorMsgLayout != null){
            errorMsgLayout.setOnClickListener(null);
        }

        // Pairs with the register call in onCreate so the bus no longer delivers to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent vivaApplicationEvent){
        if(vivaApplicationEvent == null){
            return;
        }
        switch (vivaApplicationEvent.getEventId()){
            case VivaEventID.CLASS_TEACHER_RECORD_STOP://停止录音
                // anInterface must already be set through setAnInterface, or this call throws
                // NullPointerException.
                anInterface.stop();
                break;
        }
    }

    /**
     * Puts the lesson id under the same key that onCreate reads.
     */
    public static void invoke(Context context, long lessonId){
        Intent intent=new Intent(context, ClassTeacherLessontReturnMsgActivity.class);
        intent.putExtra("lessonId",lessonId);
        context.startActivity(intent);
    }

    /**
     * Sets the object that receives stop() when a record-stop event arrives.
     */
    public void setAnInterface(ClassTeacherStopMediaRecordInterface anInterface) {
        this.anInterface = anInterface;
    }

}
