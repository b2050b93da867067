package viva.reader.util;

import android.app.Activity;

/**
 * 订阅、取消订阅的统计事件（没有接入统计 SDK，只写入日志）
 */
public class LoggerUtil {

	private static final String TAG = "LoggerUtil";

	public static void addAfSubsEvents(Activity activity, String id, String name) {
		VivaLog.d(TAG, "subscribe id=" + id + " name=" + name);
	}

	public static void addUnSubsEvents(String id) {
		VivaLog.d(TAG, "unsubscribe id=" + id);
	}
}
