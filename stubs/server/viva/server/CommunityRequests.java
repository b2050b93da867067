/*
 * Stand-in (part of the replacement server, see ReplacementServer): the community area's requests — topics, contests, rankings, record sets and the reader's own sets (short videos: VideoRequests).
 */
package viva.server;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class CommunityRequests {
	private CommunityRequests() {
	}

	static void register(ReplacementServer s) {
		// topics: the list, one's own topic to edit, publishing and editing, bets, follows, a topic post's page and the topic page the app shows
		s.route("GET", "/v7/topic/list", r -> ReplacementServer.ok(info(ReplacementServer.page(
				published(s), "time", r.number("ot"), r.number("nt"), 20), "time", 228, r)));
		s.route("GET", "/json/topic/get.json", r -> {
			JSONObject topic = s.find("community/topics", "id", r.get("topicid"));
			return topic == null ? ReplacementServer.fail(-1, "话题不存在") : ReplacementServer.ok(new JSONObject().put("topic",
					ReplacementServer.copy(topic, "id", "title", "content", "type", "isAnonymous", "status", "imgs")));
		});
		s.route("POST", "/json/topic/add.json", r -> writeTopic(s, r, null));
		s.route("POST", "/json/topic/change.json", r -> writeTopic(s, r, s.find("community/topics", "id", r.get("topicid"))));
		s.route("POST", "/v7/topic/bet/{id}", r -> bet(s, r));
		s.route("GET", "/json/topic/follow.json", r -> followTopic(s, r));
		s.route("GET", "/json/topic/topicinfo.json", r -> topicInfo(s, r));
		s.route("GET", "/community/topic/{page}", r -> topicPage(s.find("community/topics", "id", r.get("page").replace(".html", ""))));
		// contests: all of them (no channel), or one contest's feed
		s.route("GET", "/json/mypageant.json", r -> pageant(s, r.get("ichannelno")));
		// rankings: the week's page, the a cappella players and works by votes, a player's profile and works
		s.route("GET", "/community/rank/{id}", r -> rankPage(s));
		s.route("GET", "/v7/activity/hot_player", r -> ReplacementServer.ok(info(ReplacementServer.page(
				s.select("community/players", "activityId", 1), "voteCount", r.number("ot"), r.number("nt"), 10), "voteCount", 257, r)));
		s.route("GET", "/v7/activity/hot_works", r -> ReplacementServer.ok(info(ReplacementServer.page(
				s.select("community/works", "activity", 1), "voteCount", r.number("ot"), r.number("nt"), 10), "voteCount", 257, r)));
		// a contest's players' works (选手风采), newest first; a vote adds one to a player (30, by uid) or a work (31)
		s.route("GET", "/v7/activity/group/player_style", r -> ReplacementServer.ok(info(ReplacementServer.page(
				s.select("community/works", "activity", r.get("activity")), "time", r.number("ot"), r.number("nt"), 10), "time", 0, r)));
		s.route("POST", "/v7/activity/vote/obj_type/{type}/obj_id/{id}", r -> vote(s, r));
		s.route("GET", "/v7/activity/user/{uid}/info", r -> {
			JSONObject player = s.find("community/players", "uid", r.get("uid"));
			return player == null ? ReplacementServer.fail(-1, "用户不存在") : ReplacementServer.ok(player);
		});
		s.route("GET", "/v7/activity/user/{uid}/works", r -> ReplacementServer.ok(info(ReplacementServer.page(
				s.select("community/works", "uid", r.get("uid")), "time", r.number("ot"), r.number("nt"), 10), "time", 0, r)));
		// record sets (2: a magazine issue): the pages of one set, and each page as the app's web view loads it
		s.route("GET", "/json/collectedworksdetails.json", r -> {
			for (JSONObject set : s.select("community/recordsets", "id", r.get("id"))) {
				if (set.optString("type").equals(r.get("type"))) {
					return ReplacementServer.ok(pages(s, set, r.uid()));
				}
			}
			return ReplacementServer.fail(-1, "合集不存在");
		});
		s.route("GET", "/community/recordset/{id}/{page}", r -> recordSetPage(s, r));
		// the reader's own sets (type 20) in the same store: one made with a title, articles of the reader or the store put
		// in as its pages, the reader's sets for an article (those holding it marked), one deleted; the page of a set's edit, and its save
		s.route("GET", "/json/createcollectedworks.json", r -> createSet(s, r));
		s.route("GET", "/json/articlestocollectedworks.json", r -> addToSets(s, r));
		s.route("GET", "/json/collectedworkslist.json", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject set : ReplacementServer.page(s.select("community/recordsets", "uid", r.uid()), "time", 0, 0, Integer.MAX_VALUE)) {
				boolean holds = set.getJSONArray("pages").toString().contains("\"articleId\":\"" + r.get("article_id") + "\"");
				out.put(ReplacementServer.copy(set, "id", "type", "title", "img", "time").put("usable", holds ? 0 : 1).put("selected", holds));
			}
			return ReplacementServer.ok(out);
		});
		s.route("GET", "/json/deletecreatecollectedworks.json", r -> {
			JSONObject set = s.find("community/recordsets", "id", r.get("id"));
			if (set == null || set.optLong("uid") != r.uid()) {
				return ReplacementServer.fail(-1, "合集不存在");
			}
			s.remove("community/recordsets", "id", r.get("id"));
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/community/recordset/{id}/{page}/edit", r -> editPage(s, r));
		s.route("POST", "/community/recordset/{id}/{page}/edit", r -> saveEdit(s, r));
		// the articles a reader can put in a set: the reader's own (the home page's articles, published), newest first
		s.route("GET", "/json/mycreate/articles.json", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : ReplacementServer.page(ownArticles(s, r.uid()), "time", 0, 0, Integer.MAX_VALUE)) {
				out.put(ReplacementServer.copy(a, "id", "title", "desc", "img", "time").put("type", 1).put("status", 2));
			}
			return ReplacementServer.ok(out);
		});
		// the signed-in reader's token, which an edit page is given
		s.route("GET", "/json/token.json", r -> {
			JSONObject user = s.find("mine/users", "uid", r.uid());
			return user == null ? ReplacementServer.fail(-1, "请先登录") : ReplacementServer.ok(user.optString("tk"));
		});
		// community users: the profile, following one, and the magazines of one
		s.route("GET", "/json/community/communityuser.json", r -> communityUser(s, r));
		s.route("GET", "/json/community/follow.json", r -> follow(s, r));
		s.route("GET", "/json/user/magazine/list.json", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("id"));
			JSONObject brand = user == null || !user.has("brand") ? new JSONObject() : ReplacementServer.copy(user.getJSONObject("brand"));
			JSONArray issues = magazines(s, r);
			if (r.number("pageindex") == 0 && issues.length() > 0) { // the page's header shows the newest issue
				JSONObject newest = issues.getJSONObject(0);
				brand.put("list", new JSONArray().put(new JSONObject().put("id", brand.optLong("id")).put("items", new JSONArray().put(
						ReplacementServer.copy(newest, "id", "img", "priceRMB", "downloadable").put("subtitle", newest.optString("caption"))
								.put("subCount", brand.optInt("subcount"))))));
			}
			return ReplacementServer.ok(new JSONObject().put("brand", brand).put("magazineList", issues));
		});
	}

	/** The topics everyone sees: published (1) and closed (3) ones; 0 waits for review, 2 went back to its author. */
	private static List<JSONObject> published(ReplacementServer s) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject topic : s.all("community/topics")) {
			if (topic.optInt("status") == 1 || topic.optInt("status") == 3) {
				out.add(topic);
			}
		}
		return out;
	}

	/**
	 * A page of entries as TopicInfo: one block each, of the given templet (0: the entry's own), with
	 * the page's first and last value of the key as its timestamps; status as NewsRequests.status.
	 */
	private static JSONObject info(List<JSONObject> page, String key, int templet, Request r) throws Exception {
		JSONArray blocks = new JSONArray();
		for (JSONObject entry : page) {
			JSONObject item = ReplacementServer.copy(entry);
			if (templet == 228) { // a topic opens its page
				item.put("action", 112).put("url", entry.optString("id")).put("stypeid", 17);
			}
			if (templet != 0) {
				item.put("templet", templet);
			}
			blocks.put(new JSONObject().put("id", entry.optLong("id", entry.optLong("uid"))).put("templet", item.optInt("templet"))
					.put("name", "").put("items", new JSONArray().put(item)));
		}
		long old = page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong(key);
		long newest = page.isEmpty() ? r.number("nt") : page.get(0).optLong(key);
		return new JSONObject().put("status", NewsRequests.status(r)).put("oldTimestamp", old).put("newTimestamp", newest)
				.put("toplist", new JSONArray()).put("feedlist", blocks);
	}

	private static JSONObject vote(ReplacementServer s, Request r) throws Exception {
		JSONObject target = "30".equals(r.get("type")) ? s.find("community/players", "uid", r.get("id"))
				: "31".equals(r.get("type")) ? s.find("community/works", "id", r.get("id")) : null;
		if (target == null) {
			return ReplacementServer.fail(-1, "投票对象不存在");
		}
		synchronized (s) {
			target.put("voteCount", target.optInt("voteCount") + 1);
		}
		return ReplacementServer.ok(null).put("msg", "投票成功");
	}

	/** A new topic (add) or an edit of one's own topic sent back to its author (change); either waits for review. */
	private static JSONObject writeTopic(ReplacementServer s, Request r, JSONObject topic) throws Exception {
		if (r.uid() <= 0 || s.find("mine/users", "uid", r.uid()) == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		if (r.get("title").trim().isEmpty()) {
			return ReplacementServer.fail(-1, "话题不能缺少标题");
		}
		if (topic == null && r.path.endsWith("change.json")) {
			return ReplacementServer.fail(-1, "话题不存在");
		}
		if (topic != null && (topic.optLong("uid") != r.uid() || topic.optInt("status") != 2)) {
			return ReplacementServer.fail(-1, "话题不能编辑");
		}
		if (topic == null) {
			long id = s.nextId("community/topics", "id");
			topic = s.add("community/topics", new JSONObject().put("id", id).put("uid", r.uid()).put("type", 1)
					.put("followCount", 0).put("commentCount", 0).put("betBlue", 0).put("betRed", 0)
					.put("img", "{host}/img/topic" + id + ".png").put("fileurl", "{host}/community/topic/" + id + ".html"));
		}
		List<String> imgs = pictures(r.body);
		if (!imgs.isEmpty()) {
			JSONArray urls = new JSONArray();
			for (String name : imgs) {
				urls.put("{host}/img/topic" + topic.optLong("id") + "-" + name.replaceAll("\\W", "") + ".png");
			}
			topic.put("imgs", urls);
		}
		topic.put("title", r.get("title")).put("content", URLDecoder.decode(part(r.body, "content"), "UTF-8"))
				.put("isAnonymous", (int) r.number("anonymous")).put("status", 0).put("time", System.currentTimeMillis());
		return ReplacementServer.ok(topic.optLong("id"));
	}

	/** The text of a part of the app's multipart body (boundary "*****"), "" when absent. */
	private static String part(byte[] body, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf("name=\"" + name + "\"");
		if (at < 0) {
			return "";
		}
		int from = text.indexOf("\r\n\r\n", at) + 4;
		int to = text.indexOf("\r\n--*****", from);
		return to < 0 ? "" : text.substring(from, to);
	}

	/** The names of the pictures in the body's zip part (ok.zip). */
	private static List<String> pictures(byte[] body) throws Exception {
		List<String> names = new ArrayList<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf("filename=ok.zip");
		if (at >= 0) {
			int from = text.indexOf("\r\n\r\n", at) + 4;
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Arrays.copyOfRange(body, from, body.length)))) {
				for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					names.add(e.getName());
				}
			}
		}
		return names;
	}

	/** A bet on one side of an open topic (status 1) by a signed-in user. */
	private static JSONObject bet(ReplacementServer s, Request r) throws Exception {
		JSONObject topic = s.find("community/topics", "id", r.get("id"));
		if (topic == null || topic.optInt("status") != 1) {
			return ReplacementServer.fail(-1, "话题已结束");
		}
		if (r.uid() <= 0 || s.find("mine/users", "uid", r.uid()) == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		long blue = r.number("bet_blue_amount"), red = r.number("bet_red_amount");
		if (blue < 0 || red < 0 || blue + red <= 0) {
			return ReplacementServer.fail(-1, "下注失败");
		}
		topic.put("betBlue", topic.optLong("betBlue") + blue).put("betRed", topic.optLong("betRed") + red);
		return ReplacementServer.ok(null).put("msg", "下注成功");
	}

	/** Follows (type 1) or stops following (type 0) a topic, in the user's follows (MineRequests.follow); the topic's count follows. */
	private static JSONObject followTopic(ReplacementServer s, Request r) throws Exception {
		JSONObject topic = s.find("community/topics", "id", r.get("topicid"));
		if (r.uid() <= 0 || s.find("mine/users", "uid", r.uid()) == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		if (topic == null) {
			return ReplacementServer.fail(-1, "话题不存在");
		}
		boolean on = "1".equals(r.get("type"));
		if (!MineRequests.follow(s, r.uid(), "topic", topic.optLong("id"), on)) {
			return on ? ReplacementServer.fail(-41204, "已关注") : ReplacementServer.fail(-41206, "未关注");
		}
		topic.put("followCount", topic.optInt("followCount") + (on ? 1 : -1));
		return ReplacementServer.ok(null);
	}

	/**
	 * A topic post's page as TopicGetContentModel reads it: the topic with its page (detailUrl), its follow count,
	 * whether the asker follows it and its newest three followers, of the one store of follows (MineRequests.follow).
	 */
	private static JSONObject topicInfo(ReplacementServer s, Request r) throws Exception {
		JSONObject topic = s.find("community/topics", "id", r.get("topicid"));
		if (topic == null) {
			return ReplacementServer.fail(-1, "话题不存在");
		}
		JSONArray users = new JSONArray();
		for (JSONObject f : ReplacementServer.page(s.select("mine/follows", "topic", topic.optLong("id")), "followTime", 0, 0, 3)) {
			JSONObject user = s.find("mine/users", "uid", f.optLong("uid"));
			if (user != null) {
				users.put(ReplacementServer.copy(user, "uid", "status", "headIcon"));
			}
		}
		JSONObject follows = new JSONObject().put("followCount", topic.optInt("followCount")).put("users", users)
				.put("follow", MineRequests.followOf(s, r.uid(), "topic", topic.optLong("id")) == null ? 0 : 1);
		return ReplacementServer.ok(ReplacementServer.copy(topic, "title", "content", "type", "status", "img", "isAnonymous")
				.put("topicId", topic.optString("id")).put("detailUrl", topic.optString("fileurl")).put("creatorUid", topic.optLong("uid"))
				.put("followInfo", follows));
	}

	/** The topic page the app's web view loads (item.fileurl). */
	private static Object topicPage(JSONObject topic) throws Exception {
		if (topic == null) {
			return "<html><body>话题不存在</body></html>";
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(topic.optString("title"))
				.append("</title></head><body><h1>").append(topic.optString("title")).append("</h1><p>").append(topic.optString("content"))
				.append("</p>");
		if (!topic.optString("blue").isEmpty()) {
			html.append("<p>").append(topic.optString("blue")).append(' ').append(topic.optLong("betBlue")).append(" : ")
					.append(topic.optLong("betRed")).append(' ').append(topic.optString("red")).append("</p>");
		}
		return html.append("<p>").append(topic.optInt("followCount")).append("人参与 · ").append(topic.optInt("commentCount"))
				.append("条评论</p></body></html>").toString();
	}

	/** The contests (no channel: each as a row that opens it), or one contest's feed. */
	private static JSONObject pageant(ReplacementServer s, String id) throws Exception {
		if (id.isEmpty()) {
			JSONArray blocks = new JSONArray();
			for (JSONObject p : ReplacementServer.page(s.all("community/pageants"), "time", 0, 0, 50)) {
				blocks.put(new JSONObject().put("id", p.optLong("id")).put("templet", 237).put("name", "").put("items", new JSONArray()
						.put(ReplacementServer.copy(p, "id", "img", "status").put("title", p.optString("name")).put("templet", 237)
								.put("action", 139).put("url", p.optString("id")))));
			}
			return ReplacementServer.ok(new JSONObject().put("id", 0).put("name", "精彩赛事").put("feedlist", blocks));
		}
		JSONObject p = s.find("community/pageants", "id", id);
		return p == null ? ReplacementServer.fail(-1, "赛事不存在") : ReplacementServer.ok(ReplacementServer.copy(p, "id", "name", "feedlist"));
	}

	/** The week's ranking page (RankingActivity's web view): the players by votes. */
	private static String rankPage(ReplacementServer s) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>本周人气榜</title></head><body><h1>本周人气榜</h1><ol>");
		for (JSONObject p : ReplacementServer.page(s.all("community/players"), "voteCount", 0, 0, 50)) {
			html.append("<li>").append(p.optString("nickname")).append(' ').append(p.optInt("voteCount")).append("票</li>");
		}
		return html.append("</ol></body></html>").toString();
	}

	/**
	 * A set's pages for the user: purchased when the user paid for the set, or reads an issue as a member; the owner's
	 * pages name their edit pages.
	 */
	private static JSONArray pages(ReplacementServer s, JSONObject set, long uid) throws Exception {
		JSONObject user = s.find("mine/users", "uid", uid);
		boolean bought = user != null && set.optInt("type") == 2 && user.optInt("vip") == 1;
		for (JSONObject order : s.select("vip/orders", "goodsid", set.optString("id"))) {
			bought |= order.optLong("uid") == uid && order.optInt("orderStatus") == 1;
		}
		JSONArray pages = new JSONArray(set.getJSONArray("pages").toString());
		for (int i = 0; i < pages.length(); i++) {
			pages.getJSONObject(i).put("isPurchased", bought ? 1 : 0);
			if (uid > 0 && set.optLong("uid") == uid) {
				pages.getJSONObject(i).put("editurl", pages.getJSONObject(i).optString("url").replace(".html", "/edit"));
			}
		}
		return pages;
	}

	/**
	 * A media account's magazines (id): its issues (type 2, as the list opens them) in the one store of sets, newest
	 * first, as MagazineItem reads them; the picture the set's or else its cover's, bought as the issue's pages tell.
	 */
	private static JSONArray magazines(ReplacementServer s, Request r) throws Exception {
		List<JSONObject> issues = new ArrayList<>();
		for (JSONObject set : s.select("community/recordsets", "uid", r.get("id"))) {
			if (set.optInt("type") == 2) {
				issues.add(set);
			}
		}
		issues = ReplacementServer.page(ReplacementServer.page(issues, "time", 0, 0, Integer.MAX_VALUE), (int) r.number("pageindex"),
				Math.max(1, (int) r.number("pagesize")), 0);
		JSONArray out = new JSONArray();
		for (JSONObject set : issues) {
			JSONObject cover = pages(s, set, r.uid()).getJSONObject(0);
			out.put(ReplacementServer.copy(set, "id", "type", "time").put("caption", set.optString("title"))
					.put("img", set.optString("img", cover.optString("img"))).put("priceRMB", cover.optDouble("priceRMB", set.optDouble("price", 0)))
					.put("downloadable", cover.optBoolean("downloadable") ? 1 : 0).put("purchased", cover.optInt("isPurchased")));
		}
		return out;
	}

	/**
	 * A page of a record set as its web view loads it; an article page (neither cover 101, catalog 102 nor back cover 103) as
	 * an article's page (ReadingRequests.articlePage) under the page's id, type and title: the article it was added from
	 * (articleId) or else the page itself, with its author, and its text, or its desc as one paragraph.
	 */
	private static String recordSetPage(ReplacementServer s, Request r) throws Exception {
		String id = r.get("id") + "_" + r.get("page").replace(".html", "");
		for (JSONObject set : s.select("community/recordsets", "id", r.get("id"))) {
			JSONArray pages = set.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				if (!id.equals(page.optString("id"))) {
					continue;
				}
				if (page.optInt("type") >= 101 && page.optInt("type") <= 103) {
					return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + page.optString("title") + "</h1><p>"
							+ set.optString("title") + "</p></body></html>";
				}
				JSONObject from = page.has("articleId") ? article(s, set.optLong("uid"), page.optString("articleId")) : null;
				JSONObject a = ReplacementServer.copy(from == null ? page : from).put("id", id).put("type", page.optInt("type"))
						.put("title", page.optString("title"));
				a.put("uid", a.optLong("uid", page.optLong("uid"))).put("source", a.optString("source", page.optString("author")));
				if (!a.has("paragraphs")) {
					a.put("paragraphs", new JSONArray().put(a.optString("desc")));
				}
				return ReadingRequests.articlePage(s, a, r);
			}
		}
		return "<html><body>页面不存在</body></html>";
	}

	/** A new set of the signed-in reader with the title: its cover (of the set's title and picture), contents and back cover, answered as AlbumSet. */
	private static JSONObject createSet(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		if (r.uid() <= 0 || user == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		String title = r.get("title").trim();
		if (title.isEmpty()) {
			return ReplacementServer.fail(-1, "合集名称不能为空");
		}
		JSONObject set;
		synchronized (s) {
			String id = String.valueOf(s.nextId("community/recordsets", "id"));
			set = s.add("community/recordsets", new JSONObject().put("id", id).put("type", 20).put("title", title).put("price", 0)
					.put("uid", r.uid()).put("img", "{host}/img/set" + id + ".png").put("time", System.currentTimeMillis()).put("pages", new JSONArray()));
		}
		set.getJSONArray("pages").put(page(set, 101, title, user).put("img", set.optString("img"))).put(page(set, 102, "目录", user))
				.put(page(set, 103, "封底", user));
		return ReplacementServer.ok(ReplacementServer.copy(set, "id", "type", "title", "img", "time").put("count", 0)
				.put("createName", user.optString("nickName")));
	}

	/** The articles (article_ids) become pages of the reader's sets (ids), before each back cover; one a set already holds stays once. */
	private static JSONObject addToSets(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		List<JSONObject> sets = new ArrayList<>();
		for (String id : r.get("ids").split(",")) {
			JSONObject set = s.find("community/recordsets", "id", id.trim());
			if (user == null || set == null || set.optLong("uid") != r.uid()) {
				return ReplacementServer.fail(-1, "合集不存在");
			}
			sets.add(set);
		}
		List<JSONObject> articles = new ArrayList<>();
		for (String id : r.get("article_ids").split(",")) {
			JSONObject a = id.trim().isEmpty() ? null : article(s, r.uid(), id.trim());
			if (a == null && !id.trim().isEmpty()) {
				return ReplacementServer.fail(-1, "文章不存在");
			}
			if (a != null) {
				articles.add(a);
			}
		}
		synchronized (s) {
			for (JSONObject set : sets) {
				JSONArray pages = set.getJSONArray("pages");
				for (JSONObject a : articles) {
					if (!pages.toString().contains("\"articleId\":\"" + a.optString("id") + "\"")) {
						JSONObject back = (JSONObject) pages.remove(pages.length() - 1);
						pages.put(page(set, 1, a.optString("title"), user).put("articleId", a.optString("id"))).put(back);
					}
				}
			}
		}
		return ReplacementServer.ok(null);
	}

	/** A new page of a set, numbered after its others. */
	private static JSONObject page(JSONObject set, int type, String title, JSONObject user) throws Exception {
		String id = set.optString("id");
		int n = 0;
		JSONArray pages = set.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			n = Math.max(n, Integer.parseInt(pages.getJSONObject(i).optString("id").substring(id.length() + 1)) + 1);
		}
		return new JSONObject().put("id", id + "_" + n).put("type", type).put("title", title).put("img", "{host}/img/rs" + id + "_" + n + ".png")
				.put("url", "{host}/community/recordset/" + id + "/" + n + ".html").put("author", user.optString("nickName"))
				.put("uid", user.optString("uid")).put("price", 0);
	}

	/**
	 * The edit page of a set's page, as the set's edit view loads it: on the cover the set's title and intro and its delete, on
	 * the contents its articles, each removed once the app confirms it (dellist, then Reldellist). The app's save
	 * (CoverEditorSave, DirectoryEditorSave, BackcoverEditorSave) posts the form to the page's own address (saveEdit) and
	 * answers the app (CoverSaveSuccess); DirectoryEditorSave('faile'), before an article is added, only posts. BtnRemoveCorpus,
	 * dellist and CoverSaveSuccess are the functions the app gives the page.
	 */
	private static String editPage(ReplacementServer s, Request r) throws Exception {
		JSONObject set = s.find("community/recordsets", "id", r.get("id"));
		JSONObject page = setPage(set, r.get("page"));
		if (page == null) {
			return "<html><body>页面不存在</body></html>";
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
				.append(ReadingRequests.esc(page.optString("title"))).append("</h1><form>");
		if (page.optInt("type") == 101) {
			html.append("<input name=\"title\" value=\"").append(ReadingRequests.esc(set.optString("title"))).append("\"><textarea name=\"desc\">")
					.append(ReadingRequests.esc(page.optString("desc"))).append("</textarea></form><a href=\"javascript:BtnRemoveCorpus()\">删除合集</a>");
		} else if (page.optInt("type") == 102) {
			html.append("<input type=\"hidden\" name=\"removed\"></form><ol>");
			JSONArray pages = set.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				JSONObject a = pages.getJSONObject(i);
				if (isArticlePage(a)) {
					html.append("<li id=\"").append(a.optString("id")).append("\">").append(ReadingRequests.esc(a.optString("title")))
							.append(" <a href=\"javascript:dellist()\" onclick=\"pending=this.parentNode\">删除</a></li>");
				}
			}
			html.append("</ol>");
		} else {
			html.append("</form>");
		}
		return html.append("<script>var pending;function send(answer){var x=new XMLHttpRequest();x.open('POST',location.href);")
				.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){if(answer)CoverSaveSuccess(")
				.append("JSON.parse(x.responseText).code==0?'SUCCESS':'FAIL');};")
				.append("x.send(new URLSearchParams(new FormData(document.forms[0])).toString());}")
				.append("function CoverEditorSave(){send(true);}function BackcoverEditorSave(){send(true);}")
				.append("function DirectoryEditorSave(mode){send(mode=='save');}function Reldellist(){var f=document.forms[0].removed;")
				.append("f.value+=(f.value?',':'')+pending.id;pending.remove();}</script></body></html>").toString();
	}

	/**
	 * The save of an edit page (its form, posted by its script) by the set's owner: the cover's title (on the set and its cover
	 * page) and intro, the contents' removed articles; the back cover keeps what it shows.
	 */
	private static JSONObject saveEdit(ReplacementServer s, Request r) throws Exception {
		JSONObject set = s.find("community/recordsets", "id", r.get("id"));
		JSONObject page = setPage(set, r.get("page"));
		if (page == null || set.optLong("uid") != r.uid()) {
			return ReplacementServer.fail(-1, "合集不存在");
		}
		String title = r.get("title").trim();
		if (page.optInt("type") == 101 && title.isEmpty()) {
			return ReplacementServer.fail(-1, "合集名称不能为空");
		}
		synchronized (s) {
			if (page.optInt("type") == 101) {
				set.put("title", title);
				page.put("title", title).put("desc", r.get("desc"));
			} else if (page.optInt("type") == 102) {
				List<String> removed = Arrays.asList(r.get("removed").split(","));
				JSONArray pages = set.getJSONArray("pages");
				for (int i = pages.length() - 1; i >= 0; i--) {
					if (removed.contains(pages.getJSONObject(i).optString("id")) && isArticlePage(pages.getJSONObject(i))) {
						pages.remove(i);
					}
				}
			}
		}
		return ReplacementServer.ok(null);
	}

	/** Whether the set's page is an article's: not its cover (101), contents (102) or back cover (103). */
	private static boolean isArticlePage(JSONObject page) {
		return page.optInt("type") < 101 || page.optInt("type") > 103;
	}

	/** The page of the set with the number, or null. */
	private static JSONObject setPage(JSONObject set, String number) throws Exception {
		JSONArray pages = set == null ? new JSONArray() : set.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			if ((set.optString("id") + "_" + number).equals(pages.getJSONObject(i).optString("id"))) {
				return pages.getJSONObject(i);
			}
		}
		return null;
	}

	/** An article by id: one of the reader's own or of the reading store. */
	private static JSONObject article(ReplacementServer s, long uid, String id) throws Exception {
		for (JSONObject a : ownArticles(s, uid)) {
			if (id.equals(a.optString("id"))) {
				return a;
			}
		}
		return s.find("reading/articles", "id", id);
	}

	/** The reader's own articles: the items of the article blocks of the reader's home feed. */
	private static List<JSONObject> ownArticles(ReplacementServer s, long uid) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject block : s.select("mine/homefeed", "uid", uid)) {
			JSONArray items = "article".equals(block.optString("kind")) ? block.getJSONArray("items") : new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				out.add(items.getJSONObject(i));
			}
		}
		return out;
	}

	/** A user's profile as another reader sees it (MeUserInfo of another user), with the follow counts and whether the reader follows the user. */
	private static JSONObject communityUser(ReplacementServer s, Request r) throws Exception {
		JSONObject u = s.find("mine/users", "uid", r.get("communityuid"));
		if (u == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		JSONObject data = MineRequests.counted(s, ReplacementServer.copy(u, "uid", "nickName", "lvl", "headIcon", "title", "status", "userType",
				"background", "subscribeCount", "readerCount", "sex", "summary", "articleCount", "articleGatherCount", "dynamicCount", "shareUrl", "vip"));
		return ReplacementServer.ok(data.put("friends", 0).put("subscribe", MineRequests.followOf(s, r.uid(), "target", u.optLong("uid")) == null ? 0 : 1));
	}

	/** Follows (type 1) or stops following (type 0) a user, in the one store of users and follows (MineRequests.follow). */
	private static JSONObject follow(ReplacementServer s, Request r) throws Exception {
		long uid = r.uid(), other = r.number("communityuid");
		if (uid <= 0 || s.find("mine/users", "uid", uid) == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		if (s.find("mine/users", "uid", other) == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		boolean on = "1".equals(r.get("type"));
		if (!MineRequests.follow(s, uid, "target", other, on)) {
			return on ? ReplacementServer.fail(-9205, "已关注") : ReplacementServer.fail(-9206, "已取消关注");
		}
		return ReplacementServer.ok(null);
	}
}
