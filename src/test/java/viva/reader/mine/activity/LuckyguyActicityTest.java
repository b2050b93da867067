package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** 幸运转盘 from the mine tab: the wheel's page from the server, a prize it links to claimed for the reader, and the error page when the page fails. */
@RunWith(RobolectricTestRunner.class)
public class LuckyguyActicityTest {

	@Test
	public void wheelPageLoadsItsPrizeIsClaimedAndAFailedPageShowsTheErrorPage() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(5).performClick(); // 幸运转盘
			LuckyguyActicity lucky = Launch.opened(LuckyguyActicity.class);
			WebView web = draw(server, lucky);
			// The claim is proved by the first award row belonging to reader 1001, the signed-in
			// reader.
			assertEquals(1001, server.all("mine/awards").get(0).optLong("uid"));

			// the wheel's page fails: the app's error page takes its place
			String page = server.base() + server.object("mine/lottery").getString("page");
			// The error is reported for the wheel page's own URL, as a failed load of the main
			// page would be.
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page);
			assertTrue(Launch.assetPage(web).contains("<title>页面加载失败</title>"));
		}
	}

	/** From the start, 我的 → 幸运转盘: the code's white 返回 stands on a dark ground; 关闭 shows its word and closes the page. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void backIsReadableAndCloseShowsItsWordAndClosesThePage() throws Exception {
		try (Launch app = Launch.toHome()) {
			LuckyguyActicity lucky = wheel(app);
			TextView back = lucky.findViewById(R.id.lucky_day_imageview);
			assertTrue(Launch.shown(lucky).contains("返回"));
			// The colour of a ColorDrawable background must differ from the text colour. Any other
			// background fails.
			assertTrue("返回 is not white on white", back.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) back.getBackground()).getColor() != back.getCurrentTextColor());
			ImageView close = lucky.findViewById(R.id.lucky_order_imageView);
			assertTrue("关闭 shows", close.isShown() && close.getWidth() > 0);
			assertEquals(R.drawable.title_close_black, shadowOf(close.getDrawable()).getCreatedFromResId()); // the worded 关闭
			Launch.tap(close);
			assertTrue(lucky.isFinishing());
		}
	}

	/** From the start, after a draw, 返回 asks before leaving: 取消 stays on the wheel, 退出 leaves it. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void backAfterADrawAsksAndBothChoicesShowTheirWordAndAct() throws Exception {
		try (Launch app = Launch.toHome()) {
			LuckyguyActicity lucky = wheel(app);
			draw(app.server, lucky);
			Launch.tap(lucky, "返回");
			Dialog ask = ShadowDialog.getLatestDialog();
			// Lays out the dialog before the choices' sizes and positions are read.
			Launch.settle(1);
			TextView cancel = ask.findViewById(R.id.luckyactivity_cancel);
			TextView leave = ask.findViewById(R.id.luckyactivity_continue);
			// The choices' row background is the ground their text colour must differ from.
			int ground = ((ColorDrawable) ((View) leave.getParent()).getBackground()).getColor();
			for (TextView choice : List.of(cancel, leave)) {
				// A choice counts as shown when it has a size, its bottom is within its parent's
				// height, and its colour differs from the ground.
				assertTrue(choice.getText() + " shows", choice.isShown() && choice.getWidth() > 0 && choice.getHeight() > 0
						&& choice.getBottom() <= ((View) choice.getParent()).getHeight() && choice.getCurrentTextColor() != ground);
			}
			assertEquals(List.of("取消", "退出"), List.of(cancel.getText().toString(), leave.getText().toString()));

			Launch.tap(cancel);
			// 取消 closes only the dialog; the wheel stays open.
			assertTrue(!ask.isShowing() && !lucky.isFinishing());
			Launch.tap(lucky, "返回");
			Dialog again = ShadowDialog.getLatestDialog();
			// A second 返回 opens a new dialog rather than showing the dismissed one again.
			assertTrue(again != ask && again.isShowing());
			Launch.tap(again.findViewById(R.id.luckyactivity_continue));
			assertTrue(!again.isShowing() && lucky.isFinishing());
		}
	}

	/** The wheel's page loads and the reader draws: the page links to the prize it landed on, and the app claims it. */
	private static WebView draw(ReplacementServer server, LuckyguyActicity lucky) throws Exception {
		WebView web = lucky.findViewById(R.id.lucky_webview);
		String page = server.base() + server.object("mine/lottery").getString("page");
		// The app loads the page with a query string, so only the prefix up to "?" is matched.
		await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(page + "?"));
		String html;
		// Fetches the same URL from the server to get the HTML the WebView was given.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) { // what the WebView shows
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The first viva:lottery:login link whose query ends in awardtype=1. [^"]* keeps the match
		// inside one href.
		Matcher prize = Pattern.compile("href=\"(viva:lottery:login\\?[^\"]*awardtype=1)\"").matcher(html);
		// With no match, group(1) below throws IllegalStateException, which fails the test.
		prize.find();
		// Hands the link to the page's WebViewClient as a tap would. Its handling sends the claim
		// to the server.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, prize.group(1));
		await(() -> !server.all("mine/awards").isEmpty());
		return web;
	}

	/** From the start, the signed-in reader's 我的 → 幸运转盘. */
	private static LuckyguyActicity wheel(Launch app) throws Exception {
		Launch.signIn(app.server, "13800000001");
		Launch.tap(MeActivityMeTest.mineTab(app), "幸运转盘");
		return Launch.opened(LuckyguyActicity.class);
	}
}
