// Stand-in for the Youzan shop SDK (com.youzan.sdk.YouzanSDK): the shop service can't be had here, so
// registering a user fails (reported to the app's callback on the main thread) and logging out has nothing to undo.
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class YouzanSDK {
	public static void userLogout(Context context) {
	}

	public static void asyncRegisterUser(YouzanUser user, final OnRegister callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailed(new QueryError("Youzan shop is not available"));
			}
		});
	}
}
