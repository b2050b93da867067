/*
 * Bean for one community track entry built from a JSON object: the constructor copies twelve keys
 * into fields of the same names, and the getters expose them. Apart from uid, which has a setter,
 * the fields are written only by that constructor.
 */
package viva.reader.meta.community;

import org.json.JSONObject;

public class CommunityTrack {
	private int type;
	private String objId;
	private String author;
	private String img;
	private String title;
	private String url;
	private long time;
	private int uid;
	private int count;
	private int option;
	private int videoDuration;
	private String videoUrl;

	public CommunityTrack() {
	}

	public CommunityTrack(JSONObject json) {
		// A null JSON object leaves every field at its default: 0 for numbers and null for
		// strings.
		if (json == null) {
			return;
		}
		// The opt readers never throw. A missing or non-numeric key gives 0, and a missing string
		// key gives an empty string, so a partial object still yields an instance.
		type = json.optInt("type");
		objId = json.optString("objId");
		author = json.optString("author");
		img = json.optString("img");
		title = json.optString("title");
		url = json.optString("url");
		time = json.optLong("time");
		uid = json.optInt("uid");
		count = json.optInt("count");
		option = json.optInt("option");
		videoDuration = json.optInt("videoDuration");
		videoUrl = json.optString("videoUrl");
	}

	public int getType() {
		return type;
	}

	public String getObjId() {
		return objId;
	}

	public String getAuthor() {
		return author;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getCount() {
		return count;
	}

	public int getOption() {
		return option;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
