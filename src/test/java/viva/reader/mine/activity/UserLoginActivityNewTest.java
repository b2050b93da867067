package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.Launch;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.network.HttpHelper;
import viva.reader.util.LoginUtil;
import viva.server.ReplacementServer;

/** Phone login from the mine tab: the code the server logs (as the SMS would bring it) signs the guest in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityNewTest {

	@Test
	public void guestSignsInWithTheLoggedCodeAndTheTabShowsTheReader() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VivaApplication.setUser(new HttpHelper().login(new AuthorizeModel(), false, false).getData()); // the start's guest
			ActivityController<MeActivityMe> tab = Robolectric.buildActivity(MeActivityMe.class).setup();
			MeActivityMe me = tab.get();
			// A guest's tap on the header starts the login screen. Its intent is taken below and
			// built by hand.
			Launch.tap(me.findViewById(R.id.me_layout_new_header_image));
			Intent next = shadowOf(me).getNextStartedActivity();
			UserLoginActivityNew login = Robolectric.buildActivity(UserLoginActivityNew.class, next).setup().get();
			signIn(server, login, "13800000001");
			// 1001 is the server's uid for this phone number.
			assertEquals(1001, Login.getLoginId(login));
			tab.pause().resume(); // back on the tab
			await(() -> Launch.shown(me).contains("读者小林"));
		}
	}

	/** The phone's login on the screen: its number, the code the server logs (as the SMS would bring it), 登录; the screen closes. */
	public static void signIn(ReplacementServer server, UserLoginActivityNew login, String phone) throws Exception {
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
		// Asks for a code. The server writes it to its log instead of sending an SMS.
		login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
		await(() -> server.log.stream().anyMatch(line -> line.startsWith("sign-in code for " + phone)));
		String sms = server.log.stream().filter(line -> line.startsWith("sign-in code for " + phone)).findFirst().get();
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText(sms.substring(sms.length() - 6));
		login.findViewById(R.id.new_fragment_me_login_btn).performClick();
		// Returns only once the reader is signed in and the screen is closing, so callers can
		// carry on from the screen beneath.
		await(() -> LoginUtil.isLogin(login) && login.isFinishing());
	}
}
