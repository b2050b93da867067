package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.activity.ArticleActivityTest;
import viva.reader.activity.Reading;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.MeActivityMeTest;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.fragment.RewardDialog;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.reader.util.FileUtil;
import viva.server.ReplacementServer;

/** A record set: a paid one from the community feed shows its trial pages and a pay page, its top bar uncovered; an issue opens from its cover; a downloaded one opens offline; a missing one shows the error view; the reader's own is deleted from its edit page. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetActivityTest {

	@Test
	public void localIssueOpensWithCoverCatalogArticlesAndBackCover() throws Exception {
		// The issue is written unpacked under the magazine folder, in a folder named by its id.
		for (String[] file : issue("7001")) {
			write(new File(FileUtil.instance().getVmagDir(), "7001"), file[0], file[1]);
		}

		RecordSetActivity activity = open(new RecordInovkeBean("7001", 20, true, false, false, null, false, null, null));
		ViewPager pager = activity.findViewById(R.id.record_pager);
		assertNotNull("the issue's pages are shown", pager.getAdapter());
		// Five pages: the cover, the catalog, the two articles and the back cover.
		assertEquals(5, pager.getAdapter().getCount());
		// The menu is read from the presenter's field "mPresenter". Renaming that field breaks
		// this lookup.
		ArrayList<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(activity, "mPresenter")
				.getRecordSeMenuBeans();
		String[] titles = new String[menu.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menu.get(i).title;
		}
		assertEquals("[封面, 目录, 第一篇, 第二篇, 封底]", Arrays.toString(titles));
		// The loading view is hidden once the pages are in.
		assertEquals(View.GONE, activity.findViewById(R.id.record_progress_container).getVisibility());
	}

	@Test
	public void downloadedIssueNotYetUnpackedOpensFromItsPackage() throws Exception {
		// Only the package exists, named "7002.zip" with its entries under "7002/". No folder is
		// written, so the issue must be read from the zip.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(FileUtil.instance().getVmagDownload(), "7002.zip")))) {
			for (String[] file : issue("7002")) {
				zip.putNextEntry(new ZipEntry("7002/" + file[0]));
				zip.write(file[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		ViewPager pager = open(new RecordInovkeBean("7002", 20, true, false, false, null, false, null, null)).findViewById(R.id.record_pager);
		// Unpacking may outlast open()'s settle, so the adapter is awaited.
		Launch.await(() -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
	}

	@Test
	public void missingIssueOrNoIdShowsErrorView() throws Exception {
		// Id 7404 is never written, and the empty bean carries no id. Both must end at the error
		// view with no pages.
		for (RecordInovkeBean bean : new RecordInovkeBean[] {
				new RecordInovkeBean("7404", 20, true, false, false, null, false, null, null), new RecordInovkeBean()}) {
			RecordSetActivity activity = open(bean);
			assertNull(((ViewPager) activity.findViewById(R.id.record_pager)).getAdapter());
			assertNotNull(activity.findViewById(R.id.discover_net_error_image));
		}
	}

	@Test
	public void paidSetFromTheFeedShowsItsFreePagesThenThePayPage() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
			JSONObject set = server.find("community/recordsets", "id", "3002");
			// The feed has loaded before the set's title is tapped.
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			Launch.tap(discover, set.getString("title"));
			RecordSetActivity activity = Launch.opened(RecordSetActivity.class);
			ViewPager pager = activity.findViewById(R.id.record_pager);
			Launch.await(() -> pager.getAdapter() != null);
			JSONArray pages = set.getJSONArray("pages");
			ArrayList<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(activity, "mPresenter")
					.getRecordSeMenuBeans();
			// The menu lists all of the set's pages, while the pager holds only the trial pages
			// and the pay page.
			assertEquals(pages.length(), menu.size());
			assertEquals(pages.getJSONObject(2).getString("title"), menu.get(2).title);
			// the cover, the catalog and one trial page, then the pay page and the back cover
			assertEquals(5, pager.getAdapter().getCount());
			// Index 3 comes after the cover, the catalog and the one trial page: the pay page.
			pager.setCurrentItem(3, false);
			// The pay page's price line is formatted with the two prices.
			String price = activity.getString(R.string.magazine_price, "6.00", "60.00");
			Launch.await(() -> Launch.shown(activity).contains(price));
			// the pay page hides the bottom bar, and with it the first run's 打赏 hint: the top bar stays in sight
			int[] hint = new int[2], top = new int[2];
			activity.findViewById(R.id.article_bottom_menu_shang_hint_).getLocationInWindow(hint);
			activity.findViewById(R.id.article_top_menu_layout).getLocationInWindow(top);
			// The hint is either hidden or starts below the top bar's bottom edge.
			assertFalse(activity.findViewById(R.id.article_bottom_menu_shang_hint_).isShown()
					&& hint[1] < top[1] + activity.findViewById(R.id.article_top_menu_layout).getHeight());
			assertEquals("the top bar stays at the top", 0, frame(activity.findViewById(R.id.article_top_menu_back)).top);
		}
	}

	@Test
	public void issueCoverOfTheMagazinePageOpensTheIssuesPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.magazine_list_item_cover_img).performClick(); // the first of the 往期杂志 block
			RecordSetActivity activity = Launch.opened(RecordSetActivity.class);
			ViewPager pager = activity.findViewById(R.id.record_pager);
			Launch.await(() -> pager.getAdapter() != null);
			// The first item of the templet 259 block in feed 50007 carries the set's id as its
			// url.
			String id = server.all("feed/50007").stream().filter(b -> b.optInt("templet") == 259).findFirst().get()
					.getJSONArray("items").getJSONObject(0).getString("url");
			JSONArray pages = server.find("community/recordsets", "id", id).getJSONArray("pages");
			ArrayList<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(activity, "mPresenter")
					.getRecordSeMenuBeans();
			assertEquals(pages.length(), menu.size());
			assertEquals(pages.getJSONObject(2).getString("title"), menu.get(2).title);

			pager.setCurrentItem(2, false); // the bar's page count opens the catalog, whose header reads the page of the total
			// The label reads the current page of the total. Index 2 shows "3/N", for example
			// "3/8" for eight pages.
			Launch.tap(activity, "3/" + menu.size());
			Launch.await(activity, "3/", String.valueOf(menu.size()), menu.get(2).title);
		}
	}

	/** An article page of a free issue from 往期杂志 hands the app its info with its text: then 收藏 keeps the page, and its 打赏 list link opens the list. */
	@Test
	public void issuesArticlePageHandsItsInfoSoCollectActsAndTheRewardListOpens() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			WebView web = collectIssuePage(server, VipActivityTest.open());
			String page = Reading.page(web);
			assertTrue(page, page.contains(server.find("community/recordsets", "id", "6006").getJSONArray("pages").getJSONObject(3).getString("desc")));
			Reading.call(web, page, "H5toAPP_Largesslist");
			ShadowLooper.idleMainLooper();
			// The 打赏 list is shown as a RewardDialog fragment.
			assertTrue(((RecordSetActivity) web.getContext()).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RewardDialog));
		}
	}

	/**
	 * The first issue of the 私塾 tab's 往期杂志 (读者文摘 2025年第12期, free) opens from its cover; its article page 6006_3 hands
	 * the app its info and 收藏 keeps it: the page's web view.
	 */
	public static WebView collectIssuePage(ReplacementServer server, VipActivity vip) throws Exception {
		Launch.await(vip, "读者文摘 2025年第12期");
		vip.findViewById(R.id.magazine_list_item_cover_img).performClick();
		RecordSetActivity activity = Launch.opened(RecordSetActivity.class);
		ViewPager pager = activity.findViewById(R.id.record_pager);
		Launch.await(() -> pager.getAdapter() != null);
		// Index 3 is the article page 6006_3.
		pager.setCurrentItem(3, false);
		Launch.settle(2);
		// The stored url holds "{host}". Replacing it with the server's base gives the address the
		// page was loaded from.
		String url = server.find("community/recordsets", "id", "6006").getJSONArray("pages").getJSONObject(3).getString("url").replace("{host}", server.base());
		// The pager keeps neighbouring pages loaded too, so the article's web view is picked by
		// its last url.
		WebView web = Launch.visible(pager, WebView.class).stream()
				.filter(w -> String.valueOf(shadowOf(w).getLastLoadedUrl()).startsWith(url)).findFirst().get();
		// articleInfo must run before 收藏, or the app has no page info to keep.
		Reading.call(web, Reading.page(web), "articleInfo");
		// Runs the main-thread work the page's call posted.
		ShadowLooper.idleMainLooper();
		Launch.tap(activity.findViewById(R.id.article_bottom_menu_collect_));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		return web;
	}

	/** A signed-in reader's 打赏 on an issue's page spends the chosen V币. */
	@Test
	public void rewardOnAnIssuesPageSpendsTheChosenVb() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.magazine_list_item_cover_img).performClick(); // the first of the 往期杂志 block
			RecordSetActivity activity = Launch.opened(RecordSetActivity.class);
			Launch.await(() -> ((ViewPager) activity.findViewById(R.id.record_pager)).getAdapter() != null);
			int vb = server.find("mine/users", "uid", 1001).getInt("currency");
			ArticleActivityTest.reward(activity, "200VB");
			// The balance drops by exactly the 200 V币 chosen.
			Launch.await(() -> server.find("mine/users", "uid", 1001).optInt("currency") == vb - 200);
		}
	}

	/** From the start, the reader's own set from 我的作品's 合集 is deleted from its cover's edit page, whose content fills the page between 取消/保存 and 编辑: the server and the list drop it. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void ownSetDeletedFromItsEditPageLeavesTheServerAndTheList() throws Exception {
		try (Launch app = Launch.toHome()) {
			UserCreateAlbumListActivity list = ownSetTapped(app);
			String title = app.server.find("community/recordsets", "id", "803").getString("title");
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			View edit = set.findViewById(R.id.record_edittext);
			// 编辑 shows only once the set's pages are laid out.
			Launch.await(() -> Launch.visible(set.getWindow().getDecorView(), View.class).contains(edit));
			Launch.shown(set); // the page fills the screen between the bars; 编辑 stands on it above the bottom bar, the hint over 打赏
			Rect pages = frame(set.findViewById(R.id.record_pager)), bottom = frame(set.findViewById(R.id.article_bottom_menu_layout));
			assertTrue("the pages fill the screen", pages.top <= frame(set.findViewById(R.id.article_top_menu_layout)).bottom && pages.bottom >= bottom.top);
			assertTrue("编辑 stands above the bottom bar", frame(edit).top >= pages.top && frame(edit).bottom <= bottom.top);
			Rect reward = frame(set.findViewById(R.id.article_bottom_menu_shang_));
			assertTrue("the hint stands over 打赏", frame(set.findViewById(R.id.article_bottom_menu_shang_hint_)).contains(reward.centerX(), reward.top - 1));
			for (WebView page : Launch.visible(set.findViewById(R.id.record_pager), WebView.class)) {
				shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the device's web view has loaded the pages
			}
			Launch.settle(2);
			Launch.tap(edit);

			Launch.await(() -> set.getRecordSetEditTextPaeFragemnt().getView() != null
					&& shadowOf(web(set)).getLastLoadedUrl() != null);
			View page = set.getRecordSetEditTextPaeFragemnt().getView(); // 取消 and 保存 on the top bar, 编辑 on the bottom one, the content between them
			assertTrue(Launch.shown(set).containsAll(Arrays.asList("取消", "保存", "编辑")));
			Rect cancel = frame(page.findViewById(R.id.record_edittext_cancle)), save = frame(page.findViewById(R.id.record_edittext_save));
			Rect content = frame(page.findViewById(R.id.record_edittext_content)), bar = frame(page.findViewById(R.id.record_edittext_bottom_bar));
			// Window coordinates: top 0 is the window's top edge.
			assertTrue("取消 and 保存 stand on one bar at the top", cancel.top == 0 && save.top == 0 && cancel.right < save.left);
			assertTrue("编辑 stands on the bottom bar", Launch.visible(page.findViewById(R.id.record_edittext_bottom_bar), TextView.class).stream()
					.anyMatch(text -> "编辑".contentEquals(text.getText())) && bar.bottom == frame(page).bottom);
			assertTrue("the content, the web view's frame, fills the page between the bars: " + content, content.height() > 0
					&& content.top == cancel.bottom && content.bottom == bar.top && web(set).getParent() == page.findViewById(R.id.record_edittext_content));
			Reading.call(web(set), Reading.page(web(set)), "BtnRemoveCorpus"); // the page's 删除合集
			ShadowLooper.idleMainLooper();
			// The confirm dialog's right button agrees to delete.
			Launch.tap(set.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialog_right_button));
			Launch.await(() -> app.server.find("community/recordsets", "id", "803") == null);
			// The list drops the set's title without being reopened.
			Launch.await(() -> !Launch.shown(list).contains(title));
		}
	}

	/** From the start, 保存 on the own set's cover edit page hands the page CoverEditorSave(); the page posts its title and intro and answers, and the set reloads with the title, 保存成功. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void ownSetsCoverSavedFromItsEditPageShowsTheNewTitle() throws Exception {
		try (Launch app = Launch.toHome()) {
			RecordSetActivity set = editPage(app, 0);
			WebView web = web(set);
			String url = shadowOf(web).getLastLoadedUrl(), page = Reading.page(web);
			assertTrue(page, page.contains("name=\"title\"") && page.contains("name=\"desc\"") && page.contains("function CoverEditorSave()"));
			Launch.tap(set, "保存");
			assertEquals("javascript:CoverEditorSave()", shadowOf(web).getLastLoadedUrl());
			// Counted before the save, so that only a reload after it counts.
			int reloads = reloads(app.server);
			// The form is URL-encoded as UTF-8, as a browser would post it.
			save(web, url, page, "title=" + URLEncoder.encode("新的旅行", "UTF-8") + "&desc=" + URLEncoder.encode("一路向西", "UTF-8"));
			// The edit page closes and the set's pages are asked for again.
			Launch.await(() -> set.getRecordSetEditTextPaeFragemnt() == null && reloads(app.server) > reloads);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			JSONObject stored = app.server.find("community/recordsets", "id", "803");
			assertEquals("新的旅行", stored.getString("title"));
			assertEquals("一路向西", stored.getJSONArray("pages").getJSONObject(0).getString("desc"));
			assertTrue(Launch.visible(set.findViewById(R.id.record_pager), WebView.class).stream()
					.anyMatch(cover -> String.valueOf(shadowOf(cover).getLastLoadedUrl()).contains("/803/0.html") && Reading.page(cover).contains("新的旅行")));
		}
	}

	/** From the start, an article removed on the own set's contents edit page (dellist, confirmed: Reldellist) is posted on 保存 and the reloaded set lacks it. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void articleRemovedOnTheOwnSetsContentsLeavesTheSet() throws Exception {
		try (Launch app = Launch.toHome()) {
			RecordSetActivity set = editPage(app, 1);
			WebView web = web(set);
			ViewPager pager = set.findViewById(R.id.record_pager);
			// The page count from before the removal.
			int pages = pager.getAdapter().getCount();
			String url = shadowOf(web).getLastLoadedUrl(), page = Reading.page(web);
			// The contents page lists 803_2 with its dellist link.
			assertTrue(page, page.contains("<li id=\"803_2\">青旅的一夜 <a href=\"javascript:dellist()\""));
			Reading.call(web, page, "dellist"); // 删除 by 青旅的一夜
			ShadowLooper.idleMainLooper();
			Launch.tap(set.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialog_right_button));
			assertEquals("javascript:Reldellist()", shadowOf(web).getLastLoadedUrl());
			Launch.tap(set, "保存");
			assertEquals("javascript:DirectoryEditorSave('save')", shadowOf(web).getLastLoadedUrl());
			save(web, url, page, "removed=803_2");
			// The reloaded set has one page fewer.
			Launch.await(() -> pager.getAdapter().getCount() == pages - 1);
			assertFalse(app.server.find("community/recordsets", "id", "803").toString().contains("青旅的一夜"));
		}
	}

	/** From the start, 保存 on the own set's back cover edit page is answered 保存成功; on its cover's with an empty title 保存失败 (CoverSaveSuccess('FAIL')), and that edit page stays. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void ownSetsBackCoverSavesButAnEmptyCoverTitleIsAnsweredSaveFailed() throws Exception {
		try (Launch app = Launch.toHome()) {
			JSONObject stored = app.server.find("community/recordsets", "id", "803");
			String title = stored.getString("title");
			// The last page index is the back cover.
			RecordSetActivity set = editPage(app, stored.getJSONArray("pages").length() - 1);
			String url = shadowOf(web(set)).getLastLoadedUrl(), page = Reading.page(web(set));
			Launch.tap(set, "保存");
			assertEquals("javascript:BackcoverEditorSave()", shadowOf(web(set)).getLastLoadedUrl());
			int reloads = reloads(app.server);
			// The back cover's save posts an empty form.
			save(web(set), url, page, "");
			Launch.await(() -> set.getRecordSetEditTextPaeFragemnt() == null && reloads(app.server) > reloads);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

			Launch.settle(10); // the reloaded set's pages in place, the reader swipes to its cover
			edit(set, 0);
			url = shadowOf(web(set)).getLastLoadedUrl();
			page = Reading.page(web(set));
			Launch.tap(set, "保存");
			assertEquals("javascript:CoverEditorSave()", shadowOf(web(set)).getLastLoadedUrl());
			// An empty title and intro get a non-zero code, so the page is called with 'FAIL'.
			save(web(set), url, page, "title=&desc=");
			ShadowLooper.idleMainLooper();
			assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
			assertNotNull("the edit page stays", set.getRecordSetEditTextPaeFragemnt());
			// The title stays as it was before the failed save.
			assertEquals(title, stored.getString("title"));
		}
	}

	/** From the start, 我的作品's 合集, where the reader's own set (803) is tapped. */
	private static UserCreateAlbumListActivity ownSetTapped(Launch app) throws Exception {
		Launch.signIn(app.server, "13800000001");
		Launch.tap(MeActivityMeTest.mineTab(app).findViewById(R.id.me_layout_composition));
		RecordSetListActivity works = Launch.opened(RecordSetListActivity.class);
		// The label counts uid 1001's sets. Two sets give "合集(2)".
		String albums = "合集(" + app.server.select("community/recordsets", "uid", 1001).size() + ")";
		Launch.await(works, albums);
		Launch.tap(works, albums);
		UserCreateAlbumListActivity list = Launch.opened(UserCreateAlbumListActivity.class);
		String title = app.server.find("community/recordsets", "id", "803").getString("title");
		Launch.await(list, title);
		Launch.tap(list, title);
		return list;
	}

	/** From the start, the reader's own set (803) from 我的作品's 合集 swiped to the page (0 the cover, 1 the contents), whose 编辑 opens its edit page, loaded. */
	private static RecordSetActivity editPage(Launch app, int number) throws Exception {
		ownSetTapped(app);
		return edit(Launch.opened(RecordSetActivity.class), number);
	}

	/** The set swiped to the page, whose 编辑 opens its edit page, loaded. */
	private static RecordSetActivity edit(RecordSetActivity set, int number) throws Exception {
		ViewPager pager = set.findViewById(R.id.record_pager);
		// The page must exist before it is chosen.
		Launch.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > number);
		pager.setCurrentItem(number, false); // the reader swipes to it
		Launch.settle(2);
		for (WebView page : Launch.visible(pager, WebView.class)) {
			// Robolectric's web views load nothing, so loading to 100 is reported by hand.
			shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		}
		Launch.settle(2);
		Launch.tap(set.findViewById(R.id.record_edittext));
		Launch.await(() -> set.getRecordSetEditTextPaeFragemnt() != null && set.getRecordSetEditTextPaeFragemnt().getView() != null
				&& shadowOf(web(set)).getLastLoadedUrl() != null);
		// The same for the edit page's own web view.
		shadowOf(web(set)).getWebChromeClient().onProgressChanged(web(set), 100);
		Launch.settle(12); // the app puts in its scripts (1 s) and lets 保存 work once the page shows (0.6 s)
		return set;
	}

	/** How often the app has asked for the set's pages. */
	private static int reloads(ReplacementServer server) {
		// Each request for collectedworksdetails.json counts as one load of the set's pages.
		return (int) server.asked.stream().filter(asked -> asked.contains("/json/collectedworksdetails.json")).count();
	}

	/** The edit page's script on the app's save: posts the form to the page's address, then calls CoverSaveSuccess, 'SUCCESS' if the answer's code is 0, else 'FAIL'. */
	private static void save(WebView web, String url, String page, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The form is sent as the request body, UTF-8.
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws on an error status here, which fails the test. A code of 0
		// means saved.
		int code = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
		Reading.call(web, page, "CoverSaveSuccess", code == 0 ? "SUCCESS" : "FAIL");
	}

	/** Where the view stands on the screen. */
	private static Rect frame(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates: left, top, right and bottom of the view as laid out.
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The web view of the set's edit page. */
	private static WebView web(RecordSetActivity set) {
		// Works only while the edit page is open. With it closed, the fragment is null.
		return Launch.visible(set.getRecordSetEditTextPaeFragemnt().getView(), WebView.class).get(0);
	}

	private static RecordSetActivity open(RecordInovkeBean bean) throws InterruptedException {
		RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class,
				RecordSetActivity.getInvokeIntent(RuntimeEnvironment.getApplication(), bean)).setup().get();
		Launch.settle(10); // the issue is read on an io thread
		return activity;
	}

	/** A downloaded issue's files: its catalog of two articles, its cover, catalog, article and back cover pages. */
	private static String[][] issue(String id) {
		// The id goes in as a bare number. "7001" gives "collectionId":7001.
		return new String[][] {{"data/menu.json", "{\"type\":1,\"title\":\"春\",\"collectionId\":" + id + ",\"articleList\":["
				+ "{\"articleTitle\":\"第一篇\",\"articleId\":\"a1\"},{\"articleTitle\":\"第二篇\",\"articleId\":\"a2\"}]}"},
				{"access/magazine/cover.html", "<html></html>"}, {"access/magazine/catalog.html", "<html></html>"},
				{"access/default/tp_cd.html", "<html></html>"}, {"access/magazine/backCover.html", "<html></html>"}};
	}

	private static void write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Makes the nested folders, such as access/magazine, before the file is written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
