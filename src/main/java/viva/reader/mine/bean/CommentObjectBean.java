/*
 * Describes, read-only, the object a comment points at: an int type, ids, text, title, image, and
 * magazine page or video details. With no setters, the fields keep null or 0 unless they are set
 * directly, as a reflective JSON parser does.
 */
package viva.reader.mine.bean;

public class CommentObjectBean {
	/**
	 * Readers decide from this value which of the other fields apply. The class itself gives the
	 * values no meaning.
	 */
	private int objectType;
	private String communityMessageId;
	private String objectId;
	private String content;
	private String tagId;
	private String objectTitle;
	private String objectImg;
	private String contentMeta;
	private String linkId;
	/**
	 * magId, pageNum and videoDuration are ints, so an absent value reads as 0, not null.
	 */
	private int magId;
	private int pageNum;
	private int videoDuration;
	private String videoId;

	public int getObjectType() {
		return objectType;
	}

	public String getCommunityMessageId() {
		return communityMessageId;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getContent() {
		return content;
	}

	public String getTagId() {
		return tagId;
	}

	public String getObjectTitle() {
		return objectTitle;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public String getContentMeta() {
		return contentMeta;
	}

	public String getLinkId() {
		return linkId;
	}

	public int getMagId() {
		return magId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoId() {
		return videoId;
	}
}
