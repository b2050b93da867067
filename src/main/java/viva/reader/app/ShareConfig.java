/*
 * Holds the constants that sharing code reads: the app name, the Sina Weibo key, redirect address
 * and permission scope, the QQ app id, and the file path for the chosen share image.
 */
package viva.reader.app;

import viva.reader.util.FileUtil;

public interface ShareConfig {
	String APP_NAME = "VIVA畅读";

	/**
	 * 新浪微博
	 */
	String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	String REDIRECT_URL = "http://www.sina.com";

	/**
	 * The scope is one comma-separated string built by concatenation; every piece but the last
	 * ends in a comma, so an added permission needs its own separator.
	 */
	String SCOPE = "email," + "direct_messages_read," + "direct_messages_write,"
			+ "friendships_groups_read," + "friendships_groups_write,"
			+ "statuses_to_me_read," + "follow_app_official_microblog,"
			+ "invitation_write";

	String QQ_APP_ID="YOUR_QQ_APP_ID";
	
	/** 分享的时候的选中的图片存放的路径 */
	String SHARE_IMG_PATH = FileUtil.instance().getImgDir().getPath() + "/share_img.jpeg";

}
