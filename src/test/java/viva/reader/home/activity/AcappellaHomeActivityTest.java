package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** A contestant's a-cappella home page: its header shows the profile the server holds for the contestant. */
@RunWith(RobolectricTestRunner.class)
public class AcappellaHomeActivityTest {

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsContestantProfile() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			Launch.apart(); // invoke() drops taps that follow one another too fast
			AcappellaHomeActivity.invoke(host, 3001);
			AcappellaHomeActivity page = Launch.opened(AcappellaHomeActivity.class);

			JSONObject player = server.find("community/players", "uid", 3001);
			String name = player.getString("nickname");
			Launch.await(() -> name.equals(text(page, R.id.acappella_home_user_name_two)));
			assertEquals(player.getString("fansCount"), text(page, R.id.acappella_home_user_fans_two));
			assertEquals(String.valueOf(player.getJSONArray("posters").length()), text(page, R.id.acappella_home_user_haibao_two));
			assertEquals(player.getString("summary"), text(page, R.id.acappella_home_user_desc_two));
		}
	}
}
