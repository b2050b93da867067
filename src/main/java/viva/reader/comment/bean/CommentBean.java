/*
 * One comment with its author, reply summary, like info and nested cards. An item whose isComment
 * is false is drawn by the adapter as a section header.
 */
package viva.reader.comment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentBean implements Serializable {

    public String       id;
    public int          stamp;
    public String       contentMeta;
    public int          commentCount;
    public long         createdAt;
    public int          commentType;
    public String       content;
    public CommunityUser  communityUser;
    public CommunityCommentInfo communityCommentInfo;
    public LikeInfo      likeInfo;
    public ArrayList<CommentBean> commentCardList;
    /**
     * Defaults to true, so only items explicitly set false become headers.
     */
    public  boolean isComment = true;

}
