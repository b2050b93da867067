/*
 * Serializable comic record whose fields start at 0, false or null and are filled one by one
 * through setters; getters return the values unchanged.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class Comic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * isNew and isEnd are ints returned as stored, not booleans.
	 */
	private int isNew;
	private String authorName;
	private String cover;
	private int isEnd;
	/**
	 * Held as a long and read and written without conversion.
	 */
	private long lastTime;
	private String themes;
	/**
	 * The only boolean field; it starts false and is read through isIsread.
	 */
	private boolean isread;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public void setType(String type) {
		this.type = type;
	}
}
