/*
 * Callbacks a comment screen implements: open a topic's comment list, submit or copy a comment,
 * refresh the current item, hide the fragment, and toggle the bottom comment bar.
 */
package viva.reader.interface_viva;

public interface InterfaceComment{
	public void openCommentList(long topicId);
	public void commitComment(String text);
	public void copyUserComment(int numer, boolean isUser);
	public void hideFragment();
	public void refreshCurrentItem(long currentTopicId, final int articleID);
	public void showOrHideBottomComment();
}
