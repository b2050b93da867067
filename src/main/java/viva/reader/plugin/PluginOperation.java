/*
 * Starts the activity named by a class name, with the plugin id, plugin name and data as extras,
 * and waits for a result under the given request code. A name that cannot be found, or that is not
 * an Activity, is only logged.
 */
package viva.reader.plugin;

import android.app.Activity;
import android.content.Intent;

import viva.reader.util.VivaLog;

/**
 * 打开插件页面：按类名启动本应用中的页面，插件信息放在 Intent 中
 */
public class PluginOperation {

	private static final String TAG = "PluginOperation";

	public static void startFragment(Activity activity, String pluginId, String pluginName, String className,
			String data, int requestCode) {
		try {
			// An unknown name throws ClassNotFoundException, which the catch below logs. A null
			// className throws NullPointerException instead, and that is not caught.
			Class<?> target = Class.forName(className);
			// Stops before an Intent is built for a class that could not start as an activity.
			if (!Activity.class.isAssignableFrom(target)) {
				VivaLog.w(TAG, "not an activity: " + className);
				return;
			}
			Intent intent = new Intent(activity, target);
			intent.putExtra("plugin_id", pluginId);
			intent.putExtra("plugin_name", pluginName);
			intent.putExtra("data", data);
			// The calling activity's onActivityResult receives the answer under requestCode.
			activity.startActivityForResult(intent, requestCode);
		} catch (ClassNotFoundException e) {
			VivaLog.w(TAG, "no page for plugin " + pluginId + ": " + className);
		}
	}
}
