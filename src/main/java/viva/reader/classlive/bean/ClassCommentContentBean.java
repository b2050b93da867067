/*
 * Describes one comment: its target type and id, text or voice content with a duration, a grade,
 * the author's details, and any replies under it. Only the content and nickname getters turn null
 * into an empty string; the others return the fields as they are.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassCommentContentBean implements Serializable {
    public int id;//": 9,
    public int obj_type;//": 4,评论类型（1-课程,2-课时，3-作业，4-回复,5-公开课）
    /**
     * A long here, whereas the matching field in the reply bean is an int.
     */
    public long obj_id;//父ID(回复的上级评论)/公开课id
    public int content_type;//": 1,文本类型
    public String content;//文本
    public int seconds;//语音时长
    public int grade;//评分
    public long uid;//用户
    public String nickname;//昵称
    public String head_icon;//用户头像
    public long create_time;//创建时间
    /**
     * Nested replies to this comment. The getter returns the list as it is, so callers must handle
     * null when no replies were given.
     */
    public ArrayList<ClassCommentReplyContentBean> replys;
    public int getId() {
        return id;
    }

    public int getObj_type() {
        return obj_type;
    }

    public long getObj_id() {
        return obj_id;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getContent() {
        return content == null ? "" : content;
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
        return nickname == null ? "" : nickname;
    }

    /**
     * Unlike content and nickname, this avatar value is not defaulted and may be null.
     */
    public String getHead_icon() {
        return head_icon;
    }

    public long getCreate_time() {
        return create_time;
    }

    public ArrayList<ClassCommentReplyContentBean> getReplys() {
        return replys;
    }
}
