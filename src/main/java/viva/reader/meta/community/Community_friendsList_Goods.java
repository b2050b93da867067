/*
 * Serializable holder of one goods item for a friends-list entry: an id, a type and an image URL,
 * fixed by the constructor and read through two getters.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class Community_friendsList_Goods implements Serializable {
	private int id;
	private int type;
	private String imagerUrl;

	public Community_friendsList_Goods(int id, int type, String imagerUrl) {
		this.id = id;
		this.type = type;
		this.imagerUrl = imagerUrl;
	}

	public int getType() {
		return type;
	}

	public String getImagerUrl() {
		return imagerUrl;
	}
}
