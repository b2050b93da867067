package viva.reader.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.server.ReplacementServer;

/**
 * The tests' device, beside StartTest: the replacement as the app's server, the way from the launcher
 * to TabHome as a new user, a user who signs in, what a screen of 720x1280 shows, a user's taps, the
 * screen a tap opened, and the waits while the app's background work runs.
 */
public final class Launch implements AutoCloseable {
	public final ReplacementServer server;
	public final Intent launcher;
	public final ActivityController<GuidanceExActivity> guide;
	public final ActivityController<TabHome> home;

	private Launch() throws Exception {
		TabHome.tabHomeInstance = null; // a new process: an earlier test's home is gone
		// The server comes first: it forgets the users and points the app at the replacement
		// before the launcher sends any request.
		server = server();
		launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("viva.reader");
		guide = Robolectric.buildActivity(GuidanceExActivity.class, launcher).setup();
		// Accepting the privacy dialog a new user sees lets the guide go on.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		Intent next = nextHome(guide.get());
		// This must run before TabHome is built, because its setup starts the tab activities
		// through ActivityThread.
		hostTabActivities();
		home = Robolectric.buildActivity(TabHome.class, next).setup();
	}

	/** StartTest's way from the launcher to TabHome as a new user. */
	public static Launch toHome() throws Exception {
		return new Launch();
	}

	/** The news tab's channel pager: the one pager whose pages are the user's channels. */
	public ViewPager channels(int count) {
		// Only visible pagers count, so a hidden tab's pager with the same page count isn't taken.
		// The first match wins.
		for (ViewPager pager : visible(home.get().getWindow().getDecorView(), ViewPager.class)) {
			if (pager.getAdapter() != null && pager.getAdapter().getCount() == count) {
				return pager;
			}
		}
		// Null when no visible pager has exactly count pages.
		return null;
	}

	@Override
	public void close() {
		server.close();
		// Users are forgotten on close as well, so the next test in the class starts with no one
		// signed in.
		forgetUsers();
	}

	/**
	 * Runs the replacement of the app's server and points the app at it as the launcher does with the
	 * host list its server sends: stored, then applied. No one is signed in yet.
	 */
	public static ReplacementServer server() throws Exception {
		forgetUsers();
		ReplacementServer server = new ReplacementServer();
		// The same hosts are stored in preferences and then applied, in the launcher's order.
		SharedPreferencesUtil.setDomainNameData(server.hosts().toString());
		HttpAddressUtil.setData(server.hosts());
		return server;
	}

