/*
 * Creates one Handler on the main looper on first use; the method is synchronized, so calls that
 * race on first use still share one instance.
 */
package viva.reader.share.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 分享 SDK 的调用需在主线程进行
 */
public class ThreadManager {

	private static Handler sMainHandler;

	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
