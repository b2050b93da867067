/*
 * Runs an on-demand video player view on top of the shared static VivaPlayerInstance. Button taps,
 * seek-bar drags and swipes become play, pause, resume and seek calls on VivaPlayerInstance, and
 * zoom, seek, reload and network changes are reported to mListener or mOnAirPlayerListener. Player
 * callbacks (updateProgress, netStatus, playEvent) convert milliseconds to seconds for the labels,
 * the seek bar and the thin progress bar. The first 2005 progress event subscribes to the video's
 * socket room. Each incoming message passes through mShotHandler and is drawn as a JavaScript call
 * in mShotWv. Most interactions re-arm message 1002 on mVideoHandler two seconds ahead, and
 * curlUp/curlDown pause, resume and freeze controller toggling in between.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.liveGift.LiveGiftTools;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.widget.CustomerPlayerStateView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

/**
 * 点播视频播放View
 */
public class VivaPlayerOnDemandView extends VivaPlayerOnAirBaseView implements VivaVideoGestureView.VideoGestureListener{

    /**
     * Appended to the "VIVA_SDK--" prefix in the VivaLog calls below.
     */
    private static final String TAG = VivaPlayerOnDemandView.class.getSimpleName();

    /**
     * 底部控制面板
     */
    private RelativeLayout mControllerLayout;

    /**
     * 播放/暂停View
     */
    private CustomerPlayerStateView mStartOrPauseView;

    /**
     * 返回区域布局
     */
    private RelativeLayout mBackLayout;

    /**
     * Shown and hidden together with the controller panel.
     */
    private TextView mVideoTitleTv;

    /**
     * Current-position label. onFF_REWGesture also parses its text back into seconds, so it must
     * keep the format that Utils.secToTime writes.
     */
    private TextView mPlayerDurationTv;

    /**
     * Total-duration label, filled from updateProgress.
     */
    private TextView mVideoDurationTv;

    /**
     * 缩放区域布局
     */
    private RelativeLayout mZoomLayout;
    /**
     * Shows player_zoom_out in mode 0 and player_zoom_in in mode 1.
     */
    private ImageView mZoomIv;

    /**
     * 进度条
     */
    private SeekBar mSeekBar;
    /**
     * Thin bar on the same seconds scale as mSeekBar. It is visible only in mode 0 while the
     * controller panel is hidden.
     */
    private ProgressBar mProgressBar;

    /**
     * 播放地址
     */
    private String mVideoSource;

    /**
     * 手势滑动控制view
     */
    private VivaVideoGestureView ly_VG;
    /**
     * Overlay that shows the volume, brightness or seek value during a swipe. onACTION_UP hides
     * it.
     */
    private VivaShowSitView scl;
    /**
     * 最大音量
     */
    private int maxVolume = 0;
    /**
     * 原始音量
     */
    private int oldVolume = 0;
    /**
     * 新的进度
     */
    private int newProgress = 0;
    /**
     * 老的进度
     */
    private int oldProgress = 0;
    /**
     * 视频亮度控制
     */
    private float brightness = 1f;
    /**
     * 系统亮度控制
     */
    private VivaBrightnessHelper mBrightnessHelper;
    /**
     * Used only for STREAM_MUSIC: reading the volume at gesture start and setting it during volume
     * swipes.
     */
    private AudioManager mAudioManager;
    /**
     * Activity Window
     */
    private Window mWindow;
    /**
     * Activity Window  LayoutParams
     */
    private WindowManager.LayoutParams mLayoutParams;

    public VivaPlayerOnDemandView(Context context) {
        super(context);
    }

    public VivaPlayerOnDemandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否已加入直播间，接收弹幕信息
     */
    private boolean mIsSubscribed = false;

    /**
     * 是否处于翻起状态（翻起时不切换控制面板显示）
     */
    private boolean mIsCurlUp = false;

    /**
     * The layout is looked up by resource name at runtime through Utils.getLayoutId, not through
     * an R constant.
     */
    @Override
    protected int getLayoutId() {
        return Utils.getLayoutId(mContext, "player_ondemand_view");
    }

