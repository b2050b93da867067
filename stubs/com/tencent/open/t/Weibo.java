// Stand-in for the QQ Connect SDK (com.tencent.open.t.Weibo): posting to Tencent Weibo. The service can't be
// had here, so each post reports "user cancelled" to the listener (on the main thread).
package com.tencent.open.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class Weibo {
	public Weibo(Context context, QQToken token) {
	}

	public void sendText(String text, IUiListener listener) {
		cancel(listener);
	}

	public void sendPicText(String text, String picPath, IUiListener listener) {
		cancel(listener);
	}

	private static void cancel(final IUiListener listener) {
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
}
