package viva.reader.comment.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Likes of a comment: how many, whether the viewer liked it, and the first liking users.
 */
public class LikeInfo implements Serializable {
    /**
     * Show this total; the list holds only the first users.
     */
    public int likeCount;
    public boolean liked;
    public ArrayList<LikeUser> likeUserList;
}
