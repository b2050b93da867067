package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.GuidanceExActivity;

/** The start job: from the launcher, past the privacy dialog, to TabHome with its five tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class StartTest {

	@Test
	public void launcherLeadsToTabHomeWithFiveTabs() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("viva.reader");
		assertEquals(GuidanceExActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof VivaApplication);

		GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertNotNull("a new user is asked about privacy", privacy);
		privacy.findViewById(R.id.btn_enter).performClick();
		assertTrue(!privacy.isShowing());

		Intent next = nextHome(guide);
		assertEquals(TabHome.class.getName(), next.getComponent().getClassName());

		hostTabActivities();
		ActivityController<TabHome> home = Robolectric.buildActivity(TabHome.class, next).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pages = home.get().findViewById(R.id.tab_content);
		assertEquals(5, pages.getAdapter().getCount());
	}

	/**
	 * The host's part for TabHome's child activities: LocalActivityManager starts them through
	 * ActivityThread, which on a device holds the system context that Robolectric leaves unset.
	 */
	static void hostTabActivities() {
		Object thread = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(StartTest.class.getClassLoader(), "android.app.ActivityThread"),
				"currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
	}

	/** The user allows what the app asks for at its first start. */
	static void grant(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Lets the launcher run as a new user would: at the guide's last page, a tap opens home. */
	static Intent nextHome(GuidanceExActivity guide) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Intent next;
			while ((next = shadowOf(guide).getNextStartedActivity()) != null) {
				if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
					grant(guide);
				} else if (TabHome.class.getName().equals(next.getComponent().getClassName())) {
					return next;
				}
			}
			ViewPager pager = guide.findViewById(R.id.fragment_gradence_gift_pager);
			if (pager != null && guide.guidanceGiftFragmentIsClick) {
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				long now = SystemClock.uptimeMillis();
				pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
				pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			}
			Thread.sleep(100); // the app's background work runs on real threads
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		throw new AssertionError("the launcher never opened TabHome");
	}
}
