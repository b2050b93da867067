/*
 * Android service that owns the shared MediaPlayerUtil and feeds it play lists. A caller starts it
 * with the intent from createIntent, which carries a serializable MusicResultBean under "bean".
 * Each start command hands that bean to setMusicDatas, which picks what to play. Bound clients get
 * a PlayerBinder that exposes the same player. Destroying the service tears the player down
 * through exitPlay.
 */
package viva.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import viva.music.bean.MusicResultBean;
import viva.music.util.LogUtil2;
import viva.music.util.MediaPlayerUtil;

public class MusicService extends Service {

    private MediaPlayerUtil mediaPlayer = null;
    private PlayerBinder binder = null;
    /**
     * Last bean taken from a start intent; kept across start commands so a command without an
     * intent can apply it again.
     */
    private MusicResultBean bean = null;


    public static Intent createIntent(Context context, MusicResultBean bean) {
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra("bean", bean);
        return intent;
    }


    public static void stopService(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        context.stopService(intent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayerUtil.instance(this);
        }
        // The binder is made after the player so that it holds the same singleton the service
        // drives.
        binder = new PlayerBinder(this.mediaPlayer, this);

        LogUtil2.log("viva_music_sdk", "onCreate");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            // exitPlay also clears the singleton, so the next instance() call builds a fresh
            // player with new listeners.
            this.mediaPlayer.exitPlay();
            this.mediaPlayer = null;
        }
        if (this.binder != null) {
            this.binder.release();
            this.binder = null;
        }
        this.bean = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.log("viva_music_sdk", "onStartCommand");
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayerUtil.instance(this);
        }
        // A null intent leaves the previous bean in place, and the block below applies it to the
        // player again.
        if (intent != null) {
            bean = (MusicResultBean) intent.getSerializableExtra("bean");
        }

        if (bean != null) {
            LogUtil2.log("viva_music_sdk", "bean==   " + bean.toString());
        }

        if (bean != null) {
            // setMusicDatas decides whether to restart, resume or leave playback alone, based on
            // the bean id and index.
            mediaPlayer.setMusicDatas(bean);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    public class PlayerBinder extends Binder {

        private MediaPlayerUtil player = null;
        private Context context;

        PlayerBinder(MediaPlayerUtil player, Context context) {
            this.player = player;
            this.context = context;
        }

        /**
         * After release() the context is null, so this lazy fallback only helps while the binder
         * is still live.
         */
        public MediaPlayerUtil getPlayer() {
            if (player == null) {
                player = MediaPlayerUtil.instance(this.context);
            }
            return player;
        }

        void release() {
            this.player = null;
            this.context = null;
        }
    }

}
