/*
 * Drives the shared VivaPlayerInstance player from an inflated layout and draws its state: a
 * controller bar with seek bar and times, a thin progress bar, a pause ad, gesture-driven seek,
 * volume and brightness, and an optional scoring UI shown in mode 1. initViews finds and wires the
 * views. Gestures from VivaVideoGestureView arrive as onDown, then one of the drag callbacks, then
 * onEndFF_REW or onACTION_UP. Base-class ticks reach updateProgress and netStatus. The fields
 * mCurrentMode, mIsFULL_SCREEN and mIsFeed are shared by all these paths; gestures are ignored in
 * feed mode unless full screen, and the scoring flag must be set before initViews runs.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.R;
import com.solnorix.api.AdApi;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaBrightnessHelper;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import java.util.List;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

/**
 * Player view that also acts as the gesture listener of its own VivaVideoGestureView, so drag and
 * tap callbacks on that child land in the methods below.
 */
public class VivaPlayerFilmVideoView extends VivaPlayerAbstractVideoView implements VivaVideoGestureView.VideoGestureListener{

	/**顶部布局（竖屏状态下不显示）*/
	private RelativeLayout mTopLayout;
	
	/**返回组件*/
	private RelativeLayout mBackLayout;
	
	/**视频标题*/
	private TextView mVideoTitleTv;
	
	/**进度时间*/
	private TextView mPlayerDurationTv;
	
	/**总时间*/
	private TextView mVideoDurationTv;
	
	/**进度组件（竖屏状态下显示）*/
	private ProgressBar mProgressBar;
	
	/**底部布局*/
	private RelativeLayout mControllerLayout;
	
	/**中间开始/暂停组件*/
	private CustomerPlayerStateView mStartOrPauseView;
	
	/**中间开始组件*/
	private CustomerPlayerStateView mStartLayout;
	
	/**中间暂停组件*/
	private VivaPlayerPauseView mPauseView = null;

	/**放大缩小布局*/
	private RelativeLayout mZoomLayout;
	
	/**放大缩小标志*/
	private ImageView mZoomIv;
	
	/**进度条*/
	private SeekBar mSeekBar;
	
	/**是否手动暂停*/
	private boolean mIsManualPause = false;

	/**视频地址*/
	private String mVideoSource;

	/** 视频手势布局 **/
	private VivaVideoGestureView ly_VG;

	/**
	 * Looked up in initViews; onDown and onVolumeGesture use it to read and set the STREAM_MUSIC
	 * volume.
	 */
	private AudioManager mAudioManager;

	/**
	 * Highest STREAM_MUSIC index, read once in initViews; onVolumeGesture divides the gesture view
	 * height by it to get pixels per volume step.
	 */
	private int maxVolume = 0;
	/**
	 * Volume when the finger went down; volume drags are added to this base rather than to the
	 * live volume.
	 */
	private int oldVolume = 0;

	/**
	 * Target position in seconds worked out by onFF_REWGesture and applied by onEndFF_REW when the
	 * finger lifts.
	 */
	private int newProgress=0;
	
	/**
	 * Start position in seconds for a seek drag; onFF_REWGesture re-reads it from the elapsed-time
	 * label on every move.
	 */
	private int oldProgress=0;

	/**
	 * Window brightness in 0..1 at the start of a gesture; onDown swaps the -1 "follow system"
	 * value for the real system level.
	 */
	private float brightness = 1f;

	/**
	 * Attributes of the host window; brightness drags write screenBrightness here and push it back
	 * with setAttributes.
	 */
	private WindowManager.LayoutParams mLayoutParams;

	private Window mWindow;

	private VivaBrightnessHelper mBrightnessHelper;

	/**
	 * Overlay that shows the volume, brightness or seek level while a drag is in progress.
	 */
	private VivaShowSitView scl;

	/**
	 * Set only by the feed constructor; when true and not full screen, every gesture handler
	 * returns early.
	 */
	private boolean mIsFeed=false;
	
	/**
	 * True after setScreenMode(1) and false after setScreenMode(0); only setScreenMode writes it.
	 */
	private boolean mIsFULL_SCREEN=false;
	//付费时间显示
	private LinearLayout palyer_pay_time_layout;
	private FrameLayout video_grade_edtitext_layout,video_player_finish;
	private LinearLayout video_grade_dialog;
	private TextView mOtherGrade,mMineGrade;
	
	/**
	 * Callback that receives the ad shown on the pause layout when that layout's share action
	 * fires.
	 */
	public interface OnPauseAdShareListener{
		void onShare(AdData ad);
	}
	
	private OnPauseAdShareListener mOnPauseAdShareListener;
	
	public void setPauseShareListener(OnPauseAdShareListener l){
		mOnPauseAdShareListener = l;
	}
	/**
	 * Enables the scoring widgets; initViews reads it, so it has to be true before then for
	 * initGradeView to run.
	 */
	private boolean isGradeView;
	private VivaVideo vivaVideo;
	/**
	 * Passed with vivaVideo to the start/pause view and the completion view.
	 */
	private boolean isLast;
	private VivaPhbPlayerCompleteView phbPlayerCompleteView;
	

	public VivaPlayerFilmVideoView(Context context) {
		super(context);
	}

	public VivaPlayerFilmVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only a true value is stored; false leaves mIsFeed at its default of false.
	 */
	public VivaPlayerFilmVideoView(Context context, boolean isFeed) {
		super(context);
		if(isFeed){
			mIsFeed=isFeed;
		}
	}

