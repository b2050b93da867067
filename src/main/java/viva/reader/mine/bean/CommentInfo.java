/*
 * Pairs a reply count with a list of replies. The count is stored apart from the list, so it can
 * differ from the list's size, and the list stays null until it is filled.
 */
package viva.reader.mine.bean;

import java.util.List;

public class CommentInfo {
	private int commentCount;
	private List<CommentBean> commentList;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<CommentBean> getCommentList() {
		return commentList;
	}
}
