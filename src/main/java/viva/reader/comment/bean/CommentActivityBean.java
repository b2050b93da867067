/*
 * Describes which comment list to open: the item id, its display mode (DYMIC_COMMENT or
 * MAG_COMMENT), stypeid, tagId, and an optional source and title. Its COMMENT_*_TYPE constants are
 * also the commentType codes that the model passes to HttpHelper and that the adapter reads to
 * label header rows.
 */
package viva.reader.comment.bean;

import java.io.Serializable;

public class CommentActivityBean implements Serializable {
    /**
     * 按照动态评论展示
     */
    public static final int DYMIC_COMMENT = 0;
    /**
     * 按照杂志评论展示
     */
    public static final int MAG_COMMENT = 1;

    /**
     * 热门评论
     */

    public static final int COMMENT_HOT_TYPE = 3;
    /**
     * 最新评论
     */

    public static final int COMMENT_NEW_TYPE = 4;
    /**
     * 非常热门的评论
     */
    public static final int COMMENT_VERY_HOT_TYPE = 5;

    public static final int COMMENT_NEW_NUM_TYPE = 6;


    public String dymicId;

    public int showType;

    public int stypeid;

    public String source;

    public String title;

    public int tagId;

    /**
     * Leaves source and title null.
     */
    public  CommentActivityBean(String dymicId,int showType,int stypeid,int tagId){
        this.dymicId = dymicId;
        this.showType = showType;
        this.stypeid = stypeid;
        this.tagId = tagId;
    }

    public CommentActivityBean(String dymicId, int showType, int stypeid, String source, int tagId, String title) {
        this.dymicId = dymicId;
        this.showType = showType;
        this.stypeid = stypeid;
        this.source = source;
        this.tagId = tagId;
        this.title = title;
    }

    @Override
    public String toString() {
        // title is not part of this string.
        return "CommentActivityBean{" +
                "dymicId='" + dymicId + '\'' +
                ", showType=" + showType +
                ", stypeid=" + stypeid +
                ", source='" + source + '\'' +
                ", tagId=" + tagId +
                '}';
    }
}
