/*
 * One reply under a comment, held in CommunityCommentInfo.commentList, with its author and reply
 * target.
 */
package viva.reader.comment.bean;

public class CommentList {
 public long createdAt;
 public int type;
 public int grade;
 public String headicon;
 public String replyName;
 public String communityCommentId;
 public String replyId;
 public int   uid;
 public String nickName;
 public String contentMeta;
 public String commentContent;
 public long replyUid;

}
