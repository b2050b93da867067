package viva.reader.home.activity;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** A contestant's a-cappella home page: its header shows the profile the server holds for the contestant. */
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
}
