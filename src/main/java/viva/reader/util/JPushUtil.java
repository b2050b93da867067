package viva.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送标签、别名的辅助检查
 */
public class JPushUtil {

	/** 标签和别名只能由字母、数字、汉字及 _ @ ! # $ & * + = . | 组成 */
	private static final Pattern TAG_PATTERN = Pattern.compile("^[\\u4E00-\\u9FA5\\w@!#$&*+=.|]+$");

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_PATTERN.matcher(s).matches();
	}
}
