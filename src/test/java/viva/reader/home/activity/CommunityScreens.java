package viva.reader.home.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.home.StartTest;
import viva.server.ReplacementServer;

/** The community tests' screens: the replacement server, what a screen shows, and a user's taps. */
public final class CommunityScreens {
	private CommunityScreens() {
	}

	/** Runs the replacement of the app's server and points the app at it, as the stored host list does. */
	public static ReplacementServer server() throws Exception {
		return StartTest.replacementServer();
	}

	/** Signs in a user of the server's content, as the phone login's answer does. */
	public static void signIn(ReplacementServer server, long uid) throws Exception {
		JSONObject user = server.find("mine/users", "uid", uid);
		AuthorizeModel phone = new AuthorizeModel();
		phone.setType(4);
		phone.setShare_id(user.getString("phone"));
		new Login(new JSONObject().put("uid", uid).put("name", user.getString("name")).put("tk", "t" + uid),
				RuntimeEnvironment.getApplication(), phone);
	}

	/** The texts a 720x1280 screen shows. */
	public static List<String> shown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				out.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Taps the shown text as a user does: the nearest view that takes the click, or the list row
	 * holding it; the lists are scrolled down until the text shows.
	 */
	public static void tap(Activity activity, String text) {
		shown(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		for (int i = 0; view == null && i < 20; i++) {
			scroll(activity.getWindow().getDecorView());
			shown(activity);
			view = find(activity.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("no " + text + " in " + shown(activity));
		}
		for (View child = view; ; child = (View) child.getParent()) {
			if (child.hasOnClickListeners()) {
				child.performClick();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	private static void scroll(View view) {
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			list.setSelection(Math.min(list.getCount() - 1, list.getFirstVisiblePosition() + 2));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			scroll(((ViewGroup) view).getChildAt(i));
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The screen the activity started last, set up as the device does; fails when it started none of that type. */
	public static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