	@Override
	protected int getLayoutId() {
		// Layout, id and drawable ids are looked up by resource name through Utils, so these names
		// must exist in the app's resources.
		return Utils.getLayoutId(mContext, "player_video_view");
	}

	@Override
	protected void initViews() {
		// Gesture handlers return at once while this is true; it starts true here and is cleared
		// elsewhere.
		isLoading = true;
		
		mPlayerStateView = (CustomerPlayerStateView)(mRootView.findViewById(Utils.getId(mContext, "layout_buffer")));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(0);
		
		mControllerLayout = (RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_controller"));
		
		// Toggle in the middle: startOrPause returns true only when it resumed playback, so state
		// 2 is shown while playing and state 1 after a pause.
		mStartOrPauseView = (CustomerPlayerStateView)mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
		mStartOrPauseView.setState(2);
		mStartOrPauseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (startOrPause(false, true)) {
					mStartOrPauseView.setState(2);
				} else {
					mStartOrPauseView.setState(1);
				}
			}
		});
		// Uses whatever isGradeView and isLast hold now; setVivaVideo pushes fresh values later.
		mStartOrPauseView.setGradeView(isGradeView,isLast);
		mTopLayout = (RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_top"));
		
		mBackLayout = (RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		
		mBackLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The back button always returns to mode 0 before telling the listener, so it
				// mirrors the zoom button's leave-full-screen path.
				setScreenMode(0);
				if(mListener != null){
					mListener.onZoomIn();
				}
			}
			
		});
		
		mVideoTitleTv = (TextView)mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));

		mPlayerDurationTv = (TextView)mRootView.findViewById(Utils.getId(mContext, "tv_player_duration"));
		
		mVideoDurationTv = (TextView)mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		
		mZoomLayout = (RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		
		mZoomIv = (ImageView)mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		
		mZoomLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Flips between mode 0 and 1; the listener check reads mCurrentMode after
				// setScreenMode has changed it, so entering mode 1 calls onZoomOut and leaving it
				// calls onZoomIn.
				int mode = (mCurrentMode == 1) ? 0 : 1;
				setScreenMode(mode);
				if(mListener != null){
					if (mCurrentMode == 1) {
						mListener.onZoomOut();
					} else {
						mListener.onZoomIn();
					}
				}
			}
			
		});
		
		mSeekBar = (SeekBar)mRootView.findViewById(Utils.getId(mContext, "seekbar"));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Any seek hides the pause ad and its start button and shows the playing state,
				// since the code below resumes playback.
				if(mPauseView != null){
					mPauseView.setVisibility(View.GONE);
					mStartLayout.setVisibility(View.GONE);
				}
				mStartOrPauseView.setState(2);
				
				if (seekBar.getId() == Utils.getId(mContext, "seekbar")) {
					int progress = seekBar.getProgress();
					//无网络时请求重新加载，本次拖动无效
					if(!NetworkUtils.isNetworkAvailable(mContext)){
						reload();
						Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					// A seek while paused resumes first and clears the manual-pause flag, so
					// onViewResume will resume again later.
					if(!VivaPlayerInstance.isPlaying()){
						VivaPlayerInstance.resume();
						mIsManualPause = false;
					}
					// Seek bar progress is in seconds, as set by updateVideoProgress, and so is
					// the value passed to seek and to the listener.
					VivaPlayerInstance.seek(progress);
					//进度入点
					if(mListener != null){
						mListener.onSeekTo(progress);
					}
					setPlayerDuration(Utils.secToTime(progress));
				}
				// Records when the drag ended, clears the dragging flag, and moves message 1002 to
				// five seconds from now by removing any pending copy first.
				mTrackingTouchTS = System.currentTimeMillis();
				mStartSeek = false;
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Marks a drag in progress until onStopTrackingTouch clears it.
				mStartSeek = true;	
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			
		});
		// A max of 0 is what lets setSeekBarMax accept the first real duration.
		mSeekBar.setMax(0);
		mSeekBar.setProgress(0);
		
		mProgressBar = (ProgressBar)mRootView.findViewById(Utils.getId(mContext, "progressbar"));
		mProgressBar.setProgress(0);
		
		// Large start button shown next to the pause ad; tapping it resumes and hides both.
		mStartLayout = (CustomerPlayerStateView)mRootView.findViewById(Utils.getId(mContext, "layout_start"));
		mStartLayout.setState(1);
		mStartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
				VivaPlayerInstance.resume();
				mIsManualPause = false;
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
				mStartOrPauseView.setState(2);
				if(mPauseView != null){
					mPauseView.setVisibility(View.GONE);
					mStartLayout.setVisibility(View.GONE);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// On every finger-down the controller bar is toggled unless the buffering view is showing;
		// returning true in mode 1 consumes the touch.
		mRootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if (mPlayerStateView.getVisibility() != View.VISIBLE) {
						if (getControllerViewVisibility() != View.VISIBLE) {
							setControllerViewVisibility(View.VISIBLE);
							mVideoHandler.removeMessages(1002);
							mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
						} else {
							setControllerViewVisibility(View.GONE);
						}
					}
				}
				if(mCurrentMode == 1){
					return true;
				}
				return false;
			}
		});
		
		// The controller starts invisible but keeps its layout space, unlike GONE.
		setControlViewVisibility(View.INVISIBLE);
		
		palyer_pay_time_layout = (LinearLayout)mRootView.findViewById(Utils.getId(mContext, "palyer_pay_time_layout"));
		palyer_pay_time_layout.setVisibility(View.GONE);
		
		/** 手势布局 **/
		ly_VG = (VivaVideoGestureView) findViewById(R.id.ly_VG);
		ly_VG.setVideoGestureListener(this);
		
		// The gesture view gets its own copy of the feed flag; setScreenMode recomputes it on each
		// mode change.
		if(!mIsFULL_SCREEN&&mIsFeed){
			ly_VG.mIsFeed=true;
		}else {
			ly_VG.mIsFeed=false;
		}

		/** 音频管理器 **/
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		/** 设置音量、亮度的进度条 **/
		scl = (VivaShowSitView) findViewById(R.id.scl);

		// maxVolume must be positive before any volume drag, because onVolumeGesture divides by
		// it.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// 获取设备屏幕最大的音频输出值
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mBrightnessHelper = new VivaBrightnessHelper(mContext);
		
		//获得上下文的window，以便后面控制屏幕的配置
		mWindow = ((Activity)mContext).getWindow();
		// 拿到对应上下文的系统窗口参数配置
		mLayoutParams = mWindow.getAttributes();
		//记录当前窗口亮度
		brightness = mLayoutParams.screenBrightness;

		// Scoring widgets exist only when the flag was set first; otherwise mOtherGrade,
		// mMineGrade and the containers stay null, which later code checks for.
		if(isGradeView){
			initGradeView();
		}
	}
	
	private void initGradeView() {
		video_grade_edtitext_layout=(FrameLayout) mRootView.findViewById(Utils.getId(mContext, "video_grade_edtitext_layout"));
		mOtherGrade = (TextView)mRootView.findViewById(Utils.getId(mContext, "other_video_grade"));
		mMineGrade = (TextView)mRootView.findViewById(Utils.getId(mContext, "mine_video_grade"));
		mMineGrade.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showGradeEdittextView();
			}
			
		});
		video_grade_edtitext_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideGradeEdittextView();
			}
		});
		mOtherGrade.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showOrtherGradeView();
			}
			
		});
		//播放结束布局的父布局
		video_player_finish=(FrameLayout) mRootView.findViewById(Utils.getId(mContext, "video_player_finish"));
		//评分布局的父布局
		video_grade_dialog=(LinearLayout) mRootView.findViewById(Utils.getId(mContext, "video_grade_dialog"));
		
		// The button reads as a re-score once getSerial is true; isXgz hides the other-scores
		// button.
		if(vivaVideo!=null&&vivaVideo.getSerial()){
			mMineGrade.setText("重新打分");
		}else{
			mMineGrade.setText("我要打分");
		}
		if(vivaVideo!=null&&vivaVideo.isXgz()){
			mOtherGrade.setVisibility(View.GONE);
		}	
	}

	/**
	 * A new editor is inflated and added on each call; hideGradeEdittextView removes all children,
	 * so each show and hide pair leaves the container empty.
	 */
	private void showGradeEdittextView() {
		video_grade_edtitext_layout.setVisibility(View.VISIBLE);
		View view=View.inflate(mContext, Utils.getLayoutId(mContext, "player_phb_grade_editext"), null);
		video_grade_edtitext_layout.addView(view);
		VivaPhbPlayerEditextView phb=(VivaPhbPlayerEditextView) view;
		// Choosing a score closes the editor and opens the confirm dialog with that score.
		phb.setCustomerGradeClickListener(new VivaPhbPlayerEditextView.CustomerGradeClickListener() {
			
			@Override
			public void click(String score) {
				hideGradeEdittextView();
				showGradeDialog(score);
			}
		});
	}
	private void hideGradeEdittextView(){
		video_grade_edtitext_layout.removeAllViews();
		video_grade_edtitext_layout.setVisibility(View.GONE);
		// Hides the system bars again, since the editor can bring them back.
		AndroidUtil.hideSystemUi(mWindow.getDecorView());
	}
	
	private void showCompleteView() {
		// Works only in mode 1 with scoring widgets present; any earlier completion view is
		// removed before the new one is added.
		if(video_player_finish==null||mCurrentMode==0)return;
		video_player_finish.removeAllViews();
		View view=View.inflate(mContext, Utils.getLayoutId(mContext, "player_phb_completeview"), null);
		phbPlayerCompleteView=(VivaPhbPlayerCompleteView) view;
		phbPlayerCompleteView.setData(vivaVideo,isLast);
		phbPlayerCompleteView.setCutomerClickListener(new VivaPhbPlayerCompleteView.CutomerClickListener() {
			
			@Override
			public void Onclick(int number) {
				// Choice 1 starts the next video and 2 replays through the registered current
				// player view; 3 opens the score editor.
				if(number==1){
					if(VivaPlayerInstance.mCurrentPlayerView!=null){
						VivaPlayerInstance.mCurrentPlayerView.startPlayNext(false);
					}
				}else if(number==2){
					if(VivaPlayerInstance.mCurrentPlayerView!=null){
				     	VivaPlayerInstance.mCurrentPlayerView.startPlay();
					}
				}else if(number==3){
					showGradeEdittextView();
				}
			}
		});
		video_player_finish.addView(view);
		video_player_finish.setVisibility(View.VISIBLE);
		// While the completion view is up, both score buttons switch to the light background with
		// dark text.
		mOtherGrade.setBackgroundResource(Utils.getDrawableId(mContext, "video_grade_text_whit_bg"));
		mMineGrade.setBackgroundResource(Utils.getDrawableId(mContext, "video_grade_text_whit_bg"));
		mOtherGrade.setTextColor(Color.parseColor("#333333"));
		mMineGrade.setTextColor(Color.parseColor("#333333"));
	}
	private void showOrtherGradeView() {
		// Needs the container, the video and its scores; without any of them nothing is shown.
		if(video_grade_dialog==null||vivaVideo==null||vivaVideo.scores==null)return;
		video_grade_dialog.removeAllViews();
		View view=View.inflate(mContext, Utils.getLayoutId(mContext, "player_phb_grade_view"), null);
		VivaPhbPlayerGradeView gradeView=(VivaPhbPlayerGradeView) view;
		gradeView.setData(vivaVideo.scores);
		gradeView.close(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				video_grade_dialog.setVisibility(View.GONE);
			}
		});
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) video_grade_dialog.getLayoutParams();
		// The scores panel is 590 pixels wide, not dp, and is pinned to the right edge at full
		// height.
		lp.width=590;
		lp.height=LinearLayout.LayoutParams.MATCH_PARENT;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		video_grade_dialog.addView(view);
		video_grade_dialog.setVisibility(View.VISIBLE);
	}
	private void showGradeDialog(final String score) {
		// The confirm dialog needs phbScore; the ids and uid sent later come from it.
		if(video_grade_dialog==null||vivaVideo==null||vivaVideo.phbScore==null)return;
		video_grade_dialog.removeAllViews();
		View view=View.inflate(mContext, Utils.getLayoutId(mContext, "player_video_grade_dialog"), null);
		Button left_btn=(Button) view.findViewById(Utils.getId(mContext, "dialog_left_button"));
		Button right_btn=(Button) view.findViewById(Utils.getId(mContext, "dialog_right_button"));
		TextView player_grade_num=(TextView) view.findViewById(Utils.getId(mContext, "player_grade_num"));
		final EditText player_grade_ed=(EditText) view.findViewById(Utils.getId(mContext, "player_grade_ed"));
		TextView player_grade_desc=(TextView) view.findViewById(Utils.getId(mContext, "player_grade_desc"));
		TextView player_grade_title=(TextView) view.findViewById(Utils.getId(mContext, "player_grade_title"));
		View close=view.findViewById(Utils.getId(mContext, "player_grade_close"));
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				video_grade_dialog.removeAllViews();
				video_grade_dialog.setVisibility(View.GONE);
			}
		});
		// An empty score leaves the dialog's score text as inflated.
		if(!StringUtil.isEmpty(score)){
			player_grade_num.setText(score);
		}

		// When getSerial is true, a reason field and the revision count from phbScore.serial are
		// shown; otherwise the reason field is hidden.
		if(vivaVideo.getSerial()){
			player_grade_ed.setVisibility(View.VISIBLE);
			player_grade_desc.setText(String.format("第%s次修改", vivaVideo.phbScore.serial));
		}else{
			player_grade_ed.setVisibility(View.GONE);
		}
		left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left button goes back to the editor so another score can be picked.
				video_grade_dialog.setOnClickListener(null);
				video_grade_dialog.setVisibility(View.GONE);
				showGradeEdittextView();
				
			}
		});
		right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vivaVideo==null)return;
				if(vivaVideo.phbScore==null)return;
				String desc=player_grade_ed.getText().toString();
				// A re-score needs a reason; an empty one shows a toast and keeps the dialog open.
				if(vivaVideo.getSerial()&&StringUtil.isEmpty(desc)){
					Toast.makeText(mContext, "请输入修改理由", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request runs in the background; the dialog is closed at once and the result
				// only arrives later as a toast.
				putGrade(score,desc);
				video_grade_dialog.removeAllViews();
				video_grade_dialog.setVisibility(View.GONE);
				AndroidUtil.hideSystemUi(mWindow.getDecorView());
			}
		});
		video_grade_dialog.addView(view);
		
		LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) view.getLayoutParams();
		// Dialog width follows screen height; for example a height of 1080 gives 1080 / 2.2 = 490
		// pixels.
		lp.width=(int) (AppConfigUtils.getScreenHeight()/2.2);
		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(lp);
		video_grade_dialog.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams) video_grade_dialog.getLayoutParams();
		lp2.width=LinearLayout.LayoutParams.MATCH_PARENT;
		lp2.height=LinearLayout.LayoutParams.MATCH_PARENT;
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	private void putGrade(final String score, final String desc) {
		// Network work runs on a background task; UI updates are posted back through
		// runOnUiThread.
		ThreadUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
				if (vivaVideo == null) {
					return;
				}
				// The video id goes into the path and vivaVideo.params into the query; score,
				// reason, uid and activity go into the POST body.
				String url = AdApi.getInstance(mContext).buildApiViva(
						"/v7/activity/video/")
						+ vivaVideo.phbScore.id
						+ "/score?"
						+ vivaVideo.params;
				final String content = "videoId=" + vivaVideo.phbScore.id
						+ "&score=" + score + "&desc=" + desc + "&uid="
						+ vivaVideo.phbScore.uid + "&activity="
						+ vivaVideo.activity;

				final String result = CustomeHttpClient
						.sendHttpRequestByHttpClientPost(mContext, url, content);

				// Result handling only happens when the context is an Activity; otherwise the
				// response is dropped.
				if (mContext instanceof Activity) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!StringUtil.isEmpty(result)) {
								// Success is spotted by the "code":0 text in the raw response
								// rather than by parsing the JSON.
								if (result.contains("\"code\":0")) {
									if (phbPlayerCompleteView != null) {
										phbPlayerCompleteView
												.setComplete_mine_gradeText("重新打分");
									}
									if (mMineGrade != null) {
										mMineGrade.setText("重新打分");
									}
									// On success the local score is stored and serial goes up by
									// one, so the next dialog shows the next revision number.
									vivaVideo.phbScore.score = score;
									Toast.makeText(mContext, "打分成功",
											Toast.LENGTH_SHORT).show();
									vivaVideo.phbScore.serial++;
									//打分成功后通知监听者
									if(AdManager.getInstance(mContext).getOnVideoGradeSuccessListener()!=null){
										AdManager.getInstance(mContext).getOnVideoGradeSuccessListener().onSuccess(vivaVideo);
									}
								} else if (result.contains("\"code\":-35")) {
								} else if (result.contains("\"code\":-36")) {
									Toast.makeText(
											mContext,
											"可通过名额已达到最大值，如有需要，请联系赛事组织方修改",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "打分失败",
										Toast.LENGTH_SHORT).show();
							}

						}
					});
				}
			}
		});
	}
	/** 按下 **/
	@Override
	public void onDown(MotionEvent event) {
		try
		{
		// Takes the starting values that later drag callbacks add their offsets to.
		oldProgress=newProgress;
		/** 获取系统音量 **/
		oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		/** 获取系统亮度 **/
		brightness = mLayoutParams.screenBrightness;
		
		// Brightness -1 means the window follows the system level; the helper value is scaled from
		// 0..255 to 0..1, for example 128 becomes about 0.50.
		if (brightness == -1) {
			int brightnessIntValue = mBrightnessHelper.getBrightness();
			brightness = brightnessIntValue / 255f;
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 松开手指 **/
	@Override
	public void onEndFF_REW(MotionEvent event) {
		try{
		// The same three guards as the other drags: still loading, controller bar showing, or feed
		// mode outside full screen.
		if (isLoading) {
			return;
		}
		//控制条被显示时不响应进度调节
		if (mControllerLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if(!mIsFULL_SCREEN&&mIsFeed){
			return;
		}
		if(mPauseView != null){
			mPauseView.setVisibility(View.GONE);
			mStartLayout.setVisibility(View.GONE);
		}
		mStartOrPauseView.setState(2);
		// newProgress holds the last value set by onFF_REWGesture, in seconds.
		int progress = newProgress;
		//无网络时请求重新加载，本次拖动无效
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			reload();
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!VivaPlayerInstance.isPlaying()){
			VivaPlayerInstance.resume();
			mIsManualPause = false;
		}
		VivaPlayerInstance.seek(progress);
		//进度入点
		if(mListener != null){
			mListener.onSeekTo(progress);
		}
		setPlayerDuration(Utils.secToTime(progress));
		mTrackingTouchTS = System.currentTimeMillis();
		mStartSeek = false;
		mVideoHandler.removeMessages(1002);
		mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 亮度或者音量慢慢递增或者递减执行 **/
	@Override
	public void onVolumeGesture(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		try{
		if (isLoading) {
			return;
		}
		//控制条被显示时不响应声音调节
		if (mControllerLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		
		if(!mIsFULL_SCREEN&&mIsFeed){
			return;
		}
		// 获取一个音量的大小
		int index = ly_VG.getHeight() / maxVolume;

		// 然后在根据索引的变更量，从滑动的偏移量转换而来（可以理解成实际移动的距离），然后增加到设备的系统音量上面（根据上下滑动的距离）
		int vPercent = (int) ((e1.getY() - e2.getY()) / index + oldVolume);

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vPercent,
				AudioManager.FLAG_PLAY_SOUND);

		// As a percent for the overlay: 8 of 15 gives 53.
		int pVolume = (int) (vPercent / (maxVolume + 0.0f) * 100);

		scl.setImageResource(R.drawable.player_set_volume);
		scl.setProgress(pVolume);
		scl.show();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 滑动开始手指抬起也结束的时候，隐藏progressBar **/

	@Override
	public void onACTION_UP(MotionEvent e2) {
		try{
		// Ends any drag overlay whichever gesture it showed.
		scl.hiddenShow();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** 亮度或者音量慢慢递增或者递减执行 **/
	@Override
	public void onBrightnessGesture(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		try{
		if (isLoading) {
			return;
		}
		//控制条被显示时不响应亮度调节
		if (mControllerLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if(!mIsFULL_SCREEN&&mIsFeed){
			return;
		}

		/**
		 * 上下滑动的距离，然后根据刚开始Down的点，获取上次下拉到的地方，在加上现在滑动到位置来设置亮度
		 */
		float percent = (e1.getY() - e2.getY()) / ly_VG.getHeight() + brightness;

		// Clamped to 0..1, the valid range for screenBrightness.
		if (percent < 0) {
			percent = 0;
		}
		/**
		 * 这里超出了屏幕亮度范围，因为这个百分比会越来越大，所以需要做次判断
		 */
		if (percent > 1) {
			percent = 1;
		}
		// Only this window's brightness changes, not the system setting.
		mLayoutParams.screenBrightness = percent;
		mWindow.setAttributes(mLayoutParams);
		scl.setImageResource(R.drawable.player_set_brightness);
		scl.setProgress((int) (percent * 100));
		scl.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onFF_REWGesture(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		try{
		if (isLoading) {
			return;
		}
		//控制条被显示时不响应进度调节
		if (mControllerLayout.getVisibility() == View.VISIBLE) {
			return;
		}	
		if(!mIsFULL_SCREEN&&mIsFeed){
			return;
		}
			// Positive when the finger moves right, which seeks forward.
			float tempX = e2.getX() - e1.getX();
			// The start point is parsed back from the elapsed-time label, so it tracks the last
			// tick or seek.
			oldProgress=(int) scl.formatTurnSecond(mPlayerDurationTv.getText().toString());
			 
			
			if(tempX>0){
			//大于0为快往后加
				newProgress=(int) (oldProgress+(tempX/ly_VG.getWidth())*1000);
				
				// mDuration is in milliseconds, so mDuration / 1000 is the clip length in seconds
				// and the forward limit.
				if(newProgress>mDuration/1000){
					newProgress=mDuration/1000;  	
				}
			}else{
			//小于0为快往前减
				newProgress=(int) (oldProgress+(tempX/ly_VG.getWidth())*1000);
				// Backward seeks stop at 0 seconds.
				if(newProgress<0){
					newProgress=0;
				}
			}
			// Shows the target against the clip length, both in seconds.
			scl.setProgressShow(newProgress,mDuration/1000);
			scl.setProgress(newProgress);
			scl.show();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onSingleTapGesture(MotionEvent e) {
		try{
		// Toggles the controller bar; in feed mode outside full screen it toggles even while the
		// buffering view is showing.
		if (mPlayerStateView.getVisibility() != View.VISIBLE || (!mIsFULL_SCREEN&&mIsFeed)) {
			if (getControllerViewVisibility() != View.VISIBLE) {
				setControllerViewVisibility(View.VISIBLE);
				mVideoHandler.removeMessages(1002);
				mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
			} else {
				setControllerViewVisibility(View.GONE);
			}
		}						
		}catch(Exception e1){
			e1.printStackTrace();
		}
		
	}	
	
	/**
	 * Shows the pay-time label for five seconds, then hides it; it is positioned against the
	 * controller bar's current visibility.
	 */
	public void setIsPay(){		
		if(mControllerLayout!=null){
			palyer_pay_time_layout.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				  palyer_pay_time_layout.setVisibility(View.GONE);
					
				}
			}, 5000);
			setTimeViewParams(mControllerLayout.getVisibility());
		}
		
	}
	
	private void setTimeViewParams(int visibleState){
		// Returns early unless the label exists and is on screen.
		if(palyer_pay_time_layout==null || !palyer_pay_time_layout.isShown()){
			return;
		}
		boolean show = (visibleState == View.VISIBLE);
		RelativeLayout.LayoutParams linear_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With the controller bar visible the label sits 47 dp up to clear it; otherwise 7 dp
		// above the bottom.
		linear_params.bottomMargin = AndroidUtil.dip2px(mContext, show ? 47.0F : 7.0F);
		linear_params.leftMargin = AndroidUtil.dip2px(mContext, 15.0F);
		linear_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		palyer_pay_time_layout.setLayoutParams(linear_params);
	}
	
	@Override
	public void setControlViewVisibility(int visible) {		
		// Unlike setControllerViewVisibility, this leaves the thin progress bar untouched.
		setTimeViewParams(visible);		
		mControllerLayout.setVisibility(visible);
	}
	
	/**
	 * Builds the pause ad once, from the first entry of the ad list; if that ad has no image URL
	 * yet, remote data is requested and mPauseView stays null so the next manual pause tries
	 * again.
	 */
	private void initPauseLayout() {
		if (mPauseView == null) {
			List<AdData> videoPauseList = AdManager.getInstance(mContext).getVideoPauseData();
			if(videoPauseList == null || videoPauseList.size() == 0){
				return;
			}
			if(videoPauseList.get(0) == null){
				return;
			}
			if(StringUtil.isNullOrEmpty(AdApi.getInstance(mContext).getImageUrl(videoPauseList.get(0)))){
				AdManager.getInstance(mContext).getRemoteAdData(mContext, videoPauseList.get(0), null);
				return;
			}
			if(videoPauseList.size()>0&&videoPauseList.get(0)!=null){
				mPauseView = (VivaPlayerPauseView) findViewById(Utils.getId(mContext, "layout_pause"));
				mPauseView.setAdData(videoPauseList.get(0));
				mPauseView.create();
				mPauseView.setScreenMode(mCurrentMode);
				mPauseView.setListener(new VivaPlayerPauseView.PlayerPauseViewListener() {
					
					@Override
					public void onClose() {
						// Closing the ad hides both the ad and the large start button.
						if (mStartLayout != null) {
							mPauseView.setVisibility(View.GONE);
							mStartLayout.setVisibility(View.GONE);
						}
					}
				});
				
				mPauseView.setShareListener(new OnShareListener() {
					
					@Override
					public void onShare(AdData ad) {
						// Share requests from the ad go to the listener set with
						// setPauseShareListener, if any.
						if(mOnPauseAdShareListener != null){
							mOnPauseAdShareListener.onShare(ad);
						}
					}

					@Override
					public void onJumpApp(Context context, AdData ad) {
						
					}
				});
			}
		}
	}
	
	/**
	 * Returns true only when it resumed; both pause branches return false. onlyPause forces a
	 * pause, otherwise the current state is toggled, and the pause ad appears only for manual
	 * pauses.
	 */
	private boolean startOrPause(boolean onlyPause, boolean isManual) {
		// This is recorded on every call, but an automatic pause-only call keeps an earlier manual
		// pause. onViewResume resumes automatically only when the last pause was not manual.
		mIsManualPause = isManual || (onlyPause && mIsManualPause);
		if (onlyPause) {
			try
			{
			VivaPlayerInstance.pause();
			if (isManual) {
				initPauseLayout();
				if (mPauseView != null) {
					mPauseView.setVisibility(View.VISIBLE);
					mStartLayout.setVisibility(View.VISIBLE);
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		
		if (VivaPlayerInstance.isPlaying()) {
			try
			{
			VivaPlayerInstance.pause();
			if (isManual) {
				initPauseLayout();
				if (mPauseView != null) {
					mPauseView.setVisibility(View.VISIBLE);
					mStartLayout.setVisibility(View.VISIBLE);
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		
		try
		{
		// Resuming clears the manual flag and re-arms message 1002 for five seconds.
		VivaPlayerInstance.resume();
		mIsManualPause = false;
		mVideoHandler.removeMessages(1002);
		mVideoHandler.sendEmptyMessageDelayed(1002, 5000L);
		if (mPauseView != null) {
			mPauseView.setVisibility(View.GONE);
			mStartLayout.setVisibility(View.GONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * resetVideoView gets the new mode before mCurrentMode changes; child views are told the mode
	 * afterwards.
	 */
	public void setScreenMode(int mode) {
		resetVideoView(mode);
		mCurrentMode = mode;
		if (mPauseView != null) {
			mPauseView.setScreenMode(mCurrentMode);
		}
		if(mStartOrPauseView != null){
			mStartOrPauseView.setScreenMode(mode);
		}
		// In mode 0 the top bar is hidden and the thin progress bar appears if the controller bar
		// is not showing.
		if (mode == 0) {
			mTopLayout.setVisibility(View.INVISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
			if(mControllerLayout.getVisibility() != View.VISIBLE){
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mIsFULL_SCREEN=false;
		} else {
			mTopLayout.setVisibility(View.VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
			mProgressBar.setVisibility(View.INVISIBLE);
			mIsFULL_SCREEN=true;
			//根据活动类型显示评分按钮
			if(isGradeView){
				if(vivaVideo.activity==6){
					if(mOtherGrade!=null&&mMineGrade!=null){
						mOtherGrade.setVisibility(View.GONE);
						mMineGrade.setVisibility(View.VISIBLE);
					}
				}else{
					if(mOtherGrade!=null&&mMineGrade!=null){
						mOtherGrade.setVisibility(View.VISIBLE);
						mMineGrade.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Feed mode without full screen disables gestures in the gesture view too.
		if(!mIsFULL_SCREEN&&mIsFeed){
			ly_VG.mIsFeed=true;
		}else {
			ly_VG.mIsFeed=false;
		}
	}
	
	public void setVideoTitle(CharSequence title) {
		if (title != null && mVideoTitleTv != null) {
			mVideoTitleTv.setText(title);
		}
	}
	
	public void setPlayerDuration(String time) {
		if (!StringUtil.isNullOrEmpty(time) && mPlayerDurationTv != null) {
			mPlayerDurationTv.setText(time);
		}
	}
	
	public void setVideoDuration(String time) {
		if (!StringUtil.isNullOrEmpty(time) && mVideoDurationTv != null) {
			mVideoDurationTv.setText(time);
		}
	}
	
	public void setSeekBarMax(int max) {
		// Only the first call with a non-zero seek bar max takes effect; later durations are
		// ignored.
		if(mSeekBar.getMax() == 0){
			mSeekBar.setMax(max);
			mProgressBar.setMax(max);
		}
	}
	
	/**
	 * Takes seconds and sets both bars; the listener's onSeekTo gets every tick, not just user
	 * seeks.
	 */
	public void updateVideoProgress(int position) {
		mSeekBar.setProgress(position);
		mProgressBar.setProgress(position);
		if(mListener != null){
			mListener.onSeekTo(position);
		}
	}
	
	public void updateVideoSecondProgress(int secondary, long duration) {
			// secondary is a percent of duration in seconds; 5 percent of 600 s gives 30.
			long total = (secondary*duration)/100;
		    mSeekBar.setSecondaryProgress((int)total);
		    mProgressBar.setSecondaryProgress((int)total);
	}
	
	public boolean isSeekBarPressed() {
		if(mSeekBar != null){
			return mSeekBar.isPressed();
		}
		return false;
	}
	
	public void setControllerViewVisibility(int visible) {
		setTimeViewParams(visible);
		mControllerLayout.setVisibility(visible);
		// The thin progress bar is shown only while the controller bar is hidden and only in mode
		// 0.
		if(visible == View.VISIBLE){
			mProgressBar.setVisibility(View.GONE);
		} else {
			if (mCurrentMode == 0) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public int getControllerViewVisibility() {
		return mControllerLayout.getVisibility();
	}
	
	/**
	 * Set the video to be played.
	 */
	public void setVideoSource(String source) {
		mVideoSource = source;
		// Starts playback right away through the shared player; the second argument of getPlayType
		// is 3.
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, 3));
	}
	
	@Override
	protected void updateProgress(int position, int duration) {	
		try{
		// Only positive positions are stored on the player.
		if(position > 0){
			VivaPlayerInstance.setCurrentPosition(position);
			
		}
		// Positions come in milliseconds and are shown and drawn in whole seconds.
		setPlayerDuration(Utils.secToTime(position / 1000));
		setVideoDuration(Utils.secToTime(duration / 1000));
		setSeekBarMax(duration / 1000);
		updateVideoProgress(position / 1000);
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			
		}
	}
	
	@Override
	protected void createPlayer() {
		// Messages 1006 and 1007 are re-armed at 3 and 20 seconds from each player creation,
		// removing pending copies first.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		mVideoHandler.sendEmptyMessageDelayed(1006, 3000L);
		mVideoHandler.sendEmptyMessageDelayed(1007, 20000L);

		// mIsContinue keeps the existing player instance; otherwise a new one is made.
		if(mIsContinue){
			VivaPlayerInstance.getInstance(mContext);
		}else{
			VivaPlayerInstance.getNewInstance(mContext);
		}
		// This view must be attached as the render target and listener before render settings and
		// config are applied.
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);
		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		VivaPlayerInstance.setConfig(mPlayConfig);
	}
	
	@Override
	protected void hiddenController() {
		try
		{
		// The bar stays up while the seek bar is pressed or playback is paused.
		if (!isSeekBarPressed() && VivaPlayerInstance.isPlaying()) {
			setControllerViewVisibility(View.GONE);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onViewPause() {
		// Pauses, then calls startOrPause in pause-only mode, which always returns false, so the
		// paused state is shown without any pause ad.
		mPlayerIsPause = true;
		VivaPlayerInstance.pause();
		//弹出启动按钮和暂停按钮
		if(startOrPause(true, false)){
			mStartOrPauseView.setState(2);
		} else {
			mStartOrPauseView.setState(1);
		}
	}
	
	@Override
	public void onViewResume() {
		mPlayerIsPause = false;
		mIsEnterHome = false;	
		// Playback restarts only if the last pause was not manual.
		if (!mIsManualPause) {
			try
			{
			startOrPause(false, false);
			mStartOrPauseView.setState(2);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onViewDestroy() {
		// Pending handler messages are cleared before the shared player is released.
		removeAllMessages();
		VivaPlayerInstance.release();
	}
	
	/**
	 * 缓冲开始
	 */
	@Override
	public void bufferStart() {
		super.bufferStart();
		// The controller bar is hidden while buffering.
		setControllerViewVisibility(View.GONE);
	}

	
	/**
	 * 网络状态改变
	 */
	@Override
	public void onNetChanged(){
		// Shows a no-network toast when offline or when the network name is empty; otherwise says
		// whether Wi-Fi or mobile data is in use.
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		String net= AppConfigUtils.getNet(mContext);
		if(StringUtil.isNullOrEmpty(net)){
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if(net.equals("WIFI")){
			Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 音量改变
	 */
	@Override
	public void onVolumnChanged(){
		AudioManager audioManager=(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	 	int nowvolumn=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A change made while mManual is set is not saved as the last volume; the flag is cleared
		// after each change.
		if(!VivaPlayerInstance.mManual){
		  VivaPlayerInstance.mLastVolumn=nowvolumn;
		}
		VivaPlayerInstance.mManual=false;
		
	}	
	
	@Override
	public void reload() {
		// Reload is left to the listener; without one nothing happens.
		if(mListener != null){
			mListener.onReload();
		}
	}
	
	@Override
	public void playEvent(int message,Bundle bundle){
	// Event 2006 shows the completion view only with scoring on and in mode 1.
	if(message==2006&&isGradeView&&mCurrentMode==1){
		showCompleteView();
	}
	}

	@Override
	public void netStatus(Bundle bundle) {
		// Needs a prepared player and a positive duration, which also keeps the division below
		// from hitting zero.
		if(mIsPrepared && mDuration > 0){
			int cacheSize = bundle.getInt("CACHE_SIZE");
			// Cache size counts seconds: times 1000 it is milliseconds, taken as a percent of
			// mDuration and drawn on the bar's seconds like the progress.
			updateVideoSecondProgress(cacheSize*1000*100/mDuration, mDuration/1000);
		}
	}
	
	@Override
	public void onVideoSizeChanged(){
	
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
		// In landscape with scoring on, the window goes full screen and the score buttons appear,
		// own-score only for activity 6.
		if(isGradeView){
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(vivaVideo.activity==6){
				if(mOtherGrade!=null&&mMineGrade!=null){
					mMineGrade.setVisibility(View.VISIBLE);
				
					mOtherGrade.setVisibility(View.GONE);
				}
			}else{
				if(mOtherGrade!=null&&mMineGrade!=null){
					mOtherGrade.setVisibility(View.VISIBLE);
					mMineGrade.setVisibility(View.VISIBLE);
				}	
			}	
		}
		}else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			// In portrait every scoring widget is hidden, and full screen is cleared only when
			// scoring is on.
			if(mOtherGrade!=null){
				mOtherGrade.setVisibility(View.GONE);
			}
			if(mMineGrade!=null){
				mMineGrade.setVisibility(View.GONE);
			}
			if(video_grade_edtitext_layout!=null){
				video_grade_edtitext_layout.setVisibility(View.GONE);
			}
			if(video_grade_dialog!=null){
				video_grade_dialog.setVisibility(View.GONE);
			}
			if(video_player_finish!=null){
				video_player_finish.setVisibility(View.GONE);
			}
			if(isGradeView){
				mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// On detach, full screen is cleared when scoring is on, click listeners are dropped, and
		// the completion view is removed.
		super.onDetachedFromWindow();
		if(isGradeView){
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		if(mOtherGrade!=null){
			mOtherGrade.setOnClickListener(null);
		}
		if(mMineGrade!=null){
			mMineGrade.setOnClickListener(null);
		}
		if(video_grade_edtitext_layout!=null){
			video_grade_edtitext_layout.setOnClickListener(null);
		}
		if(video_player_finish!=null){
			video_player_finish.removeAllViews();
		}
		if(phbPlayerCompleteView!=null){
			phbPlayerCompleteView.setCutomerClickListener(null);
		}
	}
	/**
	 * Has to be called before initViews for the scoring widgets to be found and wired.
	 */
	public void setGradeView(boolean isGradeView){
		this.isGradeView=isGradeView;
	}

	public void setVivaVideo(VivaVideo video,boolean isLast){
		// Also updates the start/pause view so it reflects the new isLast value.
		this.vivaVideo=video;
		this.isLast=isLast;
		if(mStartOrPauseView != null){
			mStartOrPauseView.setGradeView(isGradeView,isLast);
		}
	}
	@Override
	public void onDoubleTapGesture(MotionEvent e) {
		
	}

}
