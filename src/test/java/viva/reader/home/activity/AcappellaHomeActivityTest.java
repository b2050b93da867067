package viva.reader.home.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.widget.AkblVideoListitem;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.server.ReplacementServer;

/** A contestant's a-cappella home page: its header shows the profile the server holds for the contestant, its list the contestant's works. */
@RunWith(RobolectricTestRunner.class)
public class AcappellaHomeActivityTest {

	@Test
	public void headerShowsContestantProfile() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			Launch.apart(); // invoke() drops taps that follow one another too fast
			AcappellaHomeActivity.invoke(host, 3001);
			AcappellaHomeActivity page = Launch.opened(AcappellaHomeActivity.class);

			JSONObject player = server.find("community/players", "uid", 3001);
			Launch.await(page, player.getString("nickname"), player.getString("fansCount"), player.getString("summary"));
		}
	}

	/** From the start, 社区 → 林小满的参赛作品 → @林小满: the contestant's page lists the contestant's works as the contest's video rows. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void contestantsPageFromTheCommunityShowsTheirWorks() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
			Launch.await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
			Launch.tap(((ViewGroup) app.home.get().getWindow().getDecorView().findViewWithTag(TabHome.TAB_TAG_DISCOVER)).getChildAt(0));
			Activity discover = VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_DISCOVER);
			JSONObject work = app.server.find("community/works", "id", 9001);
			String name = "@" + work.getString("nickname");
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			Launch.apart();
			Launch.tap(discover, work.getString("title"));
			VideoListActivity video = Launch.opened(VideoListActivity.class);
			Launch.await(video, name);
			Launch.apart();
			Launch.tap(video, name);
			AcappellaHomeActivity page = Launch.opened(AcappellaHomeActivity.class);

			Launch.await(page, name, work.getString("desc")); // the work's row: its contestant and its words
			View row = Launch.row(page, R.id.fragment_feed_listview, work.getString("desc"));
			assertTrue(row instanceof AkblVideoListitem && row.getHeight() > 0); // the contest's video row, laid out
		}
	}
}
