// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): pays an Alipay order. Alipay's app and servers
// must not be reached from here, so every payment answers unpaid: resultStatus 6001 (user cancelled). Only a
// test's own call to setTestResultStatus may make it answer otherwise.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next payments answer (null: unpaid again). */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	/**
	 * showLoading is ignored, and no Alipay page is shown or waited for.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", testResultStatus != null ? testResultStatus : "6001");
		result.put("result", "");
		result.put("memo", testResultStatus != null ? "" : "Alipay not available");
		return result;
	}
}
