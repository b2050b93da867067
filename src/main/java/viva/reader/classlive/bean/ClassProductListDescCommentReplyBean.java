/*
 * Describes the viewer context for one comment or reply: role, permission, content type, ids and
 * the voice URL. The grade value is derived from the type text, not stored.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassProductListDescCommentReplyBean implements Serializable {

    public int roleType;//": 3,查看视角。2-学生，3-教师，4-班助
    public boolean allowed;//": false,允许查看
    public int contentType;//": 1,查看评论类型为1是文本         查看评论类型为2是语音
    public int id;//": 1,评论或者回复id
    public String type;//评论或者回复 comment-评论、reply-回复
    public int commentId;//父记录id
    public String url;//语音地址

    public int getRoleType() {
        return roleType;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public int getContentType() {
        return contentType;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getCommentId() {
        return commentId;
    }

    /**
     * Derived from type, not stored. "comment" gives 1; "reply", any other text or null gives 2.
     * The constant is placed first in equals, so a null type does not throw.
     */
    public int getGrade() {
        return "comment".equals(type) ? 1 : 2;
    }

    /**
     * Returns an empty string when no voice address is set, so callers can test isEmpty instead of
     * null.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }
}
