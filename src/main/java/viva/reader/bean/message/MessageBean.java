/*
 * Plain data holder for one message, filled and read through setters and getters with no checks or
 * derived values. Unset int and long fields read as 0, while unset String fields read as null, so
 * callers should check strings before use.
 */
package viva.reader.bean.message;

public class MessageBean {
	private int id;
	/**
	 * uid, relevantUid and objectOwnerId are ints, while messageId, objectId, commentId and
	 * secondCommentId are Strings, so ids of the two kinds can't be compared directly.
	 */
	private int uid;
	private String messageId;
	private String content;
	private int category;
	private int type;
	private int status;
	/**
	 * createTime is a long and is stored exactly as set; no unit is converted here.
	 */
	private long createTime;
	private String objectId;
	private int objectType;
	private String objectContent;
	private String objectImg;
	private String commentId;
	private String commentContent;
	private String secondCommentId;
	private String secondCommentContent;
	/**
	 * The relevant fields and the objectOwner fields each keep an id, a name and a head icon as
	 * separate values, and nothing here keeps them consistent with one another.
	 */
	private int relevantUid;
	private String relevantUserName;
	private String relevantHeadIcon;
	private int objectOwnerId;
	private String objectOwnerName;
	private String objectOwnerHeadIcon;
	private int objectOwnerUserType;
	private int dynamicOperationType;
	private String tagId;
	private String linkId;
	private String magId;
	/**
	 * pageNum, magId, tagId and linkId are kept as Strings and never parsed here, so a non-numeric
	 * value is accepted.
	 */
	private String pageNum;
	private int corner;
	/**
	 * videoUrl and videoDuration are both Strings; the duration is neither checked nor converted.
	 */
	private String videoUrl;
	private String videoDuration;

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getObjectContent() {
		return objectContent;
	}

	public void setObjectContent(String objectContent) {
		this.objectContent = objectContent;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public void setObjectImg(String objectImg) {
		this.objectImg = objectImg;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setSecondCommentId(String secondCommentId) {
		this.secondCommentId = secondCommentId;
	}

	public String getSecondCommentContent() {
		return secondCommentContent;
	}

	public void setSecondCommentContent(String secondCommentContent) {
		this.secondCommentContent = secondCommentContent;
	}

	public int getRelevantUid() {
		return relevantUid;
	}

	public void setRelevantUid(int relevantUid) {
		this.relevantUid = relevantUid;
	}

	public String getRelevantUserName() {
		return relevantUserName;
	}

	public void setRelevantUserName(String relevantUserName) {
		this.relevantUserName = relevantUserName;
	}

	public String getRelevantHeadIcon() {
		return relevantHeadIcon;
	}

	public void setRelevantHeadIcon(String relevantHeadIcon) {
		this.relevantHeadIcon = relevantHeadIcon;
	}

	public void setObjectOwnerId(int objectOwnerId) {
		this.objectOwnerId = objectOwnerId;
	}

	public String getObjectOwnerName() {
		return objectOwnerName;
	}

	public void setObjectOwnerName(String objectOwnerName) {
		this.objectOwnerName = objectOwnerName;
	}

	public void setObjectOwnerHeadIcon(String objectOwnerHeadIcon) {
		this.objectOwnerHeadIcon = objectOwnerHeadIcon;
	}

	public int getObjectOwnerUserType() {
		return objectOwnerUserType;
	}

	public void setObjectOwnerUserType(int objectOwnerUserType) {
		this.objectOwnerUserType = objectOwnerUserType;
	}

	public int getDynamicOperationType() {
		return dynamicOperationType;
	}

	public void setDynamicOperationType(int dynamicOperationType) {
		this.dynamicOperationType = dynamicOperationType;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getMagId() {
		return magId;
	}

	public void setMagId(String magId) {
		this.magId = magId;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public int getCorner() {
		return corner;
	}

	public void setCorner(int corner) {
		this.corner = corner;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
}
