package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：字符串与文件摘要
 */
public class MD5Util {

	public static String getMD5(String str) {
		return MD5.md5(str);
	}

	/** 课程支付参数签名：参数串的 MD5 */
	public static String classPaySign(String params) {
		return MD5.md5(params);
	}

	/** 文件内容的 MD5；不是文件时返回 null */
	public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
		if (file == null || !file.isFile()) {
			return null;
		}
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		}
		return MD5.toHex(digest.digest());
	}
}
