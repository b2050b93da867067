// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.MiPushClient): push service whose servers can't be had
// here. Registering contacts nothing and receives no pushes; unregistering has nothing to undo.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}
}
