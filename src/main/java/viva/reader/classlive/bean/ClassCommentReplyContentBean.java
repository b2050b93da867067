/*
 * Describes one reply under a comment. It mirrors the comment bean's fields and adds the parent
 * comment id and the replier's role. None of its getters replace null, so the text fields may come
 * back null.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassCommentReplyContentBean implements Serializable {

    public int id;//": 9,
    /**
     * Links the reply to the id of the comment it sits under.
     */
    public int comment_id;
    public int obj_type;//": 4,评论类型（1-课程,2-课时，3-作业，4-回复,5-公开课）
    /**
     * An int here, while ClassCommentContentBean stores the same field as a long, so large ids do
     * not carry over between the two.
     */
    public int obj_id;//父ID(回复的上级评论)/公开课id
    public int content_type;//": 1,文本类型
    public String content;//文本
    public int seconds;//语音时长
    public int grade;//评分
    public long uid;//用户
    public String nickname;//昵称
    public String head_icon;//用户头像
    public long create_time;//创建时间
    /**
     * Has no getter; callers read the field directly.
     */
    public int roleType;


    public int getId() {
        return id;
    }


    public int getComment_id() {
        return comment_id;
    }

    public int getObj_type() {
        return obj_type;
    }

    public int getObj_id() {
        return obj_id;
    }

    public int getContent_type() {
        return content_type;
    }

    /**
     * Returns the raw value, which may be null, unlike ClassCommentContentBean.getContent, which
     * returns an empty string.
     */
    public String getContent() {
        return content;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getGrade() {
        return grade;
    }

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public long getCreate_time() {
        return create_time;
    }
}
