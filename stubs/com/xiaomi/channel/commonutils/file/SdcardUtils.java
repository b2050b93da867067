// Working replacement for a Xiaomi MiPush helper (com.xiaomi.channel.commonutils.file.SdcardUtils): whether
// external storage is mounted and writable.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class SdcardUtils {
	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
