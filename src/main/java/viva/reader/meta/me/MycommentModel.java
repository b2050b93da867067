/*
 * Bean for one comment entry: nickname, creation time, comment text, title, URL, type, an sname
 * value, mag_actile_id and a tag id. Each has a plain getter and setter, and nothing is parsed or
 * validated here.
 */
package viva.reader.meta.me;

public class MycommentModel {
	private String nickName;
	/**
	 * The only numeric field. type and the ids are strings, so comparing them needs equals rather
	 * than ==.
	 */
	private long createdAt;
	private String content;
	private String title;
	private String url;
	private String type;
	private String sname;
	private String mag_actile_id;
	private String tagId;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getMag_actile_id() {
		return mag_actile_id;
	}

	public void setMag_actile_id(String mag_actile_id) {
		this.mag_actile_id = mag_actile_id;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
