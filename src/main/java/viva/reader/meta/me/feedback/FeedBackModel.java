/*
 * Bean built from a JSON object holding an id, content, creation time, reply content, reply time
 * and URL. The fields are written only in the constructor.
 */
package viva.reader.meta.me.feedback;

import org.json.JSONObject;

public class FeedBackModel {
	private String id;
	private String content;
	private long createAt;
	private String replyContent;
	private long replyAt;
	private String url;

	public FeedBackModel(JSONObject json) {
		// A null object leaves the strings null and both times 0. Otherwise, missing keys give
		// empty strings and 0.
		if (json == null) {
			return;
		}
		id = json.optString("id");
		content = json.optString("content");
		createAt = json.optLong("createAt");
		replyContent = json.optString("replyContent");
		replyAt = json.optLong("replyAt");
		url = json.optString("url");
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getCreateAt() {
		return createAt;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public long getReplyAt() {
		return replyAt;
	}

	public String getUrl() {
		return url;
	}
}
