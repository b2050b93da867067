/*
 * Holds one reply in the feed as plain fields with getters and setters: who wrote it, the text,
 * who is answered and the enclosing group position. The comment id is the only field with a setter
 * and no getter.
 */
package viva.reader.mine.bean;

/**
 * A reply under a comment of the user's dynamic feed.
 */
public class CommentBean {
	/**
	 * uid, grade, replyUid and groupPosition are 0 until set, and the String fields are null.
	 */
	private int uid;
	private String nickName;
	private String headicon;
	private int grade;
	private String commentContent;
	private String communityCommentId;
	private String replyName;
	private int replyUid;
	private String contentMeta;
	/**
	 * Set from outside, not derived from any other field. It defaults to 0, which is also a valid
	 * first position, so 0 cannot mean "not set".
	 */
	private int groupPosition;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	/**
	 * Write-only here: the class has no getter for this id.
	 */
	public void setCommunityCommentId(String communityCommentId) {
		this.communityCommentId = communityCommentId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public int getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(int replyUid) {
		this.replyUid = replyUid;
	}

	public String getContentMeta() {
		return contentMeta;
	}

	public void setContentMeta(String contentMeta) {
		this.contentMeta = contentMeta;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
}
