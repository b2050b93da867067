package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.activity.WBAuthActivity;
import viva.reader.util.LoginUtil;

/** The login screen: phone login against a server that can't be reached, and the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityNewTest {

	private UserLoginActivityNew open() {
		return Robolectric.buildActivity(UserLoginActivityNew.class, new Intent().putExtra("hideThirdLogin", -1))
				.setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneLoginWithUnreachableServerFailsAndStaysLoggedOut() throws Exception {
		UserLoginActivityNew login = open();
		type(login, R.id.new_fragment_me_login_input_phone_number_et, "13800138000");
		type(login, R.id.new_fragment_me_login_input_check_mark, "1234");
		login.findViewById(R.id.new_fragment_me_login_btn).performClick();

		String fail = login.getString(R.string.me_login_fail);
		for (int i = 0; i < 200 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50); // the login request runs on real threads
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue("the loading dialog was shown", loading != null);
		assertFalse("and is closed after the failure", loading.isShowing());
		assertFalse(LoginUtil.isLogin(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void badPhoneOrCodeSendsNothing() {
		UserLoginActivityNew login = open();
		type(login, R.id.new_fragment_me_login_input_phone_number_et, "2380013800");
		login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
		assertEquals(login.getString(R.string.enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());

		type(login, R.id.new_fragment_me_login_input_phone_number_et, "13800138000");
		type(login, R.id.new_fragment_me_login_input_check_mark, "12");
		login.findViewById(R.id.new_fragment_me_login_btn).performClick();
		assertEquals(login.getString(R.string.verify_code_error), ShadowToast.getTextOfLatestToast());
		assertNull("no request, no loading dialog", ShadowDialog.getLatestDialog());
	}

	@Test
	public void codeReplyDecidesBetweenRetryAndCountdown() throws Exception {
		UserLoginActivityNew login = open();
		login.phoneSccuess(new JSONObject("{\"code\":-6301}"));
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());
		login.phoneSccuess(new JSONObject("{\"code\":-6305}"));
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.get_mark_error_please_click_reget), ShadowToast.getTextOfLatestToast());

		login.phoneSccuess(new JSONObject("{\"code\":0}"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TextView label = login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);
		assertTrue(label.getText().toString(), label.getText().toString().matches("5\\ds"));
		assertFalse(login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).isEnabled());
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(login.getString(R.string.get_phone_mark), label.getText().toString());
		assertTrue(login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).isEnabled());
	}

	@Test
	public void cancelledThirdPartySignInsLeaveTheUserLoggedOut() {
		UserLoginActivityNew login = open();
		login.findViewById(R.id.new_fragment_me_login_qq_layout).performClick();
		ShadowLooper.idleMainLooper();

		login.findViewById(R.id.new_fragment_me_login_sina_layout).performClick();
		Intent sina = shadowOf(login).getNextStartedActivity();
		assertEquals(WBAuthActivity.class.getName(), sina.getComponent().getClassName());
		shadowOf(login).receiveResult(sina, Activity.RESULT_CANCELED, null);

		// WeChat isn't installed: its download page opens instead
		login.findViewById(R.id.new_fragment_me_login_weixin_layout).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

		ShadowLooper.idleMainLooper();
		assertNull("no login was attempted", ShadowDialog.getLatestDialog());
		assertFalse(LoginUtil.isLogin(login));
		assertFalse(login.isFinishing());

		ValueAnimator.clearAllAnimations(); // the animation library keeps other tests' animations
		login.findViewById(R.id.login_close).performClick();
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the closing animation's frames
		}
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}
}
