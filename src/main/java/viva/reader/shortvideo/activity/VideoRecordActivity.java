/*
 * Runs a camera recording screen built on the TXUGCRecord SDK. The user records video in segments,
 * can pause, resume, delete the last segment, switch camera or pick a local file, and the merged
 * result is handed to a preview screen. onCreate sets the minimum and maximum durations from the
 * intent's type before initView runs, because the progress view takes its maximum from them.
 * onResume and onConfigurationChanged lay the controls out for the display rotation and then start
 * the camera preview, and onPause stops it. The flags mRecording and mPause hold the recording
 * state that the tap handlers, SDK callbacks, audio-focus listener and back handling all read and
 * change.
 */
package viva.reader.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.shortvideo.VideoRecordConfig;
import viva.reader.shortvideo.fragment.VideoLocalSelectorFragment;
import viva.reader.shortvideo.uiview.CustomProgressDialog;
import viva.reader.shortvideo.uiview.VideoRecordProgressView;
import viva.reader.shortvideo.utils.VideoPreprocess;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Full-screen recording activity that is also the SDK's record listener and the click listener for
 * most of its controls. It is started through the static invoke overloads, which put the "type",
 * "modelid" and "lessonId" extras that onCreate reads.
 */
public class VideoRecordActivity extends NewBaseFragmentActivity implements TXRecordCommon.ITXVideoRecordListener,View.OnClickListener{
    public static final String RECORD_CONFIG_BITE_RATE = "record_config_bite_rate";
    //视频录制
    private TXUGCRecord                     mTXCameraRecord;
    //显示视频录制画面的 View。UGCRecord SDK 内部会将摄像头的视频图像通过该视频填充
    private TXCloudVideoView mVideoView;
    //视频录制结果回调
    private TXRecordCommon.TXRecordResult mTXRecordResult;
    //录制Progress
    private VideoRecordProgressView video_record_progress;
    //关闭Button
    private ImageView video_record_close;
    //摄像头Button
    private ImageView video_record_crame;
    //本地视频Tv
    private TextView video_record_local;
    //摄像头录制Button
    private TextView video_record_button;
    //删除Button
    private LinearLayout video_record_delete;
    //预览
    private TextView video_record_preview;
    /**
     * Container shown beside the progress ring; each ROTATION_ method repositions and rotates it.
     */
    private RelativeLayout video_record_local_preview_layout;
    //录制视频时间
    private long mDuration;
    //音频焦点回调接口
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener;
    //音频焦点管理
    private AudioManager mAudioManager;
    //自定义loading条
    private CustomProgressDialog mCustomProgressDialog;
    //录制视频最小时长
    private int minDuration;
    //录制视频最大时长
    private int maxDuration;

    //推荐视频质量   0：标清540*960，1：高清720*1280，2：超清1080*1920
    private int mRecommendQuality = 1;
    //视频比例 0:全屏（9:16）1:正方形（1:1）2:4:3
    private int mAspectRatio = 0;
    //是否需要编辑
    private boolean mNeedEditer = false;

    /**
     * Camera side passed as config.isFront when the preview starts; false means the rear camera,
     * and the camera button flips it.
     */
    private boolean mFront = false;
    //是否启动预览
    private boolean mStartPreview = false;
    //是否正在录制
    private boolean mRecording;
    //是否已经暂停录制
    private boolean mPause;
    //录制视频类型
    private int videoType = 0;
    /**
     * Read from the intent and forwarded unchanged to the preview screen and to VideoPreprocess.
     */
    private String modelid;
    /**
     * Defaults to 0 when the intent has no "lessonId" extra.
     */
    private long lessonId;
    //视频发布到视频编辑界面前需要压缩
    private VideoPreprocess preprocess;
    /**
     * Set by startEditVideo from mRecommendQuality before it is passed to VideoPreprocess.
     */
    private int mBiteRate;
    private int mGop;
    private int mFps;
    /**
     * Orientation value handed to setHomeOrientation; onActivityRotation rewrites it before every
     * preview start.
     */
    private int mHomeOrientation = 1;
    /**
     * onActivityRotation resets this to 0 on every call and never sets another value.
     */
    private int mRenderRotation  = 0;
    //录制速度
    private int mRecordSpeed = 2;
    //录制视频大小
    private int mRecordResolution;
    //美颜相关
    //美颜样式
    private int  mBeautyStyle = 0;
    /**
     * The beauty, white and ruddy levels are passed together to setBeautyDepth each time the
     * preview starts.
     */
    private int  mBeautyLevel = 5;
    private int  mWhiteLevel  = 3;
    private int  mRuddyLevel  = 2;
    private int  mFaceSlimLevel = 0;
    /**
     * Filter, green screen and motion template are null unless assigned, and are passed to the SDK
     * as they are on every preview start.
     */
    private Bitmap mFilterBmp;
    /**
     * When empty, startRecord writes to FileUtil's default output path instead; releaseRecord
     * clears it.
     */
    private String mCustomVideoPath = null;
    private String mGreenFile;
    private String mMotionTmplPath;
    //大眼
    private int   mBigEyeLevel;

