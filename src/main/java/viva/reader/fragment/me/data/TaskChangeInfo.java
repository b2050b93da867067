package viva.reader.fragment.me.data;

/**
 * Gold awarded for a finished task and the user's new gold total, as the server returns them.
 */
public class TaskChangeInfo {
	public int awardCount;
	/**
	 * The total after the award; do not add awardCount to it again.
	 */
	public int currency;
}
