/*
 * Draws a progress bar with a percentage label and an arrow image placed at the current progress
 * point along the bar. setMax has to be called first, since setProgress divides by the stored
 * maximum for both the arrow and the percentage.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;

public class TaskProgressBarRed extends RelativeLayout{

	/**
	 * Maximum set through setMax for this instance.
	 */
	private float PROGRESS_MAX;
	private ProgressBar mProgressBar = null;
	private TextView mProgressTxt = null;
	private ImageView mArrowImg = null;

	public TaskProgressBarRed(Context context, AttributeSet ars) {
		super(context, ars);
		initArrowProgressBar(context);
	}

	public TaskProgressBarRed(Context context) {
		super(context);
		initArrowProgressBar(context);
	}
	
	public TaskProgressBarRed(final Context context, AttributeSet ars,int defStyleRes) {
		super(context , ars ,defStyleRes);
		initArrowProgressBar(context);
	}

	@SuppressLint("InflateParams") 
    private void initArrowProgressBar(Context context) {
		LayoutInflater vi = LayoutInflater.from(context);
		View v = vi.inflate(R.layout.task_progress_bar_layout_for_red, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.task_downloadProgressId_red);
		mProgressTxt = (TextView) v.findViewById(R.id.task_progressTxtId_red);
		mArrowImg = (ImageView) v.findViewById(R.id.task_arrowImgId_red);
		addView(v);
	}
	
	public void setMax(int max) {
		PROGRESS_MAX = max;
		mProgressBar.setMax(max);
	}

	public void setProgress(int progress) {
		
		// Below the maximum the margin is progress times the bar width per unit, plus the bar's
		// left. For example, a 200 px bar at left 0 with maximum 4 gives 50 px per unit, so
		// progress 1 lands at 50.
		if(progress<PROGRESS_MAX) {
			mArrowImg.setVisibility(View.VISIBLE);
			LayoutParams params = (LayoutParams) mArrowImg.getLayoutParams();
			float temp = mProgressBar.getWidth()/PROGRESS_MAX;
			params.leftMargin = (int) Math.ceil(progress*temp + mProgressBar.getLeft());
			mArrowImg.setLayoutParams(params);
		}
		else {
			mArrowImg.setVisibility(View.VISIBLE);
			// With both values 0 the arrow is held 3 px inside the left edge. Reaching or passing
			// a nonzero maximum holds it 3 px inside the right edge, so it never hangs past the
			// bar.
			if(progress==PROGRESS_MAX && progress==0 && PROGRESS_MAX==0){
				LayoutParams params = (LayoutParams) mArrowImg.getLayoutParams();
				params.leftMargin = (int) Math.ceil(3 + mProgressBar.getLeft());
				mArrowImg.setLayoutParams(params); }
			else {
				LayoutParams params = (LayoutParams) mArrowImg.getLayoutParams();
				params.leftMargin = (int) Math.ceil(mProgressBar.getWidth() + mProgressBar.getLeft() -3);
				mArrowImg.setLayoutParams(params);
			}
		}
		mProgressBar.setProgress(progress);
		// Math.rint rounds to the nearest integer, so 1 of 8 shows 13%. A 0 of 0 call divides to
		// NaN, which casts to 0 and displays 0%.
		int numProress = (int) Math.rint(progress/PROGRESS_MAX*100.0);
		mProgressTxt.setText(numProress+"%");
	}
}
