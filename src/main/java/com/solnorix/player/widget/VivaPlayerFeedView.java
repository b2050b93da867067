/*
 * Shows a feed item's video cover, start button and duration label by inflating a layout into this
 * RelativeLayout. setVivaVideo fills the cover and duration, the two click setters enable or
 * disable the image views according to whether a listener is given, and startPlay only returns the
 * view's screen position and size, starting no playback.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.utils.Utils;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class VivaPlayerFeedView extends RelativeLayout{
	
	private View mRootView;
	private Context mContext;
    private ImageView mStartIv;
    private ImageView mCoverIv;
    private TextView mDurationTv;
	
	public VivaPlayerFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
	}
	
	public VivaPlayerFeedView(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}
	
	private void initViews() {
		// Inflated without a parent, then attached through addView so it becomes this layout's
		// only child.
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_feed_layout_view"), null);
		mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		addView(mRootView);
	}
	
	/**
	 * 获取视图位置（去除状态栏高度）及宽高
	 * @return {x, y, 宽, 高}
	 */
	public int[] startPlay() {
		// Despite its name, left holds the width and becomes the third returned value.
		int left = getWidth();
		int height = getHeight();
		//获取状态栏高度
        Rect rect= new Rect();
        ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
		int[] location = new int[2];  // 记录view的坐标点
		getLocationOnScreen(location);
		// For example, a screen y of 300 with a status bar top of 75 gives 225.
		int top = location[1] - statusBarHeight;
		
		return new int[]{location[0],top,left,height};
	}

	public void setVivaVideo(VivaVideo video) {
		if (video == null) {
			return ;
		}
		if (!StringUtil.isNullOrEmpty(video.videoCoverUrl)) {
			mCoverIv.setVisibility(View.VISIBLE);
			Utils.setImageUrl(mContext, video.videoCoverUrl, mCoverIv, true, 0, 0);
		} else {
			// INVISIBLE keeps the cover's space in the layout.
			mCoverIv.setVisibility(View.INVISIBLE);
		}
		// The preformatted duration string wins; otherwise a nonzero numeric duration is
		// formatted, and with neither the label is cleared.
		if (!StringUtil.isEmpty(video.sVideoDuration)) {
			mDurationTv.setText(video.sVideoDuration);
		} else if (video.videoDuration != 0) {
			mDurationTv.setText(AndroidUtil.parserTimeLongToHMS(video.videoDuration));
		} else {
			mDurationTv.setText("");
		}
	}
	
	public void setStartIvOnClick(OnClickListener listener) {
		mStartIv.setOnClickListener(listener);
		// A null listener also disables the view so it stops taking clicks.
		if (listener == null) {
			mStartIv.setClickable(false);
			mStartIv.setEnabled(false);
		} else {
			mStartIv.setClickable(true);
			mStartIv.setEnabled(true);
		}
	}
	
	public void setCoverIvOnClick(OnClickListener listener) {
		mCoverIv.setOnClickListener(listener);
		if (listener == null) {
			mCoverIv.setClickable(false);
			mCoverIv.setEnabled(false);
		} else {
			mCoverIv.setClickable(true);
			mCoverIv.setEnabled(true);
		}
	}
	
}
