/*
 * Tests the settings screen, reached from the mine tab, on a Robolectric-run app backed by a
 * ReplacementServer whose records each test reads or checks after acting. One test works in order:
 * it signs in, turns on the system-notification switch until the server stores it, then logs out
 * through the confirm dialog. Another opens 帮助中心 and checks which bundled page each pager tab
 * shows, using the page helper. A third enters MeHandleFragmentActivity directly at screen 5.
 */
package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.activity.HelpCenterFragment;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.home.Launch;
import viva.reader.util.LoginUtil;
import viva.server.ReplacementServer;

/** Settings from the mine tab: the push switches as the server keeps them, a switch stored, logging out, 帮助中心's pages, and the settings reopened after a theme switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Signed in as reader 1001, whose stored push settings leave the system switch off until the
	 * click below.
	 */
	@Test
	public void pushSwitchesFollowTheServerAndLogoutLeavesAGuest() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_setting));
			SettingActivity settings = Launch.opened(SettingActivity.class);
			await(() -> shown(settings).containsAll(List.of("推送通知", "系统通知", "退出登录")));
			ToggleButton system = settings.findViewById(R.id.setting_system_remind_checkbox);
			assertFalse(system.isChecked());

			// The switch is marked pressed before the click, as a finger press leaves it.
			system.setPressed(true);
			system.performClick();
			// Passes only once the server's user record 1001 holds pushSettings.sys as 1, so the
			// click had to reach the server, not only the switch.
			await(() -> server.find("mine/users", "uid", 1001).optJSONObject("pushSettings").optInt("sys") == 1);

			settings.findViewById(R.id.setting_logout).performClick();
			// Runs pending main-thread work so the confirm dialog tagged "alert" is attached
			// before its right button is clicked.
			ShadowLooper.idleMainLooper();
			((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("alert")).getDialog()
					.findViewById(R.id.dialog_button_right).performClick();
			await(() -> settings.getString(R.string.me_logout_success).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(LoginUtil.isLogin(settings));
			// After logout the app holds a login id again, but for a different server record, one
			// of type 1.
			assertEquals(1, server.find("mine/users", "uid", LoginUtil.getLoginId()).optInt("type"));
			assertTrue(LoginUtil.getLoginId() != 1001);
		}
	}

	@Test
	public void helpCenterShowsItsTwoPagesAndTheirTabsSwitchThem() throws Exception {
		// No sign-in here: 帮助中心 opens without a reader.
		try (ReplacementServer server = Launch.server()) {
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_setting));
			SettingActivity settings = Launch.opened(SettingActivity.class);
			Launch.apart();
			Launch.tap(settings, "帮助中心");
			MeHandleFragmentActivity help = Launch.opened(MeHandleFragmentActivity.class);
			await(help, "帮助中心", "新功能介绍", "使用指南");
			// The first tab's WebView must hold the bundled page whose HTML title is 新功能介绍;
			// tapping the second tab must swap it for 使用指南's.
			assertTrue(Launch.assetPage(page(help)).contains("<title>新功能介绍</title>"));
			Launch.tap(help, "使用指南");
			assertTrue(Launch.assetPage(page(help)).contains("<title>使用指南</title>"));
		}
	}

	/** The me screen reopened from settings after a theme switch opens MeHandleFragmentActivity's screen 5: the settings again. */
	@Test
	public void meHandleScreenFiveShowsTheSettings() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			MeHandleFragmentActivity.invoke(Robolectric.buildActivity(MeActivityMe.class).setup().get(), 5);
			await(Launch.opened(MeHandleFragmentActivity.class), "设置", "推送通知", "系统通知");
		}
	}

	/** The help page the pager shows: the WebView of the page at its current item. */
	private static WebView page(MeHandleFragmentActivity help) {
		int current = ((ViewPager) help.findViewById(R.id.help_center_container)).getCurrentItem();
		for (Fragment page : help.getSupportFragmentManager().getFragments()) {
			// The fragment manager may also hold fragments of pages kept beside the current one,
			// so a page is matched by its "index" argument against the pager's current item.
			if (page instanceof HelpCenterFragment.WebFragment && page.getArguments().getInt("index") == current) {
				return (WebView) page.getView();
			}
		}
		throw new AssertionError("no help page at " + current);
	}
}
