// Part of the LiteAV stand-in (com.tencent.ugc): the short-video engine is native and can't run here, so each
// recording, processing or generating step fails with this code and message, reported on the main thread.
package com.tencent.ugc;

import android.os.Handler;
import android.os.Looper;

final class NoEngine {
	static final int CODE = -1;
	static final String MESSAGE = "video engine not available";

	private NoEngine() {
	}

	static void post(Runnable report) {
		new Handler(Looper.getMainLooper()).post(report);
	}

	static TXVideoEditConstants.TXGenerateResult failed() {
		TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
		result.retCode = CODE;
		result.descMsg = MESSAGE;
		return result;
	}
}
