/*
 * Lets the user trim a recorded clip and turn the chosen range into a new video file. The shared
 * editor, video info and cutter range live in the TCVideoEditerWrapper singleton, so playback,
 * seeking and the duration checks read that range at the moment of use. mCurrentState tracks
 * playback and generation, and the play, pause, resume, stop and seek methods each act only from
 * certain states. Pressing next checks the trimmed length against the VideoRecordConfig limits for
 * videoType and then starts generation; a success goes to the presenter, while a phone call,
 * onPause or dismissing the loading dialog cancels it.
 */
package viva.reader.shortvideo.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.shortvideo.VideoRecordConfig;
import viva.reader.shortvideo.fragment.VideoCutterFragment;
import viva.reader.shortvideo.presenter.VideoEditerPresenter;
import viva.reader.shortvideo.uiview.VideoProgressController;
import viva.reader.shortvideo.utils.TCVideoEditerWrapper;
import viva.reader.shortvideo.utils.VideoProgressView;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.ToastUtils;

/**
 * 视频编辑页面
 */
public class VideoEditerActivity extends NewBaseFragmentActivity<VideoEditerPresenter> implements TCVideoEditerWrapper.TXVideoPreviewListenerWrapper, TXVideoEditer.TXVideoGenerateListener, View.OnClickListener {

    private FrameLayout video_edtier_fl_video;
    private ImageView video_edtier_close;
    private ImageView video_edtier_next;
    private VideoProgressController mVideoProgressController;
    private VideoProgressView video_edtier_video_progress_view;
    /**
     * Full length of the source clip, taken from the wrapper's video info; it becomes the initial
     * cutter end and the progress controller's total.
     */
    private long mVideoDuration;
    private ArrayList<Bitmap> bitmapList;

    private KeyguardManager mKeyguardManager;
    private TXPhoneStateListener mPhoneListener;
    /**
     * Singleton that owns the editor, the cutter range and the thumbnails; onDestroy clears it.
     */
    private TCVideoEditerWrapper wrapper;

    /**
     * 预览是否播放完毕
     */
    public boolean isPreviewFinish;
    /**
     * Loading dialog shown while generating; it is null whenever no dialog is up, and dismissing
     * it cancels generation.
     */
    private LoadingDialogFragment dialogFragment;

    // 播放状态
    private static final int STATE_NONE = 0;
    /**
     * startPlay sets this state rather than STATE_PLAYING, and pausePlay, stopPlay and playVideo
     * treat the two alike.
     */
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_STOP_PLAY = 4;
    private static final int STATE_GENERATING = 8;
    // 剪切点播放状态
    private static final int STATE_PREVIEW_AT_TIME = 6;
    private int videoType;
    private String modelid;

    private long lessonId ;


    /**
     * 6 - 6 = 0, so playback starts out in STATE_NONE.
     */
    private int mCurrentState = STATE_PREVIEW_AT_TIME - STATE_PREVIEW_AT_TIME;


    /**
     * Read from the "type" extra with a default of 4 and passed to the presenter together with a
     * successful generate result.
     */
    private int mVideoFrom;
    /**
     * A fresh path is generated on each generate attempt, and the same value is later sent to the
     * preview screen as "path".
     */
    private String mVideoOutputPath;

    // 视频预览bar参数
    private long mPreviewAtTime;
    private TXVideoEditer mTXVideoEditer;
    /**
     * -1 when the intent carries no "resolution"; startGenerateVideo maps it to the editor's
     * output code.
     */
    private int mVideoResolution = -1;
    /**
     * 0 means no bitrate is set on the editor, which keeps its own setting.
     */
    private int mCustomBitrate;
    private String mRecordProcessedPath;

