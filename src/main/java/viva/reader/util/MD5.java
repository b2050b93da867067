package viva.reader.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字符串（UTF-8）的 MD5，32 位小写十六进制；null 返回 null */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	static MessageDigest newDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5");
	}
}
