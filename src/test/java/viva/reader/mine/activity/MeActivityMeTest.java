package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.server.ReplacementServer;

/** The mine tab of a signed-in reader: the server's figures, every entry within reach; the nickname change, refused when another reader has the name. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityMeTest {

	@Test
	public void signedInReaderSeesTheServersFiguresAndReachesEveryEntry() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			await(() -> shown(me).containsAll(List.of("读者小林", "860", "120.00")));

			ViewGroup entries = me.findViewById(R.id.new_me_fragment_gv_p_layout);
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
		tabs.setCurrentItem(4, false);
		MeActivityMe me = (MeActivityMe) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_ME);
		await(me, "读者小林");
		return me;
	}

	/** The reader taps the header, 修改昵称, types the name and saves it. */
	private static void rename(MeActivityMe me, String nickname) {
		Launch.tap(me.findViewById(R.id.me_layout_new_header_image));
		ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.me_nickname_ed)).setText(nickname);
		name.findViewById(R.id.me_nickname_save).performClick();
	}
}
