/*
 * Shows a task's progress bar next to a claim button. The button's label, background and gold
 * count follow the task's status and award status. The TaskBean overloads set the bar's maximum to
 * completeCondition and its progress to completeCount, then call setState to redraw the button
 * from the stored fields. The four-int overload only stores values and does not touch progress or
 * the button.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.me.data.TaskBean;

public class TaskDetailProgress extends RelativeLayout{

	private static float PROGRESS_MAX;
	private RelativeLayout rl = null;
	private ProgressBar mProgressBar = null;
	private TextView goldFlag = null;
	private TextView goldNumber = null;
	private ImageView goldImg = null;
	private int awardStatus = 0;
	private int status = 0;
	private int awardCount = 0;
	private LinearLayout front;

	public TaskDetailProgress(Context context, AttributeSet ars) {
		super(context, ars);
		initProgressBar(context);
	}

	public TaskDetailProgress(Context context) {
		super(context);
		initProgressBar(context);
	}
	
	public TaskDetailProgress(Context context, AttributeSet ars,int defStyleRes) {
		super(context , ars ,defStyleRes);
		initProgressBar(context);
	}

	@SuppressLint("InflateParams") 
    private void initProgressBar(Context context) {
		LayoutInflater vi = LayoutInflater.from(context);
		View v = vi.inflate(R.layout.task_progress_for_detail_day, null);
		rl = (RelativeLayout) v.findViewById(R.id.task_progress_for_detail_layout);
		mProgressBar = (ProgressBar) v.findViewById(R.id.task_downloadProgressId_detail);
		goldFlag = (TextView) v.findViewById(R.id.task_progress_for_detail_left);
		goldImg = (ImageView) v.findViewById(R.id.task_progress_for_detail_gold_img);
		goldNumber = (TextView) v.findViewById(R.id.task_progress_for_detail_gold_number);
		front = (LinearLayout) v.findViewById(R.id.task_press_btn);
		addView(v);
	}
	
	public void setData( int max, int awardStatus, int status, int awardCount){
		PROGRESS_MAX = max;
		mProgressBar.setMax(max);
		this.awardStatus = awardStatus;
		this.status = status;
		this.awardCount = awardCount;
	}
	
	/**
	 * The maximum must be set before the progress so that completeCount is clamped against the new
	 * completeCondition, not the old one.
	 */
	public synchronized void setData(TaskBean.EveryDayTask task){
		PROGRESS_MAX = task.completeCondition;
		mProgressBar.setMax(task.completeCondition);
		this.awardStatus = task.awardStatus;
		this.status = task.status;
		this.awardCount = task.awardCount;
		mProgressBar.setProgress(task.completeCount);
		setState();
	}
	public synchronized void setData(TaskBean.RewardTask task){
		PROGRESS_MAX = task.completeCondition;
		mProgressBar.setMax(task.completeCondition);
		this.awardStatus = task.awardStatus;
		this.status = task.status;
		this.awardCount = task.awardCount;
		mProgressBar.setProgress(task.completeCount);
		setState();
	}
	
	/**
	 * There are three cases. Status 1 with awardStatus 1 shows 已领取, empties the bar and hides the
	 * gold icon and count. Status 1 with any other awardStatus uses the finish selector and shows
	 * awardCount. Any other status shows awardCount on the normal background. For example, status
	 * 1, awardStatus 0 and awardCount 20 show 领取 with 20 beside the gold icon.
	 */
	private synchronized void setState(){
		if(status == 1){
			if(awardStatus ==1){
				goldFlag.setText("已领取");
				// This clears the progress that setData just applied, so a task in this state
				// shows an empty bar whatever its completeCount was.
				mProgressBar.setProgress(0);
				goldImg.setVisibility(View.GONE);
				goldNumber.setVisibility(View.GONE);
				front.setBackgroundResource(R.drawable.task_progress_bg_nor);
			}else{
				front.setBackgroundResource(R.drawable.task_finish_selector);
				goldFlag.setText("领取");
				goldImg.setVisibility(View.VISIBLE);
				goldNumber.setVisibility(View.VISIBLE);
				goldNumber.setText(""+awardCount);
			}
		}else {
			goldFlag.setText("领取");
			front.setBackgroundResource(R.drawable.task_progress_bg_nor);
			goldImg.setVisibility(View.VISIBLE);
			goldNumber.setVisibility(View.VISIBLE);
			goldNumber.setText(""+awardCount);
		}
	}
	
}
