/*
 * Holder of a comment count and a comment list, with getters only. count is stored apart from the
 * list and need not equal its size, and the list may be null.
 */
package viva.reader.shortvideo.bean;

import java.io.Serializable;
import java.util.List;

public class ShortVideoCommentListBean implements Serializable {
	private int count;
	private List<ShortVideoCommentBean> shortVideoCommentBeanList;

	public int getCount() {
		return count;
	}

	public List<ShortVideoCommentBean> getShortVideoCommentBeanList() {
		return shortVideoCommentBeanList;
	}
}
