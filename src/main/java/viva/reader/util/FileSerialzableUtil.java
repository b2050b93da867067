/*
 * Stores one ArticleMessage per file with Java object serialization and reads it back. Both
 * methods only log I/O errors and always close the stream; deserialize returns null for a missing
 * file, an unreadable stream or an object of another type.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import viva.reader.meta.article.ArticleMessage;

/**
 * 文章信息写入文件和从文件读出（Java 序列化）
 */
public class FileSerialzableUtil {

	private static final String TAG = "FileSerialzableUtil";

	public static void serialize(File file, ArticleMessage message) {
		ObjectOutputStream out = null;
		try {
			// Opening the output stream truncates any existing file before the new object is
			// written.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(message);
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** 文件不存在或内容不对时返回 null */
	public static ArticleMessage deserialize(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			Object object = in.readObject();
			// An object of another type in the file yields null instead of a ClassCastException.
			return object instanceof ArticleMessage ? (ArticleMessage) object : null;
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
