package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
			WebView web = lucky.findViewById(R.id.lucky_webview);
			String page = server.base() + server.object("mine/lottery").getString("page");
			await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(page + "?"));

			String html;
			try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) { // what the WebView shows
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Matcher prize = Pattern.compile("href=\"(viva:lottery:login\\?[^\"]*awardtype=1)\"").matcher(html);
			prize.find();
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, prize.group(1));
			await(() -> !server.all("mine/awards").isEmpty());
			assertEquals(1001, server.all("mine/awards").get(0).optLong("uid"));

			// the wheel's page fails: the app's error page takes its place
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page);
			assertTrue(Launch.assetPage(web).contains("<title>页面加载失败</title>"));
		}
	}

	/** From the start, 我的 → 幸运转盘: the code's white 返回 stands on a dark ground; 关闭 shows its word and closes the page. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void backIsReadableAndCloseShowsItsWordAndClosesThePage() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			Launch.tap(MeActivityMeTest.mineTab(app), "幸运转盘");
			LuckyguyActicity lucky = Launch.opened(LuckyguyActicity.class);
			TextView back = lucky.findViewById(R.id.lucky_day_imageview);
			assertTrue(Launch.shown(lucky).contains("返回"));
			assertTrue("返回 is not white on white", back.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) back.getBackground()).getColor() != back.getCurrentTextColor());
			ImageView close = lucky.findViewById(R.id.lucky_order_imageView);
			assertTrue("关闭 shows", close.isShown() && close.getWidth() > 0);
			assertEquals(R.drawable.title_close_black, shadowOf(close.getDrawable()).getCreatedFromResId()); // the worded 关闭
			Launch.tap(close);
			assertTrue(lucky.isFinishing());
		}
	}
}
