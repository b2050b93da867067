package viva.reader.comment.bean;

import java.io.Serializable;

/**
 * A user who liked a comment: id, avatar and status.
 */
public class LikeUser implements Serializable {
    public int uid;
    public String headIcon;
    /**
     * Kept as sent; nothing here interprets the value.
     */
    public int status;
}
