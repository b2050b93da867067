package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.app.VivaApplication;

/** The ranking page: opens the list page it is given for this user and version, or says the network is down. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	private static RankingActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class).putExtra("rankingUrl", url);
		return Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
	}

	private static String loaded(RankingActivity page) {
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void loadsRankingPageWithUserAndVersion() {
		String tail = "installversion=" + VivaApplication.sVersion + "&uid=0";
		assertEquals("https://rank.example/list?a=1&" + tail, loaded(open("https://rank.example/list?a=1")));
		assertEquals("https://rank.example/list?" + tail, loaded(open("https://rank.example/list")));

		RankingActivity empty = open(null);
		assertFalse(String.valueOf(loaded(empty)).startsWith("http"));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_connection_failed).getVisibility());
	}

	@Test
	public void offlineShowsConnectionFailed() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RankingActivity page = open("https://rank.example/list");
		assertFalse("nothing requested", String.valueOf(loaded(page)).startsWith("http"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.web_view_container).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layout_progress).getVisibility());
	}
}
