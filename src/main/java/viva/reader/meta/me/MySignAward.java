/*
 * Serializable value for one sign-in award, holding seven String fields set once in the
 * constructor. Only the name, type, image URL and red-count strings have getters.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MySignAward implements Serializable {
	private String mId;
	private String mName;
	private String mType;
	private String mImageUrl;
	/**
	 * Even count-like values such as this one are kept as strings, so callers must parse them
	 * before doing arithmetic.
	 */
	private String mRedCount;
	private String mGoodsId;
	private String mNum;

	public MySignAward(String mId, String mName, String mType, String mImageUrl, String mRedCount,
			String mGoodsId, String mNum) {
		this.mId = mId;
		this.mName = mName;
		this.mType = mType;
		this.mImageUrl = mImageUrl;
		this.mRedCount = mRedCount;
		this.mGoodsId = mGoodsId;
		this.mNum = mNum;
	}

	public String getmName() {
		return mName;
	}

	public String getmType() {
		return mType;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public String getmRedCount() {
		return mRedCount;
	}
}
