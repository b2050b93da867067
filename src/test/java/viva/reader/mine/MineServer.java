package viva.reader.mine;

import android.graphics.Canvas;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.app.VivaApplication;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.HttpHelper;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.home.StartTest;
import viva.server.ReplacementServer;

/** The mine tests' device: the replacement server, a user signed in by phone, the texts a screen shows. */
public final class MineServer {
	private MineServer() {
	}

	/** Runs the replacement server and points the app at it as the launcher does with its host list; no one is signed in. */
	public static ReplacementServer start() throws Exception {
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
		return StartTest.replacementServer();
	}

	/** The device's guest (as the start makes it), then the phone's user signs in with the code the server sent. */
	public static void signIn(ReplacementServer server, String phone) throws Exception {
		VivaApplication.setUser(new HttpHelper().login(new AuthorizeModel(), false, false).getData());
		server.add("mine/codes", new JSONObject().put("phone", phone).put("code", "123456"));
		AuthorizeModel phoneLogin = new AuthorizeModel();
		phoneLogin.setType(4);
		phoneLogin.setShare_id(phone);
		phoneLogin.setCode("123456");
		VivaApplication.setUser(new HttpHelper().login(phoneLogin, true, false).getData());
	}

	/** A user's tap, not a quick second tap (the app drops taps within its click interval). */
	public static void tap(View view) {
		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		view.performClick();
	}

	/** The texts a screen of 720x1280 shows (laid out as the device does before it draws), on the screen only. */
	public static List<String> shown(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		root.draw(new Canvas()); // runs what moves on drawing (a pager's scroll)
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (view.getVisibility() != View.VISIBLE || at[1] >= 1280 || at[0] >= 720 || at[1] + view.getHeight() <= 0
				|| at[0] + view.getWidth() <= 0) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			collect(((android.view.ViewGroup) view).getChildAt(i), out);
		}
	}
}
