package viva.reader.meta;

/**
 * Type codes of the entries in the "my comments" list (the "type" of each entry, a string).
 */
public class ArticleType {

	/**
	 * Codes are strings, so compare them with equals(). No code 3 is defined.
	 */
	public static final String MYCOMMENT_ALL = "0";
	public static final String MYCOMMENT_ARTICLE = "1";
	public static final String MYCOMMENT_ACTIVITY = "2";
	public static final String MYCOMMENT_VIDEO = "4";
	public static final String MYCOMMENT_VMP = "5";
	public static final String MYCOMMENT_MAGSHOW = "6";
	public static final String MYCOMMENT_MYALL = "7";
}
