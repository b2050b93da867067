package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.solnorix.player.utils.VivaPlayerInstance;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.meta.article.ArticleModel;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.recordset.activity.UserCollectArticleListActivity;
import viva.server.ReplacementServer;

/** Reading an article: offline a retry loads the page; from the server its page, comments, collect, share and pictures, and a video article its video. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		Launch.forgetUsers();
	}

	@Test
	public void offlineArticleShowsRetryThatLoadsThePage() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back before the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		ArticleModel model = ArticleModel.normalArticle("123456", 1, "viva", "", null, "标题");
		ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class,
				ArticleActivity.getIntent(app, model)).setup().get();
		ShadowLooper.idleMainLooper();
		WebView web = activity.findViewById(R.id.fragment_content);
		// While offline the web view stays hidden and only the error view shows.
		assertEquals(View.GONE, web.getVisibility());
		View retry = activity.findViewById(R.id.discover_net_error_flush_text);
		assertNotNull("the error view offers a retry", retry);

		// The network is restored before the tap, because the retry checks connectivity when it is
		// clicked.
		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull(url);
		// The loaded address carries the id given to normalArticle.
		assertTrue(url, url.contains("/a/123456?accessId=-505"));
	}

	/** The 科技 row opens the article; its page from the server hands the app the article's info and comment count. */
	@Test
	public void feedRowOpensThePageThatHandsOverTheArticle() throws Exception {
		// try-with-resources closes the server after each test, even when an assertion fails.
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity activity = Reading.article(1101);
			WebView web = activity.findViewById(R.id.fragment_content);
			String page = Reading.page(web);
			assertTrue(page, page.contains("外屏变大以后，很多事情不用打开手机也能完成。"));
			// articleInfo and then rynum hand over the article and its comment count, the "3"
			// checked below.
			Reading.call(web, page, "articleInfo");
			Reading.call(web, page, "rynum");
			web.scrollTo(0, 200); // read past the page's author line, the top bar takes the author
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			List<String> shown = Launch.shown(activity);
			assertTrue(shown.toString(), shown.contains("科技前沿") && shown.contains("3"));
		}
	}

	/** A signed-in reader comments from the comment bar and replies from the page: both are stored and the page shows them. */
	@Test
	public void signedInReaderCommentsAndThePageShowsIt() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			ArticleActivity activity = Reading.article(1101);
			WebView web = activity.findViewById(R.id.fragment_content);
			String url = shadowOf(web).getLastLoadedUrl();
			// Every test hands over articleInfo first, as the page would, before it uses the
			// bottom menu.
			Reading.call(web, Reading.get(url), "articleInfo");
			activity.findViewById(R.id.article_bottom_menu_comment_linear).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Reading.comment(activity.findViewById(R.id.article_comment), "铰链能用几年？");
			// The page is fetched again only after the app calls back into it with apptoh5_cnt, so
			// the fetch includes the new comment.
			Launch.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:apptoh5_cnt"));
			String page = Reading.get(url);
			assertTrue(page.contains("读者小林</b><p>铰链能用几年？"));
			// Calling from the part of the page that starts at 数码控阿杰's comment makes the reply go
			// to that comment and not to the first one.
			Reading.call(web, page.substring(page.indexOf("数码控阿杰</b>")), "h5toapp_cnt"); // 回复 of that comment
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Reading.comment(activity.findViewById(R.id.article_comment), "大概三五年吧");
			// A reply shows as "name：text", unlike the bold-name layout of a top-level comment.
			Launch.await(() -> Reading.get(url).contains("读者小林：大概三五年吧"));
		}
	}

	/** The collect star keeps the article; the list of collected articles sends it to the server and shows it beside the earlier ones. */
	@Test
	public void collectedArticleReachesTheServer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			ArticleActivity activity = Reading.article(1103);
			WebView web = activity.findViewById(R.id.fragment_content);
			Reading.call(web, Reading.page(web), "articleInfo");
			activity.findViewById(R.id.article_bottom_menu_collect_).performClick();
			// The toast comes straight from the click, with no looper idle.
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
			UserCollectArticleListActivity list = Robolectric.buildActivity(UserCollectArticleListActivity.class).setup().get();
			String title = server.find("reading/articles", "id", "1103").getString("title");
			// Besides the new article, the list must show article 1101 and gallery 2001, which the
			// server already holds as collected.
			List<String> all = List.of(title, server.find("reading/articles", "id", "1101").getString("title"),
					server.find("reading/galleries", "id", "2001").getString("title")); // each collect a row
			Launch.await(() -> Launch.shown(list).containsAll(all));
			// The collect is stored under uid 1001, the user signed in as 13800000001.
			assertEquals(1001, server.find("reading/collects", "id", "1103").getLong("uid"));
		}
	}

	/**
	 * 打赏 from the article: an amount beyond the reader's V币 answers 余额不足 and spends nothing; a chosen one, shown apart in
	 * the rows of three between 关闭 and 确定, is spent on the server and in 我的; the page's 打赏 list then lists the reader.
	 */
	@Test
	public void rewardSpendsTheChosenVbAndTheListShowsTheReader() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// The balance is set before sign-in, so 我的 reads 60 from the server.
			server.find("mine/users", "uid", 1001).put("currency", 60);
			Launch.signIn(server, "13800000001");
			mineShowsVb("60");
			ArticleActivity activity = Reading.article(1101);
			WebView web = activity.findViewById(R.id.fragment_content);
			String url = shadowOf(web).getLastLoadedUrl();
			Reading.call(web, Reading.get(url), "articleInfo");
			// 100 is above the 60 held, so the server refuses; reward has already tapped 确定.
			View dialog = reward(activity, "100VB");
			Launch.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
			// A refused amount leaves the balance untouched.
			assertEquals(60, server.find("mine/users", "uid", 1001).getInt("currency"));
			// 20VB is chosen in the dialog that is still open; 60 − 20 leaves the 40 awaited
			// below.
			touch(dialog, "20VB");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			Launch.await(() -> server.find("mine/users", "uid", 1001).optInt("currency") == 40);
			mineShowsVb("40");
			String page = Reading.get(url);
			assertTrue(page.contains("1 人打赏"));
			Reading.call(web, page, "H5toAPP_Largesslist");
			ShadowLooper.idleMainLooper();
			// The 打赏 list opens under the same "alert" tag as the pay dialog.
			View list = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow().getDecorView();
			Launch.await(() -> Launch.visible(list, TextView.class).stream().anyMatch(v -> v.getText().toString().equals("读者小林")));
		}
	}

	/**
	 * Taps 打赏 on the screen, then the amount in its dialog and 确定: the amount is chosen, shown apart from the others in rows of
	 * three, 关闭 at the left and 确定 at the right. Answers the dialog.
	 */
	public static View reward(FragmentActivity activity, String amount) throws Exception {
		// A hidden 打赏 button fails here, not later on a missing dialog.
		assertTrue(activity.findViewById(R.id.article_bottom_menu_shang_).isShown());
		Launch.tap(activity.findViewById(R.id.article_bottom_menu_shang_));
		ShadowLooper.idleMainLooper();
		View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow().getDecorView();
		TextView chosen = touch(dialog, amount), other = text(dialog, "10VB");
		assertTrue(chosen.isSelected());
		// The chosen amount is drawn on a background colour that differs from an unchosen one.
		assertNotEquals(colour(other), colour(chosen));
		int[] first = at(other), third = at(text(dialog, "50VB")), fourth = at(text(dialog, "100VB"));
		// 10VB and 50VB, first and third, share a top edge; 100VB, fourth, starts a lower row.
		assertTrue("rows of three", first[1] == third[1] && fourth[1] > first[1]);
		// 关闭 sits at the left edge, x 0; 确定 lies past the dialog's middle.
		assertTrue("关闭 left, 确定 right", at(dialog.findViewById(R.id.close_button))[0] == 0
				&& at(dialog.findViewById(R.id.dialog_right_button))[0] > dialog.getWidth() / 2);
		// 确定 is tapped last, so callers see the server's answer to the chosen amount.
		Launch.tap(dialog.findViewById(R.id.dialog_right_button));
		return dialog;
	}

	/** The finger's tap on the shown text in the dialog, as the device hands it down its views. */
	private static TextView touch(View dialog, String text) {
		// The touch goes through the dialog's root view, so hit testing picks whatever view lies
		// at that point, as a finger would.
		TextView view = text(dialog, text);
		int[] centre = at(view);
		long now = SystemClock.uptimeMillis();
		// The view's centre is its window position plus half its size: at (40, 300) with size
		// 100×60, the tap lands at (90, 330).
		float x = centre[0] + view.getWidth() / 2f, y = centre[1] + view.getHeight() / 2f;
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// UP comes at the same point 50 ms after DOWN, so this is a tap and not a drag.
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return view;
	}

	private static TextView text(View dialog, String text) {
		return Launch.visible(dialog, TextView.class).stream().filter(v -> v.getText().toString().equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError(text + " is not shown"));
	}

	private static int[] at(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at;
	}

	private static int colour(View view) {
		// getCurrent takes the drawable for the view's current state; the cast requires a plain
		// colour there.
		return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
	}

	/** 我的 shows the reader's V币. */
	private static void mineShowsVb(String vb) throws Exception {
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		// The value must be in the gold field and also among the texts shown on screen.
		Launch.await(() -> ((TextView) me.findViewById(R.id.me_layout_new_user_gold)).getText().toString().equals(vb) && Launch.shown(me).contains(vb));
	}

	/**
	 * 打赏's method row (支付) opens the choice page: 返回 and the rows V币, V钻, 微信支付, 支付宝支付, the current one apart.
	 * 支付宝支付 → 确定 goes to Alipay's stand-in and the order stays unpaid; V钻 → 确定 spends V钻 on the server.
	 */
	@Test
	public void rewardMethodRowChoosesAlipayOrVz() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			View dialog = payDialog(server).getDecorView();
			turn(dialog, "支付");
			View rows = dialog.findViewById(R.id.choice_pay_container), vb = rows.findViewById(R.id.vb_button);
			assertEquals(List.of("V币", "V钻", "微信支付", "支付宝支付"), Launch.visible(rows, TextView.class).stream().map(v -> v.getText().toString()).collect(Collectors.toList()));
			// The rows start at the left edge, x 0, and V币 is selected before any choice.
			assertTrue(at(rows)[0] == 0 && dialog.findViewById(R.id.back_button).isShown() && vb.isSelected());
			assertNotEquals(colour(vb), colour(rows.findViewById(R.id.vz_button)));
			turn(dialog, "支付宝支付");
			// text throws when the hint is not shown, so this line works as an assertion.
			text(dialog, "请选择支付方式，需支付支付宝支付");
			touch(dialog, "3RMB");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			Launch.await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
			// After the cancelled payment the order exists with orderStatus 0, not paid.
			assertEquals(0, server.find("vip/orders", "path", "/json/payment/areward.json").getInt("orderStatus"));
			turn(dialog, "支付");
			turn(dialog, "V钻");
			text(dialog, "请选择支付方式，需支付V钻");
			touch(dialog, "30V钻");
			Launch.tap(dialog.findViewById(R.id.dialog_right_button));
			// Spending 30 V钻 leaves 90, so the server's data starts this user with 120.
			Launch.await(() -> server.find("mine/users", "uid", 1001).optInt("currencyVZ") == 90);
		}
	}

	/**
	 * 打赏 opens the pay dialog full width, 403dp high at the bottom, the article left above it; its amounts and, after 支付, its
	 * method rows show whole in it.
	 */
	@Test
	public void rewardDialogIsAFullWidthWindowAtTheBottom() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Window window = payDialog(server);
			View dialog = window.getDecorView();
			DisplayMetrics screen = dialog.getResources().getDisplayMetrics();
			assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
			// The height is 403dp in pixels: at density 2.0 that is 806.
			assertEquals(List.of(screen.widthPixels, Math.round(403 * screen.density)), List.of(dialog.getWidth(), dialog.getHeight()));
			assertTrue("the article shows above", dialog.getHeight() < screen.heightPixels);
			// Each text must lie wholly inside the dialog, not be cut off by its edge.
			for (String text : List.of("确定", "支付", "10VB", "500VB")) {
				assertTrue(text + " is whole in the dialog", Launch.inside(text(dialog, text), dialog));
			}
			turn(dialog, "支付");
			for (String text : List.of("V币", "V钻", "微信支付", "支付宝支付")) {
				assertTrue(text + " is whole in the dialog", Launch.inside(text(dialog.findViewById(R.id.choice_pay_container), text), dialog));
			}
		}
	}

	/** The signed-in reader's 打赏 on article 1101, once its page has handed over its info: the pay dialog's window. */
	private static Window payDialog(ReplacementServer server) throws Exception {
		Launch.signIn(server, "13800000001");
		ArticleActivity activity = Reading.article(1101);
		WebView web = activity.findViewById(R.id.fragment_content);
		Reading.call(web, Reading.page(web), "articleInfo");
		Launch.tap(activity.findViewById(R.id.article_bottom_menu_shang_));
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow();
	}

	/** A tap on the dialog's text that turns its pager's page: the device draws the dialog while the page moves. */
	private static void turn(View dialog, String text) {
		touch(dialog, text);
		// The pager moves while the dialog is drawn; two draws bring it to the new page before the
		// next lookup.
		dialog.draw(new Canvas());
		dialog.draw(new Canvas());
	}

	/** Sharing by copying the link copies the article's share link and counts the share. */
	@Test
	public void copiedShareLinkIsTheArticlesAndCountsAsShare() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity activity = Reading.article(1101);
			WebView web = activity.findViewById(R.id.fragment_content);
			Reading.call(web, Reading.page(web), "articleInfo");
			// The share count is read before sharing, so the check below expects it one higher.
			int hot = server.find("reading/articles", "id", "1101").getInt("hot");
			activity.findViewById(R.id.article_bottom_menu_share_).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			activity.findViewById(R.id.copy_line).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied link is the server's /a/1101 with share=1 first, followed by more
			// parameters.
			assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith(server.base() + "/a/1101?share=1&"));
			assertEquals(hot + 1, server.find("reading/articles", "id", "1101").getInt("hot"));
		}
	}

	/** A picture tapped in the page opens the gallery of the article's pictures at it. */
	@Test
	public void tappedPictureOpensTheGalleryAtIt() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity activity = Reading.article(1101);
			WebView web = activity.findViewById(R.id.fragment_content);
			String page = Reading.page(web);
			Reading.call(web, page.substring(page.indexOf("javascript:imgInfo({index:1,")), "imgInfo"); // the second picture
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(VPlayerGalleryActivity.class.getName(), next.getComponent().getClassName());

			VPlayerGalleryActivity gallery = Robolectric.buildActivity(VPlayerGalleryActivity.class, next).setup().get();
			ViewPager pager = gallery.findViewById(R.id.gallery);
			// Three pictures; index 1 is the second, and the label counts from one: "2 / 3".
			assertEquals(3, pager.getAdapter().getCount());
			assertEquals(1, pager.getCurrentItem());
			TextView index = gallery.findViewById(R.id.page_index_textview);
			assertEquals("2 / 3", index.getText().toString());
			pager.setCurrentItem(0);
			assertEquals("1 / 3", index.getText().toString());
		}
	}

	/** The 科技 row of a video opens its article, whose player plays the server's video to its end; then 播放 plays it again. */
	@Test
	public void videoRowOpensItsArticleThatPlaysTheVideo() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity activity = Reading.article(1104);
			View player = activity.findViewById(R.id.article_playerview);
			played(player, 30); // it begins as the article opens
			assertTrue(server.asked.toString(), server.asked.stream().anyMatch(line -> line.startsWith("GET /video/article1104.mp4")));
			Launch.await(() -> Launch.find(player, R.id.iv_start) != null); // at its end, 播放
			Launch.tap(Launch.find(player, R.id.iv_start));
			// The replay only has to reach 10 s to show that it plays.
			played(player, 10);
		}
	}

	/** The video that the reader paused with its 暂停 stays paused when the article goes to the background and comes back. */
	@Test
	public void videoPausedByTheReaderStaysPausedWhenTheArticleComesBack() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class, Reading.tap(1104)).setup();
			View player = article.get().findViewById(R.id.article_playerview);
			played(player, 5);
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the picture shows the controls
				player.dispatchTouchEvent(MotionEvent.obtain(now, now, action, player.getWidth() / 2f, player.getHeight() / 2f, 0));
			}
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Launch.tap(Launch.find(player, R.id.layout_start_or_pause)); // 暂停
			// Pausing and resuming the activity must not restart a video the reader paused.
			article.pause().resume();
			assertFalse(VivaPlayerInstance.isPlaying());
		}
	}

	/** The player's progress line shows the video played up to the second. */
	private static void played(View player, int second) throws InterruptedException {
		// The progress bar may not be in the player yet; await keeps retrying until it is there
		// and far enough.
		Launch.await(() -> Launch.find(player, R.id.progressbar) instanceof ProgressBar
				&& ((ProgressBar) Launch.find(player, R.id.progressbar)).getProgress() >= second);
	}
}
