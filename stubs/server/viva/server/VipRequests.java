/*
 * Stand-in (part of the replacement server, see ReplacementServer): the 私塾 (vip) area's requests — magazines and their download packages, courses, membership and payment, comics.
 * Payments stay unpaid: a purchase or recharge creates its order in vip/orders and keeps it unpaid; a V-coin
 * payment is first checked against the user's balance (mine/users: currencyVZ for V钻, currency for V币). A reward
 * (打赏) from that balance spends it and is kept in vip/rewards.
 */
package viva.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class VipRequests {
	private VipRequests() {
	}

	static void register(ReplacementServer s) {
		// the paid lists of MagPayTypeListActivity: brand magazines of a category, paid issues, a live column, editor picks
		s.route("GET", "/v7/docs/category/{id}/brand_list", r -> ReplacementServer.ok(page(s.select("vip/brands", "column", r.get("id")), 248, r)));
		s.route("GET", "/v7/docs/charges/docs_list", r -> ReplacementServer.ok(page(s.all("vip/issues"), 248, r)));
		s.route("GET", "/v7/live/category/{id}/live_list", r -> {
			List<JSONObject> column = new ArrayList<>(); // the lives (other/lives, the one store of lives) of a paid live column
			for (JSONObject live : s.select("other/lives", "column", r.get("id"))) {
				column.add(ReplacementServer.copy(live, "title", "desc", "priceRMB", "count", "time").put("id", live.getLong("id"))
						.put("img", live.optString("pic")).put("url", live.getString("id")).put("action", 115).put("stypeid", 15));
			}
			return column.isEmpty() ? OtherRequests.liveList(s, r) : ReplacementServer.ok(page(column, 250, r));
		});
		s.route("GET", "/v7/docs/editor/recommend/{id}", r -> ReplacementServer.ok(page(s.select("vip/recommend", "list", r.get("id")), 248, r)));
		// the magazines the user follows: the brands of vip/follows, each opening (action 0) its newest issue (vip/issues whose ext
		// names the brand), a set of the store (type 2)
		s.route("GET", "/v7/docs/user/{uid}/follow/magazine", r -> {
			List<JSONObject> brands = new ArrayList<>();
			for (JSONObject follow : s.select("vip/follows", "uid", r.get("uid"))) {
				JSONObject brand = s.find("vip/brands", "id", follow.optLong("brand"));
				if (brand != null) {
					JSONObject row = ReplacementServer.copy(brand).put("time", follow.optLong("time"));
					for (JSONObject issue : ReplacementServer.page(s.select("vip/issues", "ext", brand.optLong("id")), "time", 0, 0, 1)) {
						row.put("url", issue.optString("url")).put("stypeid", 2);
					}
					brands.add(row);
				}
			}
			return ReplacementServer.ok(page(brands, 248, r));
		});
		s.route("GET", "/v7/coupon/user/{uid}/available_list", r -> ReplacementServer.ok(coupons(s, r, true)));
		s.route("GET", "/v7/coupon/user/{uid}/unavailable_list", r -> ReplacementServer.ok(coupons(s, r, false)));
		// courses: categories, tags, and the courses of a category (all or free) or of a tag
		s.route("GET", "/v7/courses/categories", r -> ReplacementServer.ok(s.list("vip/categories")));
		s.route("GET", "/v7/courses/tags", r -> ReplacementServer.ok(s.list("vip/tags")));
		s.route("GET", "/v7/courses/category/{id}/feed", r -> ReplacementServer.ok(page(courses(s, "sortId", r.get("id"), false), 250, r)));
		s.route("GET", "/v7/courses/free/category/{id}/feed", r -> ReplacementServer.ok(page(courses(s, "sortId", r.get("id"), true), 250, r)));
		s.route("GET", "/v7/courses/tag/{id}/feed", r -> ReplacementServer.ok(page(courses(s, "tagIds", r.get("id"), false), 250, r).getJSONArray("feedlist")));
		// membership plans; the user's bind info, fortune and account come from the user's figures
		s.route("GET", "/v7/vip/price/list", r -> ReplacementServer.ok(s.list("vip/prices")));
		// a member's page: the newest issues, the paid and the free courses, the member's coupons
		s.route("GET", "/v7/vip/user/{uid}/home/page", r -> {
			List<JSONObject> paid = new ArrayList<>(), free = new ArrayList<>();
			for (JSONObject course : s.all("vip/courses")) {
				(course.optDouble("priceRMB", 0) > 0 ? paid : free).add(course);
			}
			JSONArray issues = ReplacementServer.array(ReplacementServer.page(s.all("vip/issues"), "time", 0, 0, 6));
			return ReplacementServer.ok(new JSONObject().put("feedlist", new JSONArray().put(new JSONObject().put("items", issues)))
					.put("courses", new JSONArray().put(new JSONObject().put("items", ReplacementServer.array(paid)))
							.put(new JSONObject().put("items", ReplacementServer.array(free))))
					.put("couponList", ReplacementServer.array(fitting(s, r, true))));
		});
		// the user's figures, account and bindings are MineRequests'
		// orders: a purchase, a recharge or an exchange is created unpaid
		s.route("POST", "/v7/purchase/{type}/{id}", r -> order(s, r, new JSONObject(new String(r.body, "UTF-8")), "paymenttype", "currencytype"));
		s.route("POST", "/json/payment/recharge.json", r -> order(s, r, new JSONObject(new String(r.body, "UTF-8")), "paymenttype", null));
		s.route("POST", "/json/payment/currencyexchange.json", r -> order(s, r, new JSONObject(new String(r.body, "UTF-8")), null, "paymentcurrencytype"));
		// rewards (打赏): paid from the reader's balance, or an unpaid WeChat or Alipay order; the goods' kept rewards, newest first
		s.route("POST", "/json/payment/areward.json", r -> reward(s, r, new JSONObject(new String(r.body, "UTF-8"))));
		s.route("GET", "/json/payment/arewarduserlist.json", r -> rewardList(s, r));
		s.route("GET", "/json/payment/order.json", r -> {
			JSONObject order = s.find("vip/orders", "orderId", r.get("orderid"));
			return order == null ? ReplacementServer.fail(-1, "订单不存在") : ReplacementServer.ok(ReplacementServer.copy(order, "orderId", "orderStatus"));
		});
		// a magazine download: a free issue, a member or a bought issue may download; else the user's downloads are counted
		s.route("GET", "/v7/user/{uid}/download/docs/{id}/verify", r -> verify(s, r));
		// the issue's package, for a user whose download check passed or who pays its V币 price (paytype 20)
		s.route("GET", "/v7/download/docs/{id}", r -> issuePackage(s, r));
		// comics
		s.route("GET", "/json/comic/comicdetail.json", r -> {
			JSONObject comic = s.find("vip/comics", "id", r.get("comic_id"));
			if (comic == null) {
				return ReplacementServer.fail(-1, "漫画不存在");
			}
			JSONArray chapters = new JSONArray();
			for (int i = 0; i < comic.getJSONArray("chapterList").length(); i++) {
				chapters.put(ReplacementServer.copy(comic.getJSONArray("chapterList").getJSONObject(i), "id", "name", "imageTotal", "seq", "isNew"));
			}
			return ReplacementServer.ok(new JSONObject().put("comicInfo", ReplacementServer.copy(comic, "id", "name", "authorName", "themes",
					"type", "isEnd", "description", "cover", "lastTime", "isNew")).put("chapterList", chapters));
		});
		s.route("GET", "/json/comic/chapterdetail.json", r -> {
			JSONObject comic = s.find("vip/comics", "id", r.get("comic_id"));
			JSONObject chapter = null;
			for (int i = 0; comic != null && i < comic.getJSONArray("chapterList").length(); i++) {
				if (r.get("chapter_id").equals(comic.getJSONArray("chapterList").getJSONObject(i).optString("id"))) {
					chapter = comic.getJSONArray("chapterList").getJSONObject(i);
				}
			}
			if (chapter == null) {
				return ReplacementServer.fail(-1, "章节不存在");
			}
			JSONArray newest = new JSONArray();
			for (JSONObject other : s.all("vip/comics")) {
				if (other != comic) {
					newest.put(new JSONObject().put("id", other.getString("id")).put("cover", other.getString("cover"))
							.put("title", other.getString("name")).put("type", other.getInt("type")).put("lastTime", other.getLong("lastTime")));
				}
			}
			return ReplacementServer.ok(new JSONObject().put("id", chapter.getString("id")).put("title", chapter.getString("name"))
					.put("type", comic.getInt("type")).put("count", chapter.getJSONArray("items").length()).put("cover", comic.getString("cover"))
					.put("hot", comic.getInt("hot")).put("items", chapter.getJSONArray("items")).put("newestList", newest));
		});
	}

	/** A page of entries (by their "time", ot/nt), as TopicInfo: one block of the given template holding them. */
	private static JSONObject page(List<JSONObject> entries, int templet, Request r) throws Exception {
		List<JSONObject> page = ReplacementServer.page(entries, "time", r.number("ot"), r.number("nt"), 10);
		long old = page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time");
		long newest = page.isEmpty() ? r.number("nt") : page.get(0).optLong("time");
		JSONArray feed = new JSONArray();
		if (!page.isEmpty()) {
			feed.put(new JSONObject().put("id", templet).put("templet", templet).put("items", ReplacementServer.array(page)));
		}
		return new JSONObject().put("status", page.isEmpty() ? 1 : 0).put("oldTimestamp", old).put("newTimestamp", newest)
				.put("feedlist", feed);
	}

	/** The courses whose key (their category sortId, or one of their tagIds) holds the id; only the free ones when asked. */
	private static List<JSONObject> courses(ReplacementServer s, String key, String id, boolean free) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject course : s.all("vip/courses")) {
			Object value = course.opt(key);
			boolean match = value instanceof JSONArray ? value.toString().matches(".*\\b" + id + "\\b.*") : id.equals(String.valueOf(value));
			if (match && (!free || course.optDouble("priceRMB", 0) <= 0)) {
				out.add(course);
			}
		}
		return out;
	}

	/**
	 * The user's coupons (uid 0: every user's): available = in date and fitting the object asked for (its type, id and
	 * amount), with what the coupon takes off it; unavailable = the rest. Paged by current_page (from 1) and page_size.
	 */
	private static JSONObject coupons(ReplacementServer s, Request r, boolean available) throws Exception {
		List<JSONObject> out = fitting(s, r, available);
		int size = (int) r.number("page_size");
		int current = (int) Math.max(1, r.number("current_page"));
		return new JSONObject().put("currentPage", current).put("pageSize", size).put("recordCount", out.size())
				.put("records", ReplacementServer.array(ReplacementServer.page(out, current, size, 1)));
	}

	private static List<JSONObject> fitting(ReplacementServer s, Request r, boolean available) throws Exception {
		long now = System.currentTimeMillis();
		String type = r.get("obj_type");
		double amount = r.get("obj_amount").isEmpty() ? 0 : Double.parseDouble(r.get("obj_amount"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.all("vip/coupons")) {
			if (c.optLong("uid") != 0 && c.optLong("uid") != r.number("uid")) {
				continue;
			}
			String limit = c.optString("useLimit");
			boolean fits = now >= c.optLong("useStartDate") && now <= c.optLong("useEndDate")
					&& (type.isEmpty() || limit.startsWith("2".equals(type) ? "magz" : "course"))
					&& (!limit.equals("magz") && !limit.equals("course") || r.get("obj_id").isEmpty() || r.get("obj_id").equals(c.optString("objId")))
					&& (amount <= 0 || !"full".equals(c.optString("type")) || amount >= c.optDouble("amountLimit", 0));
			if (fits == available) {
				JSONObject coupon = ReplacementServer.copy(c);
				if (available && amount > 0) {
					double off = "discount".equals(c.optString("type")) ? amount * (1 - c.optDouble("discount", 1)) : c.optDouble("discountAmount");
					coupon.put("objDiscountAmount", String.format("%.2f", Math.min(off, amount)));
				}
				out.add(coupon);
			}
		}
		return out;
	}

	/**
	 * Creates an order, unpaid. A V-coin payment (payment type 0, or an exchange) needs the user's balance of that
	 * currency (2 = V钻: currencyVZ, 3 = V币: currency) to cover it, else code -6872; it is kept unpaid too.
	 */
	private static JSONObject order(ReplacementServer s, Request r, JSONObject body, String paymentKey, String currencyKey) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		int payment = paymentKey == null ? 0 : body.optInt(paymentKey);
		if (payment == 0) {
			String balance = body.optInt(currencyKey) == 3 ? "currency" : "currencyVZ";
			if (user.optDouble(balance, 0) < body.optDouble("paymentamount", 0)) {
				return ReplacementServer.fail(-6872, "余额不足");
			}
		}
		String id = "VO" + s.nextId("vip/orders", "seq");
		s.add("vip/orders", new JSONObject(body.toString()).put("seq", s.nextId("vip/orders", "seq")).put("orderId", id)
				.put("uid", r.uid()).put("path", r.path).put("orderStatus", 0));
		JSONObject info = new JSONObject().put("orderId", id).put("orderStatus", 0).put("paymentType", payment);
		if (payment != 0) {
			info.put("paymentOrder", new JSONObject().put("alipay", "out_trade_no=" + id + "&total_amount=" + body.optDouble("paymentamount")));
		}
		return ReplacementServer.ok(info);
	}

	/**
	 * A reward: one paid from the reader's balance (no payment type; currency 2 = V钻: currencyVZ, 3 = V币: currency)
	 * spends it, as a gift does, else code -6872, and is kept in vip/rewards, paid; one by WeChat or Alipay is an unpaid order.
	 */
	private static JSONObject reward(ReplacementServer s, Request r, JSONObject body) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		if (body.optInt("paymenttype") != 0 || user == null) {
			return order(s, r, body, "paymenttype", "currencytype");
		}
		String key = body.optInt("currencytype") == 2 ? "currencyVZ" : "currency";
		synchronized (s) {
			double left = user.optDouble(key, 0) - body.optDouble("paymentamount", 0);
			if (left < 0) {
				return ReplacementServer.fail(-6872, "余额不足");
			}
			user.put(key, key.equals("currencyVZ") ? (Object) left : (Object) (int) left);
			long id = s.nextId("vip/rewards", "id");
			s.add("vip/rewards", new JSONObject(body.toString()).put("id", id).put("uid", user.optLong("uid")).put("time", System.currentTimeMillis()));
			return ReplacementServer.ok(new JSONObject().put("orderId", "R" + id).put("orderStatus", 1).put("paymentType", 0));
		}
	}

	/** The kept rewards of the goods (goodsid, goodstype), newest first by ot/nt, pagesize a page, each with its reader. */
	private static JSONObject rewardList(ReplacementServer s, Request r) throws Exception {
		List<JSONObject> given = new ArrayList<>();
		for (JSONObject reward : s.select("vip/rewards", "goodsid", r.get("goodsid"))) {
			if (reward.optString("goodstype").equals(r.get("goodstype"))) {
				given.add(reward);
			}
		}
		List<JSONObject> page = ReplacementServer.page(given, "time", r.number("ot"), r.number("nt"), (int) r.number("pagesize"));
		JSONArray users = new JSONArray();
		for (JSONObject reward : page) {
			JSONObject user = s.find("mine/users", "uid", reward.optLong("uid"));
			users.put(new JSONObject().put("uid", reward.optLong("uid")).put("userName", user == null ? "" : user.optString("nickName"))
					.put("userIcon", user == null ? "" : user.optString("headIcon")).put("rewardTime", reward.optLong("time")));
		}
		return ReplacementServer.ok(new JSONObject().put("recordsCount", given.size()).put("pageSize", r.number("pagesize")).put("users", users)
				.put("ot", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time"))
				.put("nt", page.isEmpty() ? r.number("nt") : page.get(0).optLong("time")));
	}

	private static JSONObject verify(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.get("uid"));
		JSONObject issue = s.find("vip/issues", "id", r.get("id"));
		if (user == null || issue == null) {
			return ReplacementServer.fail(-1, user == null ? "用户不存在" : "杂志不存在");
		}
		boolean bought = false;
		for (JSONObject order : s.select("vip/orders", "goodsid", issue.optString("id"))) {
			bought |= order.optLong("uid") == user.optLong("uid") && order.optInt("orderStatus") == 1;
		}
		boolean free = issue.optDouble("priceRMB", 0) <= 0 || user.optInt("vip") == 1 || bought;
		int count = s.select("vip/downloads", "uid", user.optLong("uid")).size();
		if (free && s.select("vip/downloads", "key", user.optLong("uid") + ":" + issue.optString("id")).isEmpty()) {
			s.add("vip/downloads", new JSONObject().put("uid", user.optLong("uid")).put("key", user.optLong("uid") + ":" + issue.optString("id")));
		}
		return ReplacementServer.ok(new JSONObject().put("magId", issue.optString("id")).put("title", issue.optString("title"))
				.put("subTitle", issue.optString("subtitle")).put("coverImgUrl", issue.optString("img")).put("downloadable", free ? 1 : 0)
				.put("downloadCount", count).put("downloadLimit", 5).put("vb", user.optDouble("currency", 0))
				.put("buyVb", issue.optDouble("priceRMB", 0) * 10).put("buyVbCount", 1).put("tasks", new JSONArray()));
	}

	/**
	 * The package of an issue, as the app unpacks it into its magazine folder: {id}/data/menu.json (title,
	 * collectionId, articleList) and the pages under {id}/access/ (magazine/cover.html, catalog.html,
	 * backCover.html and default/tp_cd.html, which shows the article its contentid names). The articles are
	 * the pages of the issue's set (community/recordsets, type 2) when there is one. 404 for an unknown
	 * issue, 403 for a user whose download check did not pass and who can't pay the issue's V币.
	 */
	private static Object issuePackage(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		JSONObject issue = s.find("vip/issues", "id", r.get("id"));
		if (issue == null) {
			return 404;
		}
		String id = issue.optString("id");
		synchronized (s) {
			if (user == null) {
				return 403;
			}
			if (s.select("vip/downloads", "key", user.optLong("uid") + ":" + id).isEmpty()) {
				int price = (int) (issue.optDouble("priceRMB", 0) * 10);
				if (!"20".equals(r.get("paytype")) || user.optInt("currency") < price) {
					return 403;
				}
				user.put("currency", user.optInt("currency") - price);
				s.add("vip/downloads", new JSONObject().put("uid", user.optLong("uid")).put("key", user.optLong("uid") + ":" + id));
			}
		}
		JSONArray articles = new JSONArray();
		StringBuilder catalog = new StringBuilder(), text = new StringBuilder();
		for (JSONObject set : s.select("community/recordsets", "id", id)) {
			JSONArray pages = "2".equals(set.optString("type")) ? set.getJSONArray("pages") : new JSONArray();
			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				if (page.optInt("type") == 1) {
					articles.put(new JSONObject().put("articleId", page.optString("id")).put("articleTitle", page.optString("title")));
					catalog.append("<p>").append(page.optString("title")).append("</p>");
					text.append("<div id=\"").append(page.optString("id")).append("\" class=\"a\"><h2>").append(page.optString("title"))
							.append("</h2><p>").append(page.optString("desc")).append("</p><img src=\"").append(page.optString("img")).append("\"></div>");
				}
			}
		}
		String head = "<html><head><meta charset=\"utf-8\"><style>.a{display:none}</style></head><body>";
		Map<String, String> files = new LinkedHashMap<>();
		files.put("data/menu.json", new JSONObject().put("type", 2).put("title", issue.optString("title")).put("collectionId", issue.optLong("id"))
				.put("articleList", articles).toString());
		files.put("access/magazine/cover.html", head + "<img src=\"" + issue.optString("img") + "\"><h1>" + issue.optString("title") + "</h1><p>"
				+ issue.optString("desc") + "</p></body></html>");
		files.put("access/magazine/catalog.html", head + "<h2>目录</h2>" + catalog + "</body></html>");
		files.put("access/default/tp_cd.html", head + text
				+ "<script>var a=document.getElementById(new URLSearchParams(location.search).get('contentid'));if(a)a.style.display='block';</script></body></html>");
		files.put("access/magazine/backCover.html", head + "<p>" + issue.optString("nickname") + "</p><p>" + issue.optString("source") + "</p></body></html>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(id + "/" + file.getKey()));
				zip.write(file.getValue().replace("{host}", s.base()).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}
}
