package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.support.v4.view.ViewPager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.server.ReplacementServer;

/** My collection from the mine tab: the tiles with the counts of the reader's collects, then the collected sets, which open with their pages. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void tilesCountTheCollectsAndACollectedSetOpensWithItsPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Launch.opened(CollectionActivity.class);

			long articles = server.select("reading/collects", "uid", 1001).stream()
					.filter(c -> server.find("community/recordsets", "id", c.optString("id")) == null).count();
			long likedVideos = server.all("community/videos").stream() // the 我的短视频 tile counts the videos the reader liked
					.filter(v -> v.optJSONArray("likes") != null && v.optJSONArray("likes").toString().contains("\"uid\":1001")).count();
			JSONObject set = server.find("community/recordsets", "id", "701");
			List<String> tiles = List.of("收藏的文章", String.valueOf(articles), "我的短视频",
					String.valueOf(likedVideos), set.getString("title"));
			await(() -> shown(collection).containsAll(tiles));

			Launch.tap(collection, set.getString("title"));
			RecordSetActivity opened = Launch.opened(RecordSetActivity.class);
			Launch.await(() -> ((ViewPager) opened.findViewById(R.id.record_pager)).getAdapter() != null);
			JSONArray pages = set.getJSONArray("pages");
			RecordSetActivityPersenter presenter = ReflectionHelpers.getField(opened, "mPresenter");
			assertEquals(pages.length(), presenter.getRecordSeMenuBeans().size());
			assertEquals(pages.getJSONObject(2).getString("title"), presenter.getRecordSeMenuBeans().get(2).title);
		}
	}
}
