/*
 * Holds one reply to a comment: the comment id, the replier's id, name and head icon, the text,
 * and the replied-to id, user and name. It also holds a grade and a creation time, all reached
 * through getters and setters.
 */
package viva.reader.mine.bean;

public class ReplyCommentVo {
    private String communityCommentId;
    private int uid;
    private String nickName;
    private String headicon;
    private String commentContent;
    private String replyId;
    private int replyUid;
    private String replyName;
    private int grade;
    private long createdAt;

    public String getCommunityCommentId() {
        return communityCommentId;
    }

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
    }

    /**
     * The int uid widens to long on return, so callers get a long, but only int values can be
     * stored.
     */
    public long getUid() {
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

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    /**
     * Widens replyUid to long, the same way getUid does.
     */
    public long getReplyUid() {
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

    /**
     * Takes an int and widens it into the long createdAt, so only values within int range can be
     * set: 1500450772 fits, but 1500450772000 does not.
     */
    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }
}
