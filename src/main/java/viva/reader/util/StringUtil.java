package viva.reader.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

import viva.reader.bean.ContactsInfo;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * null、空串以及服务器返回的字面值 "null" 都视为空
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
	}

	public static boolean strEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * null 返回空串，否则返回原值
	 */
	public static String getRealOrEmpty(String str) {
		return str == null ? "" : str;
	}

	/** 保留两位小数 */
	public static String doubleToString(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static String doubleToString(String value) {
		return doubleToString(AndroidUtil.parseDouble(value));
	}

	/** 保留一位小数 */
	public static String doubleToOneDecimalString(double value) {
		return new DecimalFormat("0.0").format(value);
	}

	/** 取整显示 */
	public static String doubleFormatInt(double value) {
		return new DecimalFormat("0").format(value);
	}

	public static String getTagName(String name) {
		return name == null ? "" : name.trim();
	}

	/**
	 * 按汉字计的长度：两个半角字符算一个字
	 */
	public static int getLength(String str) {
		if (str == null) {
			return 0;
		}
		return (StringUtils.strOfHalfAngleNum(str) + 1) / 2;
	}

	/**
	 * 把内容中 "@昵称\u2005" 的位置生成 "uid:offset:length" 形式、以逗号分隔的元信息
	 */
	public static String getContentMeta(List<ContactsInfo> contacts, String content) {
		StringBuilder meta = new StringBuilder();
		if (contacts == null || content == null) {
			return meta.toString();
		}
		for (ContactsInfo info : contacts) {
			if (info == null || info.getNickName() == null) {
				continue;
			}
			String at = "@" + info.getNickName();
			int offset = content.indexOf(at + "\u2005");
			if (offset < 0) {
				continue;
			}
			if (meta.length() > 0) {
				meta.append(",");
			}
			meta.append(info.getUid()).append(":").append(offset).append(":").append(at.length());
		}
		return meta.toString();
	}
}
