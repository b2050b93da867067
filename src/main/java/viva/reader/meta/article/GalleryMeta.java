/*
 * Serializable gallery entry built from a JSONObject in its constructor; after that only hot can
 * change, through setHot.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

public class GalleryMeta implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private int type;
	private String source;
	/**
	 * Read with optLong, so times beyond the int range are kept whole.
	 */
	private long time;
	private String cover;
	private String author;
	private int count;
	private int hot;
	private String priurl;
	private String tag;
	private String url;

	/**
	 * A null object leaves all fields at 0 or null. Absent keys give 0 or the empty string from
	 * the opt calls, so the string getters then return "" and not null.
	 */
	public GalleryMeta(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id");
		title = json.optString("title");
		type = json.optInt("type");
		source = json.optString("source");
		time = json.optLong("time");
		cover = json.optString("cover");
		author = json.optString("author");
		count = json.optInt("count");
		hot = json.optInt("hot");
		priurl = json.optString("priurl");
		tag = json.optString("tag");
		url = json.optString("url");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public long getTime() {
		return time;
	}

	public String getCover() {
		return cover;
	}

	public String getAuthor() {
		return author;
	}

	public int getCount() {
		return count;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getPriurl() {
		return priurl;
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}
}
