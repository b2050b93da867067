/*
 * Checks the subscription screen reached from the mine tab against the replacement server's follow
 * data. One test reads both tabs. The other taps a followed user's row and checks that the opened
 * profile carries that user's id. It then taps the row's subscribe button and waits until the
 * server's follow record is gone before reopening the screen. Both tests reach the screen through
 * open(), which builds a fresh mine tab each time.
 */
package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/**
 * Subscriptions from the mine tab: the people and accounts the reader follows, and on the other tab
 * the readers who follow them; a row opens its user's page, and its 已关注 button unfollows, which the
 * next list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndReaderActivityTest {

	@Test
	public void followedPeopleAndReadersComeFromTheServer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			SubscriptionAndReaderActivity subs = open();
			// Both counts and all the followed names must show together before the other tab is
			// entered, so the first tab has fully loaded.
			await(() -> shown(subs).containsAll(List.of("4人", "2人", "画画的阿杰", "旅行的猫", "美术老师王", "城市画报")));
			subs.findViewById(R.id.rl_reader_layout).performClick();
			// After the switch, a name only on the first tab must vanish while names on the
			// readers tab remain, which shows the list was replaced.
			await(() -> !shown(subs).contains("画画的阿杰")
					&& shown(subs).containsAll(List.of("旅行的猫", "美术老师王")));
		}
	}

	@Test
	public void rowOpensTheUsersPageAndItsButtonUnfollowsInTheOneStore() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			SubscriptionAndReaderActivity subs = open();
			await(subs, "画画的阿杰");
			View row = Launch.row(subs, R.id.lv_activity_subscription_and_reader_subscription, "画画的阿杰");
			Launch.tap(row);
			assertEquals(1003, Launch.opened(PersonalHomePageActivity.class).getIntent().getLongExtra("user_id", 0));

			Launch.tap(row.findViewById(R.id.btn_template_subscription_and_reader_subscribe));
			// The unfollow is checked in the server's mine/follows store: no record targeting 1003
			// may still carry uid 1001. Waiting here keeps the reopened screen from racing the
			// request.
			await(() -> server.select("mine/follows", "target", 1003).stream().noneMatch(f -> f.optLong("uid") == 1001));
			SubscriptionAndReaderActivity again = open();
			// On the fresh screen the count drops from 4人 to 3人 while the other followed names
			// still load.
			await(again, "3人", "旅行的猫");
			// Searching the visible TextViews for an exact match confirms that no view on screen
			// still reads the unfollowed name.
			assertNull(Launch.visible(again.getWindow().getDecorView(), android.widget.TextView.class).stream()
					.filter(t -> "画画的阿杰".equals(t.getText().toString())).findFirst().orElse(null));
		}
	}

	private static SubscriptionAndReaderActivity open() throws Exception {
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		Launch.tap(me.findViewById(R.id.me_layout_subscription));
		return Launch.opened(SubscriptionAndReaderActivity.class);
	}
}
