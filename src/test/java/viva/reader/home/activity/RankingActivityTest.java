/*
 * Opens the ranking screens from DiscoverActivity's three ranking slots, or opens RankingActivity
 * directly with a rankingUrl extra. It checks the URL the WebView loads, or the names shown,
 * against the replacement server's records. The vote test reads the top player's count first,
 * votes, then reopens the slot to find the count plus one. The offline test checks that no http
 * URL was loaded and that only the failure layout is visible.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** The feed's rankings: the week's page for this user and version, the a cappella players and works, a vote for a player, or the network is down. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	/**
	 * Builds the page straight from an intent with the rankingUrl extra, skipping the feed, so the
	 * URL is exactly the one given.
	 */
	private static RankingActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class).putExtra("rankingUrl", url);
		return Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
	}

	/**
	 * The WebView is the container's first child; its shadow's last loaded URL is null if nothing
	 * was loaded.
	 */
	private static String loaded(RankingActivity page) {
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void eachRankingSlotOfTheFeedOpensItsOwnRanking() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			JSONArray slots = server.all("feed/50003").get(0).getJSONArray("items");

			discover.findViewById(R.id.temp_ranking_list_one).performClick();
			// The slot's url holds a {host} placeholder that the test swaps for the server's base;
			// the page must append installversion and then uid=0 to it, in that order.
			String week = slots.getJSONObject(0).getString("url").replace("{host}", server.base());
			assertEquals(week + "&installversion=" + VivaApplication.sVersion + "&uid=0",
					loaded(Launch.opened(RankingActivity.class)));

			discover.findViewById(R.id.temp_ranking_list_two).performClick();
			AcappellaRankActivity players = Launch.opened(AcappellaRankActivity.class);
			assertNull("the slot opens one screen", shadowOf(discover).getNextStartedActivity());
			// The player ranked 1 heads the list, so its nickname must appear.
			String top = server.find("community/players", "ranking", 1).getString("nickname");
			Launch.await(() -> Launch.shown(players).contains(top));

			discover.findViewById(R.id.temp_ranking_list_three).performClick();
			AcappellaRankActivity works = Launch.opened(AcappellaRankActivity.class);
			assertNull(shadowOf(discover).getNextStartedActivity());
			String work = server.all("community/works").get(0).getString("desc");
			Launch.await(() -> Launch.shown(works).contains(work));
		}
	}

	@Test
	public void aVoteForAPlayerShowsInTheNextRanking() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			JSONObject top = server.find("community/players", "ranking", 1);
			// The count is read before voting so the reopened list can be checked for one more,
			// e.g. 40 then 41.
			int votes = top.getInt("voteCount");
			discover.findViewById(R.id.temp_ranking_list_two).performClick();
			AcappellaRankActivity players = Launch.opened(AcappellaRankActivity.class);
			Launch.await(() -> Launch.shown(players).contains(top.optString("nickname")));
			players.findViewById(R.id.acappella_player_ballot_submit_two).performClick(); // the first row's vote, the top player's
			Launch.await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));

			discover.findViewById(R.id.temp_ranking_list_two).performClick();
			AcappellaRankActivity later = Launch.opened(AcappellaRankActivity.class);
			Launch.await(() -> Launch.shown(later).contains(String.valueOf(votes + 1)));
		}
	}

	@Test
	public void offlineShowsConnectionFailed() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RankingActivity page = open("https://rank.example/list");
		// String.valueOf turns a null URL into "null", so the check passes both when nothing
		// loaded and when only a non-http page did.
		assertFalse("nothing requested", String.valueOf(loaded(page)).startsWith("http"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
		// The web container and the progress bar are hidden, so only the failure layout shows.
		assertEquals(View.GONE, page.findViewById(R.id.web_view_container).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layout_progress).getVisibility());
	}
}
