package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.receiver.LiveRemindReceiver;

/** The live-class reminder: each reminded live rings 5 minutes before it starts; a cancelled one doesn't. */
@RunWith(RobolectricTestRunner.class)
public class LiveRemindServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * invoke() only starts the service. The test takes that start intent and runs the service
	 * itself.
	 */
	private void remind(LiveInfoModel live, boolean on) {
		LiveRemindService.invoke(app, live, on);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(LiveRemindService.class, started).create().startCommand(0, 1);
	}

	private static LiveInfoModel live(String id, String title, long start) {
		LiveInfoModel live = new LiveInfoModel();
		live.liveId = id;
		live.liveTitle = title;
		live.liveStartTime = start;
		return live;
	}

	@Test
	public void eachRemindedLiveRingsBeforeItStarts() {
		// An hour ahead, so an alarm set before the start is still in the future.
		long start = System.currentTimeMillis() + 3600000;
		remind(live("31", "水彩风景：湖光山色", start), true);
		// A different id a day later, so it gets its own alarm.
		remind(live("32", "素描人像：五官比例", start + 86400000), true);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		// Switching live 32 off removes only its alarm and keeps 31's.
		remind(live("32", "素描人像：五官比例", start + 86400000), false);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// 295000 ms is 4 minutes 55 seconds before the start.
		assertEquals(start - 295000, alarm.triggerAtTime);

		new LiveRemindReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		// The notification is looked up by id 31, the same number as the live's id.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(31);
		assertEquals("水彩风景：湖光山色", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("直播即将开始", shown.extras.getString(Notification.EXTRA_TEXT));
	}
}
