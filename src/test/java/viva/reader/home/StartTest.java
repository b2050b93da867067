package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.meta.Login;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.reader.util.SharedPreferencesUtil;
import viva.server.ReplacementServer;

/** The start job: from the launcher, past the privacy dialog, to TabHome with its five tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class StartTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	@Test
	public void launcherLeadsToTabHomeShowingTheServersFeedForTheGuest() throws Exception {
		try (ReplacementServer server = replacementServer()) {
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
			assertTrue("the device login gave a guest", Login.getLoginId(guide) > 0);

			hostTabActivities();
			TabHome home = Robolectric.buildActivity(TabHome.class, next).setup().get();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			ViewPager pages = home.findViewById(R.id.tab_content);
			assertEquals(5, pages.getAdapter().getCount());
			String title = server.all("feed/50001").get(0).getJSONArray("items").getJSONObject(0).getString("title");
			TestServer.await(() -> shown(home.getWindow().getDecorView()).contains(title));
		}
	}

	/** The texts a screen of 720x1280 shows, laid out as the device does before it draws. */
	static List<String> shown(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return texts(root);
	}

	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				out.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Runs the replacement of the app's server and points the app at it as the launcher does with the
	 * host list its server sends: stored, then applied.
	 */
	public static ReplacementServer replacementServer() throws Exception {
		ReplacementServer server = new ReplacementServer();
		SharedPreferencesUtil.setDomainNameData(server.hosts().toString());
		HttpAddressUtil.setData(server.hosts());
		return server;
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

	/** The device runs the background services the app started (LoginService's device login). */
	static void runStartedServices(Activity activity) {
		Intent service;
		while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			Class<?> type = ReflectionHelpers.loadClass(StartTest.class.getClassLoader(), service.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
			}
		}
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
			runStartedServices(guide);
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
