/*
 * Opens PageantListActivity and CompetitionActivity from a bare host activity under Robolectric
 * and checks what they show against records read from the replacement server. Offline, the failure
 * layout must outlast a reload. Online, a tapped contest opens its feed, and a vote on the newest
 * work raises its count by one on a reopened page.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.CompetitionActivity;
import viva.server.ReplacementServer;

/** Contests: the offline state, the list of contests that opens a contest's feed from the server, and a contest's page with its players' works and their votes. */
@RunWith(RobolectricTestRunner.class)
public class PageantListActivityTest {

	/**
	 * Goes through invoke, the app's own entry point, from a throwaway host; Launch.opened returns
	 * the page that this start produced.
	 */
	private static PageantListActivity open(String id, String title) throws InterruptedException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PageantListActivity.invoke(host, id, title);
		return Launch.opened(PageantListActivity.class);
	}

	@Test
	public void offlineShowsTitleAndConnectionFailed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info the app sees no connection, so the page must not load and
		// shows the failure layout instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PageantListActivity page = open("77", "校园歌手");
		assertEquals("校园歌手", ((TextView) page.findViewById(R.id.me_center_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
		// Reloading while still offline keeps the failure layout visible.
		page.onReload();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, on which a work's card and its 投票 fit
	public void contestPageShowsItsPlayersWorksAndAVoteForOneCounts() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			JSONObject work = server.find("community/works", "activity", CompeteConfig.PHB_TYPE); // the contest's newest work
			int votes = work.getInt("voteCount");
			CompetitionActivity contest = contest();
			Launch.tap(contest, "选手风采");
			// The card joins the title, the category's group text and the desc with single spaces,
			// so the expected line is built the same way.
			String title = work.getString("title") + " " + CompeteConfig.getPHBGroupText(work.getInt("category")) + " " + work.getString("desc");
			Launch.await(() -> Launch.shown(contest).containsAll(List.of(title, work.optString("nickname"))));
			View vote = contest.findViewById(R.id.template_272_view_vote_img);
			// The vote button's position in the window plus its height gives its bottom edge; at
			// xhdpi, two pixels per dp, the 640dp screen is 1280 px tall.
			int[] at = new int[2];
			vote.getLocationInWindow(at);
			assertTrue("投票 shows on the screen", at[1] + vote.getHeight() <= 1280); // the height Launch shows
			vote.performClick();
			Launch.await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));

			// A second contest page reads the count from the server again, so the vote shows as
			// one more, e.g. 12 before becomes 13.
			CompetitionActivity later = contest();
			Launch.tap(later, "选手风采");
			Launch.await(() -> Launch.shown(later).contains(String.valueOf(votes + 1)));
		}
	}

	/** The 平湖杯 contest's page, as the 课堂 tab's contest card opens it. */
	private static CompetitionActivity contest() throws InterruptedException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CompetitionActivity.invoke(host, CompeteConfig.PHB_TYPE);
		return Launch.opened(CompetitionActivity.class);
	}

	@Test
	public void contestsListOpensAContestsFeed() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			PageantListActivity all = open("", ""); // the contests block's title row
			JSONObject contest = server.find("community/pageants", "id", 77);
			String name = contest.getString("name");
			Launch.await(() -> Launch.shown(all).contains(name));
			// With an empty title the page falls back to the me_wonderful_party string for its
			// header.
			assertEquals(all.getString(R.string.me_wonderful_party), ((TextView) all.findViewById(R.id.me_center_title)).getText().toString());

			Launch.tap(all, name);
			PageantListActivity one = Launch.opened(PageantListActivity.class);
			// The expected news is the first item of the contest's second feed block, taken from
			// the same record the server serves.
			String news = contest.getJSONArray("feedlist").getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("title");
			Launch.await(() -> Launch.shown(one).containsAll(List.of(name, news)));
		}
	}
}
