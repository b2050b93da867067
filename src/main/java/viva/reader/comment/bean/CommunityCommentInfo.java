/*
 * Reply summary of a comment: the total count and the listed replies.
 */
package viva.reader.comment.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityCommentInfo implements Serializable {
    public int   commentCount;
    public ArrayList<CommentList> commentList;
}
