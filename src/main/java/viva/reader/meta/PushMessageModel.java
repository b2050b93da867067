/*
 * Reads a push message's fields from a JSONObject once, in the constructor, and exposes them
 * through getters only.
 */
package viva.reader.meta;

import org.json.JSONObject;

public class PushMessageModel {
	private int action;
	private String url;
	private int stypeid;
	private int tid;
	private long id;
	private String title;

	/**
	 * A null object leaves every field at 0 or null; a missing key gives 0 or an empty string,
	 * which is what the opt calls return.
	 */
	public PushMessageModel(JSONObject json) {
		if (json == null) {
			return;
		}
		action = json.optInt("action");
		url = json.optString("url");
		stypeid = json.optInt("stypeid");
		tid = json.optInt("tid");
		id = json.optLong("id");
		title = json.optString("title");
	}

	public int getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}

	public int getStypeid() {
		return stypeid;
	}

	public int getTid() {
		return tid;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
