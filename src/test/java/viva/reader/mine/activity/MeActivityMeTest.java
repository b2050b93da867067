package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.activity.MessagesActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.server.ReplacementServer;

/** The mine tab of a signed-in reader: the server's figures, every entry within reach, the unread count on 消息; the nickname change, refused when another reader has the name. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityMeTest {

	@Test
	public void signedInReaderSeesTheServersFiguresAndReachesEveryEntry() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			// The nickname and figures the server holds for reader 1001. 860 is the V币 balance the
			// download dialogs compare prices against.
			await(() -> shown(me).containsAll(List.of("读者小林", "860", "120.00")));

			ViewGroup entries = me.findViewById(R.id.new_me_fragment_gv_p_layout);
			// Ten entries. The wheel test opens child 5 by index, so the count and order both
			// matter here.
			assertEquals(10, entries.getChildCount());
			((ScrollView) me.findViewById(R.id.me_layout_top).getParent().getParent()).fullScroll(ScrollView.FOCUS_DOWN);
			assertTrue(shown(me).contains("意见反馈"));
		}
	}

	@Test
	public void newNicknameIsStoredByTheServerAndShown() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			rename(me, "美术老师王"); // another reader's: the server refuses it
			await(() -> "昵称已经存在".equals(ShadowToast.getTextOfLatestToast()));
			rename(me, "爱书的小林");
			await(() -> "爱书的小林".equals(server.find("mine/users", "uid", 1001).optString("nickName")));
			await(() -> shown(me).contains("爱书的小林"));
		}
	}

	/** The 我的 tab as the reader opens it from home, showing the reader. */
	public static MeActivityMe mineTab(Launch app) throws Exception {
		ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
		await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
		// Index 4 is the 我的 tab.
		tabs.setCurrentItem(4, false);
		MeActivityMe me = (MeActivityMe) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_ME);
		await(me, "读者小林");
		return me;
	}

	/** From the start: once the reader's messages are loaded, the tab's 消息 button carries their unread count. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void unreadCountStandsOnTheMessagesButton() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			((ViewPager) app.home.get().findViewById(R.id.tab_content)).setCurrentItem(4, false);
			Launch.settle(5);
			MeActivityMe me = (MeActivityMe) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_ME);
			View button = me.findViewById(R.id.me_layout_message);
			Launch.tap(button);
			// Robolectric records startActivity rather than starting it, so the recorded intent is
			// built into MessagesActivity here.
			ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class,
					shadowOf(me).getNextStartedActivity()).setup();
			// The unread count is the sum of system and dynamic messages, once the messages screen
			// has loaded them.
			await(() -> VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount() > 0);
			String unread = String.valueOf(VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount());
			// Leaving the messages screen and resuming home is the reader's way back to the tab.
			messages.pause().stop();
			app.home.pause().resume(); // back home, to the tab
			((ViewPager) app.home.get().findViewById(R.id.tab_content)).setCurrentItem(4, false);

			TextView badge = me.findViewById(R.id.me_layout_message_num);
			// The badge must be shown and read exactly the sum. For example, 2 system and 3
			// dynamic messages read 5.
			await(() -> shown(me).contains(badge.getText().toString()) && badge.getText().toString().trim().equals(unread));
			assertTrue("the count stands on 消息", Rect.intersects(onScreen(badge), onScreen(button)));
		}
	}

	/**
	 * Bounds in window coordinates, so views under different parents can be compared.
	 */
	private static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The reader taps the header, 修改昵称, types the name and saves it. */
	private static void rename(MeActivityMe me, String nickname) {
		Launch.tap(me.findViewById(R.id.me_layout_new_header_image));
		// The header opens a menu dialog. Its 修改昵称 opens a second dialog, which becomes the latest
		// one.
		ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.me_nickname_ed)).setText(nickname);
		name.findViewById(R.id.me_nickname_save).performClick();
	}
}
