/*
 * An abstract Android player view, built on AdView, that wraps a Tencent TXCloudVideoView. It
 * turns the player's event callbacks into progress updates, buffering-indicator changes and
 * reloads, and it forwards lifecycle notices to an optional listener. create() runs the subclass
 * hooks, builds the play config, registers a call-state listener that mutes playback during calls,
 * and then calls createPlayer(). onPlayEvent and the mVideoHandler messages share the mIsPrepared,
 * mIsBuffering and mIsReload flags, and the queued messages drive the "loading" toast and the
 * reloads. Shared position, video size and mute state live in the static VivaPlayerInstance
 * holder, and both destroy() and destroyPlayView() unregister the call-state listener.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerPlayerStateView;

import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public abstract class VivaPlayerAbstractVideoView extends AdView implements ITXLivePlayListener {

    protected static final float CACHE_TIME_FAST = 5;
    protected static final float CACHE_TIME_SMOOTH = 20;
    /**
     * Room type codes read by getPlayType; only the live (2) and on-demand (3) values change its
     * result, and any other type gives 4 for a non-empty URL.
     */
    protected static final int ACTIVITY_TYPE_PUBLISH = 1;
    protected static final int ACTIVITY_TYPE_LIVE_PLAY = 2;
    protected static final int ACTIVITY_TYPE_VOD_PLAY = 3;
    protected static final int ACTIVITY_TYPE_LINK_MIC = 4;

    protected TXCloudVideoView mPlayerView;
    protected int mHeight;
    protected int mCurrentRenderRotation;
    protected int mCurrentRenderMode;
    protected int mCurrentMode = 0;
    protected TXLivePlayConfig mPlayConfig;
    /**
     * Total length in milliseconds, taken from the EVT_PLAY_DURATION seconds of each progress
     * event.
     */
    protected int mDuration = 0;
    /**
     * Set on a loading event after preparation and on a network disconnect; the playback-began
     * event clears it, and the handler reads it to decide whether to hide the buffering view.
     */
    private boolean mIsBuffering = false;
    protected VivaPlayerAbstractVideoListener mListener;
    protected boolean mIsShotEnabled = true;//开启截图功能
    /**
     * Once onEnterHome sets this, the three-second loading toast is no longer shown.
     */
    protected boolean mIsEnterHome = false;
    /**
     * Set true by the first playback-began event; until then, loading events do not show the
     * buffering view and the eight-second message still reloads.
     */
    protected boolean mIsPrepared = false;
    /**
     * Set just before an error or timeout reload so that the three-second toast stays hidden while
     * reloading.
     */
    protected boolean mIsReload = false;
    /**
     * When false, prepared() rewinds the shared position to 0, and prepared() clears it on every
     * call.
     */
    protected boolean mPlayerIsPause = false;
    protected boolean isLoading = false;
    protected boolean mStartSeek = false;
    protected CustomerPlayerStateView mPlayerStateView;
    /**
     * Time of the last progress event that was passed on, used to let through at most one event
     * per 500 ms.
     */
    protected long mTrackingTouchTS = 0;
    protected static final int MEDIA_PLAYER_RELOAD_DELAY_TIME = 20000;
    /**
     * Message codes for mVideoHandler; handleMessage dispatches on each one, and removeAllMessages
     * clears all eight.
     */
    protected static final int MEDIA_PLAYER_HIDDEN_CONTROL = 1002;
    protected static final int MEDIA_PLAYER_ERROR = 1003;
    protected static final int MEDIA_PLAYER_PREPARED = 1004;
    protected static final int MEDIA_PLAYER_BUFFERING_EIGHT_SECOND = 1005;
    protected static final int MEDIA_PLAYER_PREPARED_IN_THREE_SECOND = 1006;
    protected static final int MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND = 1007;
    protected static final int MEDIA_PLAYER_PREPARED_LOADING_START = 1008;
    protected static final int MEDIA_PLAYER_PREPARED_LOADING_END = 1009;

    private static final String TAG = VivaPlayerAbstractVideoView.class.getSimpleName();
    protected boolean mIsContinue = false;//是否是点击继续

    public VivaPlayerAbstractVideoView(Context context) {
        super(context);
        // Each constructed view replaces the one held in the static
        // VivaPlayerInstance.mPlayerView, so the holder points at the most recently built view.
        VivaPlayerInstance.mPlayerView = this;
    }

    public VivaPlayerAbstractVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        VivaPlayerInstance.mPlayerView = this;
    }

    public void setShotEnable(final boolean enable) {
        this.mIsShotEnabled = enable;
    }

    public void setVideoHeight(int videoHeight) {
        this.mHeight = videoHeight;
    }

    @Override
    protected int getContentLayout() {
        // The content layout comes from the subclass through getLayoutId().
        return getLayoutId();
    }

    @Override
    public void create() {
        // super.create() runs first and initViews() second, so the lookup below finds video_view
        // only if the layout from getLayoutId() has that id; without it mPlayerView stays null and
        // resetVideoView returns early.
        super.create();
        initViews();
        mPlayerView = (TXCloudVideoView) mRootView.findViewById(Utils.getId(mContext, "video_view"));

        mPlayConfig = new TXLivePlayConfig();
        // The config is complete before createPlayer() runs, so subclasses can use mPlayConfig
        // there.
        mPlayConfig.enableAEC(true);

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // This registration must be undone with LISTEN_NONE, as destroy() and destroyPlayView()
        // do; otherwise the telephony service keeps calling this listener after the view is gone.
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        createPlayer();
    }

    /**
     * Ringing and off-hook states mute the shared player, an idle state unmutes it, and any other
     * state is ignored.
     */
    protected final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    VivaPlayerInstance.setMute(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    VivaPlayerInstance.setMute(true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    VivaPlayerInstance.setMute(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Of these callbacks, this class calls only onPrepared, onComplete, onEnterHome, onScreenOn,
     * onScreenOff, onUserPresent and onRemoveFromSuperView.
     */
    public interface VivaPlayerAbstractVideoListener{
        void onNetChanged(String allReason);
        void onPrepared();
        void onComplete();
        void onZoomIn();
        void onZoomOut();
        void onSeekTo(int msec);
        void onEnterHome();
        void onUserPresent();
        void onDestroy();
        void onScreenOn();
        void onScreenOff();
        void onRemoveFromSuperView();
        void onReload();
    }

    /**
     * Null is accepted; every call through mListener in this class checks for null first.
     */
    public void setListener(VivaPlayerAbstractVideoListener listener){
        mListener = listener;
    }

    /**
     * Runs from mVideoHandler when MEDIA_PLAYER_HIDDEN_CONTROL fires, two seconds after prepared()
     * shows the controls.
     */
    protected abstract void hiddenController();

    /**
     * Receives position and duration in milliseconds, at most once per 500 ms, and never while a
     * seek is in progress.
     */
    protected abstract void updateProgress(int position, int duration);

    /**
     * Last step of create(), called after mPlayerView and mPlayConfig are set.
     */
    protected abstract void createPlayer();

    protected abstract int getLayoutId();

    protected abstract void initViews();


    public abstract void netStatus(Bundle status);

    protected void prepared(){
        setControlViewVisibility(View.VISIBLE);
        // Controls stay visible for 2000 ms, after which the handler calls hiddenController().
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
        if (mListener != null) {
            mListener.onPrepared();
        }
        // A start that is not a resume from pause begins at 0, so a stale shared position from
        // earlier playback is cleared.
        if (!mPlayerIsPause) {
            if(VivaPlayerInstance.getCurrentPosition() > 0){
                VivaPlayerInstance.setCurrentPosition(0);
            }
        }
        mPlayerIsPause = false;
        isLoading = false;
    }

    public abstract void onViewResume();

    public abstract void onViewPause();

    public void destroy() {
        try {
            // The listener is dropped first so that no callbacks reach it during teardown; any
            // exception below is printed and not thrown.
            mListener = null;
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            VivaPlayerInstance.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onVolumnChanged();

    public void resetVideoView(int orientation) {
        // rate is the video's width over its height as stored in the player instance; a 1280 by
        // 720 video gives a rate of 1280 / 720, about 1.78.
        int videoHeight = VivaPlayerInstance.getVideoHeight();
        int videoWidth = VivaPlayerInstance.getVideoWidth();
        // Width and height are stored by onNetStatus, so this does nothing until a status bundle
        // has reported both as nonzero.
        if (videoHeight == 0 || videoWidth == 0 || mPlayerView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int screenH = AppConfigUtils.getScreenHeight();
        int screenW = AppConfigUtils.getScreenWidth();
        float rate = ((float)videoWidth) / ((float)videoHeight);
        // Both branches apply a full MATCH_PARENT layout with zero margins; the non-1 branch also
        // needs a nonzero mHeight from setVideoHeight.
        if (orientation == 1){
            int margin = (screenH - (int) (screenW * rate)) / 2;
            lp.setMargins(0, 0, 0, 0);
            mPlayerView.setLayoutParams(lp);
        } else {
            if(mHeight == 0){
                return;
            }
            int margin = (screenW -(int)(mHeight * rate)) / 2;
            lp.setMargins(0, 0, 0, 0);
            mPlayerView.setLayoutParams(lp);
        }
    }

    public abstract void playEvent(int event, Bundle param);

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // play progress update
        if (event == 2005) {
            // While seeking, progress events return here without reaching updateProgress or
            // playEvent, so the position does not jump back under the user.
            if(mStartSeek){
                return;
            }
            int progress = bundle.getInt("EVT_PLAY_PROGRESS");
            // Seconds become milliseconds, and the duration is stored even when the event is
            // throttled below; for example, progress 12 with duration 95 gives
            // updateProgress(12000, 95000).
            mDuration =  bundle.getInt("EVT_PLAY_DURATION")*1000;
            long currentTimeMillis = System.currentTimeMillis();
            // Events less than 500 ms after the last accepted one are dropped; Math.abs also drops
            // them if the clock has moved backward by less than that.
            if (Math.abs(currentTimeMillis - mTrackingTouchTS) < 500) {
                return;
            }
            mTrackingTouchTS = currentTimeMillis;
            progress = progress * 1000;
            updateProgress(progress, mDuration);
            VivaPlayerInstance.setCurrentPosition(progress);
            playEvent(event, bundle);
            return;
        }
        playEvent(event, bundle);


        // playback began
        if (event == 2004) {
            // Once playback has started, this event only ends a buffering spell; otherwise it
            // marks preparation, cancels both startup timers and queues prepared() on the handler.
            if (mIsBuffering && mIsPrepared) {
                bufferEnd();
                mIsBuffering = false;
            } else {
                mIsBuffering = false;
                mIsPrepared = true;
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
            }
        }

        // playback ended
        if (event == 2006) {
            if (null != mListener) {
                mListener.onComplete();
                // The position resets only when a listener is registered.
                VivaPlayerInstance.setCurrentPosition(0);
            }
        }

        // loading
        if (event == 2007) {
            // Before the first start, loading events do not show the buffering view.
            if (mIsPrepared) {
                bufferStart();
                mIsBuffering = true;
            }
        }
        // network disconnected
        if (event == -2301) {
            mIsBuffering = true;
            // Sent without delay, so the handler hides the buffering view and reloads right away.
            mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
        }
    }

    public void bufferStart() {
        // Does nothing while mPlayerStateView is null; bufferEnd has the same guard.
        if (mPlayerStateView != null) {
            mPlayerStateView.setVisibility(View.VISIBLE);
            mPlayerStateView.start();
        }
    }

    public void bufferEnd() {
        if (mPlayerStateView != null) {
            mPlayerStateView.stop();
            mPlayerStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // The subclass sees the bundle before the size is stored, so it reads the previous width
        // and height from VivaPlayerInstance.
        netStatus(bundle);
        VivaPlayerInstance.setVideoSize(bundle.getInt("VIDEO_WIDTH"), bundle.getInt("VIDEO_HEIGHT"));
    }

    public abstract void onVideoSizeChanged();

    public abstract void onNetChanged();

    public void removeFromSuperView(){
        if (mListener != null) {
            mListener.onRemoveFromSuperView();
        }
    }

    public void onEnterHome(){
        mIsEnterHome = true;
        if (mListener != null) {
            mListener.onEnterHome();
        }
    }

    public void onScreenOn(){
        if (mListener != null) {
            mListener.onScreenOn();
        }
    }

    public void onScreenOff(){
        if (mListener != null) {
            mListener.onScreenOff();
        }
    }

    public void onUserPresent(){
        if (mListener != null) {
            mListener.onUserPresent();
        }
    }

    public abstract void onViewDestroy();

    /**
     * Does nothing here; subclasses may override it, and setBarrageHost below works the same way.
     */
    public void subscribeShotSocket(int vTag) {
    }

    public void setBarrageHost(String barrageUrl) {
    }

    public abstract void reload ();

    public abstract void setControlViewVisibility(int visibility);

    /**
     * The no-argument Handler uses the Looper of the thread that builds the view, so every case
     * runs on that thread.
     */
    Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_PLAYER_HIDDEN_CONTROL:
                    hiddenController();
                    break;
                // On error, the buffering view is hidden, both startup timers are cancelled and
                // mIsReload is set before reload(), which keeps the three-second toast from
                // appearing during the reload.
                case MEDIA_PLAYER_ERROR:
                    if(mIsBuffering){
                        bufferEnd();
                    }
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_ERROR");
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    mIsReload = true;
                    reload();
                    break;
                case MEDIA_PLAYER_PREPARED:
                    prepared();
                    break;
                // Same as the error case except that mIsReload is left unchanged.
                case MEDIA_PLAYER_BUFFERING_EIGHT_SECOND:
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_BUFFERING_EIGHT_SECOND");
                    if(mIsBuffering){
                        bufferEnd();
                    }
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                    reload();
                    break;
                case MEDIA_PLAYER_PREPARED_IN_THREE_SECOND:
                    mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                    // The toast appears only if playback has not started, the app has not gone
                    // home, no reload is under way and the shared player is not released.
                    if (!mIsPrepared && !mIsEnterHome && !mIsReload && !VivaPlayerInstance.isRelease()) {
                        Toast.makeText(mContext, "视频加载中，请稍候", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND:
                    VivaLog.e("VIVA_SDK--" + TAG, "reload_MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND");
                    // If playback started before this fired, nothing happens; otherwise it reloads
                    // in the same way as the error case.
                    if (!mIsPrepared) {
                        if(mIsBuffering){
                            bufferEnd();
                        }
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                        mIsReload = true;
                        reload();
                    }
                    break;
                case MEDIA_PLAYER_PREPARED_LOADING_START:
                    bufferStart();
                    break;
                case MEDIA_PLAYER_PREPARED_LOADING_END:
                    bufferEnd();
                    break;
            }
        }
    };

    /**
     * Clears all eight message codes so that no delayed hide, toast or reload runs after teardown.
     */
    public void removeAllMessages(){
        if(mVideoHandler != null){
            try {
                mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_ERROR);
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_LOADING_START);
                mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_LOADING_END);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // result is a TXLivePlayer play type code
    protected int getPlayType(String url, int mRoomType){
        // A null or empty URL gives -1001 for every room type.
        if(StringUtil.isNullOrEmpty(url)){
            return -1001;
        }
        int result = 4;
        if (mRoomType == ACTIVITY_TYPE_LIVE_PLAY){
            result = 4;
            if(url.startsWith("rtmp://")){
                result = 0;
            } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
                result = 1;
            } else if (url.contains(".m3u8")) {
                result = 3;
            }else {
                result = 4;
            }
        }
        if (mRoomType == ACTIVITY_TYPE_VOD_PLAY){
            result = 4;
            // For on-demand rooms, http or https URLs give 2 for ".flv" and 3 for ".m3u8";
            // everything else, ".mp4" included, stays 4.
            if((url.startsWith("http://") || url.startsWith("https://"))){
                if (url.contains(".flv")) {
                    result = 2;
                } else if (url.contains(".m3u8")) {
                    result = 3;
                } else if (url.toLowerCase().contains(".mp4")) {
                    result = 4;
                }
            } else if (url.startsWith("/")) {
                // Local paths give 6 for VivaOpenAdPlayerView whatever their extension, and for
                // other views only when ".mp4" or ".flv" appears in that exact case; other local
                // paths give 4.
                if((this instanceof VivaOpenAdPlayerView)||(url.contains(".mp4")|| url.contains(".flv"))){
                    result = 6;
                }
            }
        }
        return result;
    }

    public void setIsContinue(boolean isContinue) {
        this.mIsContinue = isContinue;
    }

    public boolean getIsContinue() {
        return mIsContinue;
    }

    /**
     * Unlike destroy(), this tears down only the view and config; it leaves the listener set and
     * does not release VivaPlayerInstance, and afterward resetVideoView returns early because
     * mPlayerView is null.
     */
    public void destroyPlayView () {
        ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        mPlayConfig = null;
    }
}
