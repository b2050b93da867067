/*
 * Bean for one message-center entry with ten fields: id, action, title, desc, subtitle, img, url,
 * time, status and type. It can be built empty and filled through setters. It can also be built
 * from a JSON object whose keys have the same names as the fields.
 */
package viva.reader.meta.me;

import org.json.JSONObject;

public class MessageCenterModel {
	private long id;
	private int action;
	private String title;
	private String desc;
	private String subtitle;
	private String img;
	private String url;
	private long time;
	private int status;
	private int type;

	/**
	 * Empty constructor: all fields start at 0 or null and are filled only through the setters.
	 */
	public MessageCenterModel() {
	}

	public MessageCenterModel(JSONObject json) {
		// With a null object the fields keep their defaults, so the strings stay null rather than
		// empty.
		if (json == null) {
			return;
		}
		// id and time are read as longs and the other numbers as ints. A missing key gives 0 for
		// numbers and an empty string for strings.
		id = json.optLong("id");
		action = json.optInt("action");
		title = json.optString("title");
		desc = json.optString("desc");
		subtitle = json.optString("subtitle");
		img = json.optString("img");
		url = json.optString("url");
		time = json.optLong("time");
		status = json.optInt("status");
		type = json.optInt("type");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
