/*
 * Runs a full-screen camera live stream through the push SDK, started and stopped from an
 * on-screen button and only to rtmp addresses. onCreate reads the extras, builds the pusher and
 * its config, and registers an auto-rotate settings observer and a call-state listener. startPush
 * applies the shared config and starts preview and pushing, and stopPush tears both down. Pushing
 * pauses in onStop, during a call and while a call rings, and a five-minute timer then ends the
 * page unless onResume or an idle call state cancels it. The mIsClose flag keeps doClose and
 * onDestroy from running the teardown twice.
 */
package com.solnorix.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.R;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

/**
 * 直播推流，调用直播推流SDK实现直播推流功能。
 */
public class LivePushActivity extends BaseActivity implements ITXLivePushListener{
    private String mPushUrl;
    private static final String URL = "url";
    private static final String VIDEO_RESOLUTION = "video_resolution";
    private static final String SCREENORIENTATION = "screen_orientation";
    private static final String FILEPATH = "filepath";
    /**
     * Delay in milliseconds before a stopped page closes itself: 300000 ms is 300 s, which is five
     * minutes.
     */
    private final long TIMER_PAUSE = 300000;
    /**
     * True requests landscape, false portrait; it comes from the extra written by forward.
     */
    private boolean mScreenOriention;// 画面方向
    private String mFilePath;

    private TXCloudVideoView mCaptureView;// 视频图像
    private ImageView mFlashIv;// 闪关灯
    private RelativeLayout mFlashLayout;
    private ImageView mControlIv;
    private RelativeLayout mControlLayout;
    private ImageView mBeautyIv;
    private RelativeLayout mBeautyLayout;
    private RelativeLayout mSwitchCameraLayout;
    private TextView mNetSpeedTv;
    private TextView mHoriNetSpeedTv;
    private RelativeLayout mCloseLayout;

    /**
     * The pusher and its config are shared by every handler below, and later changes only reach
     * the pusher through a further setConfig call.
     */
    private TXLivePusher mLivePusher;// 推流
    private TXLivePushConfig mLivePushConfig;// 推流设置
    private int mResolution;// 分辨率

