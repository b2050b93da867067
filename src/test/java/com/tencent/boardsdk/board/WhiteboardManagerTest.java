/*
 * Sets up reporting and the whiteboard manager with a config built from an empty string, asks for
 * board data and checks the error code the callback receives.
 */
package com.tencent.boardsdk.board;

import static org.junit.Assert.assertEquals;

import com.tencent.boardsdk.common.reporter.ReporterManager;
import com.tencent.boardsdk.config.WhiteboardConfig;
import com.tencent.boardsdk.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The whiteboard's requests to its server. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardManagerTest {

	@Test
	public void aFailedVerificationEndsTheHistorySyncWithAnError() {
		// Report sending is switched off before the reporter manager is initialised with the
		// application.
		LogUtil.setEnableReport(false);
		ReporterManager.getInstance().init(RuntimeEnvironment.getApplication());
		WhiteboardManager manager = WhiteboardManager.getInstance();
		manager.init(RuntimeEnvironment.getApplication(), new WhiteboardConfig(""));
		// A one-element array lets the anonymous callback write the code; it stays 0 if onError is
		// never called.
		final int[] code = {0};
		manager.getBoardData(new IWbCallBack<Object>() {
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				code[0] = errCode;
			}
		});
		// The check runs right after getBoardData returns, so it passes only if the error reached
		// the callback before then.
		assertEquals(30403, code[0]);
	}
}
