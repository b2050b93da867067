package viva.reader.member.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.server.ReplacementServer;

/** The paid zone: a tap on the 249 block's title opens its brand list from the server; a row opens its magazine's own account. */
@RunWith(RobolectricTestRunner.class)
public class MagPayTypeListActivityTest {

	@Test
	public void paidZoneTitleOpensTheServersBrandList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			Launch.tap(vip, "付费专区"); // the title of the magazine page's paid zone
			MagPayTypeListActivity list = Launch.opened(MagPayTypeListActivity.class);
			// The brand rows come from the server, with exactly this spacing around the bar.
			Launch.await(() -> Launch.shown(list).contains("城市画报   |   共36期"));
			List<String> rows = Launch.shown(list);
			assertTrue(rows.toString(), rows.containsAll(List.of("付费专区", "城市生活方式月刊", "摄影之友   |   共48期")));
			// Neither the retry prompt nor the empty-list text, so the request succeeded and
			// returned rows.
			assertFalse(rows.toString(), rows.contains("刷新") || rows.contains("暂时没有内容哦"));
			// The list must be fetched from the paid category's brand list.
			assertTrue(server.asked.stream().anyMatch(a -> a.startsWith("GET /v7/docs/category/700/brand_list?")));

			Launch.apart(); // the app's click guard outlives a test
			Launch.tap(list, "城市画报   |   共36期");
			PersonalHomePageActivity account = Launch.opened(PersonalHomePageActivity.class); // the magazine's own account
			Launch.await(account, "城市画报", "城市画报 2025年第12期"); // its name, its newest issue at the page's head
		}
	}
}
