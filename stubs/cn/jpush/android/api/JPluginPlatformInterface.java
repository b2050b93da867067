// Stand-in for JPush (cn.jpush.android.api.JPluginPlatformInterface): the bridge to phone makers' push services
// (none here), so each step does nothing.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {
	public JPluginPlatformInterface(Context context) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
