package viva.reader.mine.activity;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.mine.MineServer;
import viva.server.ReplacementServer;

/** The reader's own home page, opened from the name on the mine tab: the header, then the articles tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {

	@Test
	public void ownPageShowsTheReaderAndTheirArticles() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.rl_user_name));
			PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			String article = server.select("mine/homefeed", "uid", 1001).get(0).getJSONArray("items").getJSONObject(0).getString("title");
			String summary = server.find("mine/users", "uid", 1001).getString("summary");
			String follows = String.valueOf(server.select("mine/follows", "uid", 1001).size());
			String readers = String.valueOf(server.select("mine/follows", "target", 1001).size());
			await(() -> shown(page.getWindow().getDecorView()).containsAll(List.of("读者小林", summary, follows, readers, article)));
		}
	}
}