    //短脸
    private int   mFaceShortLevel;

    //v脸
    private int   mFaceVLevel;

    //下巴
    private int   mChinSlimLevel;

    //鼻子
    private int   mNoseScaleLevel;

    /**
     * Window features must be requested before any content is set, so the no-title and full-screen
     * flags come before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Turn-screen-on and keep-screen-on stop the display from sleeping during a long
        // recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no intent, videoType stays 0 and both durations stay 0, so the progress maximum is
        // also 0.
        Intent intent = getIntent();
        if (intent != null) {
            videoType = intent.getIntExtra("type",-1);
            modelid = intent.getStringExtra("modelid");
            lessonId = intent.getLongExtra("lessonId", 0);
            // A missing "type" extra finishes at once, before setContentView and initView, so the
            // views stay null; onDestroy checks them for null for this reason.
            if (videoType == -1) {
                finish();
                ToastUtils.instance().showTextToast("录制视频出错");
                return;
            }

            // Durations are in milliseconds. For example, type 6 passes isCompetionVideoType and
            // gets maxDuration 180000 (3 minutes); its minimum is 3000 if
            // isSgleOrXgzCompetitionType accepts it and 180000 otherwise.
            if (videoType == 0){
                minDuration = 3000;
                maxDuration=60 *1000;
            }else if (videoType == 1) {
                minDuration = 3000;
                maxDuration = 60 *1000;
            } else if (VideoRecordConfig.isCompetionVideoType(videoType)) {
                if (videoType == 6){
                    maxDuration = 180 *1000;
                }else{
                    // Competition types other than 6 may run to 360000 ms (6 minutes).
                    maxDuration = 6 * 60 * 1000;
                }
                if (VideoRecordConfig.isSgleOrXgzCompetitionType(videoType)){
                    minDuration = 3000;
                }else{
                    minDuration = 3 * 60 * 1000;
                }
            } else if(VideoRecordConfig.isClassType(videoType)) {
                minDuration = 3000;
                maxDuration = 3 * 60 * 1000;
            } else {
                minDuration = 3000;
                maxDuration = 60 *1000;
            }
        }
        // Must run after the duration branch, because initView copies maxDuration into the
        // progress view.
        setContentView(R.layout.activity_video_record);
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views, wires the click handlers and builds the loading dialog. Taps on the
     * progress ring go to switchRecord rather than onClick, so they are not held to onClick's 350
     * ms limit.
     */
    private void initView(){
        mVideoView = findViewById(R.id.video_record_view);
        video_record_progress = findViewById(R.id.video_record_progress);
        video_record_close = findViewById(R.id.video_record_close);
        video_record_crame = findViewById(R.id.video_record_crame);
        video_record_local = findViewById(R.id.video_record_local);
        video_record_button = findViewById(R.id.video_record_button);
        video_record_delete = findViewById(R.id.video_record_delete);
        video_record_preview = findViewById(R.id.video_record_preview);
        video_record_local_preview_layout = findViewById(R.id.video_record_local_preview_layout);
        video_record_close.setOnClickListener(this);
        video_record_delete.setOnClickListener(this);
        video_record_crame.setOnClickListener(this);
        video_record_local.setOnClickListener(this);
        video_record_preview.setOnClickListener(this);
        mVideoView.enableHardwareDecode(true);
        // The progress ring counts in milliseconds up to maxDuration, the same unit that
        // onRecordProgress reports.
        video_record_progress.setMax(maxDuration);
        video_record_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRecord();
            }
        });
        //添加dialog
        mCustomProgressDialog = new CustomProgressDialog();
        // The dialog is made non-cancelable so the user cannot dismiss it with back or an outside
        // touch; onRecordComplete dismisses it.
        mCustomProgressDialog.createLoadingDialog(this, "");
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Starts the camera preview at most once until a caller clears mStartPreview; onPause,
     * onConfigurationChanged and releaseRecord do this so the next call rebuilds the preview with
     * current settings. It takes the SDK singleton and applies orientation, quality, durations,
     * camera side, speed, aspect ratio and every beauty and effect setting.
     */
    public void startCameraPreview(){
        if (mStartPreview) return;
        mStartPreview = true;
        //获取 TXUGCRecord 实例
        mTXCameraRecord = TXUGCRecord.getInstance(getApplicationContext());
        //设置事件回调
        mTXCameraRecord.setVideoRecordListener(this);

        // Non-competition types are locked to portrait; competition types may rotate, and
        // onActivityRotation then lays the controls out for the new rotation.
        if (!VideoRecordConfig.isCompetionVideoType(videoType)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //横竖屏录制适配
        mTXCameraRecord.setHomeOrientation(mHomeOrientation);
        //CDN播放时横竖屏适配
        mTXCameraRecord.setRenderRotation(mRenderRotation);
        // The simple config carries the durations chosen in onCreate, so the SDK applies the same
        // limits that the progress ring shows.
        if (mRecommendQuality >= 0) {
            //按推荐视频质量开启预览
            TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
            config.videoQuality = mRecommendQuality;
            config.minDuration = minDuration;
            config.maxDuration = maxDuration;
            config.isFront     = mFront;
            config.needEdit    = mNeedEditer;
            //设置录制速度
            mTXCameraRecord.setRecordSpeed(mRecordSpeed);
            //开启预览画面
            mTXCameraRecord.startCameraSimplePreview(config,mVideoView);
            // The aspect ratio is applied after startCameraSimplePreview, once the preview has
            // been set up.
            mTXCameraRecord.setAspectRatio(mAspectRatio);
        }
        //设置美颜，参数分别对应：美颜风格，美颜等级，美白等级，红润等级
        mTXCameraRecord.setBeautyDepth(mBeautyStyle, mBeautyLevel, mWhiteLevel, mRuddyLevel);
        //瘦脸，取值 0-9,数值越大效果越明显
        mTXCameraRecord.setFaceScaleLevel(mFaceSlimLevel);
        //大眼，取值 0-9,数值越大效果越明显
        mTXCameraRecord.setEyeScaleLevel(mBigEyeLevel);
        //滤镜
        mTXCameraRecord.setFilter(mFilterBmp);
        //绿幕
        mTXCameraRecord.setGreenScreenFile(mGreenFile, true);
        //动效
        mTXCameraRecord.setMotionTmpl(mMotionTmplPath);
        //短脸
        mTXCameraRecord.setFaceShortLevel(mFaceShortLevel);
        //v脸
        mTXCameraRecord.setFaceVLevel(mFaceVLevel);
        //下巴
        mTXCameraRecord.setChinLevel(mChinSlimLevel);
        //鼻子
        mTXCameraRecord.setNoseSlimLevel(mNoseScaleLevel);
    }

    /**
     * Only events 3 and 4 produce a message; event 1 and any other code are ignored.
     */
    @Override
    public void onRecordEvent(int event, Bundle bundle) {
        if (event != 1){
            if (event == 3) {//摄像头打开失败
                ToastUtils.instance().showTextToast(this, "摄像头打开失败，请检查权限", Toast.LENGTH_SHORT);
            }else if(event == 4){//麦克风打开失败
                ToastUtils.instance().showTextToast(this, "麦克风打开失败，请检查权限", Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * Leaving the screen stops any running VideoPreprocess job and the camera preview, and pauses
     * an active recording so segments already recorded are kept. mStartPreview is cleared so that
     * onResume starts the preview again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //释放压缩管理类
        if (preprocess != null) {
            preprocess.cancelProcessVideo();
        }
        // 停止摄像头的预览
        if (mTXCameraRecord != null) {
            mTXCameraRecord.setVideoProcessListener(null);
            mTXCameraRecord.stopCameraPreview();
            mStartPreview = false;
        }
        // Only an active, unpaused recording is paused here; calling pauseRecord when already
        // paused would just repeat the UI changes.
        if (mRecording && !mPause) {
            pauseRecord();
        }
        //暂停背景音乐
        if (mTXCameraRecord != null) {
            mTXCameraRecord.pauseBGM();
        }
    }

    /**
     * Toggles recording from taps on the progress ring, ignoring taps that
     * AppUtil.isFastClick(200) rejects. Not recording starts a new recording; recording and active
     * pauses it; recording and paused resumes it, unless the parts list is empty (for example
     * after every segment was deleted), in which case a fresh recording is started.
     */
    private void switchRecord() {
        if (!AppUtil.isFastClick(200))
            return;
        if (mRecording){
            if (mPause){
                if (mTXCameraRecord.getPartsManager().getPartsPathList().size() == 0){
                    startRecord();
                }else{
                    resumeRecord();
                }
            }else{
                pauseRecord();
            }
        }else{
            startRecord();
        }
    }
    //恢复录制
    private void resumeRecord() {
        if (mTXCameraRecord == null){
            return;
        }
        int result = mTXCameraRecord.resumeRecord();
        if (result != 0){
            if (result == -4) {
                ToastUtils.instance().showTextToast("别着急，画面还没出来");
            }else if (result == -1){
                ToastUtils.instance().showTextToast("还有录制的任务没有结束");
            }
            return;
        }
        mPause = false;
        video_record_progress.pause(false);
        video_record_delete.setVisibility(View.GONE);
        video_record_preview.setVisibility(View.GONE);
        //获取音频
        requestAudioFocus();

    }
    //暂停录制
    private void pauseRecord(){
        // The paused flag and the progress ring change even when there is no recording, because
        // the audio-focus listener may call this at any time.
        mPause = true;
        video_record_progress.pause(true);
        // Delete and preview only make sense once a recording session exists, so they appear only
        // then.
        if (mRecording){
            video_record_delete.setVisibility(View.VISIBLE);
            video_record_preview.setVisibility(View.VISIBLE);
        }
        if (mTXCameraRecord != null) {
            mTXCameraRecord.pauseRecord();
        }
        abandonAudioFocus();
    }

    /**
     * Ends the recording and resets both flags so that switchRecord will start fresh. The finished
     * result comes back through onRecordComplete.
     */
    private void stopRecord(){
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopRecord();
        }
        mRecording = false;
        mPause = false;
        abandonAudioFocus();
    }
    //开始录制
    private void startRecord(){
        // The requested orientation is pinned to the current one, so turning the device
        // mid-recording does not change orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // releaseRecord sets the recorder to null, so a fresh SDK instance is obtained here before
        // recording.
        if (mTXCameraRecord == null) {
            mTXCameraRecord = TXUGCRecord.getInstance(getApplicationContext());
        }
        //视频录制后的文件输出路径
        String videoOutputPath = StringUtil.isEmpty(mCustomVideoPath) ? FileUtil.instance().getCustomVideoOutputPath() : mCustomVideoPath;
        //获取录制视频封面
        String coverOutputPath= videoOutputPath.replace(".mp4",".jpg");
        //录制分段的视频目录
        String partOutputPath = FileUtil.instance().getCustomVideoPartFolder();
        //开始生成分段录制的视频文件
        int result = mTXCameraRecord.startRecord(videoOutputPath, partOutputPath,coverOutputPath);
        // Nonzero results show a message for the codes -1 to -5 and leave the state untouched;
        // other codes give no message.
        if (result != 0) {
            if (result == -4) {
                ToastUtils.instance().showTextToast("别着急，画面还没出来");
            }else if (result == -1){
                ToastUtils.instance().showTextToast("还有录制的任务没有结束");
            }else if (result == -2) {
                ToastUtils.instance().showTextToast("传入的视频路径为空");
            }else if (result == -3) {
                ToastUtils.instance().showTextToast("版本太低");
            }else if (result == -5) {
                ToastUtils.instance().showTextToast("licence校验失败");
            }
        } else {
            // On success, close and local-file are hidden so the screen cannot be left or switched
            // while recording; deleteLastPart and the back handlers bring them back.
            mRecording = true;
            mPause = false;
            requestAudioFocus();
            video_record_local.setVisibility(View.GONE);
            video_record_progress.pause(false);
            video_record_delete.setVisibility(View.GONE);
            video_record_preview.setVisibility(View.GONE);
            video_record_close.setVisibility(View.GONE);
        }
    }

    /**
     * onActivityRotation runs first so that mHomeOrientation and the control layout match the
     * display before the preview starts. When requestPermission returns false, the preview is not
     * started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onActivityRotation();
        if (!requestPermission(108,-1)){
            return;
        }
        startCameraPreview();
    }

    /**
     * A rotation handled here tears down the preview, pauses an active recording and clears
     * mStartPreview. startCameraPreview can then restart with the new mHomeOrientation instead of
     * returning early.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onActivityRotation();
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopCameraPreview();
        }
        if (mRecording && !mPause) {
            pauseRecord();
        }
        //暂停背景音乐
        if (mTXCameraRecord != null) {
            mTXCameraRecord.pauseBGM();
        }
        mStartPreview = false;
        if (!requestPermission(108,-1)){
            return;
        }
        startCameraPreview();
    }

    /**
     * Maps display rotation to home orientation and layout: ROTATION_0 gives 1, ROTATION_90 gives
     * 0, ROTATION_270 gives 2. ROTATION_180 falls to default, keeping 1 with no layout change.
     */
    protected   void onActivityRotation(){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        mHomeOrientation = 1;
        mRenderRotation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                mHomeOrientation = 1;
                ROTATION_0();
                break;
            case Surface.ROTATION_90:
                mHomeOrientation = 0;
                ROTATION_90();
                break;

            case Surface.ROTATION_270:
                mHomeOrientation = 2;
                ROTATION_270();
                break;

            default:
                break;
        }
    }
    /**
     * Landscape layout for ROTATION_90: record button at the right edge, centered vertically, with
     * the progress ring to its left, the local-file container above it and delete below it. The
     * controls are turned -90 degrees.
     */
    private void ROTATION_90(){
        //close
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(AndroidUtil.dip2px(this, 23), 0, 0, AndroidUtil.dip2px(this, 15));
        video_record_close.setLayoutParams(params);
        //crame
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(AndroidUtil.dip2px(this, 23), AndroidUtil.dip2px(this, 15), 0, 0);
        video_record_crame.setLayoutParams(params);
        video_record_crame.setRotation(-90);
        //record
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, AndroidUtil.dip2px(this, 25), 0);
        video_record_button.setPadding(0, 0, 0, 0);
        video_record_button.setLayoutParams(params);
        video_record_button.setRotation(-90);

        //progress
        params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(this, 81), AndroidUtil.dip2px(this, 81));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The sibling rules reference the record button and the progress ring by id, so those two
        // must stay in the same RelativeLayout as the other controls.
        params.addRule(RelativeLayout.LEFT_OF,R.id.video_record_button);
        video_record_progress.setLayoutParams(params);
        video_record_progress.setRotation(-90);

        //localpreview_layout
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_LEFT,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.video_record_progress);
        video_record_local_preview_layout.setLayoutParams(params);
        video_record_local_preview_layout.setRotation(-90);

        //delete
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_LEFT,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.video_record_progress);
        video_record_delete.setLayoutParams(params);
        video_record_delete.setRotation(-90);

    }
    /**
     * Portrait layout: close and camera along the top, record button bottom-center with the
     * progress ring above it, the local-file container to its right and delete to its left. Each
     * rotation is reset to 0.
     */
    private void ROTATION_0(){
        //close
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(AndroidUtil.dip2px(this, 15), AndroidUtil.dip2px(this, 23), 0, 0);
        video_record_close.setLayoutParams(params);
        video_record_close.setRotation(0);
        //crame
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, AndroidUtil.dip2px(this, 23), AndroidUtil.dip2px(this, 15), 0);
        video_record_crame.setLayoutParams(params);
        video_record_crame.setRotation(0);
        //record
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, 0, 0, AndroidUtil.dip2px(this, 25));
        video_record_button.setLayoutParams(params);
        video_record_button.setRotation(0);

        //progress
        params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(this, 81), AndroidUtil.dip2px(this, 81));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ABOVE,R.id.video_record_button);
        video_record_progress.setLayoutParams(params);
        video_record_progress.setRotation(0);

        //localpreview_layout
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_TOP,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.video_record_progress);
        video_record_local_preview_layout.setLayoutParams(params);
        video_record_local_preview_layout.setRotation(0);

        //delete
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.LEFT_OF,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_TOP,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.video_record_progress);
        video_record_delete.setLayoutParams(params);
        video_record_delete.setRotation(0);
    }

    /**
     * Mirror of ROTATION_90 for ROTATION_270: the record button moves to the left edge, the
     * progress ring sits to its right, and the controls are rotated 90 degrees.
     */
    private void ROTATION_270(){
        //close
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, AndroidUtil.dip2px(this, 15), AndroidUtil.dip2px(this, 23), 0);
        video_record_close.setLayoutParams(params);
        video_record_close.setRotation(90);
        //crame
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, AndroidUtil.dip2px(this, 23), AndroidUtil.dip2px(this, 15));
        video_record_crame.setLayoutParams(params);
        video_record_crame.setRotation(90);
        //record
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(AndroidUtil.dip2px(this, 25), 0, 0, 0);
        video_record_button.setLayoutParams(params);
        video_record_button.setRotation(90);

        //progress
        params = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(this, 81), AndroidUtil.dip2px(this, 81));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF,R.id.video_record_button);
        video_record_progress.setLayoutParams(params);
        video_record_progress.setRotation(90);

        //localpreview_layout
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_LEFT,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.video_record_progress);
        video_record_local_preview_layout.setLayoutParams(params);
        video_record_local_preview_layout.setRotation(90);

        //delete
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_LEFT,R.id.video_record_progress);
        params.addRule(RelativeLayout.ALIGN_RIGHT,R.id.video_record_progress);
        video_record_delete.setLayoutParams(params);
        video_record_delete.setRotation(90);
    }

    /**
     * Requests full music-stream audio focus while recording. The manager and listener are created
     * on first use and then reused, so abandonAudioFocus releases the same listener that was
     * registered.
     */
    private void requestAudioFocus() {
        if(mAudioManager == null) {
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        }
        //此处设置焦点回调，当然你也可以忽略焦点。
        if(mOnAudioFocusListener == null) {
            mOnAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange)
                {
                    try {
                        // Every focus change other than AUDIOFOCUS_GAIN pauses recording, whether
                        // the loss is permanent, transient or a ducking request.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pauseRecord();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            pauseRecord();
                        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                            pauseRecord();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        try {
            mAudioManager.requestAudioFocus(mOnAudioFocusListener,  AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until requestAudioFocus has created both objects, so pause or stop before the
     * first recording is harmless.
     */
    private void abandonAudioFocus() {
        try {
            if(mAudioManager != null && mOnAudioFocusListener != null) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除最后一段视频
    private void deleteLastPart() {
        // Deleting is allowed only while paused or not recording, and only when the progress ring
        // shows recorded time.
        if (mRecording && !mPause){
            return;
        }
        if (video_record_progress.getProgress() <= 0){
            return;
        }
        // The left button ("确定") removes the last segment; the right button ("取消") does nothing.
        AlertDialogFragment.newInstance().showView(getSupportFragmentManager(), "提示", "是否放弃此段录制并删除已录制文件", "确定", "取消", new AlertDialogFragment.OnButtonListener() {
            @Override
            public void onClickLeft(String message) {
                mTXCameraRecord.getPartsManager().deleteLastPart();
                // The label is rebuilt from the parts' remaining total. For example, 90000 ms left
                // on a competition type gives 90.0 s, which reaches 60 and shows "1.5分"; 4500 ms
                // shows "4.5".
                int duration = mTXCameraRecord.getPartsManager().getDuration();
                float durationFloat = duration / 1000.0f;
                if (durationFloat >= 60 && VideoRecordConfig.isCompetionVideoType(videoType)){
                    video_record_button.setText(String.format("%.1f分", durationFloat / 60.0f));
                }else {
                    video_record_button.setText(String.format("%.1f", durationFloat));
                }
                video_record_progress.setProgress(duration);
                video_record_progress.setEnabled(true);
                // With nothing left, the screen returns to its starting controls: close and
                // local-file visible, delete and preview hidden.
                if (duration <= 0) {
                    video_record_close.setVisibility(View.VISIBLE);
                    video_record_delete.setVisibility(View.GONE);
                    video_record_local.setVisibility(View.VISIBLE);
                    video_record_preview.setVisibility(View.GONE);
                    video_record_progress.pause(false);

                }
            }

            @Override
            public void onClickRight() {
            }
        });
    }

    /**
     * Opens VideoPreviewActivity only when retCode is 0, 1 or 2, passing the type, ids, video path
     * and cover path from the stored result.
     */
    private void startPreview() {
        if (mTXRecordResult == null) return;

        if (mTXRecordResult.retCode == 0
                || mTXRecordResult.retCode == 2
                    || mTXRecordResult.retCode == 1) {
            Intent intent = new Intent(getApplicationContext(), VideoPreviewActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("video_type", videoType);
            intent.putExtra("lessonId", lessonId);
            intent.putExtra("modelid",modelid);
            intent.putExtra("path", mTXRecordResult.videoPath);
            intent.putExtra("coverpath", mTXRecordResult.coverPath);
            // For quality 0, 1 or 2 the resolution extra equals the quality value; any other
            // quality passes mRecordResolution.
            if (mRecommendQuality == 0) {
                intent.putExtra("resolution", 0);
            } else if (mRecommendQuality == 1) {
                intent.putExtra("resolution", 1);
            } else if (mRecommendQuality == 2) {
                intent.putExtra("resolution", 2);
            } else {
                intent.putExtra("resolution", mRecordResolution);
            }
            startActivity(intent);
        }
    }
    /**
     * Hands a recorded or local file to a single reused VideoPreprocess, cancelling any job
     * already running, and then pops the current fragment.
     */
    public void startEditVideo(TXRecordCommon.TXRecordResult recordResult,String path,int duration){
        synchronized (VideoListActivity.class) {
            if (preprocess == null) {
                preprocess = new VideoPreprocess();
            } else {
                preprocess.cancelProcessVideo();
            }
            // Bitrate follows quality: 0 gives 2400, 1 gives 6500, 2 gives 9600; any other quality
            // keeps the previous value.
            if (mRecommendQuality == 0) {
                mBiteRate = 2400;
            } else if (mRecommendQuality == 1) {
                mBiteRate = 6500;
            } else if (mRecommendQuality == 2) {
                mBiteRate = 9600;
            }
            // With a record result, the old cover file is deleted before the record's video and
            // cover paths are passed. A local file is passed with no cover and resolution -1.
            if (recordResult != null) {
                FileUtil.deleteFile(recordResult.coverPath);
                preprocess.setData(recordResult.videoPath, recordResult.coverPath, mRecordResolution, mBiteRate, duration,videoType,modelid,lessonId,this);
            } else{
                preprocess.setData(path, null, -1, mBiteRate, duration,videoType,modelid,lessonId,this);
            }
            ToastUtils.instance().showTextToast("视频正在处理中");
            AppUtil.back(getSupportFragmentManager());
        }
    }

    /**
     * Called by the SDK with the total recorded time in milliseconds; it updates the ring and the
     * label.
     */
    @Override
    public void onRecordProgress(long milliSecond) {
        video_record_progress.setProgress((int)milliSecond);
        // From one minute on, competition types show minutes, keeping the first three characters
        // of the formatted value. For example, 90000 ms gives "1.5分" and 119000 ms gives "1.9分",
        // since the digits are cut off rather than rounded.
        if (milliSecond / 1000 >= 60 && VideoRecordConfig.isCompetionVideoType(videoType)){
            video_record_button.setText(String.format("%s分",String.format("%.11f",milliSecond / 1000f / 60.0f).substring(0,3)));
        }else {
            video_record_button.setText(String.format("%.1f", milliSecond / 1000f));
        }
        // At or past maxDuration the ring is disabled, so a tap can no longer toggle recording.
        if (milliSecond >= maxDuration) {
            video_record_progress.setEnabled(false);
        } else {
            video_record_progress.setEnabled(true);
        }
    }

    /**
     * Receives the merged result after stopRecord. The result is kept in mTXRecordResult so that
     * onDestroy can delete its files. A negative retCode clears mRecording and shows the SDK's
     * message; otherwise the total duration is stored and the preview screen opens.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        mCustomProgressDialog.dismiss();
        this.mTXRecordResult = result;

        if (mTXRecordResult.retCode < 0) {
            mRecording = false;
            int duration = (int) (mTXCameraRecord.getPartsManager().getDuration() / 1000);
            Toast.makeText(getApplicationContext(), "录制失败，原因：" + mTXRecordResult.descMsg, Toast.LENGTH_SHORT).show();
        } else {
            mDuration = mTXCameraRecord.getPartsManager().getDuration();
            startPreview();
        }
    }

    /**
     * Tears the recorder down in order: background music, preview, listener, part files, then
     * release. The field is set to null and the preview flag cleared so that the next start gets a
     * fresh instance.
     */
    private void releaseRecord() {
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoRecordListener(null);
            //删除生成分段视频
            mTXCameraRecord.getPartsManager().deleteAllParts();
            mTXCameraRecord.release();
            mTXCameraRecord = null;
            mStartPreview = false;
        }
        abandonAudioFocus();
        mCustomVideoPath = null;
    }
    /**
     * A first back press during active recording only pauses. When recording is paused, the
     * segments are discarded, the recorder is released and the activity finishes.
     */
    private void back(){
        if (!mRecording){
            releaseRecord();
            finish();
        }
        if (mPause ){
            if (mTXCameraRecord != null){
                mTXCameraRecord.getPartsManager().deleteAllParts();
            }
            releaseRecord();
            finish();
        }else {
            pauseRecord();
        }
    }

    /**
     * Starts a recording of type 0 through the type-based overload.
     */
    public static void invoke(Context context){
        invoke(context, 0);
    }
    /**
     * Requires login, otherwise it starts the login flow and returns. Once the short-video
     * agreement state is set, it opens recording with type 0 and the model id. Otherwise, if the
     * caller is a BaseFragmentActivity, it shows the agreement dialog, whose right button calls
     * this method again to check the state once more; other callers get no screen.
     */
    public static void invoke(Context context,String modelid){
        if (!LoginUtil.isLogin(context)) {
            LoginUtil.loginMethod(context);
            return;
        }
        if (SharedPreferencesUtil.getShortVideoUserAgreementState(context)) {
            Intent intent = new Intent(context, VideoRecordActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("modelid",modelid);
            context.startActivity(intent);
            return;
        }
        if (context instanceof BaseFragmentActivity) {
            RoundCornerDialog.newInstance().showView(((BaseFragmentActivity) context).getSupportFragmentManager(),
                    1, -1, null, new RoundCornerDialog.OnDialogRightButtonListener() {

                        @Override
                        public void onClickRightButton() {
                            invoke(context,modelid);
                        }
                    });
        }
    }

    /**
     * Same login and agreement flow, except that competition types skip the agreement check and
     * open directly.
     */
    public static void invoke(Context context, int type){
        if (!LoginUtil.isLogin(context)) {
            LoginUtil.loginMethod(context);
            return;
        }
        if (!SharedPreferencesUtil.getShortVideoUserAgreementState(context) && !VideoRecordConfig.isCompetionVideoType(type)) {
            if (context instanceof BaseFragmentActivity) {
                RoundCornerDialog.newInstance().showView(((BaseFragmentActivity) context).getSupportFragmentManager(),
                        1, -1, null, new RoundCornerDialog.OnDialogRightButtonListener() {

                    @Override
                    public void onClickRightButton() {
                        invoke(context,type);
                    }
                });
            }
        } else {
            Intent intent = new Intent(context, VideoRecordActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a recording for a lesson after the login check only; no agreement check is made on
     * this path.
     */
    public static void invoke(Context context, int type,long lessonId){
        if (!LoginUtil.isLogin(context)) {
            LoginUtil.loginMethod(context);
            return;
        }
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("lessonId",lessonId);
        context.startActivity(intent);
    }

    /**
     * Deletes the last merged video and cover, unregisters from EventBus and detaches the click
     * handlers. The null checks cover the case where onCreate finished early, before the views
     * were bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlertDialogFragment.release();
        if (mTXRecordResult != null) {
            FileUtil.deleteFile(mTXRecordResult.videoPath);
            FileUtil.deleteFile(mTXRecordResult.coverPath);
        }
        EventBus.getDefault().unregister(this);
        if (video_record_local != null) {
            video_record_local.setOnClickListener(null);
            video_record_delete.setOnClickListener(null);
            video_record_preview.setOnClickListener(null);
        }
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * Handles the control buttons. Taps that AppUtil.isFastClick(350) rejects are dropped before
     * any action.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtil.isFastClick(350)) {
            return;
        }
        switch (v.getId()) {
            case R.id.video_record_close:
                // Close goes through AppUtil.back first; back() runs only when that returns true.
                if (!AppUtil.back(getSupportFragmentManager())) return;
                back();
                break;
            case R.id.video_record_crame:
                // The flag flips even before a recorder exists, so a later preview start opens the
                // chosen camera.
                mFront = !mFront;
                if (mTXCameraRecord != null) {
                    mTXCameraRecord.switchCamera(mFront);
                }
                break;
            case R.id.video_record_local:
                AnimaUtils.startScaleAnimation(video_record_local, 1f, 0.9f, 1f, 0.9f, 100);
                // Opens the local file picker in its container, limited to maxDuration and passing
                // videoType.
                AppUtil.addFrament(R.id.video_record_local_file,getSupportFragmentManager(), VideoLocalSelectorFragment.invoke(maxDuration,videoType), true);

                break;
            case R.id.video_record_preview:
                AnimaUtils.startScaleAnimation(video_record_preview, 1f, 0.9f, 1f, 0.9f, 100);
                // The value is in seconds despite its name. A 0.1 s tolerance applies: 2950 ms
                // against a 3000 ms minimum gives -0.05 and is accepted, while 2800 ms gives -0.2
                // and is rejected with a message.
                float milliSecond = video_record_progress.getProgress() / 1000f;
                if (milliSecond - minDuration / 1000f < -0.1){
                    if (VideoRecordConfig.isCompetionVideoType(videoType)){
                        if (VideoRecordConfig.isSgleOrXgzCompetitionType(videoType)){
                            ToastUtils.instance().showTextToast("视频最短需3秒");
                        }else{
                            ToastUtils.instance().showTextToast("视频最短需3分钟");
                        }
                    }else {
                        ToastUtils.instance().showTextToast("视频最短需3秒");
                    }

                    return;
                }
                // Stopping leads to onRecordComplete, which opens the preview screen.
                stopRecord();
                break;
            case R.id.video_record_delete:
                AnimaUtils.startScaleAnimation(video_record_delete, 1f, 0.9f, 1f, 0.9f, 100);
                deleteLastPart();
                break;
        }
    }

    /**
     * System back follows the same path as the close button.
     */
    @Override
    public void onBackPressed() {
        if (!AppUtil.back(getSupportFragmentManager()))
            return;
        back();
    }
    /**
     * Another screen can post BACK_VIDEO_ACTIVE on EventBus to run the same back() handling as the
     * close button; null events are ignored.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        if (event.getEventId() == VivaEventID.BACK_VIDEO_ACTIVE) {
            back();
        }
    }
}
