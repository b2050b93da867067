package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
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
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.ShortVideoListActivity;
import viva.server.ReplacementServer;

/** 我的作品 from the mine tab: the counts of what the reader made, as the server keeps them; 合集 opens the reader's albums, 短视频 the reader's videos. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetListActivityTest {

	@Test
	public void compositionsShowTheServersCounts() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_composition));
			RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);

			JSONObject mine = server.find("mine/creations", "uid", 1001);
			String albums = "合集(" + mine.optInt("collectionCount") + ")";
			await(() -> shown(works).containsAll(List.of("签到(" + mine.optInt("dailySignatureCount") + ")",
					"短视频", albums)));

			Launch.tap(works, albums); // its row opens the list of the reader's albums
			assertEquals(UserCreateAlbumListActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());

			Launch.tap(works, "短视频"); // the record set's list of the reader's videos
			await(Launch.opened(ShortVideoListActivity.class), "我的畅拍");
		}
	}
}