    @Override
    protected VideoEditerPresenter getPresenter() {
        return new VideoEditerPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes come before setContentView, because Android requires
        // requestWindowFeature to be called before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vieoediter);
        wrapper = TCVideoEditerWrapper.getInstance();
        // The listener is added before the checks below, so it is already registered when those
        // checks finish early.
        wrapper.addTXVideoPreviewListenerWrapper(this);
        mTXVideoEditer = wrapper.getEditer();
        // The editor and its video info must already be in the wrapper; without them nothing here
        // can play, so the screen closes.
        if (mTXVideoEditer == null || wrapper.getTXVideoInfo() == null) {
            Toast.makeText(this, "状态异常，结束编辑", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mVideoDuration = wrapper.getTXVideoInfo().duration;
        // Starts the cutter range at the whole clip, from 0 to mVideoDuration.
        wrapper.setCutterStartTime(0, mVideoDuration);
        mVideoResolution = getIntent().getIntExtra("resolution", -1);
        mCustomBitrate = getIntent().getIntExtra("record_config_bite_rate", 0);
        mVideoFrom = getIntent().getIntExtra("type", 4);
        mRecordProcessedPath = getIntent().getStringExtra("key_video_editer_path");
        videoType = getIntent().getIntExtra("video_type", -1);
        modelid = getIntent().getStringExtra("modelid");
        lessonId = getIntent().getLongExtra("lessonId",0);
        // -1 is the missing-extra default and equals RECORD_ERROR_TYPE; without a valid type the
        // duration checks in onClick have no rule to apply.
        if (videoType == -1) {
            finish();
            ToastUtils.instance().showTextToast("录制视频出错");
            return;
        }
        // Views must be looked up first, because the progress layout and the preview both use
        // them.
        initView();
        initPhoneListener();
        initVideoProgressLayout();
        previewVideo();
        // onRestart and onResume need this to skip playback while the lock screen is up.
        mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Subscribes so that a BACK_VIDEO_ACTIVE event can close this screen.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void setStatusbarPaddingTop() {
    }
    private void initView() {
        video_edtier_close = (ImageView) findViewById(viva.reader.R.id.video_edtier_close);
        video_edtier_next = (ImageView) findViewById(viva.reader.R.id.video_edtier_next);
        video_edtier_fl_video = (FrameLayout) findViewById(viva.reader.R.id.video_edtier_fl_video);
        video_edtier_video_progress_view = (VideoProgressView) findViewById(viva.reader.R.id.video_edtier_video_progress_view);
        video_edtier_close.setOnClickListener(this);
        video_edtier_next.setOnClickListener(this);
    }

    /**
     * Read live from the wrapper on every call, so any change made to its cutter range elsewhere
     * is picked up at the next play, seek or generate.
     */
    private long getCutterStartTime() {
        return wrapper.getCutterStartTime();
    }

    private long getCutterEndTime() {
        return wrapper.getCutterEndTime();
    }

    /**
     * Binds the editor's preview output to the video frame; onRestart calls it again to rebind
     * after the activity was stopped.
     */
    private void initPlayerLayout() {
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = video_edtier_fl_video;
        param.renderMode = 2;
        mTXVideoEditer.initWithPreview(param);
    }

    /**
     * Adds the cutter fragment, binds the preview and plays the current cutter range, in that
     * order, since startPlay needs the preview to be bound.
     */
    private void previewVideo() {
        showCutterFragment();
        initPlayerLayout();
        startPlay(getCutterStartTime(), getCutterEndTime());
    }

    private void showCutterFragment() {
        AppUtil.addFrament(R.id.editer_fl_container,getSupportFragmentManager(),new VideoCutterFragment(),false);
    }

    /**
     * 制作进度条
     */
    private void initVideoProgressLayout() {
        Point screenPixel = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenPixel);
        int screenWidth = screenPixel.x;
        // The progress bar spans the full screen width in pixels, and the controller is given the
        // same width so that positions on screen map onto the clip's duration.
        video_edtier_video_progress_view.setViewWidth(screenWidth);
        List<Bitmap> thumbnailList = TCVideoEditerWrapper.getInstance().getAllThumbnails();
        video_edtier_video_progress_view.setThumbnailData(thumbnailList);
        mVideoProgressController = new VideoProgressController(mVideoDuration);
        mVideoProgressController.setVideoProgressView(video_edtier_video_progress_view);
        mVideoProgressController.setVideoProgressSeekListener(mVideoProgressSeekListener);
        mVideoProgressController.setVideoProgressDisplayWidth(screenWidth);
    }

    private void decodeFileToBitmap(List<String> mThumbnailList) {
        bitmapList = new ArrayList<>();
        for (int i = 0; i < mThumbnailList.size(); i++) {
            Bitmap bitmap = BitmapUtil.getFitSampleBitmap(mThumbnailList.get(i), 720, 1280);
            bitmapList.add(bitmap);
            TCVideoEditerWrapper.getInstance().addThumbnailBitmap(0, bitmap);
        }
    }

    /**
     * 初始化通话监听
     */
    private void initPhoneListener() {
        // The guard keeps the listener from being created and registered twice; onDestroy
        // unregisters it with LISTEN_NONE.
        if (mPhoneListener == null) {
            mPhoneListener = new TXPhoneStateListener(this);
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * While the bar is dragged it only seeks; on release it also restarts playback from the chosen
     * point.
     */
    private VideoProgressController.VideoProgressSeekListener mVideoProgressSeekListener = new VideoProgressController.VideoProgressSeekListener() {
        @Override
        public void onVideoProgressSeek(long time) {
            previewAtTime(time, false);
        }

        @Override
        public void onVideoProgressSeekFinish(long time) {
            previewAtTime(time, true);
        }
    };

    /**
     * Pauses, seeks the editor, then stores the position and enters STATE_PREVIEW_AT_TIME so that
     * playVideo can pick the range. Example: with a cutter range of 0–10000, releasing at 4000
     * leads playVideo(false) to startPlay(4000, 10000), while releasing at 10000 or at 0 replays
     * the whole range.
     */
    public void previewAtTime(long timeMs, boolean forceRestart) {
        pausePlay();
        isPreviewFinish = false;
        if (mTXVideoEditer != null) {
            mTXVideoEditer.previewAtTime(timeMs);
        }
        mPreviewAtTime = timeMs;
        mCurrentState = STATE_PREVIEW_AT_TIME;
        if (forceRestart) {
            playVideo(false);
        }
    }

    /**
     * 重新播放
     */
    public void restartPlay() {
        stopPlay();
        startPlay(getCutterStartTime(), getCutterEndTime());
    }

    /**
     * 开始播放 - 指定开始时间和结束时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public void startPlay(long startTime, long endTime) {
        // The state is updated even when the editor is null, so later calls still see a started
        // playback.
        if (mTXVideoEditer != null)
            mTXVideoEditer.startPlayFromTime(startTime, endTime);
        mCurrentState = STATE_RECORDING;
        isPreviewFinish = false;
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        // Only acts from STATE_PAUSE; in any other state the call does nothing.
        if (mCurrentState == STATE_PAUSE) {
            if (mTXVideoEditer != null)
                mTXVideoEditer.resumePlay();
            mCurrentState = STATE_PLAYING;
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        // In STATE_NONE, STATE_PREVIEW_AT_TIME or STATE_GENERATING nothing happens, so the editor
        // is not asked to pause.
        if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECORDING) {
            if (mTXVideoEditer != null)
                mTXVideoEditer.pausePlay();
            mCurrentState = STATE_PAUSE;
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // STATE_NONE, STATE_PREVIEW_AT_TIME and STATE_GENERATING are left untouched; stopping from
        // STATE_STOP_PLAY is repeated.
        if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECORDING || mCurrentState == STATE_STOP_PLAY || mCurrentState == STATE_PAUSE) {
            if (mTXVideoEditer != null)
                mTXVideoEditer.stopPlay();
            mCurrentState = STATE_STOP_PLAY;
        }
    }

    public VideoProgressController getVideoProgressViewController() {
        return mVideoProgressController;
    }

    /**
     * Preview progress ticks are ignored here.
     */
    @Override
    public void onPreviewProgressWrapper(int progress) {

    }

    @Override
    public void onGenerateProgress(final float progress) {
        // The dialog is updated through runOnUiThread; the progress fraction becomes a whole
        // percentage, for example 0.457 * 100 cast to int gives 45.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogFragment != null) {
                    dialogFragment.setloadText((int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // retCode 0 is success and hands the result to the presenter; any other code shows
                // the editor's message and closes the dialog.
                if (result.retCode == 0) {
                    mPresenter.createThumbFile(result, mVideoFrom);
                } else {
                    ToastUtils.instance().showTextToast(result.descMsg);
                    dismissDialogFragment();
                }
                // 4 - 4 = 0, so after any outcome the state returns to STATE_NONE, and the next
                // playVideo starts from the cutter start.
                mCurrentState = STATE_STOP_PLAY - STATE_STOP_PLAY;
            }
        });
    }

    @Override
    public void onPreviewFinishedWrapper() {
        // Loops the preview: the current cutter range plays again as soon as it ends.
        isPreviewFinish = true;
        stopPlay();
        startPlay(getCutterStartTime(), getCutterEndTime());
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // The preview is not rebound while the lock screen restricts input.
        if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
            initPlayerLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
        // pausePlay never changes STATE_GENERATING, so this check still sees a running generation
        // and cancels it when the screen loses focus.
        if (mCurrentState == STATE_GENERATING) {
            stopGenerate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start too, so the playback begun in onCreate restarts from the cutter
        // start.
        if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
            restartPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPhoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // Playback is stopped and the generate listener detached before release, so no callback
        // reaches this activity after the editor is gone.
        if (mTXVideoEditer != null) {
            stopPlay();
            mTXVideoEditer.setVideoGenerateListener(null);
            mTXVideoEditer.release();
            mTXVideoEditer = null;
        }
        TCVideoEditerWrapper.getInstance().removeTXVideoPreviewListenerWrapper(this);
        // Clears the shared wrapper state, so a later editing screen cannot reuse this clip's
        // editor or range.
        TCVideoEditerWrapper.getInstance().clear();
        EventBus.getDefault().unregister(this);
        // Removes the cover image whose path was handed to the preview screen.
        FileUtil.deleteFile(mCoverTemp);
    }

    private String mCoverTemp;

    /**
     * Sends the output path, cover and trimmed length on to the preview screen, then closes the
     * loading dialog.
     */
    public void startPreviewActivity(TXVideoEditConstants.TXGenerateResult result, String thumbPath) {
        Intent intent = new Intent(VideoEditerActivity.this, VideoPreviewActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("video_type", videoType);
        intent.putExtra("modelid", modelid);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("path", mVideoOutputPath);
        if (thumbPath != null) {
            mCoverTemp = thumbPath;
            intent.putExtra("coverpath", thumbPath);
        }
        // The trimmed length, for example a range of 2000–14000 gives 12000.
        intent.putExtra("duration", getCutterEndTime() - getCutterStartTime());
        startActivity(intent);
        dismissDialogFragment();
    }

    public String getmVideoOutputPath() {
        return mVideoOutputPath;
    }

    public String getmRecordProcessedPath() {
        return mRecordProcessedPath;
    }

    /**
     * 开始生成视频
     */
    private void startGenerateVideo() {
        // Playback is stopped and the state set before generation starts, so onPause, the phone
        // listener and stopGenerate can recognise a running job.
        stopPlay();
        mCurrentState = STATE_GENERATING;
        mVideoOutputPath = FileUtil.instance().generateVideoPath();
        if (mTXVideoEditer == null)
            return;
        mTXVideoEditer.setCutFromTime(getCutterStartTime(), getCutterEndTime());
        mTXVideoEditer.setVideoGenerateListener(this);
        if (mCustomBitrate != 0) {
            mTXVideoEditer.setVideoBitrate(mCustomBitrate);
        }
        // Resolution -1 and 2 both give output code 3, 0 gives 0 and 1 gives 2; no other value
        // starts generation.
        if (mVideoResolution == -1) {
            mTXVideoEditer.generateVideo(3, mVideoOutputPath);
        } else if (mVideoResolution == 0) {
            mTXVideoEditer.generateVideo(0, mVideoOutputPath);
        } else if (mVideoResolution == 1) {
            mTXVideoEditer.generateVideo(2, mVideoOutputPath);
        } else if (mVideoResolution == 2) {
            mTXVideoEditer.generateVideo(3, mVideoOutputPath);
        }
        ToastUtils.instance().showTextToast("正在生成视频");
    }

    /**
     * 取消生成视频
     */
    private void stopGenerate() {
        // The editor is cancelled only while generating, but the dialog is closed in every case.
        if (mCurrentState == STATE_GENERATING) {
            ToastUtils.instance().showTextToast("取消视频生成");
            mCurrentState = STATE_NONE;
            if (mTXVideoEditer != null)
                mTXVideoEditer.cancel();
        }
        dismissDialogFragment();
    }

    private void dismissDialogFragment() {
        if (dialogFragment != null) {
            try {
                // The dismiss listener is cleared first; otherwise this dismissal would call
                // stopGenerate again.
                dialogFragment.setOnLoadingDimissListener(null);
                // dismissAllowingStateLoss lets this run from onPause, after the activity state
                // may already be saved.
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addTailWaterMark() {

        TXVideoEditConstants.TXVideoInfo info = TCVideoEditerWrapper.getInstance().getTXVideoInfo();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        float bmpI = (float) bmp.getWidth() / (float) bmp.getHeight();
        TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
        rect.width = 0.25f;
        rect.x = (float) (info.width - rect.width * info.width) / (float) (info.width * 2);
        rect.y = (float) (info.height - rect.width * info.width / bmpI) / (float) (info.height * 2);
        mTXVideoEditer.setTailWaterMark(bmp, rect, 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_edtier_close:
                finish();
                break;
            case R.id.video_edtier_next:
                // Competition types: SGLS and XGZ accept 3 seconds up to RECORD_PHB_TIME (360000
                // ms), and PHB accepts 180000 to 360000 ms.
                if (VideoRecordConfig.isCompetionVideoType(videoType)) {
                    if (VideoRecordConfig.isSgleOrXgzCompetitionType(videoType)) {
                        if (TCVideoEditerWrapper.getInstance().geCutterDuration() / 1000 < 3) {
                            ToastUtils.instance().showTextToast("视频最短需3秒");
                            return;
                        } else if (TCVideoEditerWrapper.getInstance().geCutterDuration() > VideoRecordConfig.RECORD_PHB_TIME) {
                            ToastUtils.instance().showTextToast("视频时长在3秒-6分之间哦");
                            return;
                        }
                    } else {
                        if (TCVideoEditerWrapper.getInstance().geCutterDuration() < VideoRecordConfig.RECORD_PHB_MIN_TIME) {
                            // 180000 / 60000 gives 3, so the message asks for at least 3 minutes.
                            ToastUtils.instance().showTextToast("视频最短需"+VideoRecordConfig.RECORD_PHB_MIN_TIME / (60 * 1000)+"分钟");
                            return;
                        }else if (TCVideoEditerWrapper.getInstance().geCutterDuration() > VideoRecordConfig.RECORD_PHB_TIME) {
                            ToastUtils.instance().showTextToast(String.format(getString(R.string.push_phb_video_long_time), String.valueOf(VideoRecordConfig.RECORD_PHB_TIME / (60 * 1000))));
                            return;
                        }
                    }
                } else {
                    // Other types need at least 3 seconds; after that, simple and AKBL clips may
                    // run up to 60000 ms and class types up to RECORD_ONLINE_MAX_TIME, 180000 ms.
                    if (TCVideoEditerWrapper.getInstance().geCutterDuration() / 1000 < 3) {
                        ToastUtils.instance().showTextToast("视频最短需3秒");
                        return;
                    } else {
                        if (videoType == VideoRecordConfig.RECORD_SIMPLE_TYPE) {
                            if (TCVideoEditerWrapper.getInstance().geCutterDuration() > VideoRecordConfig.RECORD_SIMPLE_TIME) {
                                ToastUtils.instance().showTextToast(String.format(getString(R.string.push_video_long_time), String.valueOf(VideoRecordConfig.RECORD_SIMPLE_TIME / 1000)));
                                return;
                            }
                        } else if (videoType == VideoRecordConfig.RECORD_AKBL_TYPE) {
                            if (TCVideoEditerWrapper.getInstance().geCutterDuration() > VideoRecordConfig.RECORD_AKBL_TIME) {
                                ToastUtils.instance().showTextToast(String.format(getString(R.string.push_video_long_time), String.valueOf(VideoRecordConfig.RECORD_AKBL_TIME / 1000)));
                                return;
                            }
                        }else if(VideoRecordConfig.isClassType(videoType)) {
                            if (TCVideoEditerWrapper.getInstance().geCutterDuration() > VideoRecordConfig.RECORD_ONLINE_MAX_TIME) {
                                ToastUtils.instance().showTextToast("视频时长在3秒-3分之间哦");
                                return;
                            }
                        }
                    }
                }
                // Generation starts before the dialog appears; an existing dialog is reused, and
                // closing it cancels the job.
                startGenerateVideo();
                if (dialogFragment == null) {
                    dialogFragment = (LoadingDialogFragment) AppUtil.showLoadingDialog(getSupportFragmentManager());
                }
                dialogFragment.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
                    @Override
                    public void onDismiss() {
                        stopGenerate();
                    }
                });
                break;
        }
    }

    /**
     * 播放视频
     *
     * @param isForceButton true 点击播放的按钮
     */
    public void playVideo(boolean isForceButton) {
        // From STATE_NONE or STATE_STOP_PLAY it always plays the whole cutter range.
        if (mCurrentState == STATE_NONE || mCurrentState == STATE_STOP_PLAY) {
            startPlay(getCutterStartTime(), getCutterEndTime());
            return;
        }
        // isForceButton true keeps an ongoing playback running instead of toggling it into a
        // pause.
        if ((mCurrentState == STATE_PLAYING || mCurrentState == STATE_RECORDING) && !isForceButton) {
            pausePlay();
        } else if (mCurrentState == STATE_PAUSE) {
            resumePlay();
        } else if (mCurrentState == STATE_PREVIEW_AT_TIME) {
            // A seek point at or outside the cutter bounds replays the whole range, unless
            // isForceButton is true, which plays from the stored point anyway.
            if ((mPreviewAtTime >= getCutterEndTime() || mPreviewAtTime <= getCutterStartTime()) && !isForceButton) {
                startPlay(getCutterStartTime(), getCutterEndTime());
            } else {
                // In reverse mode the part before the seek point is played, from the cutter start
                // up to mPreviewAtTime.
                if (!TCVideoEditerWrapper.getInstance().isReverse()) {
                    startPlay(mPreviewAtTime, getCutterEndTime());
                } else {
                    startPlay(getCutterStartTime(), mPreviewAtTime);
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so the telephony registration does not keep a
     * destroyed activity in memory.
     */
    static class TXPhoneStateListener extends PhoneStateListener {
        WeakReference<VideoEditerActivity> mEditer;

        public TXPhoneStateListener(VideoEditerActivity editerActivity) {
            mEditer = new WeakReference<VideoEditerActivity>(editerActivity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            VideoEditerActivity editerActivity = mEditer.get();
            if (editerActivity == null) return;
            // Ringing and off-hook share one branch that cancels any generation and stops
            // playback; going idle resumes nothing.
            switch (state) {
                // 电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    // 电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (editerActivity.mCurrentState == STATE_GENERATING) {
                        editerActivity.stopGenerate();
                    }
                    editerActivity.stopPlay();
                    break;
                // 电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        // Null events are ignored, and only BACK_VIDEO_ACTIVE closes this screen.
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            case VivaEventID.BACK_VIDEO_ACTIVE:
                finish();
                break;
        }
    }


}
