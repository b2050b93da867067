package viva.reader.member.activity;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** My subscriptions: the magazine page's 我的订阅 shows the magazines the signed-in user follows on the server. */
@RunWith(RobolectricTestRunner.class)
public class MySubMagazineListActivityTest {
	@Test
	public void showsTheUsersFollowedMagazines() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002"); // 美术老师王 follows three magazines
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.temp_ranking_list_one).performClick(); // 我的订阅
			MySubMagazineListActivity list = Launch.opened(MySubMagazineListActivity.class);
			Launch.await(() -> Launch.shown(list).contains("旅行家"));
			List<String> shown = Launch.shown(list);
			assertTrue(shown.toString(), shown.containsAll(List.of("摄影之友", "美食家", "旅行家")) && !shown.contains("城市画报"));
		}
	}
}
