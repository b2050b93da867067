// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): QQ sign-in and share. The QQ app and its servers
// can't be had here, so sign-in and share report "user cancelled" and open-API requests report no network,
// through the listeners the app registers (posted to the main thread). The session token is kept locally.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.NetworkUnavailableException;

public class Tencent {
	private final QQToken token;
	private String openId;
	private String accessToken;
	private long expireTimeMillis;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	static void cancel(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		cancel(listener);
		return 0;
	}

	public int login(android.support.v4.app.Fragment fragment, String scope, IUiListener listener) {
		cancel(listener);
		return 0;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expireTimeMillis = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expireTimeMillis;
	}

	public boolean isReady() {
		return isSessionValid() && openId != null;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNetworkUnavailableException(new NetworkUnavailableException("no network"), state);
			}
		});
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		cancel(listener);
	}

	/** No QQ screen is ever started, so no result belongs to it. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		cancel(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		cancel(listener);
	}
}
