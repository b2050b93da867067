/*
 * Hosts a ShortVideoListFragment and drives its edit mode from the title bar. The right-hand text
 * toggles edit mode, a bottom bar offers select-all and delete, and the title and delete label
 * show how many items are selected. The fragment reports selection changes back through
 * refreshDeleteNum, refreshAllSelected and editBtnIsClick. Deletion finishes through an EventBus
 * event that clears the selection. The EventBus registration in onCreate must be matched by the
 * unregister call in onDestroy.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.mine.fragment.ShortVideoListFragment;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * 我的畅拍
 */

public class ShortVideoListActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = "ShortVideoListActivity";
	/**
	 * Number of items currently selected for deletion; it is shown in the title and the delete
	 * label and checked against the 200 limit.
	 */
	private int mDeleteNum = 0;
	/**
	 * Launch mode from the intent: 1 shows the record button outside edit mode, and any other
	 * value hides it.
	 */
	private int fromWhere = 0;
	private View recordProgressView;
	private TextView m_record_button;
	private RelativeLayout mLayoutBottom;
	private LinearLayout mLayoutCheck;
	private CheckBox mAllSelect;
	private TextView mTvDelete;
	private TextView mTvTitle;
	private TextView mTvRight;
	private ShortVideoListFragment shortVideoListFragment;
	/**
	 * True while in edit mode; setDeleteNum shows selection counts only while this is set.
	 */
	private boolean isEdit = false;
	/**
	 * @param context    上下文
	 * @param fromWhere 0：表示跳转没有带任何参数，1表示跳转有一个录制参数
	 */
	public static void invoke(Context context, int fromWhere) {
		Intent intent = new Intent(context, ShortVideoListActivity.class);
		intent.putExtra("from_where", fromWhere);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_video_list);
		initIntentData();
		initTitleAndEditView();
		EventBus.getDefault().register(this);
	}

	private void initIntentData() {
		Intent intent = getIntent();
		// A missing extra falls back to 0, the mode without the record button.
		if (intent != null) {
			fromWhere = intent.getIntExtra("from_where", 0);
		}
	}

	/**
	 * 初始化标题和编辑框
	 */
	private void initTitleAndEditView() {
		mTvTitle = (TextView) findViewById(R.id.me_center_title);
		mTvTitle.setText("我的畅拍");

		ImageView mIvTitleBack = (ImageView) findViewById(R.id.me_title);
		mIvTitleBack.setOnClickListener(this);

		mTvRight = (TextView) findViewById(R.id.download_right);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(this);

		mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		mLayoutCheck = (LinearLayout) findViewById(R.id.m_layout_check);
		mLayoutCheck.setOnClickListener(this);

		mAllSelect = (CheckBox) findViewById(R.id.m_check_box);
		mTvDelete = (TextView) findViewById(R.id.m_tv_delete);
		mTvDelete.setOnClickListener(this);

		recordProgressView =  findViewById(R.id.m_record_progress);

        recordProgressView.setOnClickListener(this);

		if (fromWhere == 1) {
			recordProgressView.setVisibility(View.VISIBLE);
		}else{
			recordProgressView.setVisibility(View.GONE);
		}
		// The fragment is given the launch mode too, and it replaces whatever the container holds
		// without animation.
		shortVideoListFragment = ShortVideoListFragment.invokeFragment(fromWhere, -1L);
		AppUtil.replaceFrament_NoAnimation(R.id.container, getSupportFragmentManager(), shortVideoListFragment, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.m_layout_check:
				// Clicking the row toggles the box itself. Selecting all sets the count to the
				// list size, so 12 items give 12 with the plain 删除 label. Clearing passes 0 with
				// the count shown, giving 删除（0）, and in both cases the title reads 编辑畅拍.
				mAllSelect.setChecked(!mAllSelect.isChecked());
				if (shortVideoListFragment != null) {
					//判断是否全选
					int num = mAllSelect.isChecked() ? shortVideoListFragment.getListSize() : 0;
					//是否取消
					boolean isDel = !mAllSelect.isChecked();
					setDeleteNum(num, isDel);
					//通知适配器全选或取消全选
					shortVideoListFragment.allSelectedOrCancelMode(mAllSelect.isChecked());
				}
				break;
			case R.id.m_tv_delete:
				if (shortVideoListFragment != null) {
					boolean checkStatus = mAllSelect.isChecked();
					//判断长度大于200
					if (mDeleteNum > 200 && !checkStatus) {
						ToastUtils.instance().showTextToast("单次删除不能超过200条");
						return;
					}
					// This only starts the deletion; the selection is cleared when
					// DELETE_SHORT_VIDEO_SUCCESS arrives in onEvent.
					shortVideoListFragment.deleteSelectedOperation(checkStatus);
				}
				break;
			case R.id.m_record_progress:
    			VideoRecordActivity.invoke(this);
				break;

			case R.id.me_title:
				finish();
				break;

			case R.id.download_right://编辑或取消操作
				// Leaving edit mode re-enables refresh and load-more on the fragment, and entering
				// edit mode disables them before the fragment switches mode.
				if (isEdit) {//取消按钮
                    //退出编辑界面
					quitEditModeRefreshView();
					if (shortVideoListFragment != null) {
						shortVideoListFragment.openRefreshAndLoadMore();
						shortVideoListFragment.quitEditMode();
					}
				} else {//编辑操作
					//进入编辑界面
					//刷新界面
					inEditModeRefreshView();
					if (shortVideoListFragment != null) {
						shortVideoListFragment.closeRefreshAndLoadMore();
						shortVideoListFragment.inEditMode();
					}
				}
				break;
		}
	}

	/**
	 * 退出编辑界面刷新操作
	 */
	public void quitEditModeRefreshView() {
		// Resets the bar to its browsing state and clears select-all; the record button comes back
		// only in launch mode 1.
		isEdit = false;
		mTvRight.setText("编辑");
		mTvTitle.setText("我的畅拍");
		mLayoutBottom.setVisibility(View.GONE);
		mAllSelect.setChecked(false);
		//需要把打开录制按钮放出来
		if (fromWhere == 1) {
			recordProgressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 进入编辑界面刷新操作
	 */
	private void inEditModeRefreshView() {
		// Every edit session starts from a zero count with the plain labels.
		isEdit = true;
		mTvRight.setText("取消");
		mTvTitle.setText("编辑畅拍");
		setDeleteNum(0, false);
		mLayoutBottom.setVisibility(View.VISIBLE);
		//需要隐藏录制按钮
		if (fromWhere == 1) {
			recordProgressView.setVisibility(View.GONE);
		}
	}
	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		if (event == null) {
			return;
		}
		int id = event.getEventId();
		// On success the fragment clears its selected data, and it is told whether select-all was
		// on. A select-all delete also leaves edit mode, while a partial delete stays in it. Both
		// paths then reset the count and the select-all box.
		if (id == VivaEventID.DELETE_SHORT_VIDEO_SUCCESS){//删除成功通知
			if (shortVideoListFragment != null) {
				boolean checkStatus = mAllSelect.isChecked();
				shortVideoListFragment.clearSelectedData(checkStatus);
				if (checkStatus){
					quitEditModeRefreshView();
				}
			}
			//删除完成之后刷新界面
			deleteFinishRefreshView();
		}
	}

	/**
	 * 删除完成之后刷新界面
	 */
	private void deleteFinishRefreshView() {
		setDeleteNum(0, false);
		mAllSelect.setChecked(false);
	}

	/**
	 * Stores the count and redraws the labels. Outside edit mode only the title is reset. In edit
	 * mode, isSetNum true shows the count, so 3 gives 删除（3） and 已选择3个畅拍, while 0 keeps the title
	 * 编辑畅拍. isSetNum false shows the plain labels whatever the count.
	 */
	public void setDeleteNum(int deleteNum, boolean isSetNum) {
		this.mDeleteNum = deleteNum;
		if (!isEdit) {
			mTvTitle.setText("我的畅拍");
		} else {
			if (isSetNum) {
				mTvDelete.setText("删除（" + mDeleteNum + "）");
				String title = "";
				if (deleteNum == 0) {
					title = "编辑畅拍";
				} else {
					title = "已选择" + mDeleteNum + "个畅拍";
				}
				mTvTitle.setText(title);
			} else {
				mTvDelete.setText("删除");
				mTvTitle.setText("编辑畅拍");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown so delete events stop reaching this activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Only ever unchecks select-all; a true value is ignored.
	 */
	public void refreshAllSelected(boolean isSelected) {
		if (!isSelected) {
			mAllSelect.setChecked(isSelected);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Adds i to the running count and always shows it, so +1, +1, -1 starting from 0 leaves 1 and
	 * the title 已选择1个畅拍.
	 */
	public void refreshDeleteNum(int i) {
		mDeleteNum += i;
		setDeleteNum(mDeleteNum, true);
	}

	/**
	 * Lets the fragment show or hide the edit/cancel text.
	 */
	public void editBtnIsClick(boolean isClick) {
		if(isClick){
			mTvRight.setVisibility(View.VISIBLE);
		}else {
			mTvRight.setVisibility(View.GONE);
		}
	}
}
