/*
 * Bean for one input field of a vote, read from a JSON object: id, type, display text, value,
 * require, verify and maxLen, exposed by getters only.
 */
package viva.reader.meta.vote;

import org.json.JSONObject;

public class VoteInputModel {
	private int id;
	private int type;
	private String disp;
	private String value;
	private int require;
	private int verify;
	private int maxLen;

	public VoteInputModel(JSONObject json) {
		// A null object leaves the numbers 0 and the strings null. Missing keys give 0 and empty
		// strings, so a maxLen of 0 can mean either absent or zero.
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		type = json.optInt("type");
		disp = json.optString("disp");
		value = json.optString("value");
		require = json.optInt("require");
		verify = json.optInt("verify");
		maxLen = json.optInt("maxLen");
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDisp() {
		return disp;
	}

	public String getValue() {
		return value;
	}

	public int getRequire() {
		return require;
	}

	public int getVerify() {
		return verify;
	}

	public int getMaxLen() {
		return maxLen;
	}
}
