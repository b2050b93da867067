package viva.reader.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.store.VivaDBContract;
import viva.server.ReplacementServer;

/** StartTest's way from the launcher to TabHome as a new user, for the tests of other packages. */
public final class Launch implements AutoCloseable {
	public final ReplacementServer server;
	public final Intent launcher;
	public final ActivityController<GuidanceExActivity> guide;
	public final ActivityController<TabHome> home;

	private Launch() throws Exception {
		TabHome.tabHomeInstance = null; // a new process: an earlier test's home is gone
		server = StartTest.replacementServer();
		launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("viva.reader");
		guide = Robolectric.buildActivity(GuidanceExActivity.class, launcher).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		Intent next = StartTest.nextHome(guide.get());
		StartTest.hostTabActivities();
		home = Robolectric.buildActivity(TabHome.class, next).setup();
	}

	public static Launch toHome() throws Exception {
		return new Launch();
	}

	/** The texts the screen of the view shows. */
	public static List<String> shown(View view) {
		return StartTest.shown(view.getRootView());
	}

	/** Lets the app's background work and what it posts run for a while. */
	public static void settle(int tenths) throws InterruptedException {
		for (int i = 0; i < tenths; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** The first shown view with the id under the view, or null. */
	public static View find(View view, int id) {
		if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap on the shown text: the nearest view under the finger that takes clicks gets it. */
	public static void tap(View view, String text) {
		View found = text(view, text);
		while (!found.hasOnClickListeners()) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

	private static View text(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The news tab's channel pager: the one pager whose pages are the user's channels. */
	public ViewPager channels(int count) {
		return pager(home.get().getWindow().getDecorView(), count);
	}

	private static ViewPager pager(View view, int count) {
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() == count) {
			return (ViewPager) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewPager found = pager(((ViewGroup) view).getChildAt(i), count);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void close() {
		server.close();
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}
}
