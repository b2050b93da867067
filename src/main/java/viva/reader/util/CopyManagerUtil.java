/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "text", doing nothing
 * when no clipboard service is returned.
 */
package viva.reader.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文字到剪贴板
 */
public class CopyManagerUtil {

	public static void copy(String text, Context context) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (manager != null) {
			manager.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}
}
