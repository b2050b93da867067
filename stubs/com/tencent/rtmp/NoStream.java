// Part of the LiteAV stand-in (com.tencent.rtmp): the engine is native and can't run here, so a live player
// answers a start with a "disconnected" event on the main thread, which the app treats as no stream.
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

final class NoStream {
	private NoStream() {
	}

	static void post(Runnable report) {
		new Handler(Looper.getMainLooper()).post(report);
	}

	static Bundle event(String message) {
		Bundle bundle = new Bundle();
		bundle.putString(TXLiveConstants.EVT_DESCRIPTION, message);
		return bundle;
	}
}
