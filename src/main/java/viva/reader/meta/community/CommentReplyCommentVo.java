/*
 * Serializable value object for one reply under a community comment. It carries the replier's
 * identity and text, plus the id, user id and nickname of the comment being answered, the reply's
 * grade and its creation time.
 */
package viva.reader.meta.community;

import java.io.Serializable;

/**
 * 社区评论回复该评论的内容
 */
public class CommentReplyCommentVo implements Serializable{

    private String communityCommentId;//回复该评论的ID

    private int uid ;//回复用户的ID

    private String nickName;//回复用户的昵称

    private String commentContent;//回复评论的内容

    private int replyId;//回复上层评论的id

    private int replyUid;//回复上层评论的用户的id

    private String replyName;//回复上层评论的用户的昵称

    private int grade;//回复的层数

    private long createdAt;//回复上层评论的时间

    private String headIcon;//评论的头像

    /**
     * Copies each argument into the field of the same name with no checks, so null strings and
     * zero ids are stored as given. The argument order puts commentContent before replyId and
     * headIcon last.
     */
    public CommentReplyCommentVo(String communityCommentId, int uid, String nickName,String commentContent, int replyId, int replyUid, String replyName, int grade, long createdAt, String headIcon) {
        this.communityCommentId = communityCommentId;
        this.uid = uid;
        this.nickName = nickName;
        this.commentContent = commentContent;
        this.replyId = replyId;
        this.replyUid = replyUid;
        this.replyName = replyName;
        this.grade = grade;
        this.createdAt = createdAt;
        this.headIcon = headIcon;
    }

    /**
     * Leaves the strings null and the numeric fields zero until the setters fill them.
     */
    public CommentReplyCommentVo() {
    }

    public String getCommunityCommentId() {
        return communityCommentId;
    }

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
    }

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

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
