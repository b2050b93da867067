/*
 * Stand-in (part of the replacement server, see ReplacementServer): music, ads (the ad host at
 * /ad), the live room and its chat, and the background services' requests.
 */
package viva.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class OtherRequests {
	private OtherRequests() {
	}

	static void register(ReplacementServer s) {
		// gifts with the user's balances (vz, vb); giving one spends the balance of its type (2 vz, 3 vb)
		s.route("GET", "/v7/gift/list", r -> {
			JSONObject user = s.find("mine/users", "uid", r.uid());
			return ReplacementServer.ok(ReplacementServer.copy(s.object("other/gifts")).put("vz", user == null ? 0 : user.optDouble("currencyVZ"))
					.put("vb", user == null ? 0 : user.optInt("currency")));
		});
		s.route("POST", "/v7/gift_giving/{gift}", r -> giveGift(s, r));
		// the live room: its detail, and the lives of a category
		s.route("GET", "/json/livedetail.json", r -> {
			JSONObject live = s.find("other/lives", "id", r.get("id"));
			return live == null ? ReplacementServer.fail(-1, "直播不存在") : ReplacementServer.ok(live);
		});
		// a stopped room's recording (its length in seconds in the store)
		s.route("GET", "/live/record/{file}", r -> {
			JSONObject live = s.find("other/lives", "id", r.get("file").replace(".mp4", ""));
			return live == null || !live.has("aliVideoDuration") ? 404 : ReplacementServer.video(live.getLong("aliVideoDuration"));
		});
		// the room's chat, which the chat client (cn.fullstacks.websocket.Stomp) reaches over plain HTTP at the room host:
		// the login gives the user a session; the room host takes the session (its cookie), answers a room's messages
		// after the last one a subscription has (after -1: all, as history), and keeps a sent message for the room
		s.route("POST", "/live/login", r -> {
			String session = Long.toHexString(System.nanoTime());
			s.add("other/chatsessions", new JSONObject().put("sessionId", session)
					.put("userId", new JSONObject(new String(r.body, StandardCharsets.UTF_8)).optString("userId")));
			return new JSONObject().put("sessionId", session);
		});
		s.route("POST", "/live/room/connect", r -> chatUser(s, r) == null ? ReplacementServer.fail(-401, "未登录") : ReplacementServer.ok(null));
		s.route("GET", "/live/room/topic", r -> {
			if (chatUser(s, r) == null) {
				return ReplacementServer.fail(-401, "未登录");
			}
			long after = r.number("after"), last = Math.max(0, after);
			List<JSONObject> frames = new ArrayList<>();
			for (JSONObject m : s.select("other/chat", "roomId", r.get("destination").replaceAll("^/topic/chat/room/(\\d+).*", "$1"))) {
				last = Math.max(last, m.optLong("id"));
				if (m.optLong("id") > after) {
					frames.add(ReplacementServer.copy(m).put("history", after < 0));
				}
			}
			frames.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
			return ReplacementServer.ok(new JSONObject().put("last", last).put("frames", ReplacementServer.array(frames)));
		});
		s.route("POST", "/live/room/send", r -> sendChat(s, r));
		// a user's own live: the title (query) and cover (multipart body) make a new live of the category, pushed to rtmp
		s.route("POST", "/json/live/createlive.json", r -> {
			if (s.find("mine/users", "uid", r.uid()) == null || r.get("title").trim().isEmpty()) {
				return ReplacementServer.fail(1001, "未通过认证");
			}
			long id = s.nextId("other/lives", "id");
			JSONObject live = ReplacementServer.copy(s.all("other/lives").get(0)).put("id", String.valueOf(id)).put("title", r.get("title").trim())
					.put("type", 0).put("status", 2).put("liveStatus", 2).put("onlineNum", 0).put("totalNum", 0).put("gifts", 0)
					.put("uid", r.uid()).put("time", System.currentTimeMillis()).put("chatRoomId", id).put("pic", "{host}/img/live" + id + ".png");
			s.add("other/lives", live);
			return ReplacementServer.ok(new JSONObject().put("status", 1).put("liveId", id)
					.put("pushUrl", "rtmp://127.0.0.1:" + s.base().replaceAll(".*:", "") + "/live/" + id));
		});
		// the installer that the update info (login's upgradeInfoVo) names
		s.route("GET", "/update/{file}", r -> s.object("other/update").optString("url").endsWith("/" + r.get("file"))
				? apk(s.object("other/update").optString("version")) : ReplacementServer.fail(-404, "no such file"));
		// the audio of a feed item (MediaPlayer): one second of silence
		s.route("GET", "/audio/{name}", r -> silence());
		// the ad host: its own ads (init), one space or code (getAd), the third party's (sp) and those
		// for channels without their own (noChAd); answers are plain arrays of AdData
		s.route("GET", "/ad/init", r -> s.list("other/ads"));
		s.route("GET", "/ad/getAd", r -> ReplacementServer.array(ads(s, "other/ads", r.get("pid"))));
		s.route("GET", "/ad/sp", r -> s.list("other/ads_sp"));
		s.route("GET", "/ad/noChAd", r -> s.list("other/ads_noch"));
		// reports of an ad's showing, click, play and interest count on the ad named by pid
		for (String report : new String[] {"show", "click", "play", "interest"}) {
			s.route("GET", "/ad/" + report, r -> {
				String key = "interest".equals(report) ? "interest_" + r.get("interest") : report;
				for (String name : new String[] {"other/ads", "other/ads_sp", "other/ads_noch"}) {
					for (JSONObject ad : ads(s, name, r.get("pid"))) {
						synchronized (s) {
							JSONObject reports = ad.optJSONObject("reports") == null ? new JSONObject() : ad.getJSONObject("reports");
							ad.put("reports", reports.put(key, reports.optInt(key) + 1));
						}
					}
				}
				return ReplacementServer.ok(null);
			});
		}
		// an ad's landing page (AdData.target), opened in AdDetailActivity's WebView
		s.route("GET", "/ad/page/{code}", r -> {
			JSONObject ad = null;
			for (String name : new String[] {"other/ads", "other/ads_sp", "other/ads_noch"}) {
				for (JSONObject o : s.all(name)) {
					if (o.optString("target").endsWith("/ad/page/" + r.get("code"))) {
						ad = o;
					}
				}
			}
			JSONObject content = ad == null ? new JSONObject() : ad.optJSONObject("content");
			return "<html><body><h1>" + content.optString("title") + "</h1><p>" + content.optString("content")
					+ "</p></body></html>";
		});
	}

	private static JSONObject giveGift(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.get("uid"));
		JSONObject gift = null;
		JSONArray gifts = s.object("other/gifts").getJSONArray("data");
		for (int i = 0; i < gifts.length(); i++) {
			gift = gifts.getJSONObject(i).optString("id").equals(r.get("gift")) ? gifts.getJSONObject(i) : gift;
		}
		JSONObject live = s.find("other/lives", "id", r.get("obj_id"));
		if (user == null || gift == null || live == null) {
			return ReplacementServer.fail(-1, "赠送失败");
		}
		String key = gift.optInt("type") == 2 ? "currencyVZ" : "currency";
		synchronized (s) {
			double left = user.optDouble(key) - gift.optDouble("price");
			if (left < 0) {
				return ReplacementServer.fail(-6872, "余额不足");
			}
			user.put(key, gift.optInt("type") == 2 ? (Object) left : (Object) (int) left);
			live.put("gifts", live.optInt("gifts") + 1);
			JSONObject account = new JSONObject().put("userId", r.get("uid")).put("currencyType", gift.optInt("type") == 2 ? 2 : 3)
					.put("amount", String.valueOf(user.get(key)));
			return ReplacementServer.ok(new JSONObject().put("orderId", "G" + System.nanoTime()).put("orderStatus", 1)
					.put("paymentType", 0).put("userAccountInfo", new JSONArray().put(account)));
		}
	}

	/** The user of the chat session the request's cookie (SESSION=) names, or null. */
	private static JSONObject chatUser(ReplacementServer s, Request r) {
		String cookie = String.valueOf(r.headers.getFirst("Cookie"));
		JSONObject session = s.find("other/chatsessions", "sessionId", cookie.replaceAll(".*SESSION=([^;]*).*", "$1"));
		return session == null ? null : s.find("mine/users", "uid", session.optString("userId"));
	}

	/**
	 * A frame sent to /app/chat/room/message (its roomId, content, picture, gift and the message it refers to) becomes
	 * the room's next chat message, from the session's user.
	 */
	private static JSONObject sendChat(ReplacementServer s, Request r) throws Exception {
		JSONObject user = chatUser(s, r);
		JSONObject frame = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		if (user == null) {
			return ReplacementServer.fail(-401, "未登录");
		}
		if (!"/app/chat/room/message".equals(r.get("destination")) || frame.optInt("roomId") == 0) {
			return ReplacementServer.fail(-1, "发送失败");
		}
		long now = System.currentTimeMillis();
		JSONObject message = ReplacementServer.copy(frame).put("type", "MESSAGE").put("location", "CHAT").put("createTime", now).put("time", now)
				.put("order", 0).put("stamp", "").put("deleted", false).put("history", false)
				.put("user", new JSONObject().put("id", user.optLong("uid")).put("userId", user.optString("uid")).put("name", user.optString("nickName"))
						.put("avatar", user.optString("headIcon")).put("status", user.optInt("status")).put("role", "GENERAL"));
		synchronized (s) {
			JSONObject refer = frame.optJSONObject("refer") == null ? null : s.find("other/chat", "id", frame.getJSONObject("refer").optLong("id"));
			message.put("refer", refer == null ? null : ReplacementServer.copy(refer)).put("id", s.nextId("other/chat", "id"));
			if (frame.has("image")) { // a sent picture is kept as a placeholder picture of its own name
				message.put("image", "{host}/img/chat" + message.getLong("id") + ".png").put("imageWidth", 64).put("imageHeight", 48);
			}
			s.add("other/chat", message);
		}
		return ReplacementServer.ok(new JSONObject().put("id", message.getLong("id")));
	}

	/** An installer file: a zip holding its version. */
	private static byte[] apk(String version) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			zip.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
			zip.write(version.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** A WAV of one second of silence. */
	private static byte[] silence() {
		int rate = 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
		for (int i = 0; i < rate; i++) {
			b.put((byte) 128);
		}
		return b.array();
	}

	/** The ads of a collection whose space or code is the pid. */
	private static List<JSONObject> ads(ReplacementServer s, String name, String pid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject ad : s.all(name)) {
			if (!pid.isEmpty() && (pid.equals(ad.optString("space")) || pid.equals(ad.optString("code")))) {
				out.add(ad);
			}
		}
		return out;
	}

	/** The live rooms of a category (the vip area answers the request for its paid columns). */
	static JSONObject liveList(ReplacementServer s, ReplacementServer.Request r) throws Exception {
		List<JSONObject> blocks = new ArrayList<>();
		for (JSONObject live : s.select("other/lives", "category", r.get("id"))) {
			JSONObject item = new JSONObject().put("id", live.getLong("id")).put("templet", 204).put("title", live.optString("title"))
					.put("img", live.optString("pic")).put("action", 115).put("url", live.getString("id")).put("stypeid", 18)
					.put("followCount", live.optInt("type")).put("desc", "在线 " + live.optInt("onlineNum"));
			blocks.add(new JSONObject().put("time", live.optLong("time")).put("id", live.getLong("id")).put("templet", 204)
					.put("items", new JSONArray().put(item)));
		}
		List<JSONObject> page = ReplacementServer.page(blocks, "time", r.number("ot"), r.number("nt"), 10);
		return ReplacementServer.ok(new JSONObject().put("status", page.isEmpty() ? 1 : 0)
				.put("oldTimestamp", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time"))
				.put("newTimestamp", page.isEmpty() ? r.number("nt") : page.get(0).optLong("time")).put("feedlist", ReplacementServer.array(page)));
	}
}
