/*
 * Carries the fields of a comment being posted. CommentActivityModel.commitComment sends them
 * through HttpHelper.commitComment. On success it stores the returned id in id and hands the whole
 * bean back as the result data. The position field travels with the bean but is not among the
 * fields that the request sends.
 */
package viva.reader.comment.bean;

public class CommitCommentBean {


    public String id; //回复的评论id，提交成功后为新评论的id

    public int type;

    public String nickname; //评论的昵称

    public String content;//评论的内容

    public String magId;//杂志的ID
    public int pageNo;//第几页
    public String title;//新闻的title
    public String sName;//新闻的sname
    public int grade;
    public int tagId;//入口的标识

    public int replyUid;

    public String replyName;
    public String reply_id;

    public String content_meta;

    public int position ;

    /**
     * Parameter Position fills the field position. Every other parameter sets the field of the
     * same name.
     */
    public CommitCommentBean(String id, int type, String nickname, String content, String magId, int pageNo, String title, String sName, int grade, int tagId,int replyUid,String replyName,String reply_id,String content_meta,int Position) {
        this.id = id;
        this.type = type;
        this.nickname = nickname;
        this.content = content;
        this.magId = magId;
        this.pageNo = pageNo;
        this.title = title;
        this.sName = sName;
        this.grade = grade;
        this.tagId = tagId;
        this.replyUid = replyUid;
        this.replyName = replyName;
        this.reply_id = reply_id;
        this.content_meta = content_meta;
        this.position  = Position;

    }

    /**
     * Leaves every field at its default of null or 0, for callers that set fields one by one.
     */
    public CommitCommentBean() {
    }

    @Override
    public String toString() {
        return "CommitCommentBean{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", nickname='" + nickname + '\'' +
                ", content='" + content + '\'' +
                ", magId='" + magId + '\'' +
                ", pageNo=" + pageNo +
                ", title='" + title + '\'' +
                ", sName='" + sName + '\'' +
                ", grade=" + grade +
                ", tagId=" + tagId +
                ", replyUid=" + replyUid +
                ", replyName='" + replyName + '\'' +
                ", reply_id='" + reply_id + '\'' +
                ", content_meta='" + content_meta + '\'' +
                ", position=" + position +
                '}';
    }
}
