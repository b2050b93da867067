/*
 * Shows a teacher's lesson-return list in an XListView. onCreate inflates the layout, and initView
 * wires the back button, the retry area and the scroll listener before asking mPresenter for the
 * first page. setData handles a first page by replacing the adapter, and setLoadMoreData appends a
 * later batch; both pass the batch size to setFootViewStatus, which decides whether the footer
 * offers more. Scrolling to the last row and stopping requests the next batch. onSuccess, onError
 * and onEmpty switch between the list, error, empty and progress views.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.adapter.ClassTeacherLessonReturnAdapter;
import viva.reader.classlive.bean.ClassTeacherFinishClassAndLessonReplyBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnBean;
import viva.reader.classlive.presenter.ClassTeacherLessonReturnActivityPresnter;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class ClassTeacherLessonReturnActivity extends NewBaseFragmentActivity<ClassTeacherLessonReturnActivityPresnter> implements XListView.IXListViewOnError,View.OnClickListener,AbsListView.OnScrollListener {


    @Override
    protected ClassTeacherLessonReturnActivityPresnter getPresenter() {
        return new ClassTeacherLessonReturnActivityPresnter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    private XListView  listView;
    private ClassTeacherLessonReturnAdapter adapter;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    private View emptyView;

    /**
     * Adapter index of the last row on screen. onScroll keeps it current and onScrollStateChanged
     * reads it when scrolling stops.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_teacher_lesson_return);
        initView();
    }

    private void initView(){
        ImageView top_back = (ImageView)findViewById(R.id.class_video_top_back_img);
        top_back.setOnClickListener(this);

        TextView back_text = (TextView) findViewById(R.id.class_video_top_back_text);
        back_text.setText("回课单");
        listView = (XListView) findViewById(R.id.activity_class_teacher_lesson_return_listview);
        // Pull-to-refresh is off, so data comes only from the first load, the retry area and
        // load-more at the bottom.
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(this);

        errorLayout = (LinearLayout)findViewById(R.id.activity_class_teacher_lesson_return_errorlayout);
        errorMsgLayout = (LinearLayout)findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout)findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);

        emptyView = findViewById(R.id.activity_class_teacher_lesson_return_empty);
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("暂时没有内容");
        tv_tip.setVisibility(View.VISIBLE);
        // The first page is requested only after every view is bound, because the result handlers
        // write into these fields.
        mPresenter.getData();

    }

    public void setData(ClassTeacherLessonReturnBean finishClassBean){
        // A fresh adapter is built on each call, so a later setData drops rows that
        // setLoadMoreData appended. The adapter gets the bean even when it is null; only the
        // footer and empty handling below branch on null.
        adapter = new ClassTeacherLessonReturnAdapter(finishClassBean,this);
        listView.setAdapter(adapter);
        if(finishClassBean != null){
            // The first page's size is the finished count plus the unfinished count, and a missing
            // list counts as zero. For example, 3 finished and 1 unfinished give 4, which is under
            // 5 and ends load-more.
            int sum = 0;
            if(finishClassBean.finishedRecords != null){
                sum += finishClassBean.finishedRecords.size();
            }
            if(finishClassBean.unfinishedRecords != null){
                sum += finishClassBean.unfinishedRecords.size();
            }
            setFootViewStatus(sum);
        }else{
            onEmpty();
        }
    }

    public void setLoadMoreData(ClassTeacherFinishClassAndLessonReplyBean finishClassBean){
        // Only a non-null batch is appended. A null bean or a null record list counts as zero
        // items, which switches the footer to no-more.
        if(finishClassBean != null &&finishClassBean.records != null){
            setFootViewStatus(finishClassBean.records.size());
            adapter.appendData(finishClassBean.records);
        }else{
            setFootViewStatus(0);
        }
    }


    /**
     * Does nothing when the list has no footer. A batch of exactly 5 resets the footer to its
     * initial state, so the next bottom scroll can load again.
     */
    private void setFootViewStatus(int dataSize){
        // fewer than a page of items means there is nothing more to load
        if(dataSize<5){
            if(listView.mFooterView!=null){
                listView.mFooterView.setNoLoadMore();
            }
        }else {
            if(listView.mFooterView!=null){
                listView.mFooterView.setLoadMoreInit();
            }
        }
    }
    @Override
    public void onSuccess() {
        // isShown also needs every ancestor to be visible, and each view is switched only when it
        // reports the wrong state. This shows the list and hides the empty, error and progress
        // views.
        if(emptyView != null && emptyView.isShown()){
        	emptyView.setVisibility(View.GONE);
        }

        if(errorLayout != null && errorLayout.isShown()){
        	errorLayout.setVisibility(View.GONE);
        }
        if(listView != null && !listView.isShown()){
        	listView.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
        	sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        // Shows the error area and its retry message and hides the empty and progress views. The
        // list keeps its current visibility.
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

    }

    @Override
    public void onEmpty() {
        // Shows the empty tip and hides the error and progress views. The list's visibility is not
        // changed here.
        if(errorLayout != null && errorLayout.isShown()){
        	errorLayout.setVisibility(View.GONE);
        }
        if(emptyView != null && !emptyView.isShown()){
        	emptyView.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
        	sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_video_top_back_img:
                finish();
                break;
            case R.id.discover_net_error_Layout:
                // Retry swaps the error message for the progress bar and asks for the first page
                // again. The bar stays visible until onSuccess, onError or onEmpty hides it.
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                mPresenter.getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the retry view from keeping a reference to this activity.
        if(errorMsgLayout != null){
            errorMsgLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More is loaded only when scrolling has stopped and the last visible index reaches the
        // adapter's final index. With 10 rows and lastVisibleItem 9, the check 9 >= 9 sends a
        // request.
        if(scrollState == SCROLL_STATE_IDLE && adapter !=null && lastVisibleItem >= adapter.getCount()-1){
            if(NetworkUtil.isNetConnected(this)){
                // An empty adapter never asks for more, even at the bottom.
                if(adapter != null && adapter.getCount()>0){
                    if(listView.mFooterView!=null){
                        listView.mFooterView.setLoadingMore();
                    }

                    mPresenter.getHistoryFinishLessonList();
                }
            }else{

                // When offline, no request is made: a toast is shown and the list's stopLoadMore
                // is called.
                ToastUtils.instance().showTextToast(this,R.string.network_disable);
                if(listView != null){
                    listView.stopLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is the first visible index plus the visible count, minus one. With rows 4 to 9 on
        // screen it gives 4 + 6 - 1 = 9.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Starts the screen with no extras, because the list needs no parameters.
     */
    public static void invoke(Context context){
        Intent intent=new Intent(context, ClassTeacherLessonReturnActivity.class);
        context.startActivity(intent);
    }
}
