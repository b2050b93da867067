/*
 * Groups what one comment card needs: the object commented on, the commenter, star info, the
 * comment itself, a reply and a sequence number. It is a plain holder with getters and setters.
 * PersonalDynamicItem keeps one as its communityMessageCardVo.
 */
package viva.reader.mine.bean;

import viva.reader.meta.community.CommunityUser;
import viva.reader.meta.community.LikeInfo;

public class PersonalDynamicCommentBean {
    //当前评论所依附的原创文章的信息
    private CommentObjectBean commentObject;
    private CommunityUser communityUser;
    //当前评论的星值信息
    private LikeInfo likeInfo;

    private CommentInfo communityCommentInfo;

    /**
     * Holds a ReplyCommentVo, which carries the reply's ids, names, text, grade and creation time.
     */
    private ReplyCommentVo replyCommentVo;
    /**
     * seq is stored and returned unchanged, and nothing in this class orders items by it.
     */
    private int seq;

    public CommentObjectBean getCommentObject() {
        return commentObject;
    }

    public void setCommentObject(CommentObjectBean commentObject) {
        this.commentObject = commentObject;
    }

    public CommunityUser getCommunityUser() {
        return communityUser;
    }

    public void setCommunityUser(CommunityUser communityUser) {
        this.communityUser = communityUser;
    }

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    public CommentInfo getCommunityCommentInfo() {
        return communityCommentInfo;
    }

    public void setCommunityCommentInfo(CommentInfo communityCommentInfo) {
        this.communityCommentInfo = communityCommentInfo;
    }

    public ReplyCommentVo getReplyCommentVo() {
        return replyCommentVo;
    }

    public void setReplyCommentVo(ReplyCommentVo replyCommentVo) {
        this.replyCommentVo = replyCommentVo;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
