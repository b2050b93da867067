/*
 * Wraps one MediaPlayer, tracks its lifecycle with int status codes and handles audio focus for
 * it. Focus is managed through AudioFocusRequest or the older stream-based calls, depending on
 * VersionUtil. setSource resets any old player, requests focus, creates a new player and prepares
 * it asynchronously. The internal prepared callback then applies a pending seek and starts
 * playback itself. Pause, stop, reset and completion abandon focus. Focus changes pause or resume
 * playback. The internal MediaPlayer callbacks update the status first and then forward to the
 * optional caller listeners, which must be set before setSource to see that preparation.
 */
package viva.music.player;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;

import viva.music.VivaMusicUtil;
import viva.music.util.LogUtil2;
import viva.music.util.MediaPlayerUtil;
import viva.music.util.NetworkUtil2;
import viva.music.util.VersionUtil;

/**
 * 音频播放控制器
 */
public class MediaPlayerController {

    /**
     * isPlayable treats PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED as states that allow
     * start, seek and duration.
     */
    private static final int STATUS_ERROR = -1;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PREPARED = 2;
    private static final int STATUS_STARTED = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_PLAYBACK_COMPLETED = 5;

    /**
     * Only assigned here, so the "!= 0" guards before abandoning focus always pass.
     */
    private int audioFocusGain = AudioManager.AUDIOFOCUS_GAIN;
    private Context context;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private MediaPlayer mediaPlayer;
    private int playStatus = STATUS_IDLE;//初始播放状态 Idle
    /**
     * A seek asked for before the player is playable, kept until onPrepared applies it; 0 means
     * none is pending.
     */
    private int seekPosition;//跳转的进度
    /**
     * Last buffering percentage (0 to 100) from the stream, reset whenever a player is set up or
     * torn down.
     */
    private int bufferPosition = 0;//缓冲百分比
    private boolean localSource;//本地文件播放不需要网络


    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayerUtil.OnPlayStatusListener playStatusListener;

