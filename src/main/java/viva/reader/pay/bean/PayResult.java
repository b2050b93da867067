package viva.reader.pay.bean;

import java.util.Map;

/**
 * What the payment SDK answered for one payment: its "resultStatus", "result" and "memo" entries.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null map leaves all three fields null, and so does a missing key.
	 */
	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
