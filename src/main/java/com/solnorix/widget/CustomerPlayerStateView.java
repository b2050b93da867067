/*
 * Overlay on a video player that shows either a spinning buffer indicator or a play/pause icon,
 * plus a next-video button. setState chooses which of these is visible, and start and stop drive
 * the spinner's animation. In setState the next button appears only for the stopped state in full
 * screen when isLast is false. setScreenMode additionally requires isGradeView. Its click plays
 * the next item through VivaPlayerInstance.mCurrentPlayerView.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.Utils;

/**
 * 视频正在加载界面，正在加载的图标
 */
public class CustomerPlayerStateView extends RelativeLayout {

	/**
	 * 0 means small screen and any other value full screen; it starts at 0, so setState never
	 * shows the next button until setScreenMode changes it.
	 */
	private int screenModel = 0;
	public static final int PLAYER_STATE_BUFFERING = 0;// 正在加载中
	public static final int PLAYER_STATE_STOPPED = 1;// 播放停止
	public static final int PLAYER_STATE_PLAYING = 2;// 播放中

	private Context mContext;
	private CircleImageView mCircleIv;
	private ImageView mStateIv;
	private ImageView mNextIv;

	private boolean isGradeView;
	private boolean isLast;
	
	public CustomerPlayerStateView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomerPlayerStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		View inflate = View.inflate(mContext, Utils.getLayoutId(mContext, "player_layout_state_view"), null);
		mCircleIv = (CircleImageView) inflate.findViewById(Utils.getId(mContext, "civ_buffer"));
		mStateIv = (ImageView) inflate.findViewById(Utils.getId(mContext, "iv_start_or_pause"));
		mNextIv = (ImageView) inflate.findViewById(Utils.getId(mContext, "iv_next"));
		addView(inflate);
	}

	public void setState(int state) {
		switch (state) {
		// Buffering hides the state icon and the next button, so only the spinner shows.
		case PLAYER_STATE_BUFFERING:
			mCircleIv.setVisibility(View.VISIBLE);
			mStateIv.setVisibility(View.GONE);
			if (mNextIv.getVisibility() != View.GONE) {
				mNextIv.setVisibility(View.GONE);
			}
			break;

		case PLAYER_STATE_STOPPED:
			mCircleIv.setVisibility(View.GONE);
			mStateIv.setVisibility(View.VISIBLE);
			mStateIv.setImageResource(Utils.getDrawableId(mContext, "player_new_start"));
			break;

		case PLAYER_STATE_PLAYING:
			mCircleIv.setVisibility(View.GONE);
			mStateIv.setVisibility(View.VISIBLE);
			mStateIv.setImageResource(Utils.getDrawableId(mContext, "player_new_pause"));
			break;
		}
		
		// Only the stopped state can reveal the next button; stopped in full screen with isLast
		// false shows it, while in small screen the method returns before touching it.
		if (state == PLAYER_STATE_STOPPED){
			if (screenModel == 0 || isLast){
				return;
			}

			mNextIv.setVisibility(View.VISIBLE);
			mNextIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts on whichever player is current at tap time, and does nothing when there
					// is none.
					if (VivaPlayerInstance.mCurrentPlayerView != null){
						VivaPlayerInstance.mCurrentPlayerView.startPlayNext(false);
					}
				}
			});
		}
	}

	public void setProgressResource(int resource) {
		// Any failure is printed and swallowed, leaving the icons as they were when it happened.
		try {
			mCircleIv.setResource(resource);
			if (mNextIv.getVisibility() != View.GONE) {
				mNextIv.setVisibility(View.GONE);
			}
			if (mStateIv.getVisibility() != View.GONE) {
				mStateIv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置播放模式（全屏 小屏）
	 * @param screenModel 0:小屏 1:全屏
	 */
	public void setScreenMode(int screenModel){
		this.screenModel = screenModel;
		// Shows the button only when all three conditions hold, and otherwise hides it and clears
		// its listener.
		if (screenModel != 0 && isGradeView && !isLast){
			mNextIv.setVisibility(View.VISIBLE);
			mNextIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (VivaPlayerInstance.mCurrentPlayerView != null){
						VivaPlayerInstance.mCurrentPlayerView.startPlayNext(false);
					}
				}
			});
		} else {
			mNextIv.setVisibility(View.GONE);
			mNextIv.setOnClickListener(null);
		}
	}
	
	public void start() {
		mCircleIv.start();
		if (mNextIv.getVisibility() != View.GONE) {
			mNextIv.setVisibility(View.GONE);
		}
		if (mStateIv.getVisibility() != View.GONE) {
			mStateIv.setVisibility(View.GONE);
		}
	}

	public void stop() {
		// Shows both icons, including the next button, whatever screenModel or isLast hold.
		mCircleIv.stop();
		if (mNextIv.getVisibility() != View.VISIBLE) {
			mNextIv.setVisibility(View.VISIBLE);
		}
		if (mStateIv.getVisibility() != View.VISIBLE) {
			mStateIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mNextIv != null) {
			// Clears the listener so a detached view no longer starts the next item.
			mNextIv.setOnClickListener(null);
		}
	}
	
	/**
	 * Only stores the flags; they take effect at the next setScreenMode or setState call.
	 */
	public void setGradeView(boolean isGradeView, boolean isLast){
		this.isGradeView = isGradeView;
		this.isLast = isLast;
	}
}
