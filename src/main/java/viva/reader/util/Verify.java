/*
 * Takes the hash code of the app's first signing certificate and compares it with a fixed constant
 * to tell whether the running build carries the release signature.
 */
package viva.reader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Verify {

	private final static String TAG = "Verify";
	private final static int RELEASE_SIGNATURE = 81333344;


	/**
	 * Returns 0 when the package cannot be found, and logs the hash on every call.
	 */
	public static int getSignature (Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String packageName = ctx.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		int hashcode;

		try {
			packageInfo = pm.getPackageInfo(packageName,flags);
			hashcode = packageInfo.signatures[0].hashCode();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			hashcode = 0;
		}

		VivaLog.i(TAG,"Signature hashCode = "+hashcode);
		return hashcode;
	}

	public static boolean isReleaseVersion(Context ctx) {

		return (RELEASE_SIGNATURE == getSignature(ctx));
	}
}
