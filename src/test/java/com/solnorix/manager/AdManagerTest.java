package com.solnorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.ad.util.GetAd;

/** Ads: the list the ad server sends, and which ads each channel then shows; with no network, none. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private static final String INIT = "["
			+ ad("FEED", "101", 3, "feed.101") + ","
			+ ad("FEED", "all", 1, "feed.all") + ","
			+ ad("FEED", "202", 2, "feed.202") + ","
			+ "{\"type\":\"FEED\",\"tag\":\"101\",\"position\":5,\"space\":\"feed.gif\",\"style_code\":\"GIF\",\"content\":{}},"
			+ ad("FOOT_BAN", "all", 0, "foot.all") + ","
			+ ad("FOOT_BAN", "101", 0, "foot.101") + ","
			+ ad("S_BANNER", "all", 0, "share.all") + ","
			+ "{\"type\":\"MAG_INTER\",\"tag\":\"all\",\"space\":\"mag\",\"planId\":7,\"mag_code\":\"m1,m2\",\"content\":{}}]";
	private static final String THIRD_PARTY = "[" + ad("FEED", "303", 4, "tp.303") + "," + ad("T_FOCUS", "303", 1, "tp.focus") + "]";

	private HttpServer server;
	private Context context;

	private static String ad(String type, String tag, int position, String space) {
		return "{\"type\":\"" + type + "\",\"tag\":\"" + tag + "\",\"position\":" + position + ",\"space\":\""
				+ space + "\",\"style_code\":\"IMG\",\"content\":{\"url\":\"\"}}";
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(AdManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(AdApi.class, "sInstance", null);
		GetAd.instance().destory();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = (path.endsWith("/init") ? INIT : path.endsWith("/sp") ? THIRD_PARTY : "[]")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static List<String> spaces(List<AdData> ads) {
		List<String> result = new ArrayList<>();
		for (AdData ad : ads) {
			result.add(ad.space);
		}
		return result;
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100); // the SDK fetches third-party ads on its own threads
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void serverAdsAreChosenByChannelTypeAndPosition() throws Exception {
		String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		final boolean[] result = new boolean[2];
		AdManager.getInstance(context).initAdSDK(url, url, GetAd.instance().getUserInfo(), (success, message) -> {
			result[0] = true;
			result[1] = success;
		}, "cd");
		settle();
		assertTrue("the init result reaches the app", result[0] && result[1]);

		GetAd ads = GetAd.instance();
		// the channel's own ad plus the "all" ad, by position; GIF feed ads are dropped
		assertEquals(List.of("feed.all", "feed.101"), spaces(ads.getAdDataByChannelAndTypeV2(context, "101", "FEED")));
		assertEquals(List.of("feed.all", "feed.202"), spaces(ads.getAdDataByChannelAndTypeV2(context, "202", "FEED")));
		// a channel without its own ads: the "all" ad and the third party's, each once
		assertEquals(List.of("feed.all", "tp.303"), spaces(ads.getAdDataByChannelAndTypeV2(context, "303", "FEED")));
		assertEquals(List.of("tp.focus"), spaces(ads.getAdDataByChannelAndTypeV2(context, "303", "T_FOCUS")));
		assertNull(ads.getAdDataByChannelAndTypeV2(context, "631589", "FEED"));
		assertNull(ads.getAdDataByChannelAndTypeV2(context, "", "FEED"));

		assertEquals(List.of("foot.101"), spaces(ads.getAdDataByChannelAndTypeV2(context, "101", "FOOT_BAN")));
		assertEquals(List.of("foot.all"), spaces(ads.getAdDataByChannelAndTypeV2(context, "555", "FOOT_BAN")));
		assertEquals("share.all", ads.getShareOrRefrshData("S_BANNER", "101").space);
		assertEquals(List.of("mag"), spaces(ads.getMagData(context, "m2")));
		assertTrue(ads.getMagData(context, "m3").isEmpty());
	}

	@Test
	public void withoutNetworkTheAppGetsNoAds() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		final boolean[] result = {false, true};
		AdManager.getInstance(context).initAdSDK(url, url, new HashMap<String, String>(), (success, message) -> {
			result[0] = true;
			result[1] = success;
		}, "cd");
		settle();
		assertTrue(result[0]);
		assertFalse("init reports failure", result[1]);
		assertTrue(GetAd.instance().getAdDataByChannelAndTypeV2(context, "101", "FEED").isEmpty());
		assertNull(GetAd.instance().getShareOrRefrshData("S_BANNER", "101"));
		final Object[] open = {"unset"};
		AdManager.getInstance(context).getOpenView(context, data -> open[0] = data);
		settle();
		assertNull("no splash ad", open[0]);
	}

	@Test
	public void interstitialShowsAtMostItsDailyCount() {
		AdManager manager = AdManager.getInstance(context);
		AdData inter = new AdData();
		inter.type = "INTER";
		inter.tag = "all";
		inter.code = "i1";
		for (int shown = 0; shown < 3; shown++) {
			assertFalse(manager.isShowLimitInDay(inter, context));
			manager.setShowCountInDay(inter, context);
		}
		assertTrue("three a day unless the ad says otherwise", manager.isShowLimitInDay(inter, context));
		inter.show_no = 4;
		assertFalse(manager.isShowLimitInDay(inter, context));
	}
}
