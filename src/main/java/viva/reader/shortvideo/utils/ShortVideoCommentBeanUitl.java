package viva.reader.shortvideo.utils;

/**
 * One comment to send on a short video (or a reply to the comment replierCommentID).
 */
public class ShortVideoCommentBeanUitl {
    public String content;
    public int type;
    public long shortVideoId;
    public boolean isRePlay;
    public long replierCommentID;

    /**
     * Only the content is set here; the other fields start at 0 or false.
     */
    public ShortVideoCommentBeanUitl(String content) {
        this.content = content;
    }
}
