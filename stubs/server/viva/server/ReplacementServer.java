/*
 * Stand-in: a small working replacement of the app's own server (the hosts of
 * viva.reader.network.HttpAddressUtil's host list), which can't be had here. It is built with the
 * tests and the start example, not into the app. Its content is plain JSON files in a data folder
 * (system property "server.data", default stubs/server/data); a read selects from them by the
 * request's ids, channel, page and user, and a write changes the store so that a later read shows
 * it. Each area's requests are registered by its own class beside this one.
 */
package viva.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReplacementServer implements AutoCloseable {
	/** Where the content is: a folder of JSON files, one collection each. */
	public static final String DATA_PROPERTY = "server.data";

	/** "METHOD path?query" of each request, in order. */
	public final List<String> asked = new CopyOnWriteArrayList<>();
	/** What the server logs: unknown requests, issued sign-in codes. */
	public final List<String> log = new CopyOnWriteArrayList<>();

	private final HttpServer server;
	private final File data;
	private final Map<String, Object> store = new HashMap<>();
	private final List<Route> routes = new ArrayList<>();

	/** A request's answer: a JSONObject or JSONArray (sent as JSON), a String (HTML), bytes (an image or a file) or an Integer (an HTTP status without a body). */
	public interface Handler {
		Object answer(Request request) throws Exception;
	}

	public ReplacementServer() throws IOException {
		this(new File(System.getProperty(DATA_PROPERTY, "stubs/server/data")));
	}

	public ReplacementServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		route("GET", "/url", r -> hosts());
		route("GET", "/img/{name}", r -> image(r.path));
		VideoRequests.register(this); // before NewsRequests' feeds: the 畅拍 channel is the short videos
		MineRequests.register(this);
		NewsRequests.register(this);
		ReadingRequests.register(this);
		VipRequests.register(this);
		ClassRequests.register(this);
		CommunityRequests.register(this);
		OtherRequests.register(this);
		server.start();
	}

	/** The server's address, e.g. http://127.0.0.1:40000; "{host}" in the content stands for it. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The host list, as the app's server sends it: every host of the app is this server, and so is the video cloud (vod). */
	public JSONObject hosts() throws JSONException {
		String b = base();
		JSONObject product = new JSONObject().put("inteface", b).put("articleDefault", b).put("protocol", b)
				.put("ad", b + "/ad").put("img", new JSONArray().put(b + "/img")).put("master", b).put("report", b)
				.put("vclick", b).put("crush", b).put("vod", b + "/vod");
		return new JSONObject().put("product", product);
	}

	/** Registers a request: a path of fixed parts and {names}, answered by the handler. */
	public void route(String method, String path, Handler handler) {
		routes.add(new Route(method, path.split("/"), handler));
	}

	// ---------------------------------------------------------------- the store

	/** A collection of the content: data/{name}.json, read once, then changed in memory by writes. */
	public synchronized JSONArray list(String name) {
		return (JSONArray) load(name);
	}

	/** Whether the content holds data/{name}.json. */
	public synchronized boolean has(String name) {
		return store.containsKey(name) || new File(data, name + ".json").exists();
	}

	/** An object of the content: data/{name}.json. */
	public synchronized JSONObject object(String name) {
		return (JSONObject) load(name);
	}

	private Object load(String name) {
		return store.computeIfAbsent(name, n -> {
			try {
				String text = new String(Files.readAllBytes(new File(data, n + ".json").toPath()), StandardCharsets.UTF_8).trim();
				return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("no content " + n + " in " + data, e);
			}
		});
	}

	/** The first entry of a collection whose key holds the value (compared as text), or null. */
	public JSONObject find(String name, String key, Object value) {
		for (JSONObject o : all(name)) {
			if (String.valueOf(value).equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	/** The entries of a collection whose key holds the value (compared as text). */
	public List<JSONObject> select(String name, String key, Object value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : all(name)) {
			if (String.valueOf(value).equals(o.optString(key))) {
				out.add(o);
			}
		}
		return out;
	}

	public synchronized List<JSONObject> all(String name) {
		JSONArray array = list(name);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	/** Adds an entry to a collection. */
	public synchronized JSONObject add(String name, JSONObject entry) {
		list(name).put(entry);
		return entry;
	}

	/** Removes the entries of a collection whose key holds the value; answers how many went. */
	public synchronized int remove(String name, String key, Object value) {
		JSONArray array = list(name);
		int removed = 0;
		for (int i = array.length() - 1; i >= 0; i--) {
			if (String.valueOf(value).equals(array.optJSONObject(i).optString(key))) {
				array.remove(i);
				removed++;
			}
		}
		return removed;
	}

	/** A new id for a collection: one more than the largest of the key's values. */
	public synchronized long nextId(String name, String key) {
		long max = 0;
		for (JSONObject o : all(name)) {
			max = Math.max(max, o.optLong(key));
		}
		return max + 1;
	}

	/**
	 * One page of entries ordered newest first by the time key: nt > 0 asks for what is newer than
	 * nt, ot > 0 for what is older than ot, both 0 for the first page.
	 */
	public static List<JSONObject> page(List<JSONObject> entries, String timeKey, long ot, long nt, int size) {
		List<JSONObject> sorted = new ArrayList<>(entries);
		sorted.sort((a, b) -> Long.compare(b.optLong(timeKey), a.optLong(timeKey)));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : sorted) {
			long t = o.optLong(timeKey);
			if ((nt > 0 && t <= nt) || (nt <= 0 && ot > 0 && t >= ot)) {
				continue;
			}
			if (out.size() < size) {
				out.add(o);
			}
		}
		return out;
	}

	/** One page of entries by index: page 0 is the first (or by 1, with first = 1). */
	public static List<JSONObject> page(List<JSONObject> entries, int page, int size, int first) {
		int from = Math.max(0, (page - first) * size);
		return new ArrayList<>(entries.subList(Math.min(from, entries.size()), Math.min(from + size, entries.size())));
	}

	/** An array of the entries. */
	public static JSONArray array(List<JSONObject> entries) {
		JSONArray array = new JSONArray();
		entries.forEach(array::put);
		return array;
	}

	/** A copy of an entry, with only the named keys (all keys when none is named). */
	public static JSONObject copy(JSONObject entry, String... keys) throws JSONException {
		return keys.length == 0 ? new JSONObject(entry.toString()) : new JSONObject(entry, keys);
	}

	// ---------------------------------------------------------------- answers

	/** The answer envelope of a success: {code:0, msg:"", data}. */
	public static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", "").put("message", "").put("data", data == null ? JSONObject.NULL : data);
	}

	/** The answer envelope of a failure, which the app shows or treats as an error. */
	public static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).put("message", msg);
	}

	/** A video of the content: a file of the engine stand-in's form that holds only its length. */
	static byte[] video(long seconds) {
		return ("LiteAV stand-in video, no picture\nduration_ms=" + seconds * 1000 + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A plain placeholder picture, one solid colour taken from its name. */
	private byte[] image(String name) throws IOException {
		int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = null;
		Object answer;
		try {
			request = new Request(exchange);
			asked.add(request.method + " " + exchange.getRequestURI());
			answer = dispatch(request);
		} catch (Exception e) {
			e.printStackTrace();
			log.add("error " + exchange.getRequestURI() + ": " + e);
			answer = failSafe(-500, "server error");
		}
		byte[] body;
		String type;
		if (answer instanceof Integer) {
			body = new byte[0];
			type = "text/plain";
		} else if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = "image/png";
		} else {
			body = answer.toString().replace("{host}", base()).getBytes(StandardCharsets.UTF_8);
			type = answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object dispatch(Request request) throws Exception {
		String[] parts = request.path.split("/");
		for (Route route : routes) {
			if (route.method.equals(request.method) || "ANY".equals(route.method)) {
				Map<String, String> vars = route.match(parts);
				if (vars != null) {
					request.vars.putAll(vars);
					return route.handler.answer(request);
				}
			}
		}
		String line = "unknown request: " + request.method + " " + request.path;
		System.out.println("[server] " + line);
		log.add(line);
		return failSafe(-404, "unknown request");
	}

	private static JSONObject failSafe(int code, String msg) {
		try {
			return fail(code, msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server goes away: later requests fail as they do offline. */
	@Override
	public void close() {
		server.stop(0);
	}

	private static final class Route {
		final String method;
		final String[] parts;
		final Handler handler;

		Route(String method, String[] parts, Handler handler) {
			this.method = method;
			this.parts = parts;
			this.handler = handler;
		}

		Map<String, String> match(String[] path) {
			if (path.length != parts.length) {
				return null;
			}
			Map<String, String> vars = new HashMap<>();
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith("{")) {
					vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
				} else if (!parts[i].equals(path[i])) {
					return null;
				}
			}
			return vars;
		}
	}

	/** A request: its method, path, headers, the query's and form body's parameters, and the path's {names}. */
	public static final class Request {
		public final String method;
		public final String path;
		public final com.sun.net.httpserver.Headers headers;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> vars = new HashMap<>();
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			path = exchange.getRequestURI().getRawPath().replaceAll("/+$", "").replaceAll("//+", "/");
			parse(exchange.getRequestURI().getRawQuery());
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String text) {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty() || eq == 0) {
					continue;
				}
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value.replace("%%", "%25%"), "UTF-8");
				} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
					// a value the app sent unencoded stays as it came
				}
				params.put(key.trim(), value);
			}
		}

		/** A path {name} or a parameter; "" when absent. */
		public String get(String name) {
			String v = vars.containsKey(name) ? vars.get(name) : params.get(name);
			return v == null ? "" : v;
		}

		public long number(String name) {
			try {
				return Long.parseLong(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The signed-in user's id, as the public parameters send it. */
		public long uid() {
			return number("uid");
		}
	}
}
