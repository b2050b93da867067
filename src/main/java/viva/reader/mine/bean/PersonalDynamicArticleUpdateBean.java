/*
 * Holds read-only data for one feed entry: kind, object id, title, image, author, link, user id,
 * option, message, count and video details. With getters only, unset fields stay null or 0.
 */
package viva.reader.mine.bean;

public class PersonalDynamicArticleUpdateBean {
	private int type;
	private String objId;
	private String title;
	private String img;
	private String author;
	private String url;
	/**
	 * A long here, while CommentBean keeps uid as an int.
	 */
	private long uid;
	private int option;
	private String dynamicMessage;
	private int count;
	/**
	 * An int, so a missing duration reads as 0.
	 */
	private int videoDuration;
	private String videoUrl;

	public int getType() {
		return type;
	}

	public String getObjId() {
		return objId;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}

	public long getUid() {
		return uid;
	}

	public int getOption() {
		return option;
	}

	public String getDynamicMessage() {
		return dynamicMessage;
	}

	public int getCount() {
		return count;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
