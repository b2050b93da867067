package viva.reader.mine.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** My collection from the mine tab: the tiles with the server's counts, then the collected sets. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void tilesAndCollectedSetsShowTheServersCollection() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Launch.opened(CollectionActivity.class);

			JSONObject mine = server.find("mine/collections", "uid", 1001);
			List<String> tiles = List.of("收藏的文章", mine.optString("articleCount"), "我的短视频", mine.optString("customVideoCount"),
					mine.getJSONArray("collections").getJSONObject(0).optString("title"), mine.getJSONArray("collections").getJSONObject(1).optString("title"));
			await(() -> shown(collection).containsAll(tiles));
		}
	}
}
