package viva.reader.mine.activity;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.mine.MineServer;
import viva.server.ReplacementServer;

/** 已购 from the mine tab: the magazines bought, then on its tab the live classes the reader is in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedListActivityTest {

	@Test
	public void boughtMagazinesAndClassesShowOnTheirTabs() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.me_layout_purchased));
			PurchasedListActivity bought = Robolectric.buildActivity(PurchasedListActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			String magazine = server.select("mine/purchased", "uid", 1001).get(0).getString("title");
			String live = server.select("mine/studentcourses", "uid", 1001).get(0).getString("name");
			await(() -> shown(bought.getWindow().getDecorView()).contains(magazine));
			bought.findViewById(R.id.classlive_btn).performClick();
			await(() -> shown(bought.getWindow().getDecorView()).contains(live) && !shown(bought.getWindow().getDecorView()).contains(magazine));
		}
	}
}
