package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.activity.VipActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.activity.RecordSetActivityTest;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.activity.RecordSetListActivity;
import viva.reader.recordset.activity.UserCollectArticleListActivity;
import viva.reader.recordset.activity.UserCreateAlbumListActivity;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.server.ReplacementServer;

/**
 * My collection from the mine tab: the tiles with the counts of the reader's collects, then the collected sets, which open
 * with their pages; a new set takes the picked articles, and a collected article goes into a set from its add-to-set dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class CollectionActivityTest {

	@Test
	public void tilesCountTheCollectsAndACollectedSetOpensWithItsPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Launch.opened(CollectionActivity.class);

			// A collect whose id names a record set is a set, not an article. The 收藏的文章 tile
			// counts only the rest.
			long articles = server.select("reading/collects", "uid", 1001).stream()
					.filter(c -> server.find("community/recordsets", "id", c.optString("id")) == null).count();
			long likedVideos = server.all("community/videos").stream() // the 我的短视频 tile counts the videos the reader liked
					.filter(v -> v.optJSONArray("likes") != null && v.optJSONArray("likes").toString().contains("\"uid\":1001")).count();
			JSONObject set = server.find("community/recordsets", "id", "701");
			List<String> tiles = List.of("收藏的文章", String.valueOf(articles), "我的短视频",
					String.valueOf(likedVideos), set.getString("title"));
			// The counts show as plain numbers. For example, 3 collected articles show as "3"
			// beside their tile's name.
			await(() -> shown(collection).containsAll(tiles));

			Launch.tap(collection, set.getString("title"));
			RecordSetActivity opened = Launch.opened(RecordSetActivity.class);
			// The presenter's menu is read only once the pager has an adapter, the sign that the
			// set has loaded.
			Launch.await(() -> ((ViewPager) opened.findViewById(R.id.record_pager)).getAdapter() != null);
			JSONArray pages = set.getJSONArray("pages");
			// mPresenter is read by name through reflection. Renaming the field breaks this test
			// only when it runs.
			RecordSetActivityPersenter presenter = ReflectionHelpers.getField(opened, "mPresenter");
			assertEquals(pages.length(), presenter.getRecordSeMenuBeans().size());
			// Page 2 is the first after 封面 and 目录, so it is the first page of the set's own
			// content.
			assertEquals(pages.getJSONObject(2).getString("title"), presenter.getRecordSeMenuBeans().get(2).title);
		}
	}

	/**
	 * From the start, 我的收藏's 新建合集: an empty name gets the dialog's message; a named set takes the picked articles as its
	 * pages, shows in 我的收藏 and 我的作品's 合集, and opens with them.
	 */
	@Test
	public void newSetTakesThePickedArticlesAndShowsAmongTheReadersSets() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			MeActivityMe me = MeActivityMeTest.mineTab(app);
			Launch.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Launch.opened(CollectionActivity.class);
			await(collection, "新建合集");
			assertNull("no tile, 新建合集 first, is a priced issue", Launch.find(collection.getWindow().getDecorView(), R.id.iv_mag_purchase_label));
			Launch.tap(collection, "新建合集");
			// The name dialog is tagged "dialog". An empty name is refused by the toast, and the
			// dialog stays open for the name.
			View dialog = dialog(collection, "dialog");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			assertEquals("请输入合集名称", ShadowToast.getTextOfLatestToast());
			((EditText) dialog.findViewById(R.id.et_input_album_set_name)).setText("周末书单");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));

			RecordSetAddArticleActivity pick = Launch.opened(RecordSetAddArticleActivity.class);
			List<String> articles = List.of("我的江南读书笔记", "独立书店地图"); // the reader's own, as the home page lists them
			await(pick, articles.toArray(new String[0]));
			Launch.tap(pick, articles.get(0));
			Launch.tap(pick, articles.get(1));
			// The button's label counts the picked articles. It reads 已添加2篇 after two taps.
			Launch.tap(pick, "已添加2篇");
			JSONObject set = app.server.find("community/recordsets", "title", "周末书单");
			// 5 pages: 封面, 目录, the two picked articles and 封底, as the order is checked below.
			await(() -> set != null && set.optJSONArray("pages").length() == 5);

			Launch.tap(me.findViewById(R.id.me_layout_collection)); // 我的收藏 again: the set opens with its pages
			CollectionActivity again = Launch.opened(CollectionActivity.class);
			await(again, "周末书单");
			Launch.tap(again, "周末书单");
			assertEquals(List.of("封面", "目录", articles.get(0), articles.get(1), "封底"), pages(Launch.opened(RecordSetActivity.class)));

			Launch.tap(me.findViewById(R.id.me_layout_composition)); // and 我的作品's 合集 lists it
			RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);
			// The label carries the count of the reader's sets, counted after the new one exists.
			// For example, three sets show as 合集(3).
			String albums = "合集(" + app.server.select("community/recordsets", "uid", 1001).size() + ")";
			await(works, albums);
			Launch.tap(works, albums);
			await(Launch.opened(UserCreateAlbumListActivity.class), "周末书单");
		}
	}

	/**
	 * From the start, 收藏的文章: a row swiped open adds its article to a set ticked in the add-to-set dialog, wide enough to show
	 * 确定 and the sets' names; the set opens with it.
	 */
	@Test
	public void collectedArticleAddedToASetFromItsDialogIsAmongItsPages() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			CollectionActivity collection = collection(app);
			Launch.tap(collection, "收藏的文章");
			UserCollectArticleListActivity articles = Launch.opened(UserCollectArticleListActivity.class);
			String title = app.server.find("reading/articles", "id", "1101").getString("title");
			await(articles, title);
			// The row's parent is the ListView, which is the view that receives the swipe's touch
			// events.
			ViewGroup row = (ViewGroup) Launch.row(articles, R.id.lv_collect_article, title);
			swipeLeft((ListView) row.getParent(), row);
			assertTrue("the row's menu shows", row.getScrollX() > 0);
			Launch.tap(((ViewGroup) row.getChildAt(1)).getChildAt(0)); // its first button, 添加到

			View dialog = dialog(articles, "alert");
			// The add-to-set dialog is tagged "alert", unlike the name dialog.
			ListView sets = dialog.findViewById(R.id.list_view);
			JSONObject set = app.server.find("community/recordsets", "id", "802");
			// Waits until the dialog lists every set of reader 1001, so set 802 is among them.
			await(() -> sets.getCount() == app.server.select("community/recordsets", "uid", 1001).size());
			ShadowLooper.idleMainLooper(); // the dialog's window lays the sets out
			// Matches the exact title, so a set whose title only contains it is not picked.
			TextView name = Launch.visible(sets, TextView.class).stream().filter(t -> t.getText().toString().equals(set.optString("title")))
					.findFirst().get();
			int screen = articles.getResources().getDisplayMetrics().widthPixels;
			assertTrue("the dialog takes most of the screen's width", dialog.getWidth() > screen / 2);
			View ok = dialog.findViewById(R.id.dialog_right_button);
			assertTrue("确定 and the set's name show", ok.getWidth() > 0 && name.getWidth() > 0);
			tapRow(sets, (View) name.getParent()); // the reader ticks the set
			Launch.tap(ok);
			await(() -> "已加入合集".equals(ShadowToast.getTextOfLatestToast()));

			Launch.tap(collection, set.getString("title"));
			List<String> pages = pages(Launch.opened(RecordSetActivity.class));
			// An added article goes last before the closing 封底, so the final two pages are the
			// article and 封底.
			assertEquals(List.of(title, "封底"), pages.subList(pages.size() - 2, pages.size()));
		}
	}

	/** From the start, an issue's article page kept by its 收藏 shows in 收藏的文章 under its title and opens its issue at that page. */
	@Test
	public void collectedIssuePageShowsItsTitleAndOpensItsIssueThere() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
			await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
			tabs.setCurrentItem(1, false); // 私塾
			// The issue page is collected from the 私塾 tab's screen, so that tab must be current
			// first.
			RecordSetActivityTest.collectIssuePage(app.server, (VipActivity) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_VIP));
			Launch.tap(collection(app), "收藏的文章");
			UserCollectArticleListActivity articles = Launch.opened(UserCollectArticleListActivity.class);
			// The row shows the title of page 3 of set 6006, and that page is where the issue must
			// open.
			String title = app.server.find("community/recordsets", "id", "6006").getJSONArray("pages").getJSONObject(3).getString("title");
			await(articles, title);
			Launch.tap(articles, title);
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			List<String> pages = pages(set); // the issue's, shown from the page of the row
			// The pager must open at the row's page, not at the cover.
			assertEquals(title, pages.get(((ViewPager) set.findViewById(R.id.record_pager)).getCurrentItem()));
		}
	}

	/** 我的收藏 as the reader opens it from the 我的 tab, its tiles shown. */
	private static CollectionActivity collection(Launch app) throws Exception {
		Launch.tap(MeActivityMeTest.mineTab(app).findViewById(R.id.me_layout_collection));
		CollectionActivity collection = Launch.opened(CollectionActivity.class);
		await(collection, "收藏的文章");
		return collection;
	}

	/** The view of the dialog the screen shows under the tag. */
	private static View dialog(FragmentActivity screen, String tag) {
		// A fragment commit is posted to the main looper. Without idling, findFragmentByTag
		// returns null.
		ShadowLooper.idleMainLooper();
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The titles of the pages of the set the screen loads. */
	private static List<String> pages(RecordSetActivity set) throws Exception {
		await(() -> ((ViewPager) set.findViewById(R.id.record_pager)).getAdapter() != null);
		return ReflectionHelpers.<RecordSetActivityPersenter>getField(set, "mPresenter").getRecordSeMenuBeans().stream()
				.map(m -> m.title).collect(Collectors.toList());
	}

	/** The reader's finger taps the row of the list. */
	private static void tapRow(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// x is the middle of the row's width. y is its middle in list coordinates, since getTop is
		// relative to the list.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes 50 ms after DOWN, well under the long-press timeout, so the list treats the
		// gesture as a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list's click is posted, not run at once. A second of idle time lets it and its tap
		// callbacks run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The reader's finger slides the row to the left. */
	private static void swipeLeft(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		// Screen pixels, falling 540 px leftward from 600 to 60.
		float[] xs = {600, 450, 250, 60};
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN and the last is UP; those between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are spaced 30 ms apart, 90 ms in all, so the gesture has a speed as well as a
			// distance.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, xs[i], y, 0));
		}
	}
}