    private boolean mIsFlashOn = false;// 闪光灯
    private boolean mIsPush = false;// 是否推流
    private boolean mIsBeauty = false;// 美颜功能关闭
    private boolean mFrontCamera = false;// 前置摄像头
    private int mBeautyLevel = 0;
    private int mWhiteningLevel = 3;
    private int mRuddyLevel = 2;
    private int mBeautyStyle = 0;
    private RotationObserver mRotationObserver = null;
    private int mCurrentZoom = 1;
    private PhoneStateListener mPhoneListener = null;
    private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set once teardown has begun, so that the timer, the Handler and onDestroy do not run it a
	 * second time.
	 */
	private boolean mIsClose = false;
	/**
	 * True between onStop and onResume; the call-state listener reads it to decide whether an idle
	 * call may cancel the close timer.
	 */
	private boolean mIsStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getLayoutId(LivePushActivity.this,"player_live_push"));

		// With no extras the URL stays null, so startPush rejects it; the resolution stays 0 and
		// the default orientation is portrait.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			mPushUrl = bundle.getString(URL);
			mResolution = bundle.getInt(VIDEO_RESOLUTION);
			mScreenOriention = bundle.getBoolean(SCREENORIENTATION);
			mFilePath = bundle.getString(FILEPATH,"");
		}

		//初始化视图
		initView();
		// initView runs first because the calls below need the views that it has found and whose
		// listeners it has set.
		setRequestedOrientation(mScreenOriention ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mLivePusher = new TXLivePusher(this);
		mLivePushConfig = new TXLivePushConfig();

		mLivePushConfig.setVideoEncodeGop(5);

		// Values 3 and 2 pass the same flags. Value 1 turns off automatic bitrate and fixes the
		// bitrate at 700. Any other value, including 0 when extras are missing, passes true for
		// both flags.
		if (mResolution == 3){
			mLivePusher.setVideoQuality(mResolution, false, false);
		}else if (mResolution == 2){
			mLivePusher.setVideoQuality(mResolution, false, false);
		}else if (mResolution == 1){
			mLivePusher.setVideoQuality(mResolution, true, false);
			mLivePushConfig.setAutoAdjustBitrate(false);
			mLivePushConfig.setVideoBitrate(700);
		}else{
			mLivePusher.setVideoQuality(mResolution, true, true);
		}

		mLivePusher.setRenderRotation(0);

		// Home orientation 0 is used for landscape and 1 for portrait, matching the ROTATION_90
		// and ROTATION_0 cases in onActivityRotation.
		if (mScreenOriention){
			mLivePushConfig.setHomeOrientation(0);
		}else{
			mLivePushConfig.setHomeOrientation(1);
		}

		mLivePushConfig.setFrontCamera(mFrontCamera);

		mLivePusher.setConfig(mLivePushConfig);

		mLivePushConfig.enableAEC(true);
		// The observer is given a main-thread Handler, so onChange can touch the pusher and config
		// on the UI thread.
		mRotationObserver = new RotationObserver(new Handler());
		mRotationObserver.startObserver();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 监听电话
		mPhoneListener = new TXPhoneStateListener(mLivePusher);
		// The listener holds the pusher weakly and pauses or resumes it as the call state changes;
		// onDestroy unregisters it with LISTEN_NONE.
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// An optional image from the given path is scaled to at most 1125 by 660 and set as the
		// pause image. Any failure while loading is printed and ignored, so pushing still starts
		// without the image.
		if(!StringUtil.isNullOrEmpty(mFilePath)){
			try {
				Bitmap resourceBitmap = ImageUtils.getSmallBitmap(mFilePath,1125, 660);
				mLivePushConfig.setPauseImg(resourceBitmap);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		AndroidUtil.showBlackBackground(this, true);
	}


	/**
	 * 初始化view
	 */
	private void initView(){
		mCaptureView = (TXCloudVideoView) findViewById(R.id.captureView);
		mCaptureView.disableLog(true);
		// The touch listener passes events to both detectors built just below, so the detectors
		// must exist before a touch can arrive.
		mCaptureView.setOnTouchListener(mOnTouchListener);
		mDetector = new GestureDetector(mCaptureView.getContext(), mGestureDetector);
		mScaleDetector = new ScaleGestureDetector(mCaptureView.getContext(), mScaleGestureListener);

		mNetSpeedTv = (TextView)findViewById(Utils.getId(LivePushActivity.this,"tv_net_speed"));
		mHoriNetSpeedTv = (TextView)findViewById(Utils.getId(LivePushActivity.this,"tv_hori_net_speed"));
		mCloseLayout = (RelativeLayout)findViewById(Utils.getId(LivePushActivity.this,"layout_close"));
		mCloseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// 前后摄像头
		mSwitchCameraLayout = (RelativeLayout)findViewById(Utils.getId(LivePushActivity.this,"layout_switch_camera"));
		mSwitchCameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a running push needs switchCamera; otherwise the flag is applied through
				// the config when startPush next calls setConfig.
				mFrontCamera = !mFrontCamera;
				if (mLivePusher.isPushing()){
					mLivePusher.switchCamera();
				}
				mLivePushConfig.setFrontCamera(mFrontCamera);
				// The front camera has no usable flash here, so the flash is switched off and its
				// icon reset. Switching back to the rear camera only restores the icon, and the
				// light is not turned on again.
				if (mFrontCamera){
					mIsFlashOn = false;
					mLivePusher.turnOnFlashLight(mIsFlashOn);
					mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_flash_off"));
				}else{
					if (mIsFlashOn){
						mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_flash_on"));
					}
				}
			}
		});
		// 闪关灯
		mFlashIv = (ImageView) findViewById(Utils.getId(LivePushActivity.this,"iv_flash"));
		mFlashLayout = (RelativeLayout)findViewById(Utils.getId(LivePushActivity.this,"layout_flash"));
		mFlashLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLivePusher == null){
					return;
				}
				// The flag is flipped before the call, and on failure it is not flipped back, so a
				// later tap tries the opposite state.
				if (mFrontCamera){
					Toast.makeText(LivePushActivity.this, "前置摄像无法打开闪光灯", Toast.LENGTH_SHORT).show();
					return;
				}
				mIsFlashOn = !mIsFlashOn;
				boolean ret = mLivePusher.turnOnFlashLight(mIsFlashOn);
				if (ret){
					if (mIsFlashOn){// 开启成功，显示“已打开”
						mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_flash_on"));
					}else{// 关闭成功，显示“已关闭”
						mFlashIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_flash_off"));
					}
				}else{// 操作失败
					Toast.makeText(LivePushActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 开始/结束推流
		mControlIv = (ImageView)findViewById(Utils.getId(LivePushActivity.this,"iv_control"));
		mControlLayout = (RelativeLayout)findViewById(Utils.getId(LivePushActivity.this,"layout_control"));
		mControlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsPush keeps startPush's result, so a rejected URL leaves the state as not
				// pushing and the next tap tries to start again.
				if (!mIsPush){
					mIsPush = startPush(); //记录是否成功开始
					mControlIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_stop"));
				}else {
					stopPush();
					mControlIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_start"));
				}
			}
		});
		// 美颜
		mBeautyIv = (ImageView)findViewById(Utils.getId(LivePushActivity.this,"iv_beauty"));
		mBeautyLayout = (RelativeLayout)findViewById(Utils.getId(LivePushActivity.this,"layout_beauty"));
		mBeautyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsBeauty){
					mIsBeauty = true;
					mBeautyIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_beauty_on"));
					// On means beauty level 7 and off means 0, with fixed whitening 3, ruddy 2 and
					// style 0. A false return from the pusher only produces a toast, and the icon
					// and flag stay toggled.
					mBeautyLevel = 7;
				}else {
					mIsBeauty = false;
					mBeautyIv.setImageResource(Utils.getDrawableId(LivePushActivity.this,"player_record_beauty_off"));
					mBeautyLevel = 0;
				}
				if (mLivePusher != null){
					boolean bFilter = mLivePusher.setBeautyFilter(mBeautyStyle, mBeautyLevel, mWhiteningLevel, mRuddyLevel);
					if (!bFilter){
						Toast.makeText(LivePushActivity.this, "当前机型的性能无法支持美颜功能", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The initial layout is set from the requested orientation, not from the current display.
		reInitViews(mScreenOriention);
	}

	/**
	 * 停止推流
	 */
	private void stopPush(){
		// The flag is cleared first, so onNetStatus shows 0 and onResume and onStop skip resume
		// and pause. The listener is detached before stopPusher so that no further events reach
		// onPushEvent, and the pause image is cleared.
		mIsPush = false;
		mLivePusher.stopBGM();
		mLivePusher.stopCameraPreview(true);
		mLivePusher.stopScreenCapture();
		mLivePusher.setPushListener(null);
		mLivePusher.stopPusher();
		mCaptureView.setVisibility(View.GONE);

		if (mLivePushConfig != null){
			mLivePushConfig.setPauseImg(null);
		}
	}
	
	/**
	 * 开始推流
	 */
	private boolean startPush(){
		if (!TextUtils.isEmpty(mPushUrl)){
			String[] array = mPushUrl.split("###");
			if (array.length > 0){
				mPushUrl = array[0];
			}
		}
		if (!TextUtils.isEmpty(mPushUrl) && mPushUrl.trim().toLowerCase().startsWith("rtmp://")){
			mCaptureView.setVisibility(View.VISIBLE);
			if (isActivityCanRotation())
				onActivityRotation();

			// 设置推流暂停时补帧的时间和帧率
			mLivePushConfig.setCustomModeType(0);
			// setPauseImg(300, 10) sets the fill-in time and frame rate used while pushing is
			// paused, as the comment above says.
			mLivePushConfig.setPauseImg(300, 10);
			mLivePushConfig.setPauseFlag(3);
			mLivePushConfig.setFrontCamera(mFrontCamera);
			mLivePushConfig.setBeautyFilter(mBeautyLevel, mWhiteningLevel, mRuddyLevel);
			//开启自动聚焦
			mLivePushConfig.setTouchFocus(true);
			mLivePusher.setConfig(mLivePushConfig);
			mLivePusher.setPushListener(this);
			// 正常启动
			if (mLivePusher.isPushing()){
				mLivePusher.stopCameraPreview(false);
			}
			mLivePusher.startCameraPreview(mCaptureView);
			mLivePusher.startPusher(mPushUrl.trim());
		}else {
			Toast.makeText(LivePushActivity.this, "推流地址不合法，目前支持rtmp推流!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 横竖屏切换初始化各自布局
	 * @param isLandscape
	 */
	private void reInitViews(boolean isLandscape){
		// Portrait rebuilds the button positions in code. The switch-camera button sits at the
		// bottom right, the flash button 60dp above it and the beauty button 60dp above the flash,
		// all 10dp from the right edge. Landscape only chooses which speed label is visible and
		// keeps the positions from the layout file.
		if (!isLandscape){// 竖屏
			mNetSpeedTv.setVisibility(View.GONE);
			mHoriNetSpeedTv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeParams.rightMargin = Utils.dip2px(this,10);
			closeParams.topMargin = Utils.dip2px(this,10);
			mCloseLayout.setLayoutParams(closeParams);

			RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			controlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			controlParams.bottomMargin = Utils.dip2px(this,15);
			mControlLayout.setLayoutParams(controlParams);

			RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(Utils.dip2px(this,40),Utils.dip2px(this,40));
			cameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cameraParams.bottomMargin = Utils.dip2px(this,10);
			cameraParams.rightMargin = Utils.dip2px(this,10);
			mSwitchCameraLayout.setLayoutParams(cameraParams);

			RelativeLayout.LayoutParams flashlightParams = new RelativeLayout.LayoutParams(Utils.dip2px(this,40),Utils.dip2px(this,40));
			flashlightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			flashlightParams.addRule(RelativeLayout.ABOVE, Utils.getId(this,"layout_switch_camera"));
			flashlightParams.bottomMargin = Utils.dip2px(this,60);
			flashlightParams.rightMargin = Utils.dip2px(this,10);
			mFlashLayout.setLayoutParams(flashlightParams);

			RelativeLayout.LayoutParams beautyParams = new RelativeLayout.LayoutParams(Utils.dip2px(this,40),Utils.dip2px(this,40));
			beautyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			beautyParams.addRule(RelativeLayout.ABOVE, Utils.getId(this,"layout_flash"));
			beautyParams.bottomMargin = Utils.dip2px(this,60);
			beautyParams.rightMargin = Utils.dip2px(this,10);
			mBeautyLayout.setLayoutParams(beautyParams);
		}else {
			mNetSpeedTv.setVisibility(View.VISIBLE);
			mHoriNetSpeedTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭推流
	 */
	private void close(){
		// Both the close button and the back key come here, so leaving the page always needs a
		// "yes" in this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(LivePushActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确认停止摄录并返回吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alertInterface, int i) {
				doClose();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface alertInterface, int i) {
				alertInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * mIsClose is set before finish, so the onDestroy that follows skips stopPush and
	 * mCaptureView.onDestroy, and any Handler message that arrives later is ignored.
	 */
	private void doClose(){
		mIsClose = true;
		finish();
		stopPush();
		if (mCaptureView != null){
			mCaptureView.onDestroy();
		}
		mRotationObserver.stopObserver();
		// The Timer and TimerTask are cancelled separately, because either one may exist alone.
		// Removing message 0 drops a close request that the timer thread has already posted.
		if (mTimer != null && mTimerTask != null){
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mHandler != null){
			mHandler.removeMessages(0);
		}
	}

	/**
	 * 点击返回
	 */
	@Override
	public void onBackPressed(){
		close();
	}


	@Override
	public void onPushEvent(int event, Bundle param) {
		// Every negative event shows the SDK's EVT_MSG text. -1301 and -1302 stop pushing here,
		// and -1307, -1308 and -1309 stop it in the chain below.
		if (event < 0){
			Toast.makeText(this, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show();
			if (event == -1301 || event == -1302){
				stopPush();
			}
		}
		if (event == -1307){
			stopPush();
		}else if (event == 1103){
			Toast.makeText(this, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show();
			// Event 1103 sets hardware acceleration to 0 and calls setConfig again so that the
			// running pusher picks up the change.
			mLivePushConfig.setHardwareAcceleration(0);
			mLivePusher.setConfig(mLivePushConfig);
		}else if (event == -1309){
			stopPush();
		}else if (event == -1308){
			stopPush();
		}else if (event == 1005){

		}else if (event == 1006){

		}else if (event == 1101){
			Toast.makeText(this, "当前网络质量很糟糕，建议您拉近离路由器的距离，避免WiFi穿墙！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNetStatus(Bundle status) {
		// The label prefix comes from AppConfigUtils.getNet: an empty or null result shows no
		// network, "WIFI" shows WIFI, and any other value shows mobile data.
		String msg = "正在使用WIFI，当前速度：";
		String net = AppConfigUtils.getNet(this);
		if (StringUtil.isNullOrEmpty(net)){
			msg = "无网络，当前速度：";
		}
		else if(!net.equals("WIFI"))
		{
			msg = "正在使用数据网络，当前速度：";
		}
		int offset = 0;
		// NET_SPEED is divided by 8 and shown as KB/S, so 800 becomes 100. Negative values, and
		// any value while not pushing, are shown as 0.
		int netSpeed = status.getInt("NET_SPEED");
		if (netSpeed >= 0)// 1byte = 8bit 进行转换
		{
			offset = netSpeed / 8;
		}
		else
		{
			offset = 0;
		}

		if (!mIsPush)
		{
			offset = 0;
		}
		// Both labels are kept in step, and reInitViews decides which one is visible.
		mNetSpeedTv.setText(msg + String.valueOf(offset) + "KB/S");
		mHoriNetSpeedTv.setText(msg + String.valueOf(offset) + "KB/S");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCaptureView != null){
			mCaptureView.onResume();
		}
		// Resume is only called when this page started a push, which matches the pause in onStop.
		if (mIsPush){
			if (mLivePusher != null){
				mLivePusher.resumePusher();
				mLivePusher.resumeBGM();
			}
		}
		mIsStopped = false;
		// Coming back to the foreground cancels the pending five-minute close.
		cancelSchedule();
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsStopped = true;
		if (mCaptureView != null){
			mCaptureView.onPause();
		}
		// Leaving the foreground pauses an active push and arms the close timer unless teardown
		// has already begun.
		if (mIsPush){
			if (mLivePusher != null){
				mLivePusher.pausePusher();
				mLivePusher.pauseBGM();
			}
		}
		if(!mIsClose){
			schedule();
		}
	}

	/**
	 * The Handler is created with the activity, on the main thread, so doClose runs there even
	 * though the Timer thread sends the message.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0 && !mIsClose)
				doClose();
		};
	};

	private void cancelSchedule(){
		// After this both timer fields are null and no close message is queued, which schedule
		// depends on.
		if (mTimer != null && mTimerTask != null){
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mHandler != null){
			mHandler.removeMessages(0);
		}
	}

	private void schedule(){
		// A cancelled Timer or TimerTask cannot be scheduled again in Java, so schedule clears
		// both first and always builds new ones. Calling it again restarts the five minutes.
		cancelSchedule();
		if (mTimer == null){
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			};
		}

		// It runs once, after TIMER_PAUSE, and only posts message 0; the Handler checks mIsClose
		// before closing.
		mTimer.schedule(mTimerTask, TIMER_PAUSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// If doClose did not run first, for example when the system destroys the page, the push
		// and the view are torn down here and mIsClose stops a second teardown.
		cancelSchedule();
		if (!mIsClose){
			mIsClose = true;
			stopPush();
			if (mCaptureView != null){
				mCaptureView.onDestroy();
			}
		}
		mRotationObserver.stopObserver();

		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops the call callbacks, which would otherwise keep working on this page's
		// pusher and timer.
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		mPhoneListener = null;
	}

	/**
	 * Watches the system auto-rotate setting. When it is switched on, the push orientation follows
	 * the display. When it is switched off, the home orientation is forced to portrait (1) and
	 * setConfig is called again.
	 */
	private class RotationObserver extends ContentObserver
	{

		ContentResolver mResolver;

		public RotationObserver(Handler handler)
		{
			super(handler);
			mResolver = LivePushActivity.this.getContentResolver();
		}
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			if (isActivityCanRotation())
			{
				onActivityRotation();
			}
			else
			{
				// 强制为竖屏
				mLivePushConfig.setHomeOrientation(1);
				mLivePusher.setRenderRotation(0);
				mLivePusher.setConfig(mLivePushConfig);
			}
		}

		/**
		 * notifyForDescendants is false, so only changes to this exact setting URI are delivered.
		 */
		public void startObserver()
		{
			// 注册旋转事件监听
			mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		public void stopObserver()
		{
			mResolver.unregisterContentObserver(this);
		}
	}


	private GestureDetector mDetector;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector.OnGestureListener mGestureDetector = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Each single tap zooms in one step up to getMaxZoom. If the max is 3, taps from 1
			// give 2, then 3, then 3 again.
			mCurrentZoom = mCurrentZoom >= mLivePusher.getMaxZoom() ? mLivePusher.getMaxZoom() : mCurrentZoom + 1;
			mLivePusher.setZoom(mCurrentZoom);
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e)
		{
		}
		@Override
		public void onShowPress(MotionEvent e)
		{
		}
	};

	/**
	 * Returning true consumes the touch so the view keeps receiving the whole gesture. Both
	 * detectors see every event, so a tap and a pinch are handled by the same stream.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			mDetector.onTouchEvent(motionEvent);
			mScaleDetector.onTouchEvent(motionEvent);
			return true;
		}
	};

	private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
		{
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector)
		{
			// Each scale callback moves one step, not in proportion to the pinch: a factor above 1
			// zooms in up to the max, and any other factor zooms out down to 0.
			if (scaleGestureDetector.getScaleFactor() > 1) {
				mCurrentZoom = mCurrentZoom >= mLivePusher.getMaxZoom() ? mLivePusher.getMaxZoom() : mCurrentZoom + 1;
			}
			else {
				mCurrentZoom = mCurrentZoom <= 0 ? 0 : mCurrentZoom - 1;
			}
			mLivePusher.setZoom(mCurrentZoom);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
		{
		}
	};


	private class TXPhoneStateListener extends PhoneStateListener
	{
		/**
		 * The pusher is held weakly, so each callback checks for null and skips the pusher call if
		 * it has been collected.
		 */
		WeakReference<TXLivePusher> mPusher;

		public TXPhoneStateListener(TXLivePusher pusher)
		{
			mPusher = new WeakReference<TXLivePusher>(pusher);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			TXLivePusher pusher = mPusher.get();
			switch (state) {
				// At idle, pushing resumes. The close timer is cancelled only while the page is in
				// the foreground, so a page that is stopped keeps its countdown.
				case TelephonyManager.CALL_STATE_IDLE: //空闲
					if (pusher != null) {
						pusher.resumePusher();
					}
					if (!mIsStopped) {
						cancelSchedule();
					}
					break;
				// Off-hook only pauses and leaves any timer that is already running in place.
				case TelephonyManager.CALL_STATE_OFFHOOK://摘机
					if (pusher != null) {
						pusher.pausePusher();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING: //响铃
					if (pusher != null) {
						pusher.pausePusher();
					}
					// A ringing call also arms the automatic close. onResume, doClose, a later
					// schedule call or an idle state while the page is in the foreground removes it.
					schedule();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 旋转屏幕
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		onActivityRotation();
	}

	protected void onActivityRotation()
	{
		// Maps the display rotation to the push home orientation: 0 gives 1, 90 gives 0, 180 gives
		// 3 and 270 gives 2. Any other value keeps the default of 1.
		int mobileRotation = getWindowManager().getDefaultDisplay().getRotation();
		int pushRotation = 1;
		switch (mobileRotation) {
			// 手机正立拍摄时
			case Surface.ROTATION_0: {
				pushRotation = 1;
			}
			break;
			// 手机头部朝右拍摄时
			case Surface.ROTATION_90: {
				pushRotation = 0;
			}
			break;
			// 手机是反向竖屏拍摄时
			case Surface.ROTATION_180: {
				pushRotation = 3;
			}
			break;
			// 手机头部朝左拍摄时
			case Surface.ROTATION_270: {
				pushRotation = 2;
			}
			break;
		}

		// 强制为竖屏的渲染方式
		mLivePusher.setRenderRotation(0);
		// While not pushing, only the config changes, and startPush applies it through setConfig.
		mLivePushConfig.setHomeOrientation(pushRotation);
		// While pushing, the new config is applied and the preview is restarted on the same view.
		if (mLivePusher.isPushing()) {
			mLivePusher.setConfig(mLivePushConfig);
			mLivePusher.stopCameraPreview(true);
			mLivePusher.startCameraPreview(mCaptureView);
		}
	}

	protected boolean isActivityCanRotation()
	{
		// 判断自动旋转是否打开
		int flag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		// A missing setting reads as 0, so auto-rotate counts as off.
		return flag != 0;
	}

	/**
	 * Starts this page with the extras that onCreate reads. A true screenOrUri requests landscape.
	 */
	public static void forward(Context context,String url,int videoResolution,boolean screenOrUri,String filePath){
		Intent intent = new Intent(context,LivePushActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-activity Context, such as an
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(URL,url);
		intent.putExtra(VIDEO_RESOLUTION,videoResolution);
		intent.putExtra(SCREENORIENTATION,screenOrUri);
		intent.putExtra(FILEPATH,filePath);
		context.startActivity(intent);
	}
}
