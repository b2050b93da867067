package viva.reader.mine.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** Subscriptions from the mine tab: the people the reader follows, and on the other tab the readers who follow them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndReaderActivityTest {

	@Test
	public void followedPeopleAndReadersComeFromTheServer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_subscription));
			SubscriptionAndReaderActivity subs = Launch.opened(SubscriptionAndReaderActivity.class);

			await(() -> shown(subs).containsAll(List.of("3人", "2人", "画画的阿杰", "旅行的猫", "美术老师王")));
			subs.findViewById(R.id.rl_reader_layout).performClick();
			await(() -> !shown(subs).contains("画画的阿杰")
					&& shown(subs).containsAll(List.of("旅行的猫", "美术老师王")));
		}
	}
}
