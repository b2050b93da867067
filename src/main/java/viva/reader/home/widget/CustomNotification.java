/*
 * Builds and posts an ongoing music-player notification with an expanded and a collapsed custom
 * layout. The public showNotify skips null beans and repeated statuses and stores the bean and
 * status. It then loads the cover on a task started through AppUtil.startUnImportTask and passes
 * it to the private showNotify, which does the work on the Activity's UI thread. Both RemoteViews
 * are built on the first post and reused, and each post rewrites the cover, title and play button.
 * Button taps send broadcasts whose action is MUSIC_ACTION and whose int extra is one of the
 * MUSIC_* codes; clearNotifition cancels the notification and drops manager and context.
 */
package viva.reader.home.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import viva.music.bean.MusicBean;
import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;

public class CustomNotification {
    private Context context;
    private MusicBean mBean;
    private NotificationManager manager;
    private RemoteViews remoteViews, remoteViewsSmall;
    /**
     * notify and cancel both use this id, so each post replaces the previous notification instead
     * of adding another.
     */
    private static final int MUSCI_NOTIFITION_ID = 199;
    /**
     * Each code is both the broadcast extra and the PendingIntent request code in getPendingItent.
     * The intents differ only in extras, which PendingIntent matching ignores, so the distinct
     * request codes keep each button's PendingIntent separate.
     */
    public static final int MUSIC_PLAY = 1, MUSIC_PAUSE = 2, MUSIC_CLOSE = 3, MUSIC_UP = 4,
            MUSIC_DOWN = 5, MUSIC_PLAY_SMALL = 6, MUSIC_PAUSE_SMALL = 7, MUSIC_CLOSE_SMALL = 8,
            MUSIC_UP_SMALL = 9, MUSIC_DOWN_SMALL = 10;
    /**
     * Starts at 0, so the first call with a non-zero status always posts; the UI code treats 3 and
     * 4 specially.
     */
    private int mPlayStatus;
    public static final String MUSIC_ACTION = "music_action";

