package viva.reader.network;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * A loopback server for tests: the app's server-sent domain list (HttpAddressUtil.setData, as the
 * launcher stores it) names it as the host. Answers each request with the JSON the test gives.
 */
public final class TestServer implements AutoCloseable {
	/** "METHOD path?query" of each request, in order. */
	public final List<String> asked = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public TestServer(Function<URI, String> answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			asked.add(exchange.getRequestMethod() + " " + uri);
			byte[] body = answer.apply(uri).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		HttpAddressUtil.setData(new JSONObject("{product:{inteface:'http://127.0.0.1:" + server.getAddress().getPort() + "'}}"));
	}

	/** The server goes away: later requests fail as they do offline. */
	public void stop() {
		server.stop(0);
	}

	@Override
	public void close() throws Exception {
		stop();
		HttpAddressUtil.setData(new JSONObject("{product:{}}"));
	}

	/** Runs the main looper while the app's background threads work, until done holds (30 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(done.getAsBoolean());
	}
}
