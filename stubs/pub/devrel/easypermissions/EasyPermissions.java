// Working replacement for EasyPermissions (pub.devrel.easypermissions.EasyPermissions), only the one method the
// app calls. The served EasyPermissions (3.0.0) is built on AndroidX, and its AndroidX closure clashes with the
// support 28.0.0 libraries this app uses, so it is not pulled in.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class EasyPermissions {
	/**
	 * After a denial: true when the system will show no more rationale for the permission, i.e. the user chose
	 * "don't ask again" and only the settings screen can grant it.
	 */
	public static boolean permissionPermanentlyDenied(Activity activity, String permission) {
		return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}
}
