/*
 * Plays one video from a URL full screen in a VideoView with a MediaController, and keeps the
 * screen on. The position is saved in mVideoPosition on pause, stored with the instance state and
 * sought to on resume, so playback continues where it stopped. Completion, a playback error and
 * the back and close views all lead to finish, which stops playback and detaches listeners first.
 * Network changes are watched with a NetworkCallback on Marshmallow and later, or a connectivity
 * broadcast receiver before that. Both show a toast for the new state and pause playback on mobile
 * data.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import viva.reader.R;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class VideoActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {
    private static final String TAG = VideoActivity.class.getSimpleName();
    public static final String KEY_URL = "url";
    private static final String KEY_VIDEO_POSITION = "video_duration";
    private VideoView mVideoView;
    private String mUrl;
    private int mVideoPosition;
    private MediaController mMediaController;
    private ConnectionChangeReceiver receiver;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The URL goes under KEY_URL. SINGLE_TOP means that if a VideoActivity is already at the top
     * of the task, no second one is stacked on it.
     */
    public static void invoke(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    private LinearLayout back;
    private LinearLayout close;
    private LinearLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // After recreation the saved position is restored; on a fresh start it stays 0, so
        // onResume seeks to the beginning.
        if (savedInstanceState != null) {
            mVideoPosition = savedInstanceState.getInt(KEY_VIDEO_POSITION);
        }
        mUrl = getIntent().getStringExtra(KEY_URL);
        setContentView(R.layout.activity_video);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        back = (LinearLayout) findViewById(R.id.video_linelayout_back);
        close = (LinearLayout) findViewById(R.id.video_linelayout_close);
        progress = (LinearLayout) findViewById(R.id.video_progress);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        mMediaController = new MediaController(this);
        // With a missing or empty URL, no source or listeners are set and the view stays empty.
        if (!TextUtils.isEmpty(mUrl)) {
            mVideoView.setVideoPath(mUrl);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setMediaController(mMediaController);
            // VideoView.setOnInfoListener exists only from API 17, hence this check here and the
            // matching one in finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mVideoView.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        //视频开始缓存
                        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                            // The progress layout shows while buffering and hides when buffering
                            // ends or the first frame renders.
                            progress.setVisibility(View.VISIBLE);
                        }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                            progress.setVisibility(View.GONE);
                        }else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // video started
                            progress.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
            }
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtils.instance().showTextToast("播放出错");
                    finish();
                    return true;
                }
            });

            // Called before the video is prepared; VideoView starts playback once preparation is
            // done.
            mVideoView.start();
        }

        //网络监听
        if (AppUtil.hasMarshmallow()) {
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            // The callback is unregistered in onDestroy. It only runs on API 23 and up; older
            // versions use the broadcast receiver.
            networkCallback = new ConnectivityManager.NetworkCallback(){
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // The callback comes on the connectivity thread; the toasts and the video view
                    // belong to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(NetworkUtil.isNetConnected(VideoActivity.this)){
                                if(NetworkUtil.isWifiConnected(VideoActivity.this)){
                                    ToastUtils.instance().showTextToast(R.string.live_detail_net_switch_to_wifi_toast);
                                }else{
                                    ToastUtils.instance().showTextToast(R.string.live_detail_net_switch_to_mobile_toast);
                                    // Pauses on mobile data and saves the position as onPause
                                    // does, without calling the lifecycle method itself.
                                    mVideoView.pause();
                                    mVideoPosition = mVideoView.getCurrentPosition();
                                }
                            }else{
                                ToastUtils.instance().showTextToast("已经断开网络");
                            }
                        }
                    });
                }
            };
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }else {
            // Only one of receiver and networkCallback is ever set, and onDestroy checks both.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new ConnectionChangeReceiver();
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
            // at once and its toast appears as playback begins.
            registerReceiver(receiver,filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position last recorded by onPause or a switch to mobile data, not a fresh
        // reading.
        outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks after resuming, so playback continues from the saved position, or from 0 on first
        // start.
        mVideoView.resume();
        mVideoView.seekTo(mVideoPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        // The position is read after pausing, so it matches the point where playback stopped.
        mVideoPosition = mVideoView.getCurrentPosition();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of the video closes the activity.
        finish();
    }

    @Override
    public void finish() {
        // Listeners are detached and playback stopped before super.finish, so no later click,
        // completion or error callback calls finish again.
        close.setOnClickListener(null);
        back.setOnClickListener(null);
        if(mVideoView!=null){
            mVideoView.stopPlayback();
            mVideoView.setOnCompletionListener(null);
            mVideoView.setOnErrorListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mVideoView.setOnInfoListener(null);
            }
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_linelayout_back:
            case R.id.video_linelayout_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters whichever listener onCreate registered and clears the field, so it is never
        // unregistered twice.
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver = null;
        }
        if(networkCallback!=null){
            ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used below Marshmallow. onReceive runs on the main thread, so it toasts and pauses the video
     * directly instead of going through runOnUiThread as the callback does.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if(NetworkUtil.isNetConnected(context)){
                    if(NetworkUtil.isWifiConnected(context)){
                        ToastUtils.instance().showTextToast(R.string.live_detail_net_switch_to_wifi_toast);
                    }else{
                        ToastUtils.instance().showTextToast(R.string.live_detail_net_switch_to_mobile_toast);
                        mVideoView.pause();
                        mVideoPosition = mVideoView.getCurrentPosition();
                    }
                }else{
                    ToastUtils.instance().showTextToast("已经断开网络");
                }
            }
        }
    }
}
