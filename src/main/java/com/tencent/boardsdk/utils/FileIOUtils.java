package com.tencent.boardsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files of the whiteboard SDK.
 */
public class FileIOUtils {

	/** The whole file as text in the given charset, or null when it cannot be read. */
	public static String readFile2String(File file, String charsetName) {
		// A null, missing or folder path gives null.
		if (file == null || !file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// An unknown charset throws UnsupportedEncodingException, an IOException, so it also
			// gives null.
			return out.toString(charsetName);
		} catch (IOException e) {
			return null;
		}
	}
}
