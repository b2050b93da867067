/*
 * Integer codes named DYNAMIC_*, covering share and reward of articles or album sets, and
 * comments.
 */
package viva.reader;

public class Constant 
{
	    public static final int DYNAMIC_SHARE_ARTICLE = 6;
	    public static final int DYNAMIC_SHARE_ALBUM_SET = 7;
	    public static final int DYNAMIC_REWARD_ALBUM_SET = 8;
	    
	    public static final int DYNAMIC_REWARD_ARTICLE = 9;
	    /**
	     * 评论
	     */
	    public static final int DYNAMIC_COMMENT = 5;
}
