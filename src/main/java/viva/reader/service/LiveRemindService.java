/*
 * Sets or cancels a wake-up alarm that fires LiveRemindReceiver shortly before a live broadcast
 * starts. invoke packs the live id, start time, model and wanted state into the start intent.
 * onStartCommand reads them back, builds a broadcast PendingIntent keyed by the id, and either
 * schedules it or cancels it through AlarmManager.
 */
package viva.reader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.receiver.LiveRemindReceiver;
import viva.reader.util.AndroidUtil;

public class LiveRemindService extends Service {
    /**
     * 295000 ms is 4 minutes 55 seconds, the lead time before liveTime.
     */
    private static final long FIVE_MINNUTE = 295000L;
    private int id = -1;
    private AlarmManager manager;
    private boolean liveRemindState;
    private long liveTime;
    private LiveInfoModel liveInfoModel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the service with a null intent carries no alarm to set or cancel.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Missing extras default to id 0, state false and time 0.
        id = intent.getIntExtra("liveId", 0);
        liveRemindState = intent.getBooleanExtra("liveRemindState", false);
        liveTime = intent.getLongExtra("liveTime", 0);
        liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
        PendingIntent pendingIntent = getPendingIntent(id, liveRemindState, liveInfoModel);
        if (liveRemindState) {
            // liveTime is wall-clock milliseconds for RTC_WAKEUP, so a start at 1,000,000 ms sets
            // the alarm for 705,000 ms.
            manager.set(AlarmManager.RTC_WAKEUP, liveTime - FIVE_MINNUTE, pendingIntent);
        } else {
            // Cancelling works because PendingIntent matching ignores extras: the same receiver
            // and request code find the alarm set earlier.
            manager.cancel(pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public PendingIntent getPendingIntent(int id, boolean remind, LiveInfoModel model) {
        Intent intent = new Intent(this, LiveRemindReceiver.class);
        intent.putExtra("liveId", id);
        intent.putExtra("liveRemindState", remind);
        intent.putExtra("liveInfoModel", model);
        // Using the live id as request code gives each live its own alarm, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 调用工具方法
     *
     * @param context
     */
    public static void invoke(Context context, LiveInfoModel model, boolean liveRemindState) {
        Intent intent = new Intent(context, LiveRemindService.class);
        intent.putExtra("liveRemindState", liveRemindState);
        intent.putExtra("liveId", AndroidUtil.parseInt(model.liveId));
        intent.putExtra("liveTime", model.liveStartTime);
        intent.putExtra("liveInfoModel", model);
        context.startService(intent);
    }

}
