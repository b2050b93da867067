/*
 * Stand-in (part of the replacement server, see ReplacementServer): the news area's requests —
 * channel feeds and the channel list.
 */
package viva.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class NewsRequests {
	private NewsRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/v7/feed/{channel}", r -> ReplacementServer.ok(feed(s, "feed/" + r.get("channel"), r)));
		s.route("GET", "/v7/channel_list", r -> ReplacementServer.ok(s.object("news/channels")));
	}

	/**
	 * A page of a feed's blocks (data/feed/{channel}.json, each block with its "time"), newest first
	 * by the request's ot/nt, as TopicInfo: status 1 when no block is left.
	 */
	static JSONObject feed(ReplacementServer s, String name, Request r) throws Exception {
		List<JSONObject> blocks = s.has(name) ? s.all(name) : List.of();
		List<JSONObject> page = ReplacementServer.page(blocks, "time", r.number("ot"), r.number("nt"), 10);
		long old = page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time");
		long newest = page.isEmpty() ? r.number("nt") : page.get(0).optLong("time");
		return new JSONObject().put("status", page.isEmpty() ? 1 : 0).put("oldTimestamp", old).put("newTimestamp", newest)
				.put("toplist", new JSONArray()).put("feedlist", ReplacementServer.array(page));
	}
}
