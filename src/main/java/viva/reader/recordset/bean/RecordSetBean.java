/*
 * Bean of one page of an album set. Prices are kept as doubles in three forms next to an int
 * currencyType, and purchase state stays a raw int. subscribed is stored as an int but read as a
 * boolean. The two public fields, hasPay and probationNum, are read and written directly rather
 * than through accessors.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

/**
 * One page of an album set as the server lists it (read by Gson): the article or media item with
 * its prices and the viewer's state.
 */
public class RecordSetBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean hasPay = true; // a page is readable unless the activity makes it the pay placeholder
	/**
	 * Public with no accessor, so it stays 0 unless a caller or parser sets it directly.
	 */
	public int probationNum;
	private String id;
	private int type;
	private String title;
	private String desc;
	private String img;
	private String url;
	private String editurl;
	private String author;
	private String uid;
	private String tagid;
	private String videoUrl;
	private int videoDuration;
	/**
	 * price, priceRMB and priceVZ are three independent values; no method here converts between
	 * them or picks one by currencyType.
	 */
	private double price;
	private double priceRMB;
	private double priceVZ;
	private int currencyType;
	/**
	 * Kept as an int and returned raw by getIsPurchased; this class gives no boolean view of it.
	 */
	private int isPurchased;
	private boolean magazineType;
	private boolean downloadable;
	private boolean change;
	private boolean collected;
	/**
	 * Stored as an int so a numeric value can be kept as is. isSubscribed treats only the value 1
	 * as subscribed, so 0, 2 or -1 all read as false.
	 */
	private int subscribed;

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isSubscribed() {
		return subscribed == 1;
	}

	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}

	/**
	 * Writes 1 or 0, so a value set here reads back through isSubscribed as the same boolean.
	 */
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed ? 1 : 0;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEditurl() {
		return editurl;
	}

	public String getAuthor() {
		return author;
	}

	public String getUid() {
		return uid;
	}

	public String getTagid() {
		return tagid;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPriceRMB() {
		return priceRMB;
	}

	public void setPriceRMB(double priceRMB) {
		this.priceRMB = priceRMB;
	}

	public double getPriceVZ() {
		return priceVZ;
	}

	public void setPriceVZ(double priceVZ) {
		this.priceVZ = priceVZ;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public int getIsPurchased() {
		return isPurchased;
	}

	public void setIsPurchased(int isPurchased) {
		this.isPurchased = isPurchased;
	}

	/**
	 * A boolean getter named get rather than is; callers must use this exact name.
	 */
	public boolean getMagazineType() {
		return magazineType;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public boolean isChange() {
		return change;
	}
}
