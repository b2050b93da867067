/*
 * Handles a live-reminder broadcast. It checks the flag and the live model in the Intent, makes
 * sure the notification channel exists, and posts a notification whose tap opens the live detail
 * page. The liveId extra keys both the PendingIntent and the notification, so each live keeps its
 * own notification.
 */
package viva.reader.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import viva.reader.R;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.util.AppUtil;

/**
 * 直播开始前的提醒闹钟（由 LiveRemindService 设置）到点时发出通知，点击进入直播间
 */
public class LiveRemindReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "VIVA_NOTIFY_LIVE_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without this flag set to true is ignored.
		if (!intent.getBooleanExtra("liveRemindState", false)) {
			return;
		}
		LiveInfoModel model = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
		if (model == null) {
			return;
		}
		// A missing liveId gives 0, so such reminders share one notification slot and replace one
		// another.
		int liveId = intent.getIntExtra("liveId", 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		// Channels exist only from Android 8.0 on. Creating a channel again with the same id keeps
		// the importance it already has, so this can run on every broadcast.
		if (AppUtil.hasOreo()) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VIVA_NOTIFY_LIVE_NAME",
					NotificationManager.IMPORTANCE_HIGH));
		}
		Intent liveIntent = LiveDetailActivity.getIntentToLiveDetailActivity(context, model);
		liveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts the newest extras into the PendingIntent for the same liveId.
		// Newer Android versions require a mutability flag such as FLAG_IMMUTABLE.
		PendingIntent contentIntent = PendingIntent.getActivity(context, liveId, liveIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = model.liveTitle == null ? "" : model.liveTitle;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText("直播即将开始")
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(liveId, builder.build());
	}
}
