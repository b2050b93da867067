// Stand-in for the STOMP-over-WebSocket client (cn.fullstacks.websocket.Stomp) of the live room's chat. The chat
// server is part of the app's server, whose replacement serves it over plain HTTP at the room host the client is
// given (livedetail's liveBroadcastRoomHost), with the given headers (the session cookie): connect asks {host}/connect
// and reports state 1, or 4 (network error) when the server can't be reached or refuses the session; a subscription
// asks {host}/topic every half second for its destination's messages after the last one it handed on (the room's
// earlier ones first) and hands each body to its listener; send posts a frame's body to {host}/send. When the server
// goes away the connection reports state 3 (closed unexpectedly).
package cn.fullstacks.websocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stomp {
	private static final int CONNECTED = 1;
	private static final int CLOSED = 3;
	private static final int NETWORK_ERROR = 4;
	private static final long POLL_MILLIS = 500;

	private final String url;
	private final Map<String, String> headers;
	private final ListenerWSNetwork listener;
	private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
	private volatile boolean connected;

	public Stomp(String url, Map<String, String> headers, ListenerWSNetwork listener) {
		this.url = url;
		this.headers = headers;
		this.listener = listener;
	}

	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connected = call("POST", "/connect", null).optInt("code", -1) == 0;
				} catch (IOException | JSONException e) {
					connected = false;
				}
				listener.onState(connected ? CONNECTED : NETWORK_ERROR);
			}
		}, "stomp").start();
	}

	public void disconnect() {
		connected = false;
		subscriptions.clear();
	}

	public void subscribe(final Subscription subscription) {
		subscriptions.put(subscription.getId(), subscription);
		new Thread(new Runnable() {
			@Override
			public void run() {
				long after = -1;
				Map<String, String> frameHeaders = Collections.singletonMap("destination", subscription.destination);
				while (connected && subscriptions.get(subscription.getId()) == subscription) {
					try {
						JSONObject data = call("GET", "/topic?destination=" + URLEncoder.encode(subscription.destination, "UTF-8") + "&after=" + after, null)
								.getJSONObject("data");
						JSONArray frames = data.getJSONArray("frames");
						for (int i = 0; i < frames.length(); i++) {
							subscription.listener.onMessage(frameHeaders, frames.getJSONObject(i).toString());
						}
						after = data.getLong("last");
						Thread.sleep(POLL_MILLIS);
					} catch (IOException | JSONException | InterruptedException e) {
						closed();
					}
				}
			}
		}, "stomp " + subscription.getId()).start();
	}

	public void unsubscribe(String id) {
		subscriptions.remove(id);
	}

	public void send(String destination, Map<String, String> headers, String body) {
		try {
			if (!connected || call("POST", "/send?destination=" + URLEncoder.encode(destination, "UTF-8"), body).optInt("code", -1) != 0) {
				throw new IllegalStateException("not sent to " + destination);
			}
		} catch (IOException | JSONException e) {
			closed();
			throw new IllegalStateException(e);
		}
	}

	private void closed() {
		if (connected) {
			disconnect();
			listener.onState(CLOSED);
		}
	}

	/** One request to the room host with the connection's headers; the answer's JSON. */
	private JSONObject call(String method, String path, String body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		connection.setRequestMethod(method);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}
}
