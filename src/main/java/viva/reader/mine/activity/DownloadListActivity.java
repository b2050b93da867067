/*
 * Lists downloaded magazines in a grid and lets the user pick several of them for removal. The
 * right title button switches between browsing and editing, and its current text is the only
 * record of the mode: onItemClick and setDeleteNum both read it. In edit mode each tap flips the
 * item's isCheck flag, and mDeleteNum counts the selection, which the delete button and the title
 * show. Select-all and delete go through the presenter. Download progress events from EventBus
 * copy new fields into the matching item and redraw the grid.
 */
package viva.reader.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.mine.adapter.DownloadListAdapter;
import viva.reader.mine.presenter.DownloadListPresenter;
import viva.reader.util.AppUtil;

public class DownloadListActivity extends NewBaseFragmentActivity<DownloadListPresenter> implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout mLayoutCheck;
    private CheckBox mAllSelect;
    private TextView mTvDelete;
    private TextView mTvRight;
    private TextView mTvTitle;
    private int mDeleteNum = 0;
    private RelativeLayout mLayoutBottom;
    private RelativeLayout mProgressLayout;
    private LinearLayout mConnectionFailedLayout;
    private TextView networkErrorFlushBtn;
    private ImageView networkErrorImage;
    private ArrayList<DownloadMagBean> mListData;
    private DownloadListAdapter mAdapter;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private DownloadMagBean bean;
    private GridView mGridView;

    @Override
    protected DownloadListPresenter getPresenter() {
        return new DownloadListPresenter(this);
    }

    /**
     * Opens the screen with a plain intent; the list is loaded in onCreate.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, DownloadListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list_layout);
        initView();
        mPresenter.initData();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.me_center_title);
        mTvTitle.setText("我的下载");
        ((ImageView) findViewById(R.id.me_title)).setOnClickListener(this);
        mTvRight = (TextView) findViewById(R.id.download_right);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(this);
        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
        networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_empty);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        noDataText.setText("您还没有下载过杂志");
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.m_grid_view);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.m_layout_bottom);
        mLayoutCheck = (LinearLayout) findViewById(R.id.m_layout_check);
        mLayoutCheck.setOnClickListener(this);
        mAllSelect = (CheckBox) findViewById(R.id.m_check_box);
        mTvDelete = (TextView) findViewById(R.id.m_tv_delete);
        mTvDelete.setOnClickListener(this);
        // The list is created once and shared with the adapter; getListData(List) refills this
        // same object.
        mListData = new ArrayList<DownloadMagBean>();
        mAdapter = new DownloadListAdapter(this, mListData);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_layout_check:
                // Tapping the row flips the checkbox and applies it to every item through the
                // presenter. The count becomes the full list size or zero, so 5 magazines give
                // "删除（5）".
                mAllSelect.setChecked(!mAllSelect.isChecked());
                mPresenter.setIsAllSelect(mAllSelect.isChecked());
                setDeleteNum(mAllSelect.isChecked() ? mListData.size() : 0);
                notifyData();
                break;
            //***************** 编辑状态
            case R.id.m_tv_delete:
                // Does nothing when the presenter reports no checked items. Otherwise it resets
                // the selection count and the checkbox, and shows the empty layout if mListData
                // has no items left. It then hands the checked items to the download service with
                // REMOVE.
                ArrayList<DownloadMagBean> listData = mPresenter.getAllCheckData();
                if(listData == null || listData.isEmpty()){
                    return;
                }
                setDeleteNum(0);
                mAllSelect.setChecked(false);
                notifyData();
                if(mListData.isEmpty()){
                    showNoDataLayout();
                }
                DownloadMagUtil.startDownloadServiceDelete(listData, DownloadMagUtil.REMOVE);
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                showListData();
                mPresenter.initData();
                break;
            case R.id.me_title:
                finish();
                break;
            case R.id.download_right://编辑
                TextView r = (TextView) v;
                // Entering edit mode swaps the label and title and shows the bottom bar. Leaving
                // it sets the label back first, so setDeleteNum sees browse mode and restores the
                // list title; it also clears every selection through the presenter.
                if (r.getText().toString().equals("编辑")) {
                    r.setText("取消");
                    mTvTitle.setText("编辑杂志");
                    mLayoutBottom.setVisibility(View.VISIBLE);
                } else {
                    r.setText("编辑");
                    mPresenter.setIsAllSelect(false);
                    mLayoutBottom.setVisibility(View.GONE);
                    mAllSelect.setChecked(false);
                    setDeleteNum(0);
                    notifyData();
                }
                break;
        }
    }

    /**
     * Despite the getter-like name, this replaces the shown items with listData in place and
     * redraws the grid.
     */
    public void getListData(List<DownloadMagBean> listData) {
        mListData.clear();
        mListData.addAll(listData);
        notifyData();
    }

    /**
     * Returns the live list itself, so a caller that changes it changes what the grid shows once
     * notifyData runs.
     */
    public ArrayList<DownloadMagBean> getListData() {
        return mListData;
    }

    public void startLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Also hides the edit button and the bottom bar, since with nothing shown there is nothing to
     * select.
     */
    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the progress layout and the edit button as they are.
     */
    public void showConnectionFailedLayout() {
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    public void showListData() {
        mConnectionFailedLayout.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is kept in bean. In browse mode the presenter handles the tap only when
        // AppUtil.isFastClick(50) returns true.
        bean = mListData.get(position);
        if (mTvRight.getText().toString().equals("编辑")) {
            if (AppUtil.isFastClick(50)) {
                mPresenter.clickItem(this,bean);
                notifyData();
            }
        } else {
            // In edit mode the tap toggles isCheck between 1 and 0 and moves the count with it:
            // with 2 selected, checking a third gives 3, and unchecking one gives 1. The
            // select-all box then mirrors the presenter's answer.
            if (bean.isCheck == 1) {
                bean.isCheck = 0;
                mDeleteNum--;
            } else {
                bean.isCheck = 1;
                mDeleteNum++;
            }
            notifyData();
            setDeleteNum(mDeleteNum);
            mAllSelect.setChecked(mPresenter.getIsAllSelect());
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDeleteNum(int num) {
        mDeleteNum = num;
        mTvDelete.setText("删除（" + mDeleteNum + "）");
        if (mTvRight.getText().toString().equals("编辑")) {
            mTvTitle.setText("我的下载");
        } else {
            mTvTitle.setText(mDeleteNum == 0 ? "编辑杂志" : "已选择" + mDeleteNum + "本杂志");
        }
    }

    /**
     * Returns quietly if the adapter has not been built yet.
     */
    public void notifyData() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Declared without a thread mode, so EventBus runs it on the posting thread. Only
     * REFRESH_DOWNLOAD_MAG_MSG with a DownloadMagBean payload is handled, and nothing happens
     * while the list is empty.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) return;
        if (event.getEventId() == VivaEventID.REFRESH_DOWNLOAD_MAG_MSG) {
            Object obj = event.getData();
            if (obj == null || !(obj instanceof DownloadMagBean)) return;
            if (mListData == null || mAdapter == null || mListData.isEmpty()) return;
            DownloadMagBean changedBean = (DownloadMagBean) obj;
            // Items are matched by magId, and only the first match is updated. Fields not copied
            // here, such as isCheck, keep their values, so a selection survives a progress update.
            for (DownloadMagBean mBean : mListData) {
                if (mBean.magId.equals(changedBean.magId)) {//只赋值部分可能会更新的数据
                    mBean.status = changedBean.status;
                    mBean.msgStatus = changedBean.msgStatus;
                    mBean.msg = changedBean.msg;
                    mBean.file_length = changedBean.file_length;
                    mBean.download_file_length = changedBean.download_file_length;
                    mBean.file_img = changedBean.file_img;
                    mBean.file_desc = changedBean.file_desc;
                    mBean.file_title = changedBean.file_title;
                    mBean.onLineUrl = changedBean.onLineUrl;
                    mBean.type = changedBean.type;
                    mBean.downloadTime = changedBean.downloadTime;
                    mBean.filtePath = changedBean.filtePath;
                    mBean.fileZipPath = changedBean.fileZipPath;
                    // The redraw is posted to the UI thread because this handler runs on the
                    // thread that posted the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyData();
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters after super.onDestroy, so events can still arrive during the base teardown.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty, so this hook does nothing for this screen.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }
}
