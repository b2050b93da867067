/*
 * Bean for one search result built from a JSON object: title, image, URL, source, stypeid, file
 * URL, hot value, sub count, ext and time, exposed by getters only.
 */
package viva.reader.meta.search;

import org.json.JSONObject;

public class SearchResultTwoModel {
	private String title;
	private String img;
	private String url;
	private String source;
	private int stypeid;
	private String fileUrl;
	private int hot;
	private int subCount;
	private String ext;
	private long time;

	public SearchResultTwoModel(JSONObject json) {
		// With a null object every field keeps its default: null strings and 0 numbers.
		if (json == null) {
			return;
		}
		title = json.optString("title");
		img = json.optString("img");
		url = json.optString("url");
		source = json.optString("source");
		stypeid = json.optInt("stypeid");
		// The key is all lower case, "fileurl", unlike the field name. A JSON key spelled
		// "fileUrl" would not match, leaving the field an empty string.
		fileUrl = json.optString("fileurl");
		hot = json.optInt("hot");
		subCount = json.optInt("subCount");
		ext = json.optString("ext");
		time = json.optLong("time");
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}

	public int getStypeid() {
		return stypeid;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public int getHot() {
		return hot;
	}

	public int getSubCount() {
		return subCount;
	}

	public String getExt() {
		return ext;
	}

	public long getTime() {
		return time;
	}
}
