package viva.reader.recordset.activity;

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
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** 我的作品 from the mine tab: the counts of what the reader made and collected, as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetListActivityTest {

	@Test
	public void compositionsShowTheServersCounts() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.me_layout_composition));
			RecordSetListActivity works = Robolectric.buildActivity(RecordSetListActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			JSONObject mine = server.find("mine/creations", "uid", 1001);
			await(() -> shown(works.getWindow().getDecorView()).containsAll(List.of("文章(" + mine.optInt("articleCount") + ")",
					"收藏(" + mine.optInt("myCollectArticleCount") + ")", "合集(" + mine.optInt("collectionCount") + ")")));
		}
	}
}
