package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.ShortVideoListActivity;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.server.ReplacementServer;

/** 我的作品 from the mine tab: the counts of what the reader made, as the server keeps them; 合集 opens the reader's albums, and an album its pages; 短视频 the reader's videos. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetListActivityTest {

	@Test
	public void compositionsShowTheServersCountsAndAnAlbumOpensWithItsPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_composition));
			RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);

			String albums = "合集(" + server.select("community/recordsets", "uid", 1001).size() + ")"; // each the count of its list's store
			String videos = "短视频(" + server.select("community/videos", "uid", 1001).size() + ")";
			await(() -> shown(works).containsAll(List.of("签到(" + server.select("news/contributions", "uid", 1001).size() + ")", videos, albums)));

			Launch.tap(works, albums); // its row opens the list of the reader's albums, and an album its pages
			UserCreateAlbumListActivity list = Launch.opened(UserCreateAlbumListActivity.class);
			JSONObject album = server.find("community/recordsets", "id", "801");
			await(list, album.getString("title"));
			Launch.tap(list, album.getString("title"));
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			await(() -> ((ViewPager) set.findViewById(R.id.record_pager)).getAdapter() != null);
			List<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(set, "mPresenter").getRecordSeMenuBeans();
			assertEquals(album.getJSONArray("pages").length(), menu.size());
			assertEquals(album.getJSONArray("pages").getJSONObject(2).getString("title"), menu.get(2).title);

			Launch.tap(works, videos); // the record set's list of the reader's videos
			await(Launch.opened(ShortVideoListActivity.class), "我的畅拍");
		}
	}

	/** 合集's 新建合集: the set made with two picked articles shows once in the list right after, with their count. */
	@Test
	public void newSetShowsOnceInTheAlbumListWithItsCount() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_composition));
			RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);
			String albums = "合集(" + server.select("community/recordsets", "uid", 1001).size() + ")";
			await(works, albums);
			Launch.tap(works, albums);
			UserCreateAlbumListActivity list = Launch.opened(UserCreateAlbumListActivity.class);
			await(list, "新建合集");
			Launch.tap(list, "新建合集");
			ShadowLooper.idleMainLooper();
			View dialog = list.getSupportFragmentManager().findFragmentByTag("dialog").getView();
			((EditText) dialog.findViewById(R.id.et_input_album_set_name)).setText("周末书单");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));

			RecordSetAddArticleActivity pick = Launch.opened(RecordSetAddArticleActivity.class);
			await(pick, "我的江南读书笔记", "独立书店地图"); // the reader's own articles
			Launch.tap(pick, "我的江南读书笔记");
			Launch.tap(pick, "独立书店地图");
			Launch.tap(pick, "已添加2篇");
			JSONObject set = server.find("community/recordsets", "title", "周末书单");
			await(() -> set.optJSONArray("pages").length() == 5);
			Launch.settle(5); // the app's answer to its request reaches the list
			assertEquals(1, Collections.frequency(shown(list), "周末书单"));
			assertTrue(Launch.visible(Launch.row(list, R.id.user_create_album_list_view, "周末书单"), TextView.class).stream()
					.anyMatch(text -> "2".contentEquals(text.getText())));
		}
	}
}
