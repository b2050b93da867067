// Stand-in for JPush (cn.jpush.android.api.JPushInterface): push service whose servers can't be had here.
// It registers nothing remote and receives no pushes; only the stopped/resumed switch is kept, on the device.
// Setting tags answers a failure code (no push server) to the app's callback on the main thread.
package cn.jpush.android.api;

import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private static final int ERROR_NO_PUSH_SERVICE = -1;
	private static final String PREFS = "jpush_standin";

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("stopped", false);
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(ERROR_NO_PUSH_SERVICE, null, tags);
			}
		});
	}

	public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk) {
	}
}
