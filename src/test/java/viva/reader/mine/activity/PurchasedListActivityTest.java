/*
 * Drives the purchased list end to end against the replacement server. A signed-in user taps the
 * mine tab's purchased entry, and the test waits for the first bought magazine's title. It then
 * switches to the classes tab and expects the first enrolled class to show and the magazine to be
 * gone.
 */
package viva.reader.mine.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** 已购 from the mine tab: the magazines bought, then on its tab the live classes the reader is in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasedListActivityTest {

	@Test
	public void boughtMagazinesAndClassesShowOnTheirTabs() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_purchased));
			PurchasedListActivity bought = Launch.opened(PurchasedListActivity.class);

			// The expected title takes two lookups: the user's first purchase record (uid 1001)
			// gives a record-set id, and that id's record in community/recordsets holds the title.
			// The test derives it from the server's data rather than fixing a string.
			String magazine = server.find("community/recordsets", "id", server.select("mine/purchased", "uid", 1001).get(0).getString("id")).getString("title");
			String live = server.select("mine/studentcourses", "uid", 1001).get(0).getString("name");
			await(() -> shown(bought).contains(magazine));
			bought.findViewById(R.id.classlive_btn).performClick();
			// Requiring the magazine to disappear proves the tab replaced the list instead of
			// adding the classes below it.
			await(() -> shown(bought).contains(live) && !shown(bought).contains(magazine));
		}
	}
}
