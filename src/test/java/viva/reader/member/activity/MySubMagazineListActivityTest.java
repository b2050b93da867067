/*
 * Signs in a user who follows some of the server's magazines, opens 我的订阅 from the magazine screen
 * and checks which magazines are listed. It then opens one of them and compares its issue's page
 * count with the pages the server holds. The sign-in must come before VipActivityTest.open so the
 * list is fetched for that user.
 */
package viva.reader.member.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.server.ReplacementServer;

/** My subscriptions: the magazine page's 我的订阅 shows the magazines the signed-in user follows on the server; a magazine opens its newest issue. */
@RunWith(RobolectricTestRunner.class)
public class MySubMagazineListActivityTest {
	@Test
	public void showsTheUsersFollowedMagazinesEachOpeningItsNewestIssue() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002"); // 美术老师王 follows three magazines
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.temp_ranking_list_one).performClick(); // 我的订阅
			MySubMagazineListActivity list = Launch.opened(MySubMagazineListActivity.class);
			Launch.await(() -> Launch.shown(list).contains("旅行家"));
			List<String> shown = Launch.shown(list);
			// 城市画报 is a magazine this user does not follow, so its absence shows the list is
			// filtered by user rather than showing every magazine.
			assertTrue(shown.toString(), shown.containsAll(List.of("摄影之友", "美食家", "旅行家")) && !shown.contains("城市画报"));

			Launch.apart();
			Launch.tap(list, "旅行家");
			RecordSetActivity issue = Launch.opened(RecordSetActivity.class);
			// The pager's adapter is set only once the issue has loaded, so this wait has to come
			// before the presenter is read.
			Launch.await(() -> ((ViewPager) issue.findViewById(R.id.record_pager)).getAdapter() != null);
			JSONObject set = server.find("community/recordsets", "id", "8101"); // 旅行家's issue of vip/issues
			// mPresenter is private and has no getter, so it is read by reflection; renaming that
			// field breaks this test.
			assertEquals(set.getJSONArray("pages").length(),
					ReflectionHelpers.<RecordSetActivityPersenter>getField(issue, "mPresenter").getRecordSeMenuBeans().size());
		}
	}
}
