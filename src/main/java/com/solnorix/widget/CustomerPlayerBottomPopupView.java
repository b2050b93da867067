/*
 * Bottom control bar: a play/pause button, zoom and detail buttons, a seek bar with current and
 * total time labels, and a loading spinner. Each click and each user-driven seek goes to a single
 * PlayerBottomListener, and the owner feeds back the times, the seek-bar range and the icon state
 * through the setters. The bar consumes the touches that reach it, so they do not pass to the
 * player underneath.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public class CustomerPlayerBottomPopupView extends RelativeLayout {
	
	private View rootView;
	/**
	 * 操作栏控制
	 */
	private RelativeLayout playLayout, zoomLayout, detailLayout;
	/**
	 * 显示当前时间和总时长
	 */
	private TextView currentTimeView, totalTimeView;
	/**
	 * 播放按钮，全屏按钮
	 */
	private ImageView playIcon, zoomIcon;
	/**
	 * seekBar
	 */
	private SeekBar progressBar;
	/**
	 * Loading
	 */
	private CircleImageView loadingView;
	
	Context context;
	
	PlayerBottomListener bottomListener;
	
	public CustomerPlayerBottomPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CustomerPlayerBottomPopupView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player_phone_popup_bottom"), null);
		playLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_play"));
		zoomLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_zoom"));
		detailLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_view_detail"));
		playIcon = (ImageView) rootView.findViewById(Utils.getId(context, "play"));
		zoomIcon = (ImageView) rootView.findViewById(Utils.getId(context, "zoom"));
		progressBar = (SeekBar) rootView.findViewById(Utils.getId(context, "seekBar_progress"));
		// The seek bar is disabled at creation and never enabled in this class, so drags reach
		// onSeekTo only if the owner enables it through getSeekBar.
		progressBar.setEnabled(false);
		currentTimeView = (TextView) rootView.findViewById(Utils.getId(context, "current_time"));
		totalTimeView = (TextView) rootView.findViewById(Utils.getId(context, "total_time"));
		loadingView = (CircleImageView) rootView.findViewById(Utils.getId(context, "civ_bottom_loading"));
		loadingView.setResource(Utils.getDrawableId(context, "ad_icon_player_loading"));
		playLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomListener != null)
					bottomListener.onPauseOrStartPlayer();
			}
		});
		zoomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomListener != null)
					bottomListener.onZoomChanged();
			}
		});
		detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomListener != null)
					bottomListener.onViewDetail();
			}
		});
		// The empty start and stop callbacks mean only progress changes matter.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//SeekBar的监听器。
			//停止拖动的时候执行  
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			//开始拖动的时候执行
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			//当用户改变进度时执行。
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser filters out setProgress calls made by the progress timer, so only user
				// drags trigger a seek.
				if (fromUser && bottomListener != null)
					bottomListener.onSeekTo(progress);
			}
		});
		// Returning true keeps touches on the bar from reaching the views beneath it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(rootView);
	}
	
	/** 获取播放器seekbar.
	 * @return SeekBar. **/
	public SeekBar getSeekBar() {
		return progressBar;
	}
	
	/** 设置当前时间.
	 * @param currentTime. **/
	public void setCurrentTime(String currentTime) {
		// A null or empty string leaves the previous label in place.
		if (!StringUtils.getInstance().isNullOrEmpty(currentTime))
			currentTimeView.setText(currentTime);
	}
	
	/** 设置底边栏点击监听.
	 * @param listener. **/
	public void setPlayerBottomListener(PlayerBottomListener listener) {
		this.bottomListener = listener;
	}
	
	/** 设置进度条最大值.
	 * @param max. **/
	public void setSeekBarMax(int max) {
		// The owner sets this in milliseconds of duration, so progress values are milliseconds
		// too.
		progressBar.setMax(max);
	}
	
	/** 设置进度条当前值.
	 * @param progress. **/
	public void setSeekBarProgress(int progress) {
		progressBar.setProgress(progress);
	}
	
	/** 设置总时长.
	 * @param totalTime. **/
	public void setTotalTime(String totalTime) {
		if (!StringUtils.getInstance().isNullOrEmpty(totalTime))
			totalTimeView.setText(totalTime);
	}
	
	/** 设置全屏按钮显示或不显示.
	 * @param visibility. **/
	public void setZoomLayoutVisibility(int visibility) {
		zoomLayout.setVisibility(visibility);
	}
	
	/** 设置全屏按钮状态.
	 * @param isZoom. **/
	public void setZoomState(boolean isZoom) {
		// true selects the zoom-in drawable and false the zoom-out drawable.
		int id = 0;
		if (isZoom)
			id = Utils.getDrawableId(context, "ad_player_zoomin");
		else
			id = Utils.getDrawableId(context, "ad_player_zoomout");
		zoomIcon.setBackgroundResource(id);
	}
	
	/** 显示或隐藏器加载更改播放按钮状态.
	 * @param isPlay. **/
	public void updatePlayIvState(boolean isPlay, boolean isLoading) {
		// There are three outcomes. With isLoading and a spinner present, the button hides and the
		// spinner runs; otherwise the spinner stops and the button shows pause when isPlay is
		// true, or start when it is false. isLoading is ignored when there is no spinner.
		int drawableId = 0;
		if (isLoading && loadingView != null) {
			playIcon.setVisibility(View.GONE);
			playIcon.setBackgroundResource(Utils.getDrawableId(context, "ad_player_pause"));
			loadingView.setVisibility(View.VISIBLE);
			loadingView.start();
		} else {
			if (playIcon == null)
				return ;
			if (loadingView != null) {				
				loadingView.setVisibility(View.GONE);
				loadingView.stop();
			}
			if (isPlay) {
				drawableId = Utils.getDrawableId(context, "ad_player_pause");
			} else {
				drawableId = Utils.getDrawableId(context, "ad_player_start");
			}
			playIcon.setBackgroundResource(drawableId);
			playIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 底边栏点击监听
	 */
	public interface PlayerBottomListener {
		void onPauseOrStartPlayer();
		/**
		 * Receives the seek bar's raw progress value.
		 */
		void onSeekTo(int progress);
		void onViewDetail();
		void onZoomChanged();
	}
}
