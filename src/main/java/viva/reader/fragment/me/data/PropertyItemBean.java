package viva.reader.fragment.me.data;

import java.io.Serializable;

/**
 * One prop of the prop shop (upper or middle layer of the user's picture frame).
 */
public class PropertyItemBean implements Serializable {
	public String mPropertyId;
	public String mName;
	public int mType;
	public String mImageUrl;
	/**
	 * A String, not a number; parse it before comparing it with the user's gold.
	 */
	public String mValue; // 价格（金币）
	public boolean isBought;
	public boolean isSelected;
}