    /**
     * 异步加载音频源完成监听
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The status becomes PREPARED before the caller's listener runs, so that listener
            // already sees a playable player.
            playStatus = STATUS_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            LogUtil2.log(VivaMusicUtil.TAG, "播放器准备完成   onPrepared   seekToPosition == " + seekPosition);
            //执行准备完成前请求的进度跳转
            if (seekPosition != 0) {
                mediaPlayer.seekTo(seekPosition);
            }
            // Starts as automatic playback, so focus is not requested again; initMediaPlayer
            // already requested it.
            start(true);
        }
    };

    /**
     * 音频播放完成监听
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playStatus = STATUS_PLAYBACK_COMPLETED;
            // Focus is given up once the track ends so other apps can play; the caller's
            // completion listener runs afterwards.
            if (audioManager != null && audioFocusGain != 0) {
                //abandonAudioFocus
                if (VersionUtil.isAudioFocusRequestSupported()) {
                    if (audioFocusRequest != null) {
                        audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    }
                } else {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    /**
     * 播放异常
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true in every case tells MediaPlayer the error was handled, so
            // onCompletion never follows an error, whatever the caller's listener returns.
            playStatus = STATUS_ERROR;
            if (errorListener != null) {
                //返回true 不会调用onCompletion
                if (errorListener.onError(mp, what, extra)) {
                    return true;
                }
            }
            return true;
        }
    };
    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                return infoListener.onInfo(mp, what, extra);
            }
            // With no caller listener, the info event is reported as handled.
            return true;
        }
    };

    /**
     * 流媒体缓冲百分比监听
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPosition = percent;
            LogUtil2.log(VivaMusicUtil.TAG, "缓冲位置   mBufferPosition == " + bufferPosition);
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Gain resumes through start(true), and a full or transient loss pauses
                    // through pause(true), which keeps the focus listener registered so a later
                    // gain can resume. AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches neither branch,
                    // so playback carries on.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        start(true);
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        pause(true);
                    }
                }
            };


    /**
     * 初始化
     */
    private void initMediaPlayer(Uri uri) {
        // reset releases any previous player and abandons its focus first. It also leaves
        // mediaPlayer null, so a new MediaPlayer is created below on every call.
        reset();
        localSource = uri.getScheme() == null || "file".equals(uri.getScheme());
        if (VersionUtil.isAudioFocusRequestSupported()) {
            audioFocusRequest = new AudioFocusRequest.Builder(audioFocusGain)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            // The focus result is not checked, so preparation goes ahead even if focus is refused.
            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    audioFocusGain);
        }
        LogUtil2.log(VivaMusicUtil.TAG, "initMediaPlayer   初始化播放器");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            bufferPosition = 0;
            // VersionUtil chooses between the Uri data source and the plain path of the Uri.
            if (VersionUtil.isUriDataSourceSupported()) {
                mediaPlayer.setDataSource(context, uri, null);
            } else {
                mediaPlayer.setDataSource(uri.getPath());
            }
            mediaPlayer.prepareAsync();
            // prepareAsync returns at once; internalPreparedListener later moves the status from
            // PREPARING to PREPARED and starts playback.
            playStatus = STATUS_PREPARING;
            LogUtil2.log(VivaMusicUtil.TAG, "initMediaPlayer   播放器初始化成功");
        } catch (IOException e) {
            e.printStackTrace();
            playStatus = STATUS_ERROR;
            LogUtil2.log(VivaMusicUtil.TAG, "initMediaPlayer   " + e.getMessage());
        }
    }

    /**
     * 打开文件
     */
    private void openUri(Uri uri) {
        loadUri(uri);
    }

    private void loadUri(Uri uri) {
        initMediaPlayer(uri);
    }

    /**
     * Indicates the player is able to start/seek.
     */
    private boolean isPlayable() {
        LogUtil2.log(VivaMusicUtil.TAG,
                "mediaPlayer=  " + mediaPlayer + "  playStatus=  " + playStatus);
        // While preparing, start and seek are not applied directly; a seek is queued and start is
        // left to onPrepared.
        return mediaPlayer != null && playStatus != STATUS_ERROR && playStatus != STATUS_IDLE &&
                playStatus != STATUS_PREPARING;
    }

    /**
     * Resets the MediaPlayer to its uninitialized state.
     * After calling this method,you will have to initialize it again
     * by setting the data source and calling prepare().
     * 释放资源
     */
    public void reset() {
        // With no player, nothing is reset, and focus is not abandoned either.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playStatus = STATUS_IDLE;
            seekPosition = 0;
            bufferPosition = 0;
            if (audioManager != null && audioFocusGain != 0) {
                //abandonAudioFocus
                if (VersionUtil.isAudioFocusRequestSupported()) {
                    if (audioFocusRequest != null) {
                        audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    }
                } else {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            }
            LogUtil2.log(VivaMusicUtil.TAG, "播放器重置  ");
        }
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seekTo(int msec) {
        // A seek while playable runs at once and clears any pending seek. Otherwise it is stored:
        // seekTo(30000) during PREPARING stores 30000, and onPrepared seeks there before starting.
        if (mediaPlayer != null && isPlayable()) {
            seekPosition = 0;
            mediaPlayer.seekTo(msec);
            LogUtil2.log(VivaMusicUtil.TAG, "进度跳转   seekToPosition ==  " + msec);
        } else {
            seekPosition = msec;
        }
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setSource(String source) {
        // Surrounding whitespace is trimmed before parsing; a null source throws
        // NullPointerException.
        openUri(Uri.parse(source.trim()));
    }

    public void setPlayStatusListener(MediaPlayerUtil.OnPlayStatusListener listener) {
        this.playStatusListener = listener;
    }

    /**
     * 暂停播放
     */
    public void pause(boolean isAutoPause) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playStatus = STATUS_PAUSED;
            // The status listener is notified only when one has been set.
            if (playStatusListener != null) {
                playStatusListener.pause(playStatus);
            }
            // A pause from the user (isAutoPause false) gives up focus. A pause caused by focus
            // loss keeps the listener registered so a later gain can resume.
            if (!isAutoPause && audioManager != null && audioFocusGain != 0) {
                //abandonAudioFocus
                if (VersionUtil.isAudioFocusRequestSupported()) {
                    if (audioFocusRequest != null) {
                        audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    }
                } else {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            }
        } else {
            LogUtil2.log(VivaMusicUtil.TAG, "播放器未初始化");
        }
    }

    public int getPlayStatus() {
        // Reports IDLE once stop or reset has released the player, whatever playStatus held.
        return mediaPlayer != null ? playStatus : STATUS_IDLE;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * 开始播放
     */
    public void start(boolean isAutoPlay) {
        // Without a network only a local file plays; other sources are refused with a toast and
        // the status listener is not notified.
        if (localSource || NetworkUtil2.isNetworkAvailable(context)) {
            LogUtil2.log(VivaMusicUtil.TAG, "开始播放  playStart  status==  " +
                    isPlayable() + "  isAutoPlay  " + isAutoPlay);
            // When the player is not yet playable, for example still preparing, nothing starts,
            // but the status listener is still told the current status; onPrepared starts playback
            // later.
            if (isPlayable() && mediaPlayer != null) {
                LogUtil2.log(VivaMusicUtil.TAG, "开始播放  playStart)");
                mediaPlayer.start();
                playStatus = STATUS_STARTED;
                // Only manual starts ask for focus again. On newer platforms a fresh
                // AudioFocusRequest is built only if one already exists; otherwise the older
                // stream-based call is used.
                if (audioManager != null && !isAutoPlay) {// 自动播放时不重新申请音频焦点
                    //requestAudioFocus
                    if (VersionUtil.isAudioFocusRequestSupported() && audioFocusRequest != null) {
                        audioFocusRequest =
                                new AudioFocusRequest.Builder(audioFocusGain)
                                        .setOnAudioFocusChangeListener(audioFocusListener)
                                        .build();
                        audioManager.requestAudioFocus(audioFocusRequest);
                    } else {
                        audioManager.requestAudioFocus(audioFocusListener,
                                AudioManager.STREAM_MUSIC, audioFocusGain);
                    }
                }
            }
            if (playStatusListener != null) {
                playStatusListener.start(playStatus);
            }
        } else {
            Toast.makeText(context, "暂无网络，请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前播放的位置(进度)
     *
     * @return 当前播放位置，播放器未初始化时为0
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            LogUtil2.log(VivaMusicUtil.TAG, "获取当前播放进度   getCurrentPosition ==  " + mediaPlayer
                    .getCurrentPosition());
            // Reads the position straight from MediaPlayer in milliseconds, whatever the tracked
            // status is.
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The player is released, so playing again needs a new setSource. The status listener
        // hears about stop only when a player existed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playStatus = STATUS_IDLE;
            // The status listener is notified only when one has been set.
            if (playStatusListener != null) {
                playStatusListener.stop(playStatus);
            }
            LogUtil2.log(VivaMusicUtil.TAG, "停止播放  playStop");
        }
        seekPosition = 0;
        bufferPosition = 0;
        // Unlike reset, focus is abandoned here even when no player existed.
        if (audioManager != null) {
            //abandonAudioFocus
            if (VersionUtil.isAudioFocusRequestSupported()) {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * 获取音频总时长
     */
    public int getDuration() {
        if (isPlayable() && mediaPlayer != null) {
            // Returns MediaPlayer's duration in milliseconds, or -1 whenever the player is missing
            // or not yet playable.
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    public MediaPlayerController(Context context) {
        this.context = context;
        // The audio manager is fetched once from the given context and kept for all focus calls.
        if (audioManager == null) {
            //初始化音频管理
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Clears only the context and the pending seek and buffer values; the player and any held
     * focus stay as they are, so stop or reset releases them separately.
     */
    public void detachContext() {
        context = null;
        seekPosition = 0;
        bufferPosition = 0;
    }
}
