package viva.reader.classlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.TestServer;
import viva.reader.service.LoginService;
import viva.reader.store.VivaDBContract;
import viva.reader.util.LoginUtil;
import viva.reader.home.StartTest;
import viva.server.ReplacementServer;

/** The class area's tests: the replacement as the app's server, a signed-in user, what a screen shows. */
public final class ClassScreens {
	public static final long STUDENT = 1001, TEACHER = 1002;

	private ClassScreens() {
	}

	/** The replacement, stored and applied as the launcher does with the host list its server sends. */
	public static ReplacementServer server() throws Exception {
		return StartTest.replacementServer();
	}

	/**
	 * The user signs in as at the first start: the device login, then the phone login with the code
	 * the server issues. The app's roles (LoginUtil) are student 2 and teacher 1.
	 */
	public static void signIn(ReplacementServer server, long uid) throws Exception {
		server.find("mine/users", "uid", uid).put("roleType", uid == TEACHER ? 1 : 2);
		String phone = server.find("mine/users", "uid", uid).getString("phone");
		Robolectric.buildIntentService(LoginService.class, new Intent()).create().handleIntent();
		UserLoginActivityNew login = Robolectric.buildActivity(UserLoginActivityNew.class,
				new Intent().putExtra("hideThirdLogin", -1)).setup().get();
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
		login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
		TestServer.await(() -> server.find("mine/codes", "phone", phone) != null);
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark))
				.setText(server.find("mine/codes", "phone", phone).getString("code"));
		login.findViewById(R.id.new_fragment_me_login_btn).performClick();
		TestServer.await(() -> LoginUtil.isLogin(login) && LoginUtil.getLoginId() == uid);
	}

	/** The app keeps one database open across tests. */
	public static void forgetUsers() {
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}

	/** The texts a screen of 720x1280 shows: laid out as the device does, and inside the screen. */
	public static List<String> shown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		List<String> out = new ArrayList<>();
		texts(root, new Rect(0, 0, 720, 1280), out);
		return out;
	}

	private static void texts(View view, Rect clip, List<String> out) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		Rect in = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
		if (view.getVisibility() == View.VISIBLE && in.intersect(clip)) {
			if (view instanceof TextView) {
				out.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), in, out);
			}
		}
	}

	/** Waits until the screen shows all the texts. */
	public static void awaitShown(Activity activity, String... texts) throws InterruptedException {
		try {
			TestServer.await(() -> shown(activity).containsAll(List.of(texts)));
		} catch (AssertionError e) {
			throw new AssertionError("shown: " + shown(activity) + " wanted " + List.of(texts));
		}
	}

	/** The row of a list that shows the text (the rows the list has laid out). */
	public static View row(Activity activity, int list, String text) {
		ViewGroup rows = activity.findViewById(list);
		shown(activity);
		for (int i = 0; i < rows.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(rows.getChildAt(i), new Rect(0, 0, 720, 1280), texts);
			if (texts.contains(text)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The screen of that type the app started last, as the device starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent, found = null;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			found = type.getName().equals(intent.getComponent().getClassName()) ? intent : found;
		}
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " was started");
		}
		return Robolectric.buildActivity(type, found).setup().get();
	}
}
