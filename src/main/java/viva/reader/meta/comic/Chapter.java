/*
 * Serializable chapter record with an id, a name, an image total, a new marker and a sequence
 * number, each filled through a setter.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class Chapter implements Serializable {
	private String id;
	private int imageTotal;
	/**
	 * An int returned as stored, not turned into a boolean.
	 */
	private int isNew;
	private String name;
	private int seq;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getImageTotal() {
		return imageTotal;
	}

	public void setImageTotal(int imageTotal) {
		this.imageTotal = imageTotal;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
