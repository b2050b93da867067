/*
 * Builds the on-air (live) player screen: it finds the controls in the inflated layout, wires
 * their click and touch handlers, and drives playback through the static VivaPlayerInstance. A
 * vertical drag reports to this view as the VivaVideoGestureView listener; onDown records the
 * starting volume and brightness, and the volume and brightness gestures apply offsets to those
 * values. Playing, pausing and lifecycle callbacks share the flags
 * VivaPlayerInstance.mIsManualPause and isShareControl with the player, so the start and pause
 * icons follow whichever call last changed the state. A second WebView layer (the "shot" board) is
 * shown or hidden by an open flag, an enabled flag and an error flag, and receives messages as
 * JavaScript calls. createPlayer must run before setVideoSource, because it chooses the player
 * instance and applies its configuration before startPlay.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.R;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaBrightnessHelper;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class VivaPlayerOnAirView extends VivaPlayerOnAirBaseView implements VivaVideoGestureView.VideoGestureListener{
	
	private static final String TAG = "VivaPlayerOnAirView";
	
	private TextView mVideoTitleTv;

	private ImageView mStartIv;
	private ImageView mPauseIv;
	
	private ImageView mZoomIv;
	
	/**
	 * Set in initViews as this view's gesture listener target; its height is the drag distance
	 * that maps to the full volume or brightness range.
	 */
	private VivaVideoGestureView ly_VG;// 更改音量和亮度及进度的自定义View
	
	private RelativeLayout mControllerLayout;
	private RelativeLayout mStartOrPauseLayout;
	
	private RelativeLayout mZoomLayout;
	
	private RelativeLayout mBackLayout;
	
	private TextView mLogTv;//用于显示视频课件的当前状态
	
	private String mVideoSource;
	
	private LinearLayout palyer_pay_time_layout;
	
	private AudioManager mAudioManager;

	private VivaShowSitView scl;
	
	/**
	 * Written by curlUp and curlDown only; true between a curlUp and the next curlDown.
	 */
	private boolean mIsCurlUp = false;
	/** 系统亮度辅助类 */
	private VivaBrightnessHelper mBrightnessHelper;
	
	/** 设置屏幕亮度 */
	private Window mWindow;
	/**
	 * Shared window attributes: onDown reads screenBrightness from them and onBrightnessGesture
	 * writes it back through mWindow.setAttributes.
	 */
	private WindowManager.LayoutParams mLayoutParams;
	/** 最大声音 */
	private int maxVolume = 0;
	/** 当前声音 */
	private int oldVolume = 0;
	/** 新的进度 */
	private int newProgress = 0;
	/** 旧的进度 */
	private int oldProgress = 0;
	/** 亮度百分比 */
	private float brightness = 1f;
	
	public VivaPlayerOnAirView(Context context) {
		super(context);
	}

	public VivaPlayerOnAirView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected int getLayoutId(){
		return Utils.getLayoutId(mContext, "player_onair_view");
	}
	
	protected void initViews(){
		// Stays true until the base view clears it; while true, gestures, curlUp and onViewPause
		// leave playback untouched.
		isLoading = true;
		
		initShotWv();
		
		mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(0);
		
		//控制面板布局
		mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_controller"));
		
		//开始播放或暂停布局
		mStartOrPauseLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
		//开始播放按钮
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		//暂停播放按钮
		mPauseIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_pause"));
		
		// startOrPause returns true when it resumed playback, so the pause icon is shown; false
		// means it paused, so the start icon is shown.
		mStartOrPauseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean pause = startOrPause();
				if(pause){
					mStartIv.setVisibility(View.GONE);
					mPauseIv.setVisibility(View.VISIBLE);
				}else{
					mStartIv.setVisibility(View.VISIBLE);
					mPauseIv.setVisibility(View.GONE);
				}
			}
		});
		
		//后退布局
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		// In landscape, back first returns to portrait and reports onZoomIn; only in portrait does
		// it reach onBack and leave.
		mBackLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭
				if(mCurrentMode == 1){//横屏
					setScreenMode(0);
					
					if(mListener != null){
						mListener.onZoomIn();
					}
				}else{
					if(mOnAirPlayerListener != null){
						mOnAirPlayerListener.onBack();
					}
				}
			}
		});
		
		//视频标题
		mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
		
		//全屏布局
		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		//全屏按钮
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		mZoomLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between portrait (0) and landscape (1); after setScreenMode,
				// mCurrentMode holds the new mode, so the listener is told onZoomOut on entering
				// landscape.
				int mode = 1;
				if(mCurrentMode == 1){//横屏
					mode = 0;
				}
				
				setScreenMode(mode);
				
				if(mListener != null){
					if(mCurrentMode == 1){
						mListener.onZoomOut();
					}else{
						mListener.onZoomIn();
					}
				}
			}
		});
		
		//弹幕布局 按钮
		mShotLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_shot"));
		mShotIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_shot"));
		
		//<播放布局>点击监听
		mRootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down toggles the control panel unless the buffering view is showing;
				// when the panel appears, message 1002 is requeued to arrive in 2000 ms, replacing
				// any pending copy.
				int action = event.getAction();
				//点击时
				if(action == MotionEvent.ACTION_DOWN){
					//若:<缓冲弹窗>没有在显示
					if(mPlayerStateView.getVisibility() != View.VISIBLE){
						//若:<控制面板>没有在显示
						if(getControllerViewVisibility() != View.VISIBLE){
							setControllerViewVisibility(View.VISIBLE);
							
							mVideoHandler.removeMessages(1002);
							mVideoHandler.sendEmptyMessageDelayed(1002, 2000);
						}else {
							setControllerViewVisibility(View.GONE);
						}
					}
				}
				
				// Returning true in landscape keeps the parent from receiving the gesture; in
				// portrait the parent can still scroll.
				boolean result = false;
				//全屏模式时消费事件
				if(mCurrentMode == 1){
					result = true;//已消费事件，不再分发给父控件
				}else{
					result = false;
				}
				return result;
			}
		});
		
		//隐藏<控制面板>
		setControlViewVisibility(View.INVISIBLE);
		
		//显示一些测试信息(包括视频课件何时开始播放等)
		mLogTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "logViewStatus"));
		//镜头付费倒计时
		palyer_pay_time_layout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "palyer_pay_time_layout"));
		palyer_pay_time_layout.setVisibility(View.GONE);
		
		//用于更改系统声音和亮度大小的自定义VIew
		ly_VG = (VivaVideoGestureView) findViewById(R.id.ly_VG);
		ly_VG.setVideoGestureListener(this);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);//AudioManager类：此类提供对音量和铃声模式的控制，可以调节音量
		//显示拖动进度的提示信息
		scl = (VivaShowSitView) findViewById(R.id.scl);
		
		
		
		//更改系统音量的类
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);//AudioManager类：此类提供对音量和铃声模式的控制，可以调节音量
		// 最大音量
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 创建系统亮度辅助类
		mBrightnessHelper = new VivaBrightnessHelper(mContext);
		// 设置屏幕亮度
		mWindow =  ((Activity) mContext).getWindow();
		//获取窗口值
		mLayoutParams = mWindow.getAttributes();
		//获取窗口亮度
		brightness = mLayoutParams.screenBrightness;
	}
	
	/**
	 * onDown
	 *	每次触摸事件开始时记录进度，亮度，和声音
	 * @param e	触摸事件
	 */
	@Override
	public void onDown(MotionEvent e){
		// Records the start-of-gesture baselines so the later gesture callbacks add offsets to
		// fixed values instead of compounding on each move event.
		try {
			// 记录进度
			oldProgress = newProgress;
			// 记录系统音量
			oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 记录亮度
			brightness = mLayoutParams.screenBrightness;
			// With -1 (follow system), the system value on a 0–255 scale is read through the
			// helper, e.g. 128 gives 128/255 ≈ 0.50.
			if (brightness == -1) {
				// 获取系统亮度
				brightness = mBrightnessHelper.getBrightness() / 255f;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * onVolumeGesture
	 *	声音操作偏移
	 * @param mMotionEvent 当前触摸事件
	 * @param firstDownMotionevent 刚开始触摸事件
	 * @param distanceX
	 * @param distanceY
	 */
	@Override
	public void onVolumeGesture(MotionEvent mMotionEvent, MotionEvent firstDownMotionevent, float distanceX, float distanceY){
		
		try {
			// Gestures are ignored while loading or while the control panel is visible.
			if(!isLoading && mControllerLayout.getVisibility() != View.VISIBLE){
				// 每级音量对应的滑动距离
				int y = ly_VG.getHeight() / maxVolume;
				int value = (int) ((mMotionEvent.getY() - firstDownMotionevent.getY()) / y + oldVolume);
				// 设置系统音量
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,value, 4);
				// 计算音量百分比
				int volume = (int) ((value / Float.valueOf(maxVolume)) * 100);
				
				scl.setImageResource(R.drawable.player_set_volume);// 设置图标
				scl.setProgress(volume);// 设置百分比
				scl.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lifting the finger hides the volume and brightness overlay that the gesture callbacks
	 * showed.
	 */
	@Override
	public void onACTION_UP(MotionEvent mMotionEvent) {
		// 触摸事件结束
		try {
			scl.hiddenShow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onBrightnessGesture
	 *	同步改变屏幕亮度
	 *
	 * @param mMotionEvent 当前触摸事件
	 * @param firstDownMotionevent 刚开始触摸事件
	 * @param distanceX
	 * @param distanceY
	 */
	@Override
	public void onBrightnessGesture(MotionEvent mMotionEvent, MotionEvent firstDownMotionevent, float distanceX, float distanceY){
		
		try {
			if(!isLoading && mControllerLayout.getVisibility() != View.VISIBLE){
				// 手势区域高度
				float a = ly_VG.getHeight();
				// 屏幕亮度百分比
				float p = (mMotionEvent.getY() - firstDownMotionevent.getY()) / a;
				// 亮度百分比设成
				float value = brightness + p;
				// 判断亮度是否合法
				if (value <0) {
					value = 0;
				} else if (value>1) {
					value = 1;
				}
				// 改变窗口亮度
				mLayoutParams.screenBrightness = value;
				// 设置窗口亮度
				mWindow.setAttributes(mLayoutParams);
				
				scl.setImageResource(R.drawable.player_set_brightness);
				scl.setProgress((int) (value*100));
				scl.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onFF_REWGesture
	 *	快进或者快退
	 *
	 * @param mMotionEvent 当前触摸事件
	 * @param firstDownMotionevent 刚开始触摸事件
	 * @param distanceX
	 * @param distanceY
	 */
	@Override
	public void onFF_REWGesture(MotionEvent mMotionEvent, MotionEvent firstDownMotionevent, float distanceX, float distanceY){
	}

	@Override
	public void onEndFF_REW(MotionEvent mMotionEvent) {
	}

	@Override
	public void onDoubleTapGesture(MotionEvent e) {
	}
	
	/**
	 * onSingleTapGesture
	 * 单击事件
	 *
	 * @param e
	 */
	@Override
	public void onSingleTapGesture(MotionEvent e) {
		// Same toggle as the touch listener's ACTION_DOWN branch, with its 2000 ms requeue of
		// message 1002 when the panel is shown.
		try {
			//若<缓冲弹窗>没有在显示
			if(mPlayerStateView.getVisibility() != View.VISIBLE){
				//若:<控制面板>没有在显示
				if(getControllerViewVisibility() != View.VISIBLE){
					setControllerViewVisibility(View.VISIBLE);
					
					mVideoHandler.removeMessages(1002);
					mVideoHandler.sendEmptyMessageDelayed(1002, 2000);
				}else {
					setControllerViewVisibility(View.GONE);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Same body as setControllerViewVisibility: the padding of the countdown layout is adjusted
	 * first, then the panel and title are shown or hidden together.
	 */
	@Override
	public void setControlViewVisibility(int visibily){
		
		setTimeViewParams(visibily);
		
		mControllerLayout.setVisibility(visibily);
		
		mVideoTitleTv.setVisibility(visibily);
	}
	
	/**
	 * 显示<镜头付费倒计时>布局，5秒后隐藏
	 */
	public void setIsPay(){
		// The countdown layout is made visible before setTimeViewParams, which only acts while the
		// layout isShown(); the delayed runnable hides it after 5000 ms.
		if(mControllerLayout != null){
			palyer_pay_time_layout.setVisibility(View.VISIBLE);
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					palyer_pay_time_layout.setVisibility(View.GONE);
				}
			}, 5000);
			
			int visibility = mControllerLayout.getVisibility();
			//得到<倒计时>的视频控制面板可见属性
			setTimeViewParams(visibility);
		}
	}
	
	/**
	 * 设置<镜头付费倒计时>显示布局中的Paddingbottom属性
	 * @param visibility
	 */
	private void setTimeViewParams(int visibility){
    	// Only applies while the countdown is on screen: bottom padding is 47 dp when the control
    	// panel is visible, to sit above it, and 7 dp otherwise; left padding is always 15 dp.
    	if(palyer_pay_time_layout != null && palyer_pay_time_layout.isShown()){
    		boolean isShowing = visibility == View.VISIBLE ? true:false;
    		palyer_pay_time_layout.setPadding(AndroidUtil.dip2px(mContext, 15), 0, 0, AndroidUtil.dip2px(mContext, isShowing ? 47:7));
    	}
	}
	
	/**
	 * startOrPause
	 * 暂停或继续播放视频
	 */
	private boolean startOrPause(){
		// The manual-pause flag is cleared first and set again only on the pause branch, so a
		// resume always leaves it false.
		VivaPlayerInstance.mIsManualPause = false;
		boolean playing = VivaPlayerInstance.isPlaying();
		if(playing){
			try {
				VivaPlayerInstance.pause();

				VivaPlayerInstance.mIsManualPause = true;
				
				setControllerViewVisibility(View.VISIBLE);
				
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// false means the player was paused; the panel is then kept visible, and its hide
			// timer is restarted.
			return false;
		}else{
			try {
				VivaPlayerInstance.resume();
				
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * setScreenMode
	 * 屏幕显示模式改变
	 * @param mode 模式  0:竖屏   1:横屏
	 */
	public void setScreenMode(int mode){
		// resetVideoView runs before mCurrentMode is updated; the zoom icon shows zoom_out in
		// portrait and zoom_in in landscape.
		resetVideoView(mode);
		
		mCurrentMode = mode;
		
		setShotWvOnScreenMode(mode);
		if(mode == 0){
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		}else{
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
		}
	}
	
	public void setVideoTitle(String videoTitle){
		// Null or empty titles are ignored, so the previous title stays.
		if(!StringUtil.isNullOrEmpty(videoTitle) && mVideoTitleTv != null){
			mVideoTitleTv.setText(videoTitle);
		}
	}
	
	@Override
	public void setControllerViewVisibility(int visibility){
		setTimeViewParams(visibility);
		
		mControllerLayout.setVisibility(visibility);
		
		mVideoTitleTv.setVisibility(visibility);
	}
	
	@Override
	public int getControllerViewVisibility(){
		return mControllerLayout.getVisibility();
	}

	@Override
	protected void updateProgress(int currentPosition, int duration){
	}

	public void setVideoSource(String videoSource) {
		this.mVideoSource = videoSource;
		
		// getPlayType is called with the source and 2; the resulting type is passed to startPlay.
		int type = getPlayType(mVideoSource, 2);
		VivaPlayerInstance.startPlay(mVideoSource, type);
	}
	
	@Override
	protected void createPlayer(){
		// Removing messages 1006 and 1007 before requeueing them (after 3000 ms and 20000 ms)
		// keeps a repeated createPlayer from leaving duplicates; reload removes both.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		mVideoHandler.sendEmptyMessageDelayed(1006, 3000);
		mVideoHandler.sendEmptyMessageDelayed(1007, 20000);
		
		// mIsContinue keeps the existing shared player instance; otherwise a new one is created,
		// and the view, listener, render settings and config are applied to it.
		if(mIsContinue){
			VivaPlayerInstance.getInstance(mContext);
		}else{
			VivaPlayerInstance.getNewInstance(mContext);
		}
		
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);
		
		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		
		// Automatic cache adjustment is bounded between 5 and 20.
		mPlayConfig.setAutoAdjustCacheTime(true);
		mPlayConfig.setMaxAutoAdjustCacheTime(20);
		mPlayConfig.setMinAutoAdjustCacheTime(5);
		
		VivaPlayerInstance.setConfig(mPlayConfig);
	}
	
	@Override
	protected void hiddenController(){
		VivaLog.e("VIVA_SDK--" + TAG, "Live_hiddenController()");
		try {
			//若<进度条>不在拖动 且 <VivaPlayerInstance>是播放状态时，隐藏<控制面板>
			if(!isSeekBarPressed() && VivaPlayerInstance.isPlaying()){
				setControllerViewVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停播放并显示控制面板
	 * @param isShareControl 是否视图壳体可以控制暂停播放
	 */
	public void curlUp(boolean isShareControl){
		// Pauses only if the user has not already paused and loading is over, and it marks the
		// pause as manual so onViewResume knows to restart.
		VivaPlayerInstance.isShareControl = isShareControl;
		mIsCurlUp = true;
		if(!VivaPlayerInstance.mIsManualPause && !isLoading){
			VivaPlayerInstance.mIsManualPause = true;
			try {
				VivaPlayerInstance.pause();
				
				mStartIv.setVisibility(View.VISIBLE);
				mPauseIv.setVisibility(View.GONE);
				
				setControllerViewVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 继续播放
	 * @param isShareControl 为true时取消视图壳体的暂停控制
	 */
	public void curlDown(boolean isShareControl){
		// The isShareControl flag is cleared only when the caller passes true; the manual-pause
		// flag is always cleared, and playback resumes once loading is over.
		mIsCurlUp = false;
		if(isShareControl){
			VivaPlayerInstance.isShareControl = false;
		}
		VivaPlayerInstance.mIsManualPause = false;
		if(!isLoading){
			try {
				VivaPlayerInstance.resume();
				
				mStartIv.setVisibility(View.GONE);
				mPauseIv.setVisibility(View.VISIBLE);
				
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isSeekBarPressed() {
		return false;
	}

	@Override
	public void onViewPause() {
		VivaLog.e("VIVA_SDK--" + TAG, "onViewPause()");
		// During loading nothing is paused and no flag is set, so onViewResume will not try to
		// restart the player.
		if(!isLoading){
			try {
				mPlayerIsPause = true;
				VivaPlayerInstance.mIsManualPause = true;
				VivaPlayerInstance.pause();
				
				mStartIv.setVisibility(View.VISIBLE);
				mPauseIv.setVisibility(View.GONE);
				
				setControllerViewVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onViewResume(){
		mPlayerIsPause = false;
		mIsEnterHome = false;
		
		//若:<手动暂停>
		if(VivaPlayerInstance.mIsManualPause){
			try {
				boolean pause = startOrPause();
				if(pause){
					mStartIv.setVisibility(View.GONE);
					mPauseIv.setVisibility(View.VISIBLE);
				}else{
					mStartIv.setVisibility(View.VISIBLE);
					mPauseIv.setVisibility(View.GONE);
				}
				
				setControllerViewVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onViewDestroy(){
		// Pending handler messages are removed before the player is released, so no queued message
		// runs against a released player.
		removeAllMessages();
		VivaPlayerInstance.release();
	}
	
	@Override
	protected void prepared() {
		VivaLog.e("VIVA_SDK--VivaPlayerOnAirView_live", "prepared()");
		super.prepared();
		
		// When the stream is prepared it is playing, so the pause icon is shown.
		mPauseIv.setVisibility(View.VISIBLE);
		mStartIv.setVisibility(View.GONE);
	}
	
	@Override
	public void playEvent(int event, Bundle param) {
	}
	
	@Override
	public void netStatus(Bundle status) {
	}

	@Override
	public void onVideoSizeChanged() {
	}
	
	@Override
	public void bufferStart() {
		super.bufferStart();
		
		// The control panel is hidden while buffering; the touch toggles also refuse to reopen it
		// while the buffering view is visible.
		setControllerViewVisibility(View.GONE);
	}
	
	@Override
	public void onNetChanged(){
		// Both a missing connection and an empty network type end with the same toast and do not
		// notify the listener.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String nettype = AppConfigUtils.getNet(mContext);
		if (StringUtil.isNullOrEmpty(nettype)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(mListener != null){
			mListener.onNetChanged(nettype);
		}
	}
	
	@Override
	public void onVolumnChanged(){
		// A volume change not flagged as manual is stored in mLastVolumn; the flag is cleared
		// after every callback, so it covers only one change.
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int cuVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 非手动调节音量
		if (!VivaPlayerInstance.mManual) {
			// 记录上一次的音量
			VivaPlayerInstance.mLastVolumn = cuVolumn;
		}
		VivaPlayerInstance.mManual = false;
	}

	@Override
	public void reload() {
		VivaLog.e("VIVA_SDK--" + TAG, "reload()");
		
		// Cancels the pending 1006 and 1007 messages queued by createPlayer before the listener
		// reloads.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		
		if(mListener != null){
			mListener.onReload();
		}
	}

	public void zoomIn() {
		setScreenMode(0);
		if(mListener != null){
			mListener.onZoomIn();
		}
	}

	public void setShowShot(VivaOnAirVideo video, boolean isEnabled) {
		if(video == null){
			return;
		}
		
		mVideo = video;
		
		//<录播> 不需要<黑板>功能
		if(!video.isRecodeVideo){
			if(video.isShotDefaultOpen){//默认打开  
				mShotOpen = true;
				mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
				
				mShotWv.setVisibility(View.VISIBLE);
			}else{//默认关闭
				mShotOpen = false;
				mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
				
				mShotWv.setVisibility(View.GONE);
			}
			
			//设置点击事件
			mShotLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!mIsShotEnabled){//若<弹幕>不可用
						return;
					}
					
					if(mShotOpen){//若打开了显示<弹幕>
						mShotOpen = false;
						
						mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
						
						if(mOnAirPlayerListener != null){
							mOnAirPlayerListener.onShotClose();
						}
						
						mShotWv.setVisibility(View.GONE);
					}else{
						mShotOpen = true;
						
						mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
						
						if(mOnAirPlayerListener != null){
							mOnAirPlayerListener.onShotOpen();
						}
						
						if(!mIsShotError){
							mShotWv.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			
			//如果黑板地址不为空，立刻加载黑板链接
            if(!StringUtil.isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)){
                mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
            }
		}else{
			mShotWv.setVisibility(View.GONE);
			
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
		}
		
		// Called last so that a disabled state overrides the open or closed icon and visibility
		// chosen above.
		setShotIvEnable(isEnabled);
	}

	public void setBarrageHost(String barrageHost) {
		super.setBarrageHost(barrageHost);
		if(!StringUtil.isNullOrEmpty(barrageHost)){
			mShotWv.loadUrl(barrageHost);
		}
	}

	/**
	 * mShotOpen is left as it is while disabled, so enabling again restores the open or closed
	 * state the user last chose.
	 */
	public void setShotIvEnable(boolean isEnabled) {
		mShotIv.setEnabled(isEnabled);
		mShotLayout.setEnabled(isEnabled);
		
		if(isEnabled){
			if(mShotOpen){
				mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
				mShotWv.setVisibility(View.VISIBLE);
			}else{
				mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
				mShotWv.setVisibility(View.GONE);
			}
		}else{
			mShotWv.setVisibility(View.GONE);
			
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
		}
	}

	/**
	 * 向弹幕页面发送消息
	 * @param type
	 * @param gift
	 */
	public void sendShot(int type, String content, boolean isTeacher, String gift) {
		// Messages are sent only when the board is enabled, open and error-free and the content is
		// non-empty; the JSON keys are type, user (teacher flag), cont and gift.
		if(mIsShotEnabled && mShotOpen && !mIsShotError && mShotWv != null && !StringUtil.isNullOrEmpty(content)){
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("user", isTeacher);
				json.put("cont", content);
				json.put("gift", gift);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String str = "";
			try {
				// The JSON is URL-encoded, and encoded backslashes and single quotes are escaped, so
				// that after the WebView decodes the URL quotes inside the content cannot break the
				// single-quoted JavaScript argument. If the JSON puts fail, the fields set so far
				// are still sent.
				str = "javascript:SDKtoH5_sendfn('" + URLEncoder.encode(json.toString(), "UTF-8").replace("%5C", "%5C%5C").replace("%27", "%5C%27") + "')";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			mShotWv.loadUrl(str);
		}
	}

	@Override
	public void setShotEnable(boolean isEnabled) {
		// Only the flag changes here, which gates clicks and sendShot; icon and WebView visibility
		// are updated by setShotIvEnable.
		mIsShotEnabled = isEnabled;
	}
	
	/**
	 * 切换直播流
	 * @param url 直播地址
	 */
	public void switchOnAir(String url){
		// An empty URL is ignored; otherwise createPlayer runs before setVideoSource, so the new
		// configuration and timers are in place before startPlay.
		if(StringUtil.isNullOrEmpty(url)){
			return;
		}
		
		mVideoSource = url;
		
		createPlayer();
		setVideoSource(url);
	}
	
}
