/*
 * Delegates to the platform Base64 encoder with the NO_WRAP flag, returning the encoded ASCII
 * bytes.
 */
package viva.reader.util;

/**
 * Base64 编码（不换行）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
