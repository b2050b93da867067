package viva.reader.mine.activity;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.mine.MineServer;
import viva.server.ReplacementServer;

/** My collection from the mine tab: the tiles with the server's counts, then the collected sets. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void tilesAndCollectedSetsShowTheServersCollection() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			JSONObject mine = server.find("mine/collections", "uid", 1001);
			List<String> tiles = List.of("收藏的文章", mine.optString("articleCount"), "我的短视频", mine.optString("customVideoCount"),
					mine.getJSONArray("collections").getJSONObject(0).optString("title"), mine.getJSONArray("collections").getJSONObject(1).optString("title"));
			await(() -> shown(collection.getWindow().getDecorView()).containsAll(tiles));
		}
	}
}
