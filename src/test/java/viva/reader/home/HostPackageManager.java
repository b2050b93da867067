package viva.reader.home;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part that Robolectric lacks: on a device, ActivityThread asks the package manager for
 * the SDK sandbox's package when LocalActivityManager starts TabHome's child activities.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
	@Implementation
	protected String getSdkSandboxPackageName() {
		// Always the platform's SDK sandbox package, whatever the app is. The call only needs an
		// answer that Robolectric's package manager doesn't give.
		return "com.android.sdksandbox";
	}
}
