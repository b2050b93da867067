/*
 * Mutable list item with cover, id, last time, title and type; every field has a setter, and all
 * except type have getters.
 */
package viva.reader.meta.comic;

public class NewestListItem {
	private String cover;
	private String id;
	/**
	 * Held as a long, with no conversion in its accessors.
	 */
	private long lastTime;
	private String title;
	private int type;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}
}
