/*
 * Mutable record of a comic id, a chapter id, an IMEI string, a position and a user id, each with
 * a getter and setter that do no checking.
 */
package viva.reader.meta.comic;

public class ComicDownLoad {
	private String comicId;
	private String chapterId;
	private String IMEI;
	/**
	 * An int that stays 0 until setPosition is called.
	 */
	private int position;
	private String userId;

	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