	/** The app keeps one database open across the tests of a class: its users go. */
	public static void forgetUsers() {
		// There is no selection: every user row the provider holds is asked to go.
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	/**
	 * The host's part for TabHome's child activities: LocalActivityManager starts them through
	 * ActivityThread, which on a device holds the system context that Robolectric leaves unset.
	 */
	public static void hostTabActivities() {
		Object thread = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(Launch.class.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
		// Sets a private field of the platform's thread through reflection. It must come before
		// TabHome's setup, and setting it again only sets the same context.
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
	}

	/** The user allows what the app asks for at its first start. */
	public static void grant(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Granted in the application's shadow too, so permission checks agree with the result
		// delivered below.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		// All zeros, because PackageManager.PERMISSION_GRANTED is 0, so every permission asked for
		// reads as granted.
		int[] results = new int[request.requestedPermissions.length];
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** The device runs the background services the app started (LoginService's device login). */
	public static void runStartedServices(Activity activity) {
		Intent service;
		while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			// Only IntentServices run, synchronously through handleIntent. Other started services
			// are taken from the queue and dropped.
			Class<?> type = ReflectionHelpers.loadClass(Launch.class.getClassLoader(), service.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
			}
		}
	}

	/** Lets the launcher run as a new user would: at the guide's last page, a tap opens home. */
	public static Intent nextHome(GuidanceExActivity guide) throws InterruptedException {
		// At most 50 rounds of settle(1), about 5 s of real time, before failing.
		for (int i = 0; i < 50; i++) {
			Intent next;
			// Drains all started activities each round: permission requests are granted, TabHome's
			// intent ends the wait, and anything else is dropped.
			while ((next = shadowOf(guide).getNextStartedActivity()) != null) {
				if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
					grant(guide);
				} else if (TabHome.class.getName().equals(next.getComponent().getClassName())) {
					return next;
				}
			}
			runStartedServices(guide);
			ViewPager pager = guide.findViewById(R.id.fragment_gradence_gift_pager);
			// The tap is sent only once the guide marks the gift pager clickable.
			if (pager != null && guide.guidanceGiftFragmentIsClick) {
				// Moves straight to the last page. A down and an up at (10, 10), 50 ms apart, then
				// make a tap on it.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				long now = SystemClock.uptimeMillis();
				pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
				pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			}
			settle(1);
		}
		throw new AssertionError("the launcher never opened TabHome");
	}

	/**
	 * The user of the phone signs in through the app's own requests: the device login of the start
	 * gives a guest, then the phone login takes the code that the server issues for the phone.
	 */
	public static void signIn(ReplacementServer server, String phone) throws Exception {
		VivaApplication.setUser(new HttpHelper().login(new AuthorizeModel(), false, false).getData());
		new HttpHelper().getVerifyCode(phone);
		AuthorizeModel login = new AuthorizeModel();
		login.setType(4);
		login.setShare_id(phone);
		// The code is read back from the server's record for the phone, so getVerifyCode must have
		// run first.
		login.setCode(server.find("mine/codes", "phone", phone).getString("code"));
		VivaApplication.setUser(new HttpHelper().login(login, true, false).getData());
	}

	/** The texts the screen shows: laid out and drawn as the device does, visible and on the screen. */
	public static List<String> shown(Activity activity) {
		List<String> out = new ArrayList<>();
		for (TextView view : texts(activity)) {
			out.add(view.getText().toString());
		}
		return out;
	}

	private static List<TextView> texts(Activity activity) {
		View root = activity.getWindow().getDecorView().getRootView(); // a TabHome tab's screen lies in TabHome's
		// Always 720x1280 px, whatever screen is configured. The tests' 720x1280 checks rest on
		// this size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		root.draw(new Canvas()); // runs what moves on drawing (a pager's scroll)
		List<TextView> out = new ArrayList<>();
		// Only this activity's own decor is walked, though the whole root was laid out.
		collect(activity.getWindow().getDecorView(), new Rect(0, 0, 720, 1280), TextView.class, out);
		return out;
	}

	/** The views of the type under the view that are visible, as their parents are. */
	public static <T> List<T> visible(View view, Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(view, null, type, out);
		return out;
	}

	/** The first visible view with the id under the view, or null. */
	public static View find(View view, int id) {
		return visible(view, View.class).stream().filter(v -> v.getId() == id).findFirst().orElse(null);
	}

	/** Collects the visible views of the type; with a clip, only those that show inside it. */
	private static <T> void collect(View view, Rect clip, Class<T> type, List<T> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (clip != null) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			Rect seen = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
			// A view with under 4 px showing counts as off screen. A view that shows narrows the
			// clip for its children, e.g. a child at y 1270–1300 in a 0–1280 clip shows 1270–1280,
			// which is 10 px.
			if (!seen.intersect(clip) || seen.height() < 4) {
				return;
			}
			clip = seen;
		}
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), clip, type, out);
		}
	}

	/** The row of the list (the rows it has laid out) that shows the text. */
	public static View row(Activity activity, int list, String text) {
		ViewGroup rows = activity.findViewById(list);
		// Lays the screen out first, so the rows and their texts are current.
		shown(activity);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row counts when any visible text in it equals the text in full.
			for (TextView view : visible(rows.getChildAt(i), TextView.class)) {
				if (view.getText().toString().equals(text)) {
					return rows.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * The user taps the shown text: the nearest view under the finger that takes taps gets it, or the
	 * list row that holds it; the lists scroll down until the text shows.
	 */
	public static void tap(Activity activity, String text) {
		View view = null;
		// Up to 20 rounds. Each round moves every visible list down two rows and looks again.
		for (int i = 0; i < 20 && (view = texts(activity).stream().filter(v -> v.getText().toString().equals(text)).findFirst()
				.orElse(null)) == null; i++) {
			for (ListView list : visible(activity.getWindow().getDecorView(), ListView.class)) {
				// Never past the last row, e.g. first visible 5 in a list of 6 gives min(5, 7) =
				// 5.
				list.setSelection(Math.min(list.getCount() - 1, list.getFirstVisiblePosition() + 2));
			}
		}
		assertNotNull(text + " is not shown: " + shown(activity), view);
		// Climbs to the first ancestor with a click listener. A child of an AdapterView gets an
		// item click instead. With neither, the topmost view is clicked.
		for (; view.getParent() instanceof View; view = (View) view.getParent()) {
			if (view.hasOnClickListeners()) {
				break;
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** A user's tap on the view, apart from the one before. */
	public static void tap(View view) {
		apart();
		view.performClick();
	}

	/** Time passes as between a user's taps: the app drops a tap that follows another within its click interval. */
	public static void apart() {
		// Clears the app's remembered click time and moves the clock on 5 s.
		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
	}

	/** The screen of the type that the app started (the first since those taken), set up and laid out as the device does. */
	public static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		await(() -> {
			Intent intent;
			// Takes started activities from the application's queue until one of the type comes.
			// Those before it are consumed.
			while (next[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Intents with no component are passed over.
				next[0] = intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()) ? intent : null;
			}
			return next[0] != null;
		});
		// Robolectric doesn't start it: the activity is built here from the intent the app sent.
		T activity = Robolectric.buildActivity(type, next[0]).setup().get();
		shown(activity);
		return activity;
	}

	/** The page of the app's assets (file:///android_asset/...) that the WebView was last given: Robolectric's WebView shows none. */
	public static String assetPage(WebView web) throws IOException {
		String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
		// Fails unless the last URL is an asset page. String.valueOf turns no URL into "null",
		// which fails too.
		assertTrue(url, url.startsWith("file:///android_asset/"));
		try (InputStream in = web.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper while the app's background threads work, until done holds (30 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of settle(1), each sleeping 100 ms, make 30 s at most. done is checked once
		// more for the assertion.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			settle(1);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the screen shows all the texts. */
	public static void await(Activity activity, String... texts) throws InterruptedException {
		try {
			// Each text must equal some shown text in full, not just appear inside one.
			await(() -> shown(activity).containsAll(List.of(texts)));
		} catch (AssertionError e) {
			throw new AssertionError("shown: " + shown(activity) + " wanted " + List.of(texts));
		}
	}

	/** Whether the view is laid out (not 0 px) and lies whole inside the window's view (a dialog's decor). */
	public static boolean inside(View view, View window) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A view with height 0 is never inside, and all four edges must lie in the window. E.g.
		// top 1200 with height 100 in a 1280 px window fails, since 1300 > 1280.
		return view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight() && at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth();
	}

	/** Lets the app's background work and what it posts run for a while. */
	public static void settle(int tenths) throws InterruptedException {
		for (int i = 0; i < tenths; i++) {
			Thread.sleep(100); // the app's background work runs on real threads
			// Then runs what the threads posted, moving the main looper's clock 1 s.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
