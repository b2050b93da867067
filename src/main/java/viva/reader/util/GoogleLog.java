package viva.reader.util;

import android.app.Activity;

/**
 * 统计事件（没有接入统计 SDK，只写入日志）
 */
public class GoogleLog {

	private static final String TAG = "GoogleLog";

	public static void createGoogleLog(Activity activity, String action, String label, String value) {
		VivaLog.d(TAG, action + " label=" + label + " value=" + value);
	}
}
