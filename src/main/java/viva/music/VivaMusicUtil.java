/*
 * Keeps one shared entry point that starts playback by binding to and starting MusicService with
 * an intent built from a MusicResultBean. The constructor first takes the player from
 * MediaPlayerUtil.instance. Once the service connects, the player handed out by its binder
 * replaces that one. stopMusic unbinds, stops the service and clears the singleton and its fields,
 * so the next getInstance call builds a fresh instance.
 */
package viva.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import viva.music.bean.MusicResultBean;
import viva.music.service.MusicService;
import viva.music.util.LogUtil2;
import viva.music.util.MediaPlayerUtil;

public class VivaMusicUtil {
    private static VivaMusicUtil instance;
    public static final String TAG = "viva_music_sdk";

    private VivaMusicUtil(Context context) {
        mediaPlayerUtil = MediaPlayerUtil.instance(context);
    }

    /**
     * 单例Context需要为application级别
     *
     * @param context context
     * @param debug   debug模式开关
     * @return instance
     */
    public static VivaMusicUtil getInstance(Context context, boolean debug) {
        if (instance == null) {
            synchronized (VivaMusicUtil.class) {
                if (instance == null) {
                    instance = new VivaMusicUtil(context);
                }
                // The debug flag is applied only when the outer check saw no instance, so later
                // calls with a different flag do not change logging until stopMusic clears the
                // instance.
                LogUtil2.setEnabled(debug);
            }
        }
        return instance;
    }

    public MediaPlayerUtil getMediaPlayerUtil() {
        // Falls back to the binder's player when the field was cleared but a connection is still
        // held; after stopMusic both are null and this returns null.
        if (mediaPlayerUtil == null && serviceBinder != null) {
            mediaPlayerUtil = serviceBinder.getPlayer();
        }
        return mediaPlayerUtil;
    }

    private MediaPlayerUtil mediaPlayerUtil;

    public void startMusic(Context context, MusicResultBean bean) {
        Intent intent = MusicService.createIntent(context, bean);
        // isBound records whether binding succeeded, so stopMusic unbinds only a connection that
        // actually exists; startService keeps the service running after the unbind.
        isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    private MusicService.PlayerBinder serviceBinder = null;
    private boolean isBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException if the service hands back any binder other than
            // MusicService.PlayerBinder.
            serviceBinder = (MusicService.PlayerBinder) service;
            mediaPlayerUtil = serviceBinder.getPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped here; the player taken from it on connect stays in
            // mediaPlayerUtil.
            serviceBinder = null;
        }
    };

    public void stopMusic(Context context) {
        try {
            if (serviceConnection != null && isBound) {
                context.unbindService(serviceConnection);
                isBound = false;
            }
            // The service is stopped even when binding never succeeded; any exception is printed,
            // and the fields below are still cleared.
            MusicService.stopService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serviceBinder = null;
        // Clearing the singleton makes the next getInstance build a new one and apply its debug
        // flag again.
        instance = null;
        mediaPlayerUtil = null;
    }

    public static int getVersion_Code() {
        return 1;
    }

    public static String getVersion_Name() {
        return "1.0.0";
    }
}
