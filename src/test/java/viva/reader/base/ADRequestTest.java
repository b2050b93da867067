/*
 * Starts a local HTTP server that records each request's path and query and answers 200 with no
 * body, points an ad's monitor links at it, and calls ADRequest's exposure and click monitors. The
 * requests arrive on other threads, so awaitHits polls. The tests check that a repeated exposure
 * is reported once, every click is reported, macros are filled, an ad whose landing url is "null"
 * sends nothing, and an exposure is still sent when the device id cannot be read.
 */
package viva.reader.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.meta.topic.TopicItem;

/** Ad monitoring: an in-house ad's exposure and click monitor links are called with the device macros filled. */
@RunWith(RobolectricTestRunner.class)
public class ADRequestTest {

	private HttpServer server;
	/**
	 * Copy-on-write because server handler threads add entries while the test thread reads them.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().toString());
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls up to 50 times at 100 ms, about five seconds, until count hits arrive, then waits 200
	 * ms more so an extra request would also be counted.
	 */
	private void awaitHits(int count) throws InterruptedException {
		for (int i = 0; i < 50 && hits.size() < count; i++) {
			Thread.sleep(100); // monitor links are called on their own threads
		}
		Thread.sleep(200);
	}

	@Test
	public void exposureOnceAndEveryClickAreReported() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TopicItem ad = new TopicItem();
		ad.setId(42);
		ad.setUrl("https://landing.example/");
		// The double-brace macros OS, ADID and IDFA are filled in when the link is called.
		ad.setExposureMonitor(base + "/show?os={{OS}}&ad={{ADID}}&idfa={{IDFA}}");
		ad.setClickMonitor(base + "/click?ad={{ADID}}");

		ADRequest.adExposureMonitor(context, "feed", ad);
		ADRequest.adExposureMonitor(context, "feed", ad);
		awaitHits(1);
		assertEquals("a repeated exposure at once is not reported again", 1, hits.size());
		// Expected os 0, ad 42 from the ad's id, an empty idfa, and a requesttime parameter of
		// digits appended at the end.
		assertTrue(hits.get(0), hits.get(0).matches("/show\\?os=0&ad=42&idfa=&requesttime=\\d+"));

		hits.clear();
		ADRequest.adClickMonitor(context, "feed", ad);
		// Two clicks in a row give two requests, unlike the repeated exposure above.
		ADRequest.adClickMonitor(context, "feed", ad);
		awaitHits(2);
		assertEquals(2, hits.size());
		assertTrue(hits.get(0), hits.get(0).startsWith("/click?ad=42&requesttime="));

		hits.clear();
		// A landing url of the string "null" means the ad is not monitored.
		ad.setUrl("null");
		ADRequest.adClickMonitor(context, "feed", ad);
		// A fixed wait, since no request is expected to arrive.
		Thread.sleep(300);
		assertTrue("an ad without a link is not monitored", hits.isEmpty());
	}

	@Test
	public void exposureIsReportedWhenTheDeviceIdMayNotBeRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Phone-state permission is denied and the cached id cleared, so ADRequest has to read the
		// id again and cannot.
		shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // the user denied it
		ADRequest.mImei = null;
		TopicItem ad = new TopicItem();
		ad.setId(7);
		ad.setUrl("https://landing.example/");
		ad.setExposureMonitor(base + "/show?ad={{ADID}}");
		ADRequest.adExposureMonitor(context, "feed", ad);
		awaitHits(1);
		assertEquals(1, hits.size());
	}
}
