/*
 * Serializable comment entry with a grade, author and reply user ids and names, the comment text
 * and its id, and a list of CommentListNewModel.ContentMeta; every field has a getter and setter
 * with no conversion.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

import viva.reader.meta.article.CommentListNewModel;

public class CommentList implements Serializable {
	private int grade;
	/**
	 * uid and replyUid are ints that stay 0 until set, apart from the String names that go with
	 * them.
	 */
	private int uid;
	private int replyUid;
	private String commentContent;
	private String nickName;
	private String replyName;
	private String communityCommentId;
	/**
	 * setContentMeta keeps the list it is given, and getContentMeta returns that same list, so a
	 * change made through either reference is shared; it is null until set.
	 */
	private List<CommentListNewModel.ContentMeta> contentMeta;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(int replyUid) {
		this.replyUid = replyUid;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getCommunityCommentId() {
		return communityCommentId;
	}

	public void setCommunityCommentId(String communityCommentId) {
		this.communityCommentId = communityCommentId;
	}

	public List<CommentListNewModel.ContentMeta> getContentMeta() {
		return contentMeta;
	}

	public void setContentMeta(List<CommentListNewModel.ContentMeta> contentMeta) {
		this.contentMeta = contentMeta;
	}
}
