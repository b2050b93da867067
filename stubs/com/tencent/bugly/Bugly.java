// Stand-in for Tencent Bugly (com.tencent.bugly.Bugly): crash reporting whose server can't be had and must not
// be called from here. init installs nothing and sends nothing; crashes go to the app's own handler as before.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
	public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
	}
}
