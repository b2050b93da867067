/*
 * Stand-in (part of the replacement server, see ReplacementServer): the news area's requests —
 * channel feeds and interest tag pages, the channel list and the user's channel order, daily signs
 * and readers' contributions, special topics, the topic list, the media filter and its search, the
 * contest search, hot articles and read reports.
 */
package viva.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
		// the user's channels, in the order sent, become the channel list of the user's record
		s.route("PUT", "/v7/user/{uid}/channel_order", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			if (user == null) {
				return ReplacementServer.fail(-1, "用户不存在");
			}
			JSONArray items = new JSONArray();
			for (String id : r.get("channels").split(",")) {
				JSONObject channel = find(s.object("news/channels").getJSONArray("channels"), "id", id.trim());
				if (channel != null) {
					items.put(ReplacementServer.copy(channel));
				}
			}
			user.put("channels", new JSONObject().put("time", r.number("time")).put("items", items));
			return ReplacementServer.ok(null);
		});

		// daily signs: today's is the newest; the calendar pages them by their time
		s.route("GET", "/json/dailysignature.json", r -> ReplacementServer.ok(new JSONObject()
				.put("feedlist", ReplacementServer.array(ReplacementServer.page(s.all("news/signs"), "time", 0, 0, 1)))));
		s.route("GET", "/json/dailysignaturelist.json", r -> {
			List<JSONObject> page = ReplacementServer.page(s.all("news/signs"), "time", r.number("ot"), r.number("nt"), 10);
			return ReplacementServer.ok(new JSONObject().put("ot", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time"))
					.put("nt", page.isEmpty() ? r.number("nt") : page.get(0).optLong("time")).put("feedlist", ReplacementServer.array(page)));
		});
		// readers' contributions (personal=1: the user's own), newest first
		s.route("GET", "/v7/daily/signature/list/{uid}", r -> {
			List<JSONObject> mine = "1".equals(r.get("personal")) ? s.select("news/contributions", "uid", r.get("uid")) : s.all("news/contributions");
			List<JSONObject> page = ReplacementServer.page(mine, "time", r.number("ot"), r.number("nt"), (int) Math.max(1, r.number("size")));
			JSONArray list = new JSONArray();
			for (JSONObject sign : page) {
				list.put(ReplacementServer.copy(sign).put("isMine", r.get("uid").equals(sign.optString("uid")) ? 1 : 0));
			}
			return ReplacementServer.ok(new JSONObject().put("ot", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time"))
					.put("nt", page.isEmpty() ? r.number("nt") : page.get(0).optLong("time")).put("list", list));
		});
		s.route("POST", "/v7/daily/signature/{uid}", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			if (user == null) {
				return ReplacementServer.fail(-1, "用户不存在");
			}
			if (r.get("pic").isEmpty() || r.get("content").trim().isEmpty()) {
				return ReplacementServer.fail(-1, "请上传图片并填写内容");
			}
			long now = System.currentTimeMillis();
			s.add("news/contributions", new JSONObject().put("id", s.nextId("news/contributions", "id")).put("uid", user.optLong("uid"))
					.put("picUrl", r.get("pic")).put("content", r.get("content")).put("isOriginal", r.number("original"))
					.put("nickname", user.optString("nickName")).put("headIcon", user.optString("headIcon")).put("likeCount", 0)
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now))).put("checkTime", now).put("time", now));
			return ReplacementServer.ok(null).put("msg", "投稿成功").put("message", "投稿成功");
		});
		// pictures sent as multipart parts (filename=...): each is kept and answered with its address
		s.route("POST", "/json/upload.json", r -> {
			JSONArray urls = new JSONArray();
			String body = new String(r.body, StandardCharsets.ISO_8859_1);
			for (int at = body.indexOf("filename="); at >= 0; at = body.indexOf("filename=", at + 1)) {
				long id = s.nextId("news/uploads", "id");
				s.add("news/uploads", new JSONObject().put("id", id).put("uid", r.uid()));
				urls.put("{host}/img/upload" + id + ".png");
			}
			return urls.length() == 0 ? ReplacementServer.fail(-1, "没有图片") : ReplacementServer.ok(urls);
		});

		// special topics: a topic's blocks by ot/nt; a daily topic's days, and a day's blocks by index
		s.route("GET", "/v7/special/subject/model/{id}", r -> {
			JSONObject subject = s.find("news/subjects", "id", r.get("id"));
			return subject == null ? ReplacementServer.fail(-1, "专题不存在")
					: ReplacementServer.ok(topicInfo(subject.optJSONArray("feedlist"), r).put("shareurl", subject.optString("shareurl")));
		});
		s.route("GET", "/v7/special/subject/every_day/{id}/model_list", r -> {
			JSONObject subject = s.find("news/subjects", "id", r.get("id"));
			JSONArray days = new JSONArray();
			for (JSONObject day : list(subject == null ? null : subject.optJSONArray("days"))) {
				days.put(ReplacementServer.copy(day, "id", "title", "img"));
			}
			return subject == null ? ReplacementServer.fail(-1, "专题不存在") : ReplacementServer.ok(days);
		});
		s.route("GET", "/v7/special/subject/every_day/model/{day}", r -> {
			for (JSONObject subject : s.all("news/subjects")) {
				JSONObject day = find(subject.optJSONArray("days"), "id", r.get("day"));
				if (day != null) {
					List<JSONObject> blocks = ReplacementServer.page(list(day.getJSONArray("feedlist")), (int) r.number("index"), 10, 0);
					return ReplacementServer.ok(new JSONObject().put("status", blocks.isEmpty() ? 1 : 0).put("feedlist", ReplacementServer.array(blocks)));
				}
			}
			return ReplacementServer.fail(-1, "专题不存在");
		});

		s.route("GET", "/json/hotarticle.json", r -> ReplacementServer.ok(feed(s, "news/hot", r)));

		// media accounts by category; the media search (type 5) finds accounts by name or description,
		// the other searches the articles and lives, 20 a page
		s.route("GET", "/v7/changdu_no/all_classify_data", r -> ReplacementServer.ok(s.list("news/media")));
		s.route("POST", "/json/searchall.json", r -> {
			String word = r.get("keyword").trim();
			if (r.number("type") != 5) {
				return ReplacementServer.ok(search(s, word, (int) r.number("page")));
			}
			JSONArray items = new JSONArray();
			for (JSONObject category : s.all("news/media")) {
				for (JSONObject media : list(category.getJSONArray("items"))) {
					if (!word.isEmpty() && (media.optString("name").contains(word) || media.optString("desc").contains(word))) {
						items.put(new JSONObject().put("uid", media.optLong("uid")).put("userType", media.optInt("userType"))
								.put("title", media.optString("name")).put("desc", media.optString("desc")).put("img", media.optString("logo"))
								.put("subCount", media.optInt("readerCount")).put("subscribed", media.optInt("subscribed")).put("iconType", 0)
								.put("templet", 204));
					}
				}
			}
			JSONArray found = new JSONArray();
			if (items.length() > 0) {
				found.put(new JSONObject().put("id", 1).put("templet", 204).put("items", items));
			}
			return ReplacementServer.ok(new JSONObject().put("pageCount", 1).put("pageIndex", r.number("page"))
					.put("selfmediaSearchs", found).put("articleSearchs", new JSONArray()).put("liveSearchs", new JSONArray()));
		});

		// the contest search: works of the contest whose title, description or author holds the word
		s.route("GET", "/v7/activity/search", r -> {
			String word = r.get("keyword").trim();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject block : s.select("news/works", "activity", r.get("activity"))) {
				for (JSONObject work : list(block.getJSONArray("items"))) {
					if (!word.isEmpty() && (work.optString("title").contains(word) || work.optString("desc").contains(word)
							|| work.optString("source").contains(word))) {
						found.add(block);
						break;
					}
				}
			}
			List<JSONObject> page = ReplacementServer.page(found, (int) r.number("page"), (int) Math.max(1, r.number("size")), 0);
			return ReplacementServer.ok(new JSONObject().put("status", page.isEmpty() ? 1 : 0).put("feedlist", ReplacementServer.array(page)));
		});
		s.route("GET", "/json/searchtag.json", r -> ReplacementServer.ok(s.list("news/searchkeys")));
	}

	/**
	 * A page of the search: the articles whose title or source holds the word and the lives whose
	 * title does, newest first, each as a row of the result page (204, opening the article or the
	 * live); pageCount is the articles' pages, as the result page asks for the next.
	 */
	private static JSONObject search(ReplacementServer s, String word, int page) throws Exception {
		List<JSONObject> articles = new ArrayList<>();
		for (JSONObject a : s.all("reading/articles")) {
			if (!word.isEmpty() && (a.optString("title").contains(word) || a.optString("source").contains(word))) {
				articles.add(new JSONObject().put("id", a.optLong("id")).put("templet", 204).put("title", a.optString("title"))
						.put("img", a.optString("img")).put("action", 101).put("url", a.optString("id")).put("stypeid", a.optInt("type"))
						.put("source", a.optString("source")).put("hot", a.optInt("hot")).put("time", a.optLong("time")));
			}
		}
		List<JSONObject> lives = new ArrayList<>();
		for (JSONObject l : s.all("other/lives")) {
			if (!word.isEmpty() && l.optString("title").contains(word)) {
				lives.add(new JSONObject().put("id", l.optLong("id")).put("templet", 204).put("title", l.optString("title"))
						.put("img", l.optString("pic")).put("action", 115).put("url", l.optString("id")).put("stypeid", 18)
						.put("time", l.optLong("time")));
			}
		}
		JSONArray found = new JSONArray(), live = new JSONArray();
		List<JSONObject> a = ReplacementServer.page(ReplacementServer.page(articles, "time", 0, 0, Integer.MAX_VALUE), page, 20, 0);
		List<JSONObject> l = ReplacementServer.page(ReplacementServer.page(lives, "time", 0, 0, Integer.MAX_VALUE), page, 20, 0);
		if (!a.isEmpty()) {
			found.put(new JSONObject().put("id", 1).put("templet", 204).put("items", ReplacementServer.array(a)));
		}
		if (!l.isEmpty()) {
			live.put(new JSONObject().put("id", 2).put("templet", 204).put("items", ReplacementServer.array(l)));
		}
		return new JSONObject().put("pageCount", (articles.size() + 19) / 20).put("pageIndex", page).put("articleSearchs", found)
				.put("liveSearchs", live);
	}

	/**
	 * A page of a feed's blocks (data/feed/{channel}.json, each block with its "time"), newest first
	 * by the request's ot/nt, as TopicInfo. A topic's post row (143) and card (228), the topic's id
	 * their url, have the topic's title, status and follow count of the topic store; the post row
	 * also its text and whether the asker follows it (mine/follows). A reader's post on an article or
	 * an issue (230, 231), the post's id its ext, is the post of reading/dynamics, with its counts.
	 */
	static JSONObject feed(ReplacementServer s, String name, Request r) throws Exception {
		JSONObject info = topicInfo(s.has(name) ? s.list(name) : new JSONArray(), r);
		JSONArray blocks = info.getJSONArray("feedlist");
		for (int i = 0; i < blocks.length(); i++) {
			JSONObject block = ReplacementServer.copy(blocks.getJSONObject(i));
			for (JSONObject item : list(block.optJSONArray("items"))) {
				int templet = item.optInt("templet");
				JSONObject dynamic = templet == 230 || templet == 231 ? ReadingRequests.dynamic(s, item.optString("ext"), r.uid()) : null;
				if (dynamic != null) {
					JSONObject post = dynamic.getJSONArray("items").getJSONObject(0);
					for (Iterator<String> keys = post.keys(); keys.hasNext();) {
						String key = keys.next();
						item.put(key, post.get(key));
					}
				}
				JSONObject topic = templet == 143 || templet == 228 ? s.find("community/topics", "id", item.optString("url")) : null;
				if (topic != null) {
					item.put("title", topic.optString("title")).put("status", topic.optInt("status")).put("followCount", topic.optInt("followCount"));
				}
				if (topic != null && templet == 143) {
					item.put("desc", topic.optString("content"))
							.put("isFollowed", MineRequests.followOf(s, r.uid(), "topic", topic.optLong("id")) == null ? 0 : 1);
				}
			}
			blocks.put(i, block);
		}
		return info;
	}

	/** A page of blocks, newest first by their "time" and the request's ot/nt, as TopicInfo. */
	static JSONObject topicInfo(JSONArray blocks, Request r) throws Exception {
		List<JSONObject> page = ReplacementServer.page(list(blocks), "time", r.number("ot"), r.number("nt"), 10);
		long old = page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time");
		long newest = page.isEmpty() ? r.number("nt") : page.get(0).optLong("time");
		return new JSONObject().put("status", status(r)).put("oldTimestamp", old).put("newTimestamp", newest)
				.put("toplist", new JSONArray()).put("feedlist", ReplacementServer.array(page));
	}

	/** A TopicInfo's status: 0 for a first page (ot and nt 0), which replaces the list; 1 for what is newer or older, which joins it. */
	static int status(Request r) {
		return r.number("ot") == 0 && r.number("nt") == 0 ? 0 : 1;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	/** The first entry of an array whose key holds the value (compared as text), or null. */
	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : list(array)) {
			if (value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}
}
