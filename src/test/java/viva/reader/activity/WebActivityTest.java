package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.meta.Login;
import viva.server.ReplacementServer;

/** A web page row of the 科技 channel (action 113) opens the server's page with the user, titled as the page is. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void feedRowOpensItsPageInTheWebScreen() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			WebActivity page = Robolectric.buildActivity(WebActivity.class, Reading.tap(4002)).setup().get();
			WebView web = page.findViewById(R.id.web_view);
			// The URL carries from=feed, the install version and the signed-in user's id. Any
			// change to these parameters or their order breaks this equality.
			assertEquals(server.base() + "/web/4002?from=feed&installversion=7.4.9&uid=" + Login.getLoginId(page),
					shadowOf(web).getLastLoadedUrl());
			String html = Reading.page(web);
			assertTrue(html, html.contains("入选者将免费试用新品两周"));
			// the browser hands the page's title over
			shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
			assertTrue(Launch.shown(page).contains("新品体验官招募"));
		}
	}
}
