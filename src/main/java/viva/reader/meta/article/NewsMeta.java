/*
 * Mutable news item filled field by field through setters and read through getters. Most values
 * are stored as given. The exceptions are the two prices, which arrive as Strings and are kept as
 * the doubles AndroidUtil.parseDouble returns, and the reward flag, which is kept as an int but
 * read back as a boolean.
 */
package viva.reader.meta.article;

import viva.reader.util.AndroidUtil;

public class NewsMeta {
	/**
	 * A public field with no accessor, so callers read and write it directly.
	 */
	public String portrait;
	private String id;
	private int type;
	private String img;
	private String title;
	private long uid;
	private String url;
	private String resouce;
	private long time;
	private int video_duration;
	private int hot;
	private int magType;
	private int receiveReward;
	private int userType;
	private String video_url;
	private int commentCount;
	private String priurl;
	private String sid;
	private String video_id;
	private int video_type;
	/**
	 * Both prices are held as doubles, though their setters take Strings.
	 */
	private double priceRMB;
	private double priceVZ;
	private int purchased;
	private int position;
	private String shareUrl;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResouce() {
		return resouce;
	}

	public void setResouce(String resouce) {
		this.resouce = resouce;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getMagType() {
		return magType;
	}

	public void setMagType(int magType) {
		this.magType = magType;
	}

	/**
	 * True only when the stored value is exactly 1, so 0, 2 and -1 all read as false.
	 */
	public boolean getReceiveReward() {
		return receiveReward == 1;
	}

	/**
	 * Stores the raw int; getReceiveReward turns it into a boolean.
	 */
	public void setReceiveReward(int receiveReward) {
		this.receiveReward = receiveReward;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPriurl() {
		return priurl;
	}

	public void setPriurl(String priurl) {
		this.priurl = priurl;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setVideo_type(int video_type) {
		this.video_type = video_type;
	}

	public double getPriceRMB() {
		return priceRMB;
	}

	/**
	 * Takes the price as text; the result of AndroidUtil.parseDouble is what getPriceRMB returns.
	 */
	public void setPriceRMB(String priceRMB) {
		this.priceRMB = AndroidUtil.parseDouble(priceRMB);
	}

	public double getPriceVZ() {
		return priceVZ;
	}

	/**
	 * Does the same conversion as setPriceRMB, for the value getPriceVZ returns.
	 */
	public void setPriceVZ(String priceVZ) {
		this.priceVZ = AndroidUtil.parseDouble(priceVZ);
	}

	/**
	 * Returned as the stored int, not turned into a boolean as receiveReward is.
	 */
	public int getPurchased() {
		return purchased;
	}

	public void setPurchased(int purchased) {
		this.purchased = purchased;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
