// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). The Weibo app and its web
// sign-in can't be had here: the handle says Weibo is not installed, finds no answer in an intent, sends
// nothing, and a share that needs signing in reports "user cancelled" to the app's listener (main thread).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					final WeiboAuthListener listener) {
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onCancel();
						}
					});
				}
				return false;
			}
		};
	}
}
