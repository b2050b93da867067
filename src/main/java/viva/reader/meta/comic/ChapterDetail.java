/*
 * Serializable chapter detail with title, hot count, id, type, count and cover; each is filled by
 * a setter, and all except cover can be read back.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class ChapterDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * hot, type and count are ints that stay 0 until set.
	 */
	private int hot;
	private String id;
	private int type;
	private int count;
	private String cover;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
