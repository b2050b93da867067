package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.StartTest;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.TestServer;
import viva.reader.service.LoginService;
import viva.reader.store.VivaDBContract;
import viva.reader.util.LoginUtil;
import viva.server.ReplacementServer;

/** The 私塾 tab from the start: its 杂志 and 课程 pages show the server's feeds and switch by their titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VipActivityTest {
	@Before
	@After
	public void forgetHome() { // the app keeps its database and its TabHome (which the launcher then won't start again) across tests
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
		ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", null);
	}

	@Test
	public void vipTabShowsMagazineAndCoursePages() throws Exception {
		try (ReplacementServer server = server()) {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("viva.reader");
			GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
			Intent home = ReflectionHelpers.callStaticMethod(StartTest.class, "nextHome", ReflectionHelpers.ClassParameter.from(GuidanceExActivity.class, guide));
			ReflectionHelpers.callStaticMethod(StartTest.class, "hostTabActivities");
			TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();
			ViewPager tabs = tabHome.findViewById(R.id.tab_content);
			TestServer.await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
			tabs.setCurrentItem(1, false);
			TestServer.await(() -> shown(tabHome.getWindow().getDecorView()).contains("付费专区"));
			VipActivity vip = (VipActivity) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_VIP);
			List<String> magazines = shown(vip.getWindow().getDecorView());
			assertTrue(magazines.toString(), magazines.containsAll(List.of("杂志", "课程", "我的订阅", "付费课程", "山海奇谈", "城市画报", "共36期")));

			vip.findViewById(R.id.vip_kecheng_text).performClick();
			ViewPager pages = vip.findViewById(R.id.vip_tab_viewpager);
			assertEquals(1, pages.getCurrentItem());
			TestServer.await(() -> shown(vip.getWindow().getDecorView()).containsAll(List.of("全部分类", "零基础", "水彩风景十二讲")));
			assertTrue(page(vip, 1).getHeight() > 1000);
		}
	}

	/** The replacement server, as the app's stored host list names it (StartTest.replacementServer). */
	public static ReplacementServer server() {
		return ReflectionHelpers.callStaticMethod(StartTest.class, "replacementServer");
	}

	/** The 私塾 tab as TabHome starts it, with its pages loaded from the server. */
	public static VipActivity open() throws Exception {
		VipActivity vip = Robolectric.buildActivity(VipActivity.class, VipActivity.getIntent(RuntimeEnvironment.getApplication()))
				.setup().get();
		TestServer.await(() -> page(vip, 0) != null && page(vip, 1) != null && shown(vip.getWindow().getDecorView()).contains("付费专区"));
		return vip;
	}

	/** The list of a page of the tab (0 杂志, 1 课程). */
	public static ListView page(VipActivity vip, int index) {
		for (Fragment f : vip.getSupportFragmentManager().getFragments()) {
			if (f instanceof FeedFragment && f.getView() != null
					&& String.valueOf(index == 0 ? 50007 : 50006).equals(String.valueOf(((FeedFragment) f).getSubId()))) {
				return f.getView().findViewById(R.id.fragment_feed_listview);
			}
		}
		return null;
	}

	/** The texts a 720x1280 screen shows (StartTest.shown). */
	public static List<String> shown(View root) {
		return ReflectionHelpers.callStaticMethod(StartTest.class, "shown", ReflectionHelpers.ClassParameter.from(View.class, root));
	}

	/** A finger on the middle of the target, given to the window's root as the device does. */
	public static void tap(View target) {
		View root = target.getRootView();
		int[] r = new int[2], t = new int[2];
		root.getLocationInWindow(r);
		target.getLocationInWindow(t);
		float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(); // the click runs as a posted message
	}

	/** The activity the given one started last, built and laid out. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(type, intent).setup().get();
		shown(next.getWindow().getDecorView());
		return next;
	}

	/** After the device login of the app's start (LoginService) the guest signs in by phone on the login screen, with the code the server logs. */
	public static void signIn(ReplacementServer server, String phone) throws Exception {
		Robolectric.buildIntentService(LoginService.class, new Intent(RuntimeEnvironment.getApplication(), LoginService.class)).create().handleIntent();
		UserLoginActivityNew login = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
		login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
		TestServer.await(() -> server.log.stream().anyMatch(l -> l.startsWith("sign-in code for " + phone)));
		String line = server.log.stream().filter(l -> l.startsWith("sign-in code for " + phone)).reduce((a, b) -> b).get();
		((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText(line.substring(line.length() - 6));
		login.findViewById(R.id.new_fragment_me_login_btn).performClick();
		TestServer.await(() -> LoginUtil.isLogin(login));
	}
}
