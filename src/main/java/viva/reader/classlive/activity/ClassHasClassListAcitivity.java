/*
 * Lists finished lessons in pages. Whether the teacher or student variant is requested is fixed
 * once in onCreate from LoginUtil. The presenter fetches data and calls back into
 * setTeacherFinishedLessonData or setStudentFinishedLessonData. Those feed setData, which builds
 * the adapter on the first page and appends later ones. Scrolling to the end while idle calls
 * getData again, and the footer state from the last page tells the user whether more may come.
 * onSuccess, onError and onEmpty switch between the list, the empty tip, the error layout and the
 * progress bar; tapping the error layout retries.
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

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.adapter.ClassHasClassListAdapter;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassStudentFinishedLessonBean;
import viva.reader.classlive.bean.ClassTeacherFinishedLessonBean;
import viva.reader.classlive.presenter.ClassHasClassListAcitivityPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class ClassHasClassListAcitivity extends NewBaseFragmentActivity<ClassHasClassListAcitivityPresenter> implements XListView.IXListViewOnError, View.OnClickListener, AbsListView.OnScrollListener {
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private View emptyView;
    private XListView listView;
    /**
     * Read once at creation; a role change while the screen is open does not switch which list is
     * requested.
     */
    private boolean isTeacher;
    private ClassHasClassListAdapter hasClassListAdapter;
    /**
     * Adapter position of the last visible row, refreshed by onScroll and read when scrolling
     * stops.
     */
    private int lastVisibleItem;
    private LinearLayout sign_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_has_class_list);
        // Must be set before initView, because initView calls getData, which branches on it.
        isTeacher = LoginUtil.getUserTeahcerOrAssistant();
        initView();
    }

    @Override
    protected ClassHasClassListAcitivityPresenter getPresenter() {
        return new ClassHasClassListAcitivityPresenter(this);
    }

    private void initView() {
        ((ImageView) findViewById(R.id.class_video_top_back_img)).setOnClickListener(this);
        ((TextView) findViewById(R.id.class_video_top_back_text)).setText("回课单");
        errorLayout = (LinearLayout) findViewById(R.id.activity_class_has_class_errorlayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
        errorMsgLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.activity_class_has_class_empty);
        TextView viewById = (TextView) findViewById(R.id.tv_tip);
        viewById.setText("暂时没有内容");
        viewById.setVisibility(View.VISIBLE);
        listView = (XListView) findViewById(R.id.activity_class_has_class_listview);
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(this);
        getData();
    }

    /**
     * Each call requests data from the presenter without passing a page, for both first load and
     * load-more.
     */
    private void getData() {
        if (isTeacher) {
            mPresenter.getTeacherFinishedLessonData();
        } else {
            mPresenter.getStudentFinishedLessonData();
        }
    }

    public void setStudentFinishedLessonData(ClassStudentFinishedLessonBean studentHasClassLists, boolean isOnRefresh) {
        // The empty view is shown only on a non-refresh call with null or no records. On a refresh
        // call, an empty result still goes to setData and appends nothing.
        if (!isOnRefresh) {
            if (studentHasClassLists.records == null || studentHasClassLists.records.isEmpty()) {
                onEmpty();
                return;
            }
        }
        setData(studentHasClassLists.records);
    }

    public void setTeacherFinishedLessonData(ClassTeacherFinishedLessonBean teacherHasClassLists, boolean isOnRefresh) {
        if (!isOnRefresh) {
            if (teacherHasClassLists.records == null || teacherHasClassLists.records.isEmpty()) {
                onEmpty();
                return;
            }
        }
        setData(teacherHasClassLists.records);
    }

    /**
     * Example: a first page of 10 records creates the adapter and resets the footer for more. A
     * later page of 7 is appended and sets the footer to no-more. A null list also sets no-more.
     */
    private void setData(ArrayList<ClassBean> list) {
        if (hasClassListAdapter == null) {
            hasClassListAdapter = new ClassHasClassListAdapter(this, isTeacher, list);
            listView.setAdapter(hasClassListAdapter);
        } else {
            hasClassListAdapter.appendData(list);
        }
        // A full page means more items may follow
        if (list != null && list.size() >= 10) {
            if (listView.mFooterView != null) {
                listView.mFooterView.setLoadMoreInit();
            }
        } else {
            if (listView.mFooterView != null) {
                listView.mFooterView.setNoLoadMore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_video_top_back_img:
                finish();
                break;
            // Retry hides the error message and shows the progress bar before re-requesting;
            // onSuccess, onError or onEmpty hide the progress bar again.
            case R.id.discover_net_error_Layout:
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
        }
    }

    @Override
    public void onSuccess() {
        if (emptyView != null) {
            if (emptyView.isShown()) {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (errorLayout != null) {
            if (errorLayout.isShown()) {
                errorLayout.setVisibility(View.GONE);
            }
        }
        if (sign_progressbar != null) {
            sign_progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        if (emptyView != null) {
            if (emptyView.isShown()) {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (errorLayout != null) {
            if (!errorLayout.isShown()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
        if (sign_progressbar != null) {
            if (sign_progressbar.isShown()) {
                sign_progressbar.setVisibility(View.GONE);
            }
        }
        if (errorMsgLayout != null) {
            if (!errorMsgLayout.isShown()) {
                errorMsgLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEmpty() {
        if (errorLayout != null) {
            if (errorLayout.isShown()) {
                errorLayout.setVisibility(View.GONE);
            }
        }
        if (emptyView != null) {
            if (!emptyView.isShown()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        if (sign_progressbar != null) {
            if (sign_progressbar.isShown()) {
                sign_progressbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the retry listener so the error layout no longer refers back to this activity.
        if (errorMsgLayout != null) {
            errorMsgLayout.setOnClickListener(null);
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            // Loads more only at the end of a list reaching past position 5. For example, with
            // first visible 3 and 8 visible rows, lastVisibleItem is 10. Against an adapter count
            // of 10, 10 ≥ 9 and 10 > 5, so loading starts. A list whose last visible position is 5
            // or lower does not load more.
            if (hasClassListAdapter != null && lastVisibleItem >= hasClassListAdapter.getCount() - 1 && lastVisibleItem > 5) {
                if (NetworkUtil.isNetConnected(this)) {
                    if (hasClassListAdapter != null) {
                        if (hasClassListAdapter.getCount() > 0) {
                            if (listView.mFooterView != null) {
                                listView.mFooterView.setLoadingMore();
                            }
                            getData();
                        }
                    }
                } else {
                    // Offline, it shows the network toast and stops the footer's loading state
                    // instead of requesting.
                    ToastUtils.instance().showTextToast(this, R.string.network_disable);
                    if (listView != null) {
                        listView.stopLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 3 with 8 visible rows gives 3 + 8 - 1 = 10.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ClassHasClassListAcitivity.class);
        context.startActivity(intent);
    }
}
