package viva.reader.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.server.ReplacementServer;

/** The news tests' device: the server replacement as the app's host, what a screen shows, a user's tap. */
public final class News {
	private News() {
	}

	/** The replacement server, named by the app's host list as the launcher stores it. */
	public static ReplacementServer server() throws Exception {
		return StartTest.replacementServer();
	}

	/** The user of the server's content signs in by phone, as the login reply makes the app's user. */
	public static void login(ReplacementServer server, long uid) throws Exception {
		JSONObject user = server.find("mine/users", "uid", uid);
		AuthorizeModel auth = new AuthorizeModel();
		auth.setType(4);
		auth.setShare_id(user.getString("phone"));
		new Login(ReplacementServer.copy(user), RuntimeEnvironment.getApplication(), auth);
	}

	/** The app keeps one database open across tests. */
	public static void forgetUsers() {
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	/** The texts a 720x1280 screen shows: laid out, visible, with a size and on the screen. */
	public static List<String> shown(Activity activity) {
		List<String> out = new ArrayList<>();
		for (TextView view : texts(activity)) {
			out.add(view.getText().toString());
		}
		return out;
	}

	private static List<TextView> texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		List<TextView> out = new ArrayList<>();
		collect(root, new Rect(0, 0, 720, 1280), out);
		return out;
	}

	private static void collect(View view, Rect clip, List<TextView> out) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		Rect seen = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
		if (view.getVisibility() != View.VISIBLE || !seen.intersect(clip) || seen.height() < 4) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), seen, out);
		}
	}

	/** Waits until the screen shows all the texts. */
	public static void await(Activity activity, String... texts) throws InterruptedException {
		TestServer.await(() -> shown(activity).containsAll(List.of(texts)));
	}

	/** The user taps the shown text: its view, the nearest one that takes taps, or its list row. */
	public static void tap(Activity activity, String text) {
		View view = texts(activity).stream().filter(v -> v.getText().toString().equals(text)).findFirst().orElse(null);
		assertNotNull(text + " is not shown", view);
		for (; !view.hasOnClickListeners() && view.getParent() instanceof View; view = (View) view.getParent()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		view.performClick();
	}

	/** The screen the app started last, of the given kind, as the device runs it. */
	public static <T extends Activity> T started(Class<T> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		TestServer.await(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					next[0] = intent;
				}
			}
			return next[0] != null;
		});
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
