package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.activity.CommunityScreens;
import viva.reader.mine.MineServer;
import viva.reader.mine.fragment.ChangeSexDialog;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.server.ReplacementServer;

/** A user's home page: the reader's own, opened from the name on the mine tab, shows the header and the articles tab, and its edit page keeps a changed sex; a community account's page shows the account, whom a reader follows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {

	@Test
	public void ownPageShowsTheReaderAndTheirArticles() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.rl_user_name));
			PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			String article = server.select("mine/homefeed", "uid", 1001).get(0).getJSONArray("items").getJSONObject(0).getString("title");
			String summary = server.find("mine/users", "uid", 1001).getString("summary");
			String follows = String.valueOf(server.select("mine/follows", "uid", 1001).size());
			String readers = String.valueOf(server.select("mine/follows", "target", 1001).size());
			await(() -> shown(page.getWindow().getDecorView()).containsAll(List.of("读者小林", summary, follows, readers, article)));
		}
	}

	/** The sex chosen on the edit page (更多 → 编辑) is kept: the edit page of a home page opened again shows it. */
	@Test
	public void sexChosenOnTheEditPageShowsWhenItIsOpenedAgain() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			EditPersonalHomePageInfoActivity edit = editPage();
			TextView sex = edit.findViewById(R.id.personal_info_sex);
			assertEquals("男", sex.getText().toString());
			MineServer.tap(edit.findViewById(R.id.personal_sex_layout));
			ShadowLooper.idleMainLooper();
			ChangeSexDialog dialog = (ChangeSexDialog) edit.getSupportFragmentManager().findFragmentByTag("alert");
			((ListView) dialog.getView().findViewById(R.id.list_view)).performItemClick(null, 1, 1); // 女
			dialog.getView().findViewById(R.id.dialog_left_button).performClick();
			await(() -> "女".equals(sex.getText().toString()));

			assertEquals("女", ((TextView) editPage().findViewById(R.id.personal_info_sex)).getText().toString());
		}
	}

	/** The reader's own home page from the name on the mine tab, then its edit page from the more button. */
	private static EditPersonalHomePageInfoActivity editPage() throws Exception {
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		MineServer.tap(me.findViewById(R.id.rl_user_name));
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		await(() -> ReflectionHelpers.getField(page, "meUserInfo") != null);
		MineServer.tap(page.findViewById(R.id.more_or_share_button));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_popup_window_personal_home_page_more_edit).performClick();
		return Robolectric.buildActivity(EditPersonalHomePageInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	@Test
	public void communityUsersPageShowsTheUserWhomASignedInReaderFollows() throws Exception {
		try (ReplacementServer server = CommunityScreens.server()) {
			CommunityScreens.signIn(server, 1001);
			Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
			ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
			PersonalHomePageActivity.invoke(caller, 2001, 2); // a community account's row in the community feed
			PersonalHomePageActivity page = CommunityScreens.opened(caller, PersonalHomePageActivity.class);
			JSONObject user = server.find("community/users", "uid", 2001);
			String name = user.getString("nickName"), readers = String.valueOf(user.getInt("readerCount") + 1);
			TestServer.await(() -> name.equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));

			page.findViewById(R.id.sub_btn).performClick();
			TextView readerCount = page.findViewById(R.id.tv_activity_personal_home_page_reader_count);
			TestServer.await(() -> readers.equals(readerCount.getText().toString()));
			assertEquals(1, server.select("community/follows", "communityuid", 2001).size());
		} finally {
			RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
		}
	}
}
