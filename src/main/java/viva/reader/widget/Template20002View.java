/*
 * Template20002View is a row with two buttons that open ComicListActivity with a "group" extra: 1
 * for the left button and 2 for the right. The buttons are wired in onFinishInflate, and each
 * getData overload is empty because the row shows no item data.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import viva.reader.R;
import viva.reader.activity.ComicListActivity;
import viva.reader.interface_viva.TopicFragmentData;

public class Template20002View extends LinearLayout implements TopicFragmentData{
	
	private Context mContext;
	private Button btnGirl,btnBoy;
	public Template20002View(Context context) {
		super(context);
		mContext = context;
	}

	public Template20002View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public Template20002View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate20002ViewId();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	void loadTemplate20002ViewId()
	{
		// Both buttons share one listener, which tells them apart by view id.
		btnGirl = (Button)findViewById(R.id.template101_btn_right);
		btnBoy = (Button)findViewById(R.id.template101_btn_left);
		btnBoy.setOnClickListener(clickListener);
		btnGirl.setOnClickListener(clickListener); 
		
	}

	@Override
	public void getData(Object item, Bundle bundle, LayoutInflater inflater,String topicInfoId) {
		
	}
	@Override
	public void getData(Object item, int color, int togPosition) {
		
	}
	@Override
	public void getData(Object item, ArticleCommentBar bar, XListView listview,
			int position, int cellcount, boolean refreshTimeShow,
			int topicTabType, int fromRows) {
		
	}
	
	/**
	 * Any id other than the left button's opens group 2, so the listener suits only these two
	 * buttons.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.template101_btn_left)
			{
				
				// Starts the activity from the constructor's context, which this view keeps for
				// its whole life.
				Intent it = new Intent(mContext,ComicListActivity.class);
				it.putExtra("group", 1);
				mContext.startActivity(it);
			}
			else
			{
				Intent it = new Intent(mContext,ComicListActivity.class);
				it.putExtra("group", 2);
				mContext.startActivity(it);

			}
		}
	};


}
