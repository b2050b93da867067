/*
 * Describes one gift by its id, name, type, price and two image URLs, all read through getters.
 */
package viva.reader.liveroom.bean;

import java.io.Serializable;

public class LiveGiftBean implements Serializable {
	private int id;
	private String giftName;
	private int type;
	private double price;
	private String contourUrl;
	private String gifUrl;
	/**
	 * The only field with a setter, so it is the one value these methods let callers change.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getType() {
		return type;
	}

	public double getPrice() {
		return price;
	}

	public String getContourUrl() {
		return contourUrl;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
