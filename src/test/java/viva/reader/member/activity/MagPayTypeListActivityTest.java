package viva.reader.member.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.server.ReplacementServer;

/** The paid zone: a tap on the 249 block's title opens its brand list from the server; a row opens the brand's page. */
@RunWith(RobolectricTestRunner.class)
public class MagPayTypeListActivityTest {

	@Test
	public void paidZoneTitleOpensTheServersBrandList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			Launch.tap(vip, "付费专区"); // the title of the magazine page's paid zone
			MagPayTypeListActivity list = Launch.opened(MagPayTypeListActivity.class);
			Launch.await(() -> Launch.shown(list).contains("城市画报   |   共36期"));
			List<String> rows = Launch.shown(list);
			assertTrue(rows.toString(), rows.containsAll(List.of("付费专区", "城市生活方式月刊", "摄影之友   |   共48期")));
			assertFalse(rows.toString(), rows.contains("刷新") || rows.contains("暂时没有内容哦"));
			assertTrue(server.asked.stream().anyMatch(a -> a.startsWith("GET /v7/docs/category/700/brand_list?")));

			ListView listView = list.findViewById(R.id.m_mag_listview);
			Launch.apart(); // the app's click guard outlives a test
			list.onItemClick(listView, null, 2, 0); // the second brand, after the list's header
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(PersonalHomePageActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(2002L, open.getLongExtra("user_id", 0));
		}
	}
}
