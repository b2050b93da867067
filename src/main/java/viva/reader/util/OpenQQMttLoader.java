package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * 用 QQ 浏览器打开网页
 */
public class OpenQQMttLoader {

	private static final String MTT_PACKAGE = "com.tencent.mtt";

	public static boolean isBrowserInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(MTT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** extras 不为空时一并放入 Intent；打不开时返回 false */
	public static boolean loadUrl(Context context, String url, Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(MTT_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
