/*
 * Serializable entry holding one image string and an int id, each set through a setter.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class ChapterItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img;
	private int id;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setId(int id) {
		this.id = id;
	}
}
