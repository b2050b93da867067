package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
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

	/**
	 * Tapping 我的作品 opens the works screen, whose three labels carry counts taken from the server's
	 * stores for uid 1001, the signed-in reader.
	 */
	@Test
	public void compositionsShowTheServersCountsAndAnAlbumOpensWithItsPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_composition));
			RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);

			String albums = "合集(" + server.select("community/recordsets", "uid", 1001).size() + ")"; // each the count of its list's store
			String videos = "短视频(" + server.select("community/videos", "uid", 1001).size() + ")";
			// containsAll ignores order, so only the three labels and their counts matter, not
			// where they stand.
			await(() -> shown(works).containsAll(List.of("签到(" + server.select("news/contributions", "uid", 1001).size() + ")", videos, albums)));

			Launch.tap(works, albums); // its row opens the list of the reader's albums, and an album its pages
			UserCreateAlbumListActivity list = Launch.opened(UserCreateAlbumListActivity.class);
			JSONObject album = server.find("community/recordsets", "id", "801");
			await(list, album.getString("title"));
			Launch.tap(list, album.getString("title"));
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			// A non-null adapter is the sign that the set's pages have come, so the presenter's
			// menu is read only after that.
			await(() -> ((ViewPager) set.findViewById(R.id.record_pager)).getAdapter() != null);
			// The presenter is read from the private field mPresenter by reflection; a renamed
			// field fails here at run time, not at compile time.
			List<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(set, "mPresenter").getRecordSeMenuBeans();
			assertEquals(album.getJSONArray("pages").length(), menu.size());
			// Index 2 needs the album to hold at least three pages, or getJSONObject and get throw
			// before comparing.
			assertEquals(album.getJSONArray("pages").getJSONObject(2).getString("title"), menu.get(2).title);

			Launch.tap(works, videos); // the record set's list of the reader's videos
			await(Launch.opened(ShortVideoListActivity.class), "我的畅拍");
		}
	}

	/** 合集's 新建合集: its articles' rows fit, each with a small tick that a tap switches, under one bar of 添加 and 已添加N篇; the set made with two picked articles shows once in the list right after, with their count. */
	@Test
	public void newSetShowsOnceInTheAlbumListWithItsCount() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			UserCreateAlbumListActivity list = albums(server);
			await(list, "新建合集");
			Launch.tap(list, "新建合集");
			// The dialog fragment is attached only after the main looper runs; without this
			// findFragmentByTag returns null.
			ShadowLooper.idleMainLooper();
			View dialog = list.getSupportFragmentManager().findFragmentByTag("dialog").getView();
			((EditText) dialog.findViewById(R.id.et_input_album_set_name)).setText("周末书单");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));

			RecordSetAddArticleActivity pick = Launch.opened(RecordSetAddArticleActivity.class);
			await(pick, "我的江南读书笔记", "独立书店地图"); // the reader's own articles, each row a small tick beside its title and time
			// The limits below are in dp and scaled to pixels; at density 2, 24dp is 48 px.
			float dp = pick.getResources().getDisplayMetrics().density;
			View first = Launch.row(pick, R.id.record_mycreated_list, "我的江南读书笔记");
			Rect tick = frame(first.findViewById(R.id.iv_cover)), title = frame(first.findViewById(R.id.tv_title));
			Rect time = frame(first.findViewById(R.id.tv_time));
			assertTrue("the row fits its title and time: " + first.getHeight(), first.getHeight() <= title.height() + time.height() + 24 * dp);
			assertTrue("the tick is a tick's size beside the title and time: " + tick, tick.width() > 0 && tick.width() <= 32 * dp
					&& tick.height() <= 32 * dp && tick.right <= title.left && tick.bottom > title.top
					&& tick.top < time.bottom);
			// The unpicked colour is read before any tap, so the later checks can tell picked rows
			// from unpicked ones.
			int unpicked = tick(first);
			Launch.tap(pick, "我的江南读书笔记");
			await(pick, "已添加1篇", "添加");
			// The row is looked up again so the check reads it as it shows after the tap.
			first = Launch.row(pick, R.id.record_mycreated_list, "我的江南读书笔记");
			assertEquals("a tap picks the row", tick(pick.getDrawable(R.drawable.record_set_my_article_check)), tick(first));
			assertTrue("the picked row is told from the others", tick(first) != unpicked
					&& tick(Launch.row(pick, R.id.record_mycreated_list, "独立书店地图")) == unpicked);
			Rect add = frame(pick.findViewById(R.id.record_mycreated_add)), write = frame(pick.findViewById(R.id.btn_add_img));
			assertTrue("已添加N篇 and 添加 stand on one bar", add.top == write.top && add.bottom == write.bottom && write.right <= add.left);
			Launch.tap(pick, "独立书店地图");
			Launch.tap(pick, "已添加2篇");
			JSONObject set = server.find("community/recordsets", "title", "周末书单");
			await(() -> set.optJSONArray("pages").length() == 5);
			Launch.settle(5); // the app's answer to its request reaches the list
			// Exactly one: a second row for the same set fails the test as surely as none.
			assertEquals(1, Collections.frequency(shown(list), "周末书单"));
			assertTrue(Launch.visible(Launch.row(list, R.id.user_create_album_list_view, "周末书单"), TextView.class).stream()
					.anyMatch(text -> "2".contentEquals(text.getText())));
		}
	}

	/** The reader's own set from 合集, 编辑 → 添加 → 已添加1篇: refreshed, its row in 合集 takes the new count and keeps the set's title, not its cover page's 封面. */
	@Test
	public void ownSetRefreshedAfterAnAddKeepsItsTitleInTheAlbumList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			UserCreateAlbumListActivity list = albums(server);
			JSONObject album = server.find("community/recordsets", "id", "803");
			String title = album.getString("title");
			await(list, title);
			Launch.tap(list, title);
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			ViewPager pager = set.findViewById(R.id.record_pager);
			await(() -> pager.getAdapter() != null);
			pager.setCurrentItem(1, false); // the catalog, whose edit page adds articles
			View edit = set.findViewById(R.id.record_edittext);
			await(() -> Launch.visible(set.getWindow().getDecorView(), View.class).contains(edit));
			for (WebView page : Launch.visible(pager, WebView.class)) {
				shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the device's web view has loaded the pages
			}
			Launch.settle(2);
			Launch.tap(edit);
			// The edit fragment and its view exist only after the tap, so both are awaited before
			// its add button is found.
			await(() -> set.getRecordSetEditTextPaeFragemnt() != null && set.getRecordSetEditTextPaeFragemnt().getView() != null);
			Launch.tap(set.getRecordSetEditTextPaeFragemnt().getView().findViewById(R.id.record_edittext_add));
			// The started intent is peeked before the picker opens, because receiveResult needs
			// that same intent to match the request.
			Intent request = shadowOf(set).peekNextStartedActivity();
			RecordSetAddArticleActivity pick = Launch.opened(RecordSetAddArticleActivity.class);
			await(pick, "我的江南读书笔记");
			Launch.tap(pick, "我的江南读书笔记");
			Launch.tap(pick, "已添加1篇");
			// Robolectric does not return a result to the caller by itself, so the picker's result
			// is delivered to the set here.
			shadowOf(set).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
			// The +1 is the article just added; a store album of 6 pages gives 4.
			int count = album.getJSONArray("pages").length() + 1 - 3;
			await(() -> Launch.visible(Launch.row(list, R.id.user_create_album_list_view, title), TextView.class).stream()
					.anyMatch(text -> String.valueOf(count).contentEquals(text.getText())));
			// No text in the list may read 封面, so the row keeps the set's title.
			assertFalse(shown(list).contains("封面"));
		}
	}

	/** The signed-in reader's 我的作品 → 合集. */
	private static UserCreateAlbumListActivity albums(ReplacementServer server) throws Exception {
		Launch.signIn(server, "13800000001");
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		Launch.tap(me.findViewById(R.id.me_layout_composition));
		RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);
		// The label includes the count so the tap matches the row's whole text.
		String albums = "合集(" + server.select("community/recordsets", "uid", 1001).size() + ")";
		await(works, albums);
		Launch.tap(works, albums);
		return Launch.opened(UserCreateAlbumListActivity.class);
	}

	/** Where the view stands on the screen. */
	private static Rect frame(View view) {
		// Window coordinates let rects of views with different parents be compared; right and
		// bottom lie one pixel past the view.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The colour of the row's tick. */
	private static int tick(View row) {
		return tick(((ImageView) row.findViewById(R.id.iv_cover)).getDrawable());
	}

	/**
	 * The tick must be a GradientDrawable or this cast throws; getDefaultColor gives the colour
	 * for no particular state.
	 */
	private static int tick(Drawable tick) {
		return ((GradientDrawable) tick).getColor().getDefaultColor();
	}
}
