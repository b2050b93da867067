package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.mine.fragment.ChangeSexDialog;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.reader.util.AndroidUtil;
import viva.server.ReplacementServer;

/** A user's home page: the reader's own, opened from the name on the mine tab, shows the header and the articles tab, its 更多 a menu of 编辑 and 分享, its 文集 tab the reader's sets, and its edit page keeps a changed sex and sends a changed nickname; a community account's page shows the account, whom a reader follows; a media account's page shows its newest issue and lists its magazines. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {

	@Test
	public void ownPageShowsTheReaderAndTheirArticles() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.rl_user_name));
			PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);

			String article = server.select("mine/homefeed", "uid", 1001).get(0).getJSONArray("items").getJSONObject(0).getString("title");
			String summary = server.find("mine/users", "uid", 1001).getString("summary");
			String follows = String.valueOf(server.select("mine/follows", "uid", 1001).size());
			String readers = String.valueOf(server.select("mine/follows", "target", 1001).size());
			await(() -> shown(page).containsAll(List.of("读者小林", summary, follows, readers, article)));
		}
	}

	/** The 文集 tab lists the reader's sets of the one store, the newest at its head, and a set opens with its pages. */
	@Test
	public void setsTabListsTheReadersSetsAndOneOpensWithItsPages() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.rl_user_name));
			PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
			Launch.tap(page, "文集");
			JSONObject newest = server.find("community/recordsets", "id", "801"), older = server.find("community/recordsets", "id", "802");
			// the tab's list, as laid out in its page (the test's pager keeps its pages beside the screen)
			await(() -> setView(page, newest.optString("title")) != null && setView(page, older.optString("title")) != null);

			Launch.tap(setView(page, older.getString("title")));
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			await(() -> ((ViewPager) set.findViewById(R.id.record_pager)).getAdapter() != null);
			List<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(set, "mPresenter").getRecordSeMenuBeans();
			assertEquals(older.getJSONArray("pages").length(), menu.size());
			assertEquals(older.getJSONArray("pages").getJSONObject(2).getString("title"), menu.get(2).title);

			Launch.tap(setView(page, newest.getString("title"))); // the set at the head opens too
			assertEquals(newest.getString("id"), ((RecordInovkeBean) Launch.opened(RecordSetActivity.class).getIntent().getSerializableExtra("bean")).id);
		}
	}

	/** A media account's page, from its row in the reader's 订阅 list, lists its issues of the one store, and an issue's cover opens it with its pages. */
	@Test
	public void mediaAccountsPageListsItsIssuesAndACoverOpensOne() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_subscription));
			SubscriptionAndReaderActivity subs = Launch.opened(SubscriptionAndReaderActivity.class);
			await(subs, "城市画报");
			Launch.tap(Launch.row(subs, R.id.lv_activity_subscription_and_reader_subscription, "城市画报"));
			PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
			JSONObject issue = server.find("community/recordsets", "id", "6001");
			String[] titles = server.select("community/recordsets", "uid", 2002).stream().map(s -> s.optString("title")).toArray(String[]::new);
			await(page, "2025年"); // the year's row; its covers' captions lie below the fold
			List<TextView> rows = Launch.visible(Launch.find(page.getWindow().getDecorView(), R.id.scroll), TextView.class);
			List<String> shown = new ArrayList<>(List.of(titles));
			shown.add(0, titles[0]); // the newest issue at the page's head, then the year's row
			assertEquals(shown, rows.stream().map(t -> t.getText().toString()).filter(List.of(titles)::contains).collect(Collectors.toList()));

			TextView caption = rows.stream().filter(t -> issue.optString("title").equals(t.getText().toString())).findFirst().get();
			Launch.tap(((View) caption.getParent().getParent()).findViewById(R.id.magazine_list_item_cover_img));
			RecordSetActivity set = Launch.opened(RecordSetActivity.class);
			await(() -> ((ViewPager) set.findViewById(R.id.record_pager)).getAdapter() != null);
			List<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(set, "mPresenter").getRecordSeMenuBeans();
			assertEquals(issue.getJSONArray("pages").length(), menu.size());
			assertEquals(issue.getJSONArray("pages").getJSONObject(2).getString("title"), menu.get(2).title);
		}
	}

	/**
	 * From the start, 下载 on an issue of 城市画报's page, listed as the member's, once the membership has ended offers the issue
	 * for its V币 in the download dialog: at the bottom, as wide as the screen, 359dp tall, its words and 下载 whole inside.
	 */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void issueListedAsTheMembersOffersItsPriceInTheDownloadDialogOnceTheMembershipEnds() throws Exception {
		try (Launch app = Launch.toHome()) {
			PersonalHomePageActivity page = cityPage(app);
			Window window = downloadDialog(app, page, "城市画报 2025年第11期").getWindow();
			View dialog = window.getDecorView();
			assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
			assertEquals(List.of(page.getResources().getDisplayMetrics().widthPixels, (int) AndroidUtil.dip2px(page, 359)), List.of(dialog.getWidth(), dialog.getHeight()));
			assertWhole(dialog, List.of("下载杂志", "用V币下载", "60VB", "做任务下载"), R.id.dialog_right_button);
		}
	}

	/**
	 * 下载 in the download dialog of an issue priced above the reader's 860 V币 is disabled and its word grey; back, the dialog of
	 * an issue the balance covers enables it, its word in the dark of the dialog's other words.
	 */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void downloadGreysInTheDownloadDialogWhileTheIssueCostsMoreThanTheBalance() throws Exception {
		try (Launch app = Launch.toHome()) {
			PersonalHomePageActivity page = cityPage(app);
			app.server.find("vip/issues", "id", 6001).put("priceRMB", "100"); // 1000 V币
			Dialog costly = downloadDialog(app, page, "城市画报 2025年第11期");
			Button download = costly.findViewById(R.id.dialog_right_button);
			assertEquals(List.of(false, page.getColor(R.color.color_999999)), List.of(download.isEnabled(), download.getCurrentTextColor()));

			costly.onBackPressed();
			ShadowLooper.idleMainLooper();
			download = downloadDialog(app, page, "城市画报 2025年第10期").findViewById(R.id.dialog_right_button); // 60 V币
			assertEquals(List.of(true, page.getColor(R.color.color_333333)), List.of(download.isEnabled(), download.getCurrentTextColor()));
		}
	}

	/** From the start, a signed-in reader's 城市画报 page, by its row in the mine tab's 订阅 list. */
	private static PersonalHomePageActivity cityPage(Launch app) throws Exception {
		Launch.signIn(app.server, "13800000001");
		Launch.tap(MeActivityMeTest.mineTab(app).findViewById(R.id.me_layout_subscription));
		SubscriptionAndReaderActivity subs = Launch.opened(SubscriptionAndReaderActivity.class);
		await(subs, "城市画报");
		Launch.tap(Launch.row(subs, R.id.lv_activity_subscription_and_reader_subscription, "城市画报"));
		PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
		await(page, "2025年");
		return page;
	}

	/** The user scrolls the page to the issue, listed as the member's, and taps its 下载 once the membership has ended: the download dialog. */
	private static Dialog downloadDialog(Launch app, PersonalHomePageActivity page, String issue) throws Exception {
		ListView list = (ListView) Launch.find(page.getWindow().getDecorView(), R.id.scroll);
		for (int i = 0; i < 10 && !shown(page).contains(issue); i++) { // the user scrolls to the issue
			list.setSelection(list.getFirstVisiblePosition() + 1);
		}
		assertTrue(shown(page).contains(issue));
		TextView caption = Launch.visible(list, TextView.class).stream().filter(t -> issue.equals(t.getText().toString())).findFirst().get();
		View download = ((View) caption.getParent()).findViewById(R.id.magazine_list_item_download);
		app.server.find("mine/users", "uid", 1001).put("vip", 0); // the membership ends
		Launch.tap(download);
		await(() -> page.getSupportFragmentManager().findFragmentByTag("alert") != null);
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("alert")).getDialog();
	}

	/** 更多 on the reader's own page opens its menu: 编辑 and 分享 show whole inside its 100dp window. */
	@Test
	public void moreOpensTheMenuWithItsWordsWholeInItsWindow() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.rl_user_name));
			PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
			Launch.tap(Launch.find(page.getWindow().getDecorView(), R.id.more_or_share_button));
			ShadowLooper.idleMainLooper();
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
			assertEquals((int) AndroidUtil.dip2px(page, 100), menu.getHeight());
			List<String> words = new ArrayList<>();
			for (TextView word : Launch.visible(menu, TextView.class)) {
				int[] at = new int[2];
				word.getLocationInWindow(at);
				assertTrue(word.getHeight() >= word.getLayout().getHeight() + word.getTotalPaddingTop() + word.getTotalPaddingBottom()
						&& at[1] + word.getHeight() <= menu.getHeight());
				words.add(word.getText().toString());
			}
			assertEquals(List.of("编辑", "分享"), words);
		}
	}

	/** The sex chosen on the edit page (更多 → 编辑) is kept: the edit page of a home page opened again shows it. */
	@Test
	public void sexChosenOnTheEditPageShowsWhenItIsOpenedAgain() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			EditPersonalHomePageInfoActivity edit = editPage();
			TextView sex = edit.findViewById(R.id.personal_info_sex);
			assertEquals("男", sex.getText().toString());
			Launch.tap(edit.findViewById(R.id.personal_sex_layout));
			ShadowLooper.idleMainLooper();
			ChangeSexDialog dialog = (ChangeSexDialog) edit.getSupportFragmentManager().findFragmentByTag("alert");
			((ListView) dialog.getView().findViewById(R.id.list_view)).performItemClick(null, 1, 1); // 女
			dialog.getView().findViewById(R.id.dialog_left_button).performClick();
			await(() -> "女".equals(sex.getText().toString()));

			assertEquals("女", ((TextView) editPage().findViewById(R.id.personal_info_sex)).getText().toString());
		}
	}

	/** From the start, the nickname changed on the edit page (昵称) reaches the server, which refuses another reader's; the 我的 tab shows it. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void nicknameChangedOnTheEditPageReachesTheServerAndTheMineTab() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			MeActivityMe me = MeActivityMeTest.mineTab(app);
			EditPersonalHomePageInfoActivity edit = editPage(me);
			Launch.tap(edit.findViewById(R.id.personal_nickname_layout));
			ShadowLooper.idleMainLooper();
			View dialog = edit.getSupportFragmentManager().findFragmentByTag("dialog").getView();
			EditText name = dialog.findViewById(R.id.et_input_album_set_name);
			name.setText("美术老师王"); // another reader's
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			await(() -> "昵称已经存在".equals(ShadowToast.getTextOfLatestToast()));
			name.setText("爱书的小林");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			await(() -> "爱书的小林".equals(((TextView) edit.findViewById(R.id.personal_info_nickname)).getText().toString()));
			assertEquals("爱书的小林", app.server.find("mine/users", "uid", 1001).getString("nickName"));

			app.home.pause().resume(); // back on the 我的 tab
			await(me, "爱书的小林");
		}
	}

	/** From the start, 生日 on the edit page opens its picker at the bottom, as wide as the screen and 35/54 of its height, its title, 关闭 and list whole inside. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void birthdayPickerOpensAtTheBottomAtTheSizeItsCodeSets() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			EditPersonalHomePageInfoActivity edit = editPage(MeActivityMeTest.mineTab(app));
			Window window = birthdayPicker(edit);
			View dialog = window.getDecorView();
			DisplayMetrics screen = edit.getResources().getDisplayMetrics();
			assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
			assertEquals(List.of(screen.widthPixels, screen.heightPixels * 35 / 54), List.of(dialog.getWidth(), dialog.getHeight()));
			assertWhole(dialog, List.of("生日", "关闭"), R.id.city_list);
		}
	}

	/** From the start, the birthday picked on the edit page (生日 → 1990年 → 06月 → 19) is saved: the edit page opened again reads 06月19日. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void birthdayPickedOnTheEditPageReadsAsMonthAndDayWhenItIsOpenedAgain() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			MeActivityMe me = MeActivityMeTest.mineTab(app);
			EditPersonalHomePageInfoActivity edit = editPage(me);
			View picker = birthdayPicker(edit).getDecorView();
			for (String item : List.of("1990年", "06月", "19")) {
				pick(picker, item);
			}
			await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
			edit.finish();
			TextView birthday = editPage(me).findViewById(R.id.personal_info_birthday);
			await(() -> !birthday.getText().toString().isEmpty());
			assertEquals("06月19日", birthday.getText().toString());
		}
	}

	/** The birthday picker open when the edit page is rebuilt (a rotation) closes: its rebuilt copy has no one to tell a pick or 关闭 to. */
	@Test
	public void birthdayPickerOpenWhenTheEditPageIsRebuiltCloses() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			ActivityController<EditPersonalHomePageInfoActivity> edit = Robolectric.buildActivity(EditPersonalHomePageInfoActivity.class, editPage().getIntent()).setup();
			birthdayPicker(edit.get());
			edit.recreate();
			ShadowLooper.idleMainLooper();
			assertEquals(null, edit.get().getSupportFragmentManager().findFragmentByTag("alert"));
		}
	}

	/** 生日 on the edit page opens its picker: the picker's window. */
	private static Window birthdayPicker(EditPersonalHomePageInfoActivity edit) {
		Launch.tap(edit.findViewById(R.id.personal_birthday_layout));
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow();
	}

	/** The user taps the picker's row that shows the text, the list scrolled from its top down until the row shows whole. */
	private static void pick(View picker, String text) {
		ListView list = picker.findViewById(R.id.city_list);
		list.setSelection(0);
		for (int i = 0; i < 80; i++) {
			ShadowLooper.idleMainLooper();
			for (int j = 0; j < list.getChildCount(); j++) {
				View row = list.getChildAt(j);
				if (row.getBottom() <= list.getHeight() && Launch.inside(row, picker)
						&& Launch.visible(row, TextView.class).stream().anyMatch(t -> text.equals(t.getText().toString()))) {
					Launch.apart();
					list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
					return;
				}
			}
			list.setSelection(list.getFirstVisiblePosition() + 2);
		}
		throw new AssertionError(text + " is not shown in the picker");
	}

	/** Each word shows whole inside the dialog's window, as does the view with the id, which ends the dialog's content. */
	private static void assertWhole(View dialog, List<String> words, int last) {
		for (String text : words) {
			TextView word = Launch.visible(dialog, TextView.class).stream().filter(t -> text.equals(t.getText().toString())).findFirst().get();
			assertTrue(text + " is whole", word.getHeight() >= word.getLayout().getHeight() + word.getTotalPaddingTop() + word.getTotalPaddingBottom()
					&& Launch.inside(word, dialog));
		}
		assertTrue(Launch.inside(dialog.findViewById(last), dialog));
	}

	/** The reader's own home page from the name on the mine tab, then its edit page from the more button. */
	private static EditPersonalHomePageInfoActivity editPage() throws Exception {
		return editPage(Robolectric.buildActivity(MeActivityMe.class).setup().get());
	}

	private static EditPersonalHomePageInfoActivity editPage(MeActivityMe me) throws Exception {
		Launch.tap(me.findViewById(R.id.rl_user_name));
		PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
		await(() -> ReflectionHelpers.getField(page, "meUserInfo") != null);
		Launch.tap(page.findViewById(R.id.more_or_share_button));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_popup_window_personal_home_page_more_edit).performClick();
		return Launch.opened(EditPersonalHomePageInfoActivity.class);
	}

	@Test
	public void communityUsersPageShowsTheUserWhomASignedInReaderFollows() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
			Launch.apart();
			PersonalHomePageActivity.invoke(caller, 2001, 2); // a community account's row in the community feed
			PersonalHomePageActivity page = Launch.opened(PersonalHomePageActivity.class);
			JSONObject user = server.find("mine/users", "uid", 2001);
			String name = user.getString("nickName"), readers = String.valueOf(user.getInt("readerCount") + 1);
			await(() -> name.equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));

			page.findViewById(R.id.sub_btn).performClick();
			TextView readerCount = page.findViewById(R.id.tv_activity_personal_home_page_reader_count);
			await(() -> readers.equals(readerCount.getText().toString()));
			assertEquals(1, server.select("mine/follows", "target", 2001).size());
		}
	}

	/** The view of the 文集 tab that takes a tap on the set with the title, or null while it is not laid out. */
	private static View setView(PersonalHomePageActivity page, String title) {
		View view = Launch.visible(page.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.getText().toString().equals(title) && t.getWidth() > 0).findFirst().orElse(null);
		while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view;
	}
}
