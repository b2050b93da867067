/*
 * Serializable bean describing the object a community message or comment points at: its type, ids,
 * text, image, title, tag, template, times, video details, magazine and page numbers, and a list
 * of content pieces. It has no constructor of its own and no parsing logic. Every field starts at
 * its Java default (0 or null) and changes only through the setters below.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

import viva.reader.meta.article.CommentListNewModel;

/**
 * Declares no explicit serialVersionUID, so Java derives the id from the class's shape; changing
 * its members changes the id that deserialization compares against.
 */
public class CommentObjectModel implements Serializable {
	/**
	 * Numeric kind of the referenced object, stored as given; the class gives the value no meaning
	 * of its own.
	 */
	private int objectType;
	private String communityMessageId;
	private String objectId;
	private String content;
	private String objectImg;
	private String tagId;
	private String objectTitle;
	private int template;
	/**
	 * createTime and issueTime are longs while most numeric fields are ints; both are stored
	 * exactly as passed, with no unit conversion here.
	 */
	private long createTime;
	/**
	 * Kept as an int rather than a boolean, and the setter does not restrict it to 0 or 1.
	 */
	private int isSysComment;
	private int videoDuration;
	private long issueTime;
	private String linkId;
	private int magId;
	private int pageNum;
	private int stamp;
	private int status;
	private String videoId;
	private int videoType;
	/**
	 * Pieces of content typed by the nested ContentMeta class of CommentListNewModel. It stays
	 * null until setContentMeta is called. The setter keeps the caller's list reference rather
	 * than a copy, so later changes to that list show through getContentMeta.
	 */
	private List<CommentListNewModel.ContentMeta> contentMeta;

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getCommunityMessageId() {
		return communityMessageId;
	}

	public void setCommunityMessageId(String communityMessageId) {
		this.communityMessageId = communityMessageId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public void setObjectImg(String objectImg) {
		this.objectImg = objectImg;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getObjectTitle() {
		return objectTitle;
	}

	public void setObjectTitle(String objectTitle) {
		this.objectTitle = objectTitle;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getIsSysComment() {
		return isSysComment;
	}

	public void setIsSysComment(int isSysComment) {
		this.isSysComment = isSysComment;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public long getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(long issueTime) {
		this.issueTime = issueTime;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public int getMagId() {
		return magId;
	}

	public void setMagId(int magId) {
		this.magId = magId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getStamp() {
		return stamp;
	}

	public void setStamp(int stamp) {
		this.stamp = stamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public List<CommentListNewModel.ContentMeta> getContentMeta() {
		return contentMeta;
	}

	public void setContentMeta(List<CommentListNewModel.ContentMeta> contentMeta) {
		this.contentMeta = contentMeta;
	}
}
