package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.TabHome;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.fragment.SettingFragment;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.store.VivaDBContract;

/** The settings screen: cache size and clearing, push switches, night mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
	}


	/** Lets the screen's AsyncTasks finish on their real threads until the label reads {@code text}. */
	private static void waitFor(TextView label, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !text.equals(label.getText().toString()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(text, label.getText().toString());
	}

	@Test
	public void cacheSizeIsShownAndClearEmptiesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.cleanFileUtil();
		File cached = new File(FileUtil.instance().getImgDir(), "cached-image");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView total = settings.findViewById(R.id.setting_clear_total);
		waitFor(total, "可清除2.00KB");

		settings.findViewById(R.id.setting_clear_layout).performClick();
		waitFor(total, "可清除0KB");
		assertEquals(settings.getString(R.string.setting_clear_success), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void unreachableServerLeavesPushOnAndTapsShowOrHideSubSwitches() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(settings.findViewById(R.id.setting_clear_total), "可清除0KB");
		ToggleButton push = settings.findViewById(R.id.setting_remind_checkbox);
		assertTrue(push.isChecked());
		assertTrue(SettingFragment.isPushNotification(app));
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_dynamic_remind_layout).getVisibility());

		push.setPressed(true);
		push.performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.setting_dynamic_remind_layout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_system_remind_layout).getVisibility());
	}

	@Test
	public void nightModeIsStoredAndTheScreenRestarts() {
		TabHome.tabHomeInstance = Robolectric.buildActivity(TabHome.class).get();
		try {
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			ToggleButton night = settings.findViewById(R.id.setting_theme_checkbox);
			assertFalse(night.isChecked());
			night.setPressed(true);
			night.performClick();
			assertTrue(SharedPreferencesUtil.getTheme());
			assertTrue(settings.isFinishing());
			assertEquals(SettingActivity.class.getName(),
					shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		} finally {
			TabHome.tabHomeInstance = null;
		}
	}

	@Test
	public void logoutWithUnreachableServerKeepsTheUserLoggedIn() throws Exception {
		AuthorizeModel phone = new AuthorizeModel();
		phone.setType(4);
		phone.setShare_id("13800138000");
		new Login(new JSONObject("{\"uid\":77,\"name\":\"reader\"}"), RuntimeEnvironment.getApplication(), phone);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_logout).getVisibility());

		settings.findViewById(R.id.setting_logout).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("alert");
		confirm.getDialog().findViewById(R.id.dialog_button_right).performClick();
		String fail = settings.getString(R.string.me_logout_fail);
		for (int i = 0; i < 200 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertTrue(LoginUtil.isLogin(settings));
		assertEquals(77, LoginUtil.getLoginId());
	}
}
