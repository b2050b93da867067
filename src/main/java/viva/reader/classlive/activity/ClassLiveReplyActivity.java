/*
 * Plays one course replay full screen, with the video address, cover and title taken from the
 * launch intent. onCreate builds a VivaVideo from those extras, hands it to VideoHelper, sets
 * screen mode 1 and starts playback. The player listener finishes the screen when playback
 * completes or when the player zooms in or out, and onDestroy releases the shared player instance.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.util.VideoHelper;

/**
 * 课程回放视频全屏播放界面
 */
public class ClassLiveReplyActivity extends NewBaseFragmentActivity {

    private VivaPlayerView vivaPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classlive_reply);
        // Passed to VideoHelper as false, so playback is set up without the camera option.
        boolean camera = false;
        vivaPlayerView = (VivaPlayerView) findViewById(R.id.classreply_playerview);
        VivaVideo video = new VivaVideo();
        video.videoSource = getIntent().getStringExtra("url");
        video.videoCoverUrl = getIntent().getStringExtra("img");
        video.videoTitle = getIntent().getStringExtra("title");
        VideoHelper.VideoDetailPagePlay(vivaPlayerView, video,this, null, camera, false);
        vivaPlayerView.setScreenMode(1);
        vivaPlayerView.startPlay();
        vivaPlayerView.showPlayFilmVideoViewControllerView();
        vivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onPlay(VivaVideo vivaVideo) {

            }

            @Override
            public void onPauseShare(AdData adData) {

            }

            @Override
            public void onClipShare(AdData adData) {

            }

            // Completion and either zoom event all close the screen, so the user returns to the
            // previous one.
            @Override
            public void onComplete() {
                finish();
            }

            @Override
            public void onZoomOut() {
                finish();
            }

            @Override
            public void onZoomIn() {
                finish();
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onEnterHome() {

            }

            @Override
            public void seekTo(int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The shared player instance is released before the base class tears the activity down.
        VivaPlayerInstance.onViewDestroy();
        super.onDestroy();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Has no presenter; the base class receives null.
        return null;
    }

    @Override
    public void onBackPressed() {
        // The player is closed before the default back handling finishes the activity.
        if (vivaPlayerView != null) {
            vivaPlayerView.close();
        }
        super.onBackPressed();
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }
    /**
     * The extra keys "url", "img" and "title" must match the ones read in onCreate; any missing
     * one reads as null.
     */
    public static void invoke(Context context,String url,String imgUrl,String title){
        Intent intent = new Intent(context, ClassLiveReplyActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("img",imgUrl);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
}