    /**
     * Sets isLoading before anything else. While it is true, the volume, brightness and seek
     * gestures, onEndFF_REW and onViewPause all return early.
     */
    @Override
    protected void initViews() {
        isLoading = true;
        initShotWv();

        // The buffering indicator starts at state 0. While it is visible, taps do not toggle the
        // controller.
        mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
        mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mPlayerStateView.setState(0);

        mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_controller"));
        mStartOrPauseView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
        // In this file, state 2 is set whenever playback runs or resumes, and state 1 whenever it
        // is paused.
        mStartOrPauseView.setState(2);
        mStartOrPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startOrPause returns true when it resumed and false when it paused, so the icon
                // follows the player's new state.
                if(startOrPause()){
                    mStartOrPauseView.setState(2);
                }else{
                    mStartOrPauseView.setState(1);
                }
            }
        });

        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        mBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 1 (full screen), back first returns to mode 0 and reports onZoomIn. Only
                // in mode 0 does it go to onBack.
                if (mCurrentMode == 1) {
                    setScreenMode(0);
                    if (null != mListener) {
                        mListener.onZoomIn();
                    }
                } else {
                    if (mOnAirPlayerListener != null) mOnAirPlayerListener.onBack();
                }
            }
        });
        mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
        mPlayerDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_player_duration"));
        mVideoDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));

        mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
        mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));

        mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        mZoomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between modes 0 and 1. The listener is called after setScreenMode, so
                // mCurrentMode already holds the new mode; for example, going 0 to 1 reports
                // onZoomOut.
                int changeMode = (mCurrentMode == 1 ? 0 : 1);
                setScreenMode(changeMode);
                if (null != mListener) {
                    if (mCurrentMode == 1)
                        mListener.onZoomOut();
                    else
                        mListener.onZoomIn();
                }
            }
        });


        mShotLayout = (RelativeLayout) mRootView
                .findViewById(Utils.getId(mContext, "layout_shot"));
        mShotIv = (ImageView) mRootView.findViewById(Utils.getId(mContext,
                "iv_shot"));

        // The seek bar works in seconds. Its max stays 0 until the first updateProgress call.
        mSeekBar = (SeekBar) mRootView.findViewById(Utils.getId(mContext, "seekbar"));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sbar) {
                // The icon is set to playing before the network check, so it shows playing even
                // when the seek is dropped.
                mStartOrPauseView.setState(2);
                if (sbar.getId() == Utils.getId(mContext, "seekbar")) {
                    int progress = sbar.getProgress();
                    // Without a network, the drag is discarded and reload asks mListener to
                    // reload, and a toast is shown.
                    if(!NetworkUtils.isNetworkAvailable(mContext)){
                        reload();
                        Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A paused player is resumed first, so a seek always leaves playback running.
                    // The label is then set from the chosen second right away, without waiting for
                    // a progress event.
                    if (!VivaPlayerInstance.isPlaying()) {
                        VivaPlayerInstance.resume();
                    }
                    VivaPlayerInstance.seek(progress);
                    if (null != mListener) {
                        mListener.onSeekTo(progress);
                    }
                    setPlayerDuration(Utils.secToTime(progress));
                }
                // Records when the drag ended, clears mStartSeek and restarts the two-second 1002
                // timer.
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
                mVideoHandler.removeMessages(1002);
                mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        // A max of 0 is the marker that setSeekBarMax checks, so the real duration is applied only
        // once.
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);

        mProgressBar = (ProgressBar) mRootView.findViewById(Utils.getId(mContext, "progressbar"));
        mProgressBar.setProgress(0);

        // Toggles the controller on ACTION_DOWN only, so one tap toggles it once. It returns true
        // only in mode 1, consuming the whole gesture there; in mode 0 the event goes on to
        // default handling.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN && mPlayerStateView.getVisibility() != View.VISIBLE) {
                    if (getControllerViewVisibility() != View.VISIBLE) {
                        setControllerViewVisibility(View.VISIBLE);
                        mVideoHandler.removeMessages(1002);
                        mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
                    } else {
                        setControllerViewVisibility(View.GONE);
                    }
                }

                return mCurrentMode == 1 ? true : false;
            }
        });

        // Pay-time notice. It stays hidden until setIsPay shows it.
        play_pay_time_view = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "play_pay_time_view"));
        play_pay_time_view.setVisibility(View.GONE);

        /**
         * 隐藏控制面板
         */
        setControlViewVisibility(View.INVISIBLE);

        /**
         * 初始化手势
         */
        ly_VG = (VivaVideoGestureView) this.findViewById(R.id.ly_VG);
        // This view receives every gesture callback from ly_VG.
        ly_VG.setVideoGestureListener(this);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        scl = (VivaShowSitView) findViewById(R.id.scl);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is the divisor for the pixels-per-step and the percentage in onVolumeGesture.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The cast below requires mContext to be an Activity, because brightness is changed on its
        // Window.
        mBrightnessHelper = new VivaBrightnessHelper(mContext);
        mWindow = ((Activity) mContext).getWindow();
        mLayoutParams = mWindow.getAttributes();
        // Brightness starts from the window's override value. A value of -1 means there is no
        // override, and onDown handles that case.
        brightness = mLayoutParams.screenBrightness;

    }

    /**
     * Snapshots the baselines at the start of each gesture: the current music volume and
     * brightness. A window value of -1 is replaced by the system brightness scaled from 0–255 to
     * 0–1; for example, 128 becomes about 0.502.
     */
    @Override
    public void onDown(MotionEvent event) {
        try {
            oldProgress = newProgress;
            oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            brightness = mLayoutParams.screenBrightness;
            if (brightness == -1) {
                brightness = mBrightnessHelper.getBrightness() / 255f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged() {

    }

    /**
     * Hides the overlay when the finger lifts, whichever gesture was running.
     */
    @Override
    public void onACTION_UP(MotionEvent event) {
        try {
            scl.hiddenShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the position that onFF_REWGesture computed in newProgress. It uses the same guards
     * as the gestures, and the same network check, resume, seek, label and timer steps as
     * releasing the seek bar.
     */
    @Override
    public void onEndFF_REW(MotionEvent event) {
        try {
            if(isLoading || mControllerLayout.getVisibility() == View.VISIBLE) return;
            mStartOrPauseView.setState(2);
            int newPosition = newProgress;
            if(!NetworkUtils.isNetworkAvailable(mContext)){
                reload();
                Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!VivaPlayerInstance.isPlaying()) {
                VivaPlayerInstance.resume();
            }
            VivaPlayerInstance.seek(newPosition);
            if (null != mListener) {
                mListener.onSeekTo(newPosition);
            }
            setPlayerDuration(Utils.secToTime(newPosition));
            mTrackingTouchTS = System.currentTimeMillis();
            mStartSeek = false;
            mVideoHandler.removeMessages(1002);
            mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new volume is the baseline from onDown plus the upward swipe distance divided by the
     * pixels per step. For example, with height 1500 and maxVolume 15, grap is 100; a 250 px
     * upward swipe from volume 5 gives 7.5, truncated to 7. The overlay then shows 7/15*100,
     * truncated to 46.
     */
    @Override
    public void onVolumeGesture(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

        try {
            if(isLoading || mControllerLayout.getVisibility() == View.VISIBLE) return;
            int grap = ly_VG.getHeight() / maxVolume;
            int newVolume = (int) ((e1.getY() - e2.getY()) / grap + oldVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
            int newVolume00 = (int) (newVolume / Float.valueOf(maxVolume) * 100);
            scl.setImageResource(R.drawable.player_set_volume);
            scl.setProgress(newVolume00);
            scl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A swipe over the full height of ly_VG covers the whole 0–1 range, measured from the baseline
     * taken in onDown. For example, a baseline of 0.4 with an upward swipe of 300 px on a 1000 px
     * view gives 0.7, shown as 70. Only this window's brightness changes, not the system setting.
     */
    @Override
    public void onBrightnessGesture(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
        try {
            if(isLoading || mControllerLayout.getVisibility() == View.VISIBLE) return;
            float b = (e1.getY() - e2.getY()) / ly_VG.getHeight() + brightness;
            if (b < 0) {
                b = 0f;
            } else if (b > 1) {
                b = 1f;
            }
            /**
             * 设置应用的亮度
             */
            mLayoutParams.screenBrightness = b;
            mWindow.setAttributes(mLayoutParams);
            scl.setImageResource(R.drawable.player_set_brightness);
            scl.setProgress((int) (b * 100));
            scl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The baseline is re-read from the position label on every move, and a swipe across the full
     * width equals 1000 seconds. For example, with the label at 100 s and width 1000 px, a 250 px
     * swipe right gives 350, capped at mDuration/1000 (mDuration is in milliseconds). A swipe left
     * is floored at 0.
     */
    @Override
    public void onFF_REWGesture(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
        try {
            if(isLoading || mControllerLayout.getVisibility() == View.VISIBLE) return;
            float step = e2.getX() - e1.getX();
            oldProgress =(int) scl.formatTurnSecond(mPlayerDurationTv.getText().toString());
            if (step > 0) {
                newProgress = (int) (oldProgress + step / (ly_VG.getWidth()) * 1000);

                if (newProgress > mDuration/ 1000) {
                    newProgress = mDuration/ 1000;
                }

            } else {
                newProgress = (int) (oldProgress + step / (ly_VG.getWidth()) * 1000);

                if (newProgress < 0) {
                    newProgress = 0;
                }
            }

            // The overlay receives both the target and the total in seconds.
            scl.setProgressShow(newProgress, mDuration / 1000);
            scl.setProgress(newProgress);
            scl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDoubleTapGesture(MotionEvent event) {
    }

    /**
     * Uses the same toggle as the root view's ACTION_DOWN, including the two-second auto-hide when
     * showing.
     */
    @Override
    public void onSingleTapGesture(MotionEvent event) {
        try {
            if (mPlayerStateView.getVisibility() != View.VISIBLE) {
                if (getControllerViewVisibility() != View.VISIBLE) {
                    setControllerViewVisibility(View.VISIBLE);

                    mVideoHandler.removeMessages(1002);
                    mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
                } else {
                    setControllerViewVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setControllerViewVisibility, this ignores mIsCurlUp and leaves mProgressBar alone.
     * initViews uses it to start with the panel invisible.
     */
    @Override
    public void setControlViewVisibility(int visibility) {
        setTimeViewParams(visibility);
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);
    }

    /**
     * Shown for five seconds by setIsPay. Its bottom margin follows the controller's visibility.
     */
    private LinearLayout play_pay_time_view;

    /**
     * A non-null mControllerLayout means initViews has already run and set play_pay_time_view. The
     * notice is hidden again through mHandler after 5000 ms, and its margin is set for the panel's
     * current visibility.
     */
    public void setIsPay() {
        if (mControllerLayout != null) {
            play_pay_time_view.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play_pay_time_view.setVisibility(View.GONE);
                }
            }, 5000);
            setTimeViewParams(mControllerLayout.getVisibility());
        }
    }

    /**
     * Acts only while the notice is shown. It places the notice 47 dp from the bottom when the
     * controller is visible, so it sits above the panel, 7 dp otherwise, and always 15 dp from the
     * left.
     */
    private void setTimeViewParams(int visibility) {
        if (play_pay_time_view != null && play_pay_time_view.isShown()) {
            boolean visible = visibility == View.VISIBLE ? true : false;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = AndroidUtil.dip2px(mContext,
                    (visible) ? 47 : 7);
            params.leftMargin = AndroidUtil.dip2px(mContext, 15);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            play_pay_time_view.setLayoutParams(params);
        }
    }

    /**
     * Clears mIsManualPause first. Pausing sets the flag again and keeps the panel visible;
     * resuming re-arms the 1002 timer. It returns false on the pause path and true on the resume
     * path, even when the player call threw.
     */
    private boolean startOrPause() {
        VivaPlayerInstance.mIsManualPause = false;
        if (VivaPlayerInstance.isPlaying()) {
            try {
                VivaPlayerInstance.pause();
                VivaPlayerInstance.mIsManualPause = true;
                setControllerViewVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            try {
                VivaPlayerInstance.resume();
                mVideoHandler.removeMessages(1002);
                mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * resetVideoView receives the new mode while mCurrentMode still holds the old one. In mode 0
     * the thin bar returns only if the panel is hidden; mode 1 always hides it.
     */
    public void setScreenMode(int mode) {
        resetVideoView(mode);

        this.mCurrentMode = mode;
        setShotWvOnScreenMode(mode);

        if (mCurrentMode == 0) {
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
            if (mControllerLayout.getVisibility() != View.VISIBLE)
                mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This setter and the two below ignore null or empty text, so the labels keep their last
     * value.
     */
    public void setVideoTitle(String title) {
        if (!StringUtil.isNullOrEmpty(title)) {
            if (mVideoTitleTv != null)
                mVideoTitleTv.setText(title);
        }
    }

    public void setPlayerDuration(String duration) {
        if (!StringUtil.isNullOrEmpty(duration)) {
            if (mPlayerDurationTv != null)
                mPlayerDurationTv.setText(duration);
        }
    }

    public void setVideoDuration(String duration) {
        if (!StringUtil.isNullOrEmpty(duration)) {
            if (mVideoDurationTv != null)
                mVideoDurationTv.setText(duration);
        }
    }

    /**
     * Only the first call with a non-zero value takes effect; later durations are ignored. A call
     * with 0 leaves the marker in place.
     */
    public void setSeekBarMax(int maxValue) {
        if (mSeekBar.getMax() == 0) {
            mSeekBar.setMax(maxValue);
            mProgressBar.setMax(maxValue);
        }
    }

    /**
     * Every playback tick is also reported through mListener.onSeekTo, not only user seeks.
     */
    public void updateVideoProgress(int currentProgress) {
        mSeekBar.setProgress(currentProgress);
        mProgressBar.setProgress(currentProgress);
        if (null != mListener) {
            mListener.onSeekTo(currentProgress);
        }
    }

    /**
     * Converts a buffered percentage into seconds on the bar. For example, duration 600 at 25
     * percent gives 150. The multiplication is done in long before the cast.
     */
    public void updateVideoSecondProgress(int percent, long duration) {
        int total = (int) (duration * percent / 100);
        mSeekBar.setSecondaryProgress(total);
        mProgressBar.setSecondaryProgress(total);
    }

    /**
     * True while a finger holds the seek bar. hiddenController uses this to keep the panel up
     * during a drag.
     */
    public boolean isSeekBarPressed() {
        if (mSeekBar != null) {
            return mSeekBar.isPressed();
        } else {
            return false;
        }
    }

    /**
     * Does nothing while the view is curled up. Showing the panel hides the thin bar; hiding the
     * panel brings the thin bar back only in mode 0.
     */
    @Override
    public void setControllerViewVisibility(int visibility) {
        if(mIsCurlUp) return;
        setTimeViewParams(visibility);
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            mProgressBar.setVisibility(GONE);
        } else if (mCurrentMode == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getControllerViewVisibility() {
        return mControllerLayout.getVisibility();
    }

    /**
     * Playback starts immediately with the stored source. The play type comes from getPlayType
     * with 3 as its second argument.
     */
    public void setVideoSource(String videoSource) {
        this.mVideoSource = videoSource;
        VivaPlayerInstance.startPlay(this.mVideoSource, getPlayType(this.mVideoSource, 3));
    }

    /**
     * Player times arrive in milliseconds and are shown in seconds. For example, 65000 of 300000
     * sets the labels from 65 and 300 seconds, the max to 300 (first call only), and the progress
     * to 65. A position of 0 is not written to VivaPlayerInstance.
     */
    @Override
    protected void updateProgress(int currentProgress, int duration) {
        try {
            if (currentProgress > 0) {
                VivaPlayerInstance.setCurrentPosition(currentProgress);
            }
            setPlayerDuration(Utils.secToTime(currentProgress / 1000));
            setVideoDuration(Utils.secToTime(duration / 1000));
            setSeekBarMax(duration / 1000);
            updateVideoProgress(currentProgress / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {

        }
    }

    /**
     * Restarts the 1006 (3 s) and 1007 (20 s) timers, which reload cancels. It reuses the current
     * player when mIsContinue is set and creates a new one otherwise. The instance must exist
     * before the view, listener, rotation 0, mode 1 and config are applied.
     */
    @Override
    protected void createPlayer() {
        mVideoHandler.removeMessages(1006);
        mVideoHandler.removeMessages(1007);
        mVideoHandler.sendEmptyMessageDelayed(1006, 3000L);
        mVideoHandler.sendEmptyMessageDelayed(1007, 20000L);

        if (mIsContinue) {
            VivaPlayerInstance.getInstance(mContext);
        } else {
            VivaPlayerInstance.getNewInstance(mContext);
        }
        VivaPlayerInstance.setPlayerView(mPlayerView);
        VivaPlayerInstance.setPlayListener(this);
        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;
        VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
        VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
        VivaPlayerInstance.setConfig(mPlayConfig);
    }

    /**
     * 隐藏控制面板
     */
    @Override
    protected void hiddenController() {
        // The panel is hidden only when the seek bar is not held and the player is playing, so a
        // paused player keeps its controls.
        VivaLog.e("VIVA_SDK--"+TAG , "hiddenController()");
        try {
            boolean isPressed = isSeekBarPressed();
            if (!isPressed) {
                if (VivaPlayerInstance.isPlaying()) {
                    setControllerViewVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and stops when there is no network, or when AppConfigUtils.getNet returns
     * nothing. Otherwise that value goes to the listener.
     */
    @Override
    public void onNetChanged() {
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String narrow_net = AppConfigUtils.getNet(mContext);
        if(StringUtil.isNullOrEmpty(narrow_net)){
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != mListener) {
            mListener.onNetChanged(narrow_net);
        }
    }

    /**
     * Stores the system music volume in mLastVolumn unless mManual is set. Clearing mManual
     * afterwards means only one change is skipped per set.
     */
    @Override
    public void onVolumnChanged() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(!VivaPlayerInstance.mManual){
            VivaPlayerInstance.mLastVolumn = volume;
        }
        VivaPlayerInstance.mManual = false;
    }

    /**
     * Cancels the same two timers that createPlayer starts, then hands the reload to the listener.
     */
    @Override
    public void reload() {
        mVideoHandler.removeMessages(1006);
        mVideoHandler.removeMessages(1007);

        if (null != mListener) {
            mListener.onReload();
        }
    }

    /**
     * Sets mIsManualPause so that onViewResume resumes playback later. Nothing happens while still
     * loading.
     */
    @Override
    public void onViewPause() {
        if (!isLoading) {
            try {
                mPlayerIsPause = true;
                VivaPlayerInstance.mIsManualPause = true;
                VivaPlayerInstance.pause();
                setControllerViewVisibility(View.VISIBLE);
                mStartOrPauseView.setState(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When mIsManualPause is set, the player is paused, so startOrPause takes its resume path. A
     * pause made with the button sets the same flag, so it is resumed here too.
     */
    @Override
    public void onViewResume() {
        mPlayerIsPause = false;
        VivaLog.e("VIVA_SDK--"+TAG , "onViewResume()_mIsManualPause=" + VivaPlayerInstance.mIsManualPause);
        mIsEnterHome = false;
        if (VivaPlayerInstance.mIsManualPause) {
            try {
                startOrPause();
                mStartOrPauseView.setState(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler messages are removed before the shared player is released.
     */
    @Override
    public void onViewDestroy() {
        removeAllMessages();
        VivaPlayerInstance.release();
    }

    /**
     * The panel is hidden after the base handling whenever buffering starts.
     */
    @Override
    public void bufferStart() {
        super.bufferStart();
        setControllerViewVisibility(View.GONE);
    }

    /**
     * Does the same as the back button in mode 1: returns to mode 0 and reports onZoomIn.
     */
    public void zoomIn() {
        setScreenMode(0);
        if (mListener != null) {
            mListener.onZoomIn();
        }
    }

    /**
     * With isShareControl true, the flag is stored in VivaPlayerInstance unless already manually
     * paused. With it false, the play button is hidden and mIsCurlUp freezes controller toggling,
     * so the setControllerViewVisibility call below leaves the panel as it is. Playback is paused
     * only if not already manually paused and not loading.
     */
    public void curlUp(boolean isShareControl) {
        if(!VivaPlayerInstance.mIsManualPause && isShareControl){
            VivaPlayerInstance.isShareControl = isShareControl;
        }
        if(mStartOrPauseView != null && !isShareControl){
            mStartOrPauseView.setVisibility(View.INVISIBLE);
            mIsCurlUp = true;
        }
        if(!VivaPlayerInstance.mIsManualPause && !isLoading){
            VivaPlayerInstance.mIsManualPause = true;
            try {
                VivaPlayerInstance.pause();
                mStartOrPauseView.setState(1);
                setControllerViewVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unfreezes toggling, restores the button unless isShareControl, and clears the share flag
     * when it was passed. It then clears mIsManualPause and resumes unless loading, even if
     * playback was paused before curlUp.
     */
    public void curlDown(boolean isShareControl) {
        mIsCurlUp = false;
        if(mStartOrPauseView != null && !isShareControl){
            mStartOrPauseView.setVisibility(View.VISIBLE);
        }
        if(isShareControl){
            VivaPlayerInstance.isShareControl = false;
        }
        VivaPlayerInstance.mIsManualPause = false;
        if(!isLoading){
            try {
                VivaPlayerInstance.resume();
                mVideoHandler.removeMessages(1002);
                mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
                mStartOrPauseView.setState(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null video is ignored. The icon and WebView start from isShotDefaultOpen, but
     * setShotIvEnable at the end re-applies them from mShotOpen. For example, default-open with
     * mShotOpen false and isEnable true ends with the open icon and the WebView gone. Clicks
     * toggle mShotOpen only while mIsShotEnabled is true, and opening shows the WebView only
     * without mIsShotError.
     */
    public void setShowShot(VivaOnAirVideo video, boolean isEnable) {
        if (video == null) {
            return;
        }
        mVideo = video;
        if (video.isShotDefaultOpen) {
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
            mShotWv.setVisibility(View.VISIBLE);
        } else {
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
            mShotWv.setVisibility(View.GONE);
        }
        mShotLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsShotEnabled) return;

                if (mShotOpen) {
                    mShotOpen = false;
                    mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                    if (mOnAirPlayerListener != null) mOnAirPlayerListener.onShotClose();
                    mShotWv.setVisibility(View.GONE);
                } else {
                    mShotOpen = true;
                    mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                    if (mOnAirPlayerListener != null) mOnAirPlayerListener.onShotOpen();
                    if (!mIsShotError) mShotWv.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!StringUtil.isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)) {
            mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
        }

        setShotIvEnable(isEnable);
    }

    /**
     * Besides the base handling, a non-empty host is loaded into the bullet-comment WebView.
     */
    @Override
    public void setBarrageHost(String host) {
        super.setBarrageHost(host);
        if (!StringUtil.isNullOrEmpty(host))
            mShotWv.loadUrl(host);
    }

    /**
     * When enabled, the icon and WebView follow mShotOpen. When disabled, the WebView is hidden
     * and the disabled icon is shown, whatever mShotOpen is.
     */
    public void setShotIvEnable(boolean isEnable) {
        mShotIv.setEnabled(isEnable);
        mShotLayout.setEnabled(isEnable);

        if (isEnable) {
            if (mShotOpen) {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                mShotWv.setVisibility(View.VISIBLE);
            } else {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                mShotWv.setVisibility(View.GONE);
            }
        } else {
            mShotWv.setVisibility(View.GONE);
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
        }
    }

    /**
     * Only the flag changes, not the icon. It controls click toggling and the drawing in
     * mShotHandler.
     */
    @Override
    public void setShotEnable(boolean isEnable) {
        mIsShotEnabled = isEnable;
    }

    public int getCurrentPosition() {
        return VivaPlayerInstance.getCurrentPosition();
    }

    /**
     * Reads mVideo.videoRoomId, so setShowShot must have stored a video first. The result goes to
     * mIsSubscribed so playEvent does not subscribe again. Messages are forwarded only while
     * playing.
     */
    @Override
    public void subscribeShotSocket(int startTime) {
        super.subscribeShotSocket(startTime);
        mIsSubscribed = WebSocketManager.getInstance(mContext).subscribeShotSocket(mVideo.videoRoomId,startTime, new OnSubscriptionListener() {
            @Override
            public void onMessage(com.solnorix.websocket.model.Message message) {
                if(null == message) return;
                if (isPlaying()) {
                    sendShot(message);
                }
            }
        });
    }

    /**
     * 发送弹幕
     *
     */
    public void sendShot(int type, String content, boolean user, String gift) {
        // Payload for the page: type is 1 for gifts and 0 for text in mShotHandler, and user marks
        // the host.
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("user", user);// 主播发言为true
            obj.put("cont", content);
            obj.put("gift", gift);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "";
        try {
            // The JSON is quoted as a JavaScript string literal and then URL-encoded, so after the
            // URL is decoded quotes in the content still cannot break out of the string argument.
            url = "javascript:SDKtoH5_sendfn(" + URLEncoder.encode(JSONObject.quote(obj.toString()), "UTF-8") + ")";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Runs SDKtoH5_sendfn in the loaded page through a javascript: URL.
        mShotWv.loadUrl(url);
    }

    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the view.
     * Gift messages always go to LiveGiftTools; drawing happens only when shots are enabled, open,
     * error-free and the WebView exists. user is true when the sender id equals mVideo.userId.
     */
    private Handler mShotHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    com.solnorix.websocket.model.Message shot = (com.solnorix.websocket.model.Message) msg.obj;
                    if(shot.messageGift){
                        LiveGiftTools.getInstance(getContext()).addGif(shot);
                    }
                    if (mIsShotEnabled && mShotOpen && !mIsShotError && mShotWv != null) {
                        if(!StringUtil.isNullOrEmpty(shot.content) || shot.messageGift){
                            boolean user = false;
                            if (shot.user != null && !StringUtil.isNullOrEmpty(shot.user.userId) && mVideo != null && !StringUtil.isNullOrEmpty(mVideo.userId)
                                    && shot.user.userId.equals(mVideo.userId)) {
                                user = true;
                            }
                            if(shot.messageGift){
                                String gift = "";
                                if(!StringUtil.isEmpty(shot.messageGiftName)){
                                    gift = shot.messageGiftName;
                                }
                                sendShot(1, getResources().getString(R.string.live_gift_default_hint_1), user, gift);
                            }else{
                                sendShot(0, shot.content, user, "");
                            }
                        }

                    }
                    break;
            }
        };
    };

    /**
     * 发送弹幕
     *
     * @param shot
     */
    private void sendShot(com.solnorix.websocket.model.Message shot) {
        // Moves the socket message onto mShotHandler's thread before any view or WebView work.
        android.os.Message message = mShotHandler.obtainMessage();
        message.obj = shot;
        message.what = 0;
        mShotHandler.sendMessage(message);
    }

    private boolean isPlaying() {
        if (VivaPlayerInstance.isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public void netStatus(Bundle status) {
        if(mIsPrepared && mDuration > 0){
            // The secondary progress is updated only after the player is prepared and a progress
            // event gave the duration. CACHE_SIZE counts seconds: times 1000 it is milliseconds,
            // taken as a percent of mDuration and drawn on the bar's seconds like the progress.
            int cache_size = status.getInt("CACHE_SIZE");
            // For example, CACHE_SIZE 30 with mDuration 300000 gives 30*1000*100/300000 = 10
            // percent, and 300 s at 10 percent puts the secondary progress at 30.
            updateVideoSecondProgress(cache_size * 1000 * 100 / mDuration, mDuration / 1000);
        }
    }

    @Override
    public void playEvent(int event, Bundle param) {
        // 2005：播放进度事件，首次收到时加入直播间接收弹幕
        if(event == 2005){
            // The value is multiplied by 1000 for the subscription start time. When subscribing
            // returns false, mIsSubscribed stays false, so the next 2005 event tries again.
            final int time = param.getInt("EVT_PLAY_PROGRESS");
            if(!mIsSubscribed){
                mIsSubscribed = WebSocketManager.getInstance(mContext).subscribeShotSocket(mVideo.videoRoomId, time * 1000, new OnSubscriptionListener() {
                    @Override
                    public void onMessage(com.solnorix.websocket.model.Message message) {
                        if(null == message) return;
                        if (isPlaying()) {
                            sendShot(message);
                        }
                    }
                });
            }
        }
    }

}