    public CustomNotification(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public synchronized void showNotify(MusicBean mBean, final Intent intent, int playStatus) {
        if (mBean == null)
            return;
        // A call with a new bean but the same status returns here, so the title and cover stay as
        // they were.
        if (mPlayStatus == playStatus)
            return;
        this.mBean = mBean;
        this.mPlayStatus = playStatus;
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                // The task reads mBean when it runs, not when it was queued; an empty or null
                // image URL leaves bitmap null, and the default drawable is shown.
                if (!StringUtil.isEmpty(CustomNotification.this.mBean.img)) {
                    bitmap = GlideUtil.loadNotificationImg(context, CustomNotification.this.mBean.img);
                }
                showNotify(intent, bitmap);
            }
        });
    }

    /**
     * Requires context to be an Activity; any other Context throws ClassCastException when cast.
     * Once clearNotifition has run, nothing is shown.
     */
    private synchronized void showNotify(final Intent intent, final Bitmap b) {
        Activity activity = (Activity) context;
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (context == null)
                    return;

                // The up, down and close intents never change, so they are attached only when the
                // view is built.
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(context
                            .getPackageName(), R.layout.music_window_layout);
                    remoteViews.setOnClickPendingIntent(R.id.music_up,
                            getPendingItent(MUSIC_UP));
                    remoteViews.setOnClickPendingIntent(R.id.music_down,
                            getPendingItent(MUSIC_DOWN));
                    remoteViews.setOnClickPendingIntent(R.id.music_close,
                            getPendingItent(MUSIC_CLOSE));
                }
                if (remoteViewsSmall == null) {
                    remoteViewsSmall = new RemoteViews(context
                            .getPackageName(), R.layout.music_window_layout_small);
                    remoteViewsSmall.setOnClickPendingIntent(R.id.music_up_small,
                            getPendingItent(MUSIC_UP_SMALL));
                    remoteViewsSmall.setOnClickPendingIntent(R.id.music_down_small,
                            getPendingItent(MUSIC_DOWN_SMALL));
                    remoteViewsSmall.setOnClickPendingIntent(R.id.music_close_small,
                            getPendingItent(MUSIC_CLOSE_SMALL));
                }

                setNotifitionBg(remoteViews, remoteViewsSmall);

                // A missing or failed cover falls back to the default audio drawable in both
                // layouts.
                if (b == null) {
                    remoteViews.setImageViewResource(R.id.music_img, R.drawable.default_loading_audio_small);
                } else {
                    remoteViews.setImageViewBitmap(R.id.music_img, b);
                }
                if (b == null) {
                    remoteViewsSmall.setImageViewResource(R.id.music_img_small, R.drawable.default_loading_audio_small);
                } else {
                    remoteViewsSmall.setImageViewBitmap(R.id.music_img_small, b);
                }

                remoteViews.setTextViewText(R.id.music_title, mBean.name);
                remoteViewsSmall.setTextViewText(R.id.music_title_small, mBean.name);

                // Status 3 shows the pause icon and wires MUSIC_PAUSE. Any other status shows the
                // play icon, but only 4 rewires the click to MUSIC_PLAY. Since the views are
                // reused, status 3 followed by 5 shows play while the button still sends
                // MUSIC_PAUSE.
                if (mPlayStatus == 3) {
                    remoteViews.setImageViewResource(R.id.music_play, R.drawable.music_pause);
                    remoteViews.setOnClickPendingIntent(R.id.music_play, getPendingItent(MUSIC_PAUSE));
                    remoteViewsSmall.setImageViewResource(R.id.music_play_small, R.drawable.music_pause);
                    remoteViewsSmall.setOnClickPendingIntent(R.id.music_play_small, getPendingItent(MUSIC_PAUSE_SMALL));
                } else {
                    remoteViews.setImageViewResource(R.id.music_play, R.drawable.music_play);
                    remoteViewsSmall.setImageViewResource(R.id.music_play_small, R.drawable.music_play);
                    if (mPlayStatus == 4) {
                        remoteViews.setOnClickPendingIntent(R.id.music_play, getPendingItent(MUSIC_PLAY));
                        remoteViewsSmall.setOnClickPendingIntent(R.id.music_play_small, getPendingItent(MUSIC_PLAY_SMALL));
                    }
                }

                // On Oreo and later a channel is required. It is registered on every post with
                // sound, lights and vibration off, so track updates stay silent.
                if (AppUtil.hasOreo()) {

                    NotificationChannel mChannel = new NotificationChannel("VIVA_NOTIFY_MUSIC_ID",
                            "VIVA_NOTIFY_MUSIC_NAME", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);
                    if (manager != null) {
                        manager.createNotificationChannel(mChannel);
                    }
                }
                // The channel id must match the one registered above; on older releases it is
                // ignored.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "VIVA_NOTIFY_MUSIC_ID");
                mBuilder.setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(b)
                        .setContent(remoteViewsSmall)
                        .setContentIntent(PendingIntent.getActivity(context, 0,
                                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT))
                        .setPriority(Notification.PRIORITY_LOW)
                        .setAutoCancel(false)
                        .setOngoing(true);
                Notification notification;
                // The expanded layout is attached after build on Jelly Bean and later; older
                // releases show only the small layout.
                if (AppUtil.hasJellyBean()) {
                    notification = mBuilder.build();
                    notification.bigContentView = remoteViews;
                } else {
                    notification = mBuilder.getNotification();
                }
                // Assignment replaces every flag the builder set, leaving only the ongoing flag.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                try {
                    // A failure in notify is printed and dropped, so the caller never sees it.
                    manager.notify(MUSCI_NOTIFITION_ID, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Model 1 leaves both layouts untouched, model 2 turns the titles white, and any other value
     * makes the background view visible.
     */
    private void setNotifitionBg(RemoteViews remoteViews, RemoteViews remoteViewsSmall) {
        int phoneModel = AppUtil.getPhoneModel();
        if (remoteViews != null) {
            if (phoneModel != 2 && phoneModel != 1) {
                // remaining phone models: show the custom background
                remoteViews.setViewVisibility(R.id.view_background, View.VISIBLE);
            } else {
                if (phoneModel == 2) {
                    remoteViews.setTextColor(R.id.music_title, context.getResources().getColor(R.color.color_white));
                }
            }
        }
        if (remoteViewsSmall != null) {
            if (phoneModel != 2 && phoneModel != 1) {
                // remaining phone models: show the custom background
                remoteViewsSmall.setViewVisibility(R.id.view_background_small, View.VISIBLE);
            } else {
                if (phoneModel == 2) {
                    remoteViewsSmall.setTextColor(R.id.music_title_small, context.getResources().getColor(R.color.color_white));
                }
            }
        }
    }

    /**
     * After this call manager and context are null, so this instance shows no notification again,
     * not even for a cover load that was still running.
     */
    public void clearNotifition() {
        // Uses the same id as notify, so this removes whatever post is showing.
        if (manager != null) {
            manager.cancel(MUSCI_NOTIFITION_ID);
        }
        if (remoteViews != null) {
            remoteViews.clone();
            remoteViews = null;
        }
        if (remoteViewsSmall != null) {
            remoteViewsSmall.clone();
            remoteViewsSmall = null;
        }
        manager = null;
        context = null;
    }

    /**
     * The intent names no component, so it reaches any receiver registered for MUSIC_ACTION. The
     * request code equals what, so passing the same code again cancels and replaces the earlier
     * PendingIntent.
     */
    private PendingIntent getPendingItent(int what) {
        Intent intent = new Intent();
        intent.putExtra(MUSIC_ACTION, what);
        intent.setAction(MUSIC_ACTION);
        return PendingIntent.getBroadcast(context, what,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
