package viva.reader.util;

/**
 * 字符串宽度统计
 */
public class StringUtils {

	/**
	 * 按半角字符计数：全角字符（非 ASCII）算 2 个，半角字符算 1 个
	 */
	public static int strOfHalfAngleNum(String str) {
		if (str == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < str.length(); i++) {
			num += str.charAt(i) > 0x7F ? 2 : 1;
		}
		return num;
	}
}
