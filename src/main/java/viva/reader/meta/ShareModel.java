/*
 * Holds the data for one share action: ids, title, content, links, image paths, a thumbnail and
 * type codes. The share type is fixed by the constructor from the SHARE_TYPE_* constants and can
 * be changed later. getContent substitutes a configured default text when no content was set.
 */
package viva.reader.meta;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.reader.app.VivaApplication;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class ShareModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the class layout matches.
	 */
	private static final long serialVersionUID = -3045628663057268349L;

	private  int  qqShareType;
	/**
	 * Transient, so a deserialized copy has a null thumbnail.
	 */
	private transient Bitmap mThumbBmp;

	/**
	 * Values for mShareType, passed to the constructor or to setShareType.
	 */
	public static final int SHARE_TYPE_ARTICLE = 1;
	public static final int SHARE_TYPE_PICTURE = 2;
	public static final int SHARE_TYPE_CUT_FIGURE = 3;
	public static final int SHARE_TYPE_OTHER_HOME_PAGE = 4; // 他人的主页
	public static final int SHARE_TYPE_AKBLA_VIDEO_PAGE = 5;
	public static final int SHARE_TYPE_ZHUANTI = 6;

	public int getQqShareType() {
		return qqShareType;
	}

	public void setQqShareType(int qqShareType) {
		this.qqShareType = qqShareType;
	}

	public Bitmap getThumbBmp() {
		return mThumbBmp;
	}

	public void setThumbBmp(Bitmap thumbBmp) {
		mThumbBmp = thumbBmp;
	}

	private String id;
	private String type;
	public String title = "";
	private String content = "";
    public String picPath = "";
	public String link = "";
	public String imageUrl = "";
	private String dayLabelUrl = "";

	public ShareModel(int shareType) {
		mShareType = shareType;
	}

	private int mShareType;

    /**
     * -1 until a caller assigns it.
     */
    public int completeType = -1;
    
	public int getShareType() {
		return mShareType;
	}

	public void setShareType(int mShareType) {
		this.mShareType = mShareType;
	}

	private String tagId = "";

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getDayLabelUrl() {
		return dayLabelUrl;
	}

	public void setDayLabelUrl(String url) {
		this.dayLabelUrl = url;
	}

	/**
	 * When StringUtil.isEmpty holds for the stored content, the app-wide adShareDefaultContent is
	 * returned instead. So after setContent(""), getContent returns the configured default, not
	 * "".
	 */
	public String getContent() {
		if (StringUtil.isEmpty(content)) {
			return VivaApplication.config.adShareDefaultContent;
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    /**
     * Defaults to false.
     */
    public boolean isShowPayView;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each call also logs the string under the "WX-INFO" tag. It prints the raw content field, not
	 * the getContent fallback.
	 */
	@Override
	public String toString() {
		String result = "ShareModel [qqShareType=" + qqShareType
				+ ", mShareType=" + mShareType + ", id=" + id + ", mThumbBmp="
				+ mThumbBmp + ", type=" + type + ", title=" + title
				+ ", content=" + content + ", picPath=" + picPath + ", link="
				+ link + ", imageUrl=" + imageUrl + ", getQqShareType()="
				+ getQqShareType() + ", getThumbBmp()=" + getThumbBmp()
				+ ", getId()=" + getId() + ", getType()=" + getType()
				+ ", getShareType()=" + getShareType() + "]";
		VivaLog.d("WX-INFO", result);
		return result;
	}
}
