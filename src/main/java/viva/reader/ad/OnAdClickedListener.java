package viva.reader.ad;

import viva.reader.meta.AdItem;
import viva.reader.meta.AdItem.AdFocus;

/**
 * @Fun:	广告监听器
 * @Usage:	用于广告点击事件，回传信息
 */
public interface OnAdClickedListener {
	/**
	 * 广告点击
	 */
	public void onAdClicked(AdItem ownFocus,AdFocus fullScreen);
}
