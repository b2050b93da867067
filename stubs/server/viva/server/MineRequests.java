/*
 * Stand-in (part of the replacement server, see ReplacementServer): the mine area's requests —
 * device and phone sign-in, the user's info and settings, messages, tasks, sign-in calendar,
 * history, collections, follows, purchases, compositions, the personal home page's tabs, lucky
 * wheel, property shop, feedback and user lists. The signed-in user is the request's uid.
 */
package viva.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class MineRequests {
	private MineRequests() {
	}

	static void register(ReplacementServer s) {
		// device login (type 1, keyed by the device id) gives a guest; phone login (type 4) needs the issued code
		s.route("POST", "/v7/auth/login", r -> login(s, r));
		s.route("GET", "/v7/auth/user_conf/{uid}", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			return user == null || !user.optString("tk").equals(r.get("tk")) ? ReplacementServer.fail(-12, "token failed")
					: ReplacementServer.ok(loginData(user));
		});
		s.route("GET", "/json/getcode.json", r -> {
			String phone = r.get("phoneno");
			if (!phone.matches("1\\d{10}")) {
				return ReplacementServer.fail(-6301, "手机号码格式不正确");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			s.remove("mine/codes", "phone", phone);
			s.add("mine/codes", new JSONObject().put("phone", phone).put("code", code));
			String line = "sign-in code for " + phone + ": " + code;
			System.out.println("[server] " + line);
			s.log.add(line);
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/getuserinfo.json", r -> {
			JSONObject user = user(s, r);
			return user == null ? ReplacementServer.fail(-1, "用户不存在") : ReplacementServer.ok(userInfo(s, user));
		});
		s.route("GET", "/json/userfortune.json", r -> {
			JSONObject user = user(s, r);
			return user == null ? ReplacementServer.fail(-1, "用户不存在")
					: ReplacementServer.ok(ReplacementServer.copy(userInfo(s, user), "currency", "currencyVZ", "currencyRMB", "experience", "lvl", "signin"));
		});
		s.route("GET", "/json/user/usersettings.json", r -> {
			JSONObject user = user(s, r);
			if (user == null) {
				return ReplacementServer.fail(-1, "用户不存在");
			}
			for (String key : new String[] {"master", "dynamic", "sys"}) { // a switch sent along is stored
				if (r.params.containsKey(key)) {
					user.getJSONObject("pushSettings").put(key, (int) r.number(key));
				}
			}
			JSONObject base = ReplacementServer.copy(user.getJSONObject("baseInfo")).put("sex", user.optInt("sex")); // the one sex, as getuserinfo answers it
			return ReplacementServer.ok(ReplacementServer.copy(user, "pushSettings").put("baseInfo", base));
		});
		s.route("GET", "/json/user/userbindinfo.json", r -> {
			JSONObject user = user(s, r);
			return user == null ? ReplacementServer.fail(-1, "用户不存在")
					: ReplacementServer.ok(ReplacementServer.copy(user.getJSONObject("bind")).put("phone", masked(user.optString("phone"))));
		});
		s.route("GET", "/v7/user/editable_info/{uid}", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			return user == null ? ReplacementServer.fail(-1, "用户不存在") : ReplacementServer.ok(ReplacementServer.copy(user.getJSONObject("baseInfo"),
					"area").put("phone", masked(user.optString("phone")))
					.put("birthday", user.getJSONObject("baseInfo").optString("birthday").replaceFirst(".*年", ""))); // the month and day the edit page reads
		});
		s.route("PUT", "/v7/user/editable_info/{uid}", r -> editInfo(s, r));
		s.route("POST", "/json/changeheadicon.json", r -> {
			JSONObject user = user(s, r);
			if (user == null) {
				return ReplacementServer.fail(-1, "用户不存在");
			}
			// an uploaded picture is kept as a placeholder picture of its own name; a url is taken as it is
			String icon = r.params.containsKey("url") ? r.get("url") : "{host}/img/head" + user.optLong("uid") + "-" + System.currentTimeMillis() + ".png";
			user.put("headIcon", icon).put("portrait", icon);
			return ReplacementServer.ok(new JSONObject().put("headIcon", icon));
		});
		s.route("GET", "/json/payment/useraccount.json", r -> {
			JSONObject user = user(s, r);
			return user == null ? ReplacementServer.fail(-1, "用户不存在") : ReplacementServer.ok(new JSONObject().put("userId", user.optLong("uid"))
					.put("freeVB", user.optInt("currency")).put("freeVZ", user.optDouble("currencyVZ")).put("freeCash", user.optDouble("currencyRMB"))
					.put("incomeCash", user.getJSONObject("income").optDouble("Cash")).put("incomeVZ", user.getJSONObject("income").optDouble("VZ"))
					.put("incomeVB", user.getJSONObject("income").optDouble("VB")));
		});
		s.route("GET", "/v7/income/total/{uid}", r -> {
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			return user == null ? ReplacementServer.fail(-1, "用户不存在")
					: ReplacementServer.ok(ReplacementServer.copy(user.getJSONObject("income")).put("userId", user.optLong("uid")));
		});
		s.route("GET", "/json/message/list.json", r -> messages(s, r));
		// type 1: a message the user read (messageid, in the box its category names); type 2 (全部已读): all
		// of the user's messages, of every box when the category is 0. They are read on the later lists.
		s.route("GET", "/json/message/markread.json", r -> {
			boolean all = r.number("type") == 2;
			for (JSONObject m : s.select("mine/messages", "uid", r.uid())) {
				boolean box = m.optLong("box") == r.number("category") || all && r.number("category") == 0;
				if (box && (all || m.optString("messageId").equals(r.get("messageid")))) {
					m.put("status", 1);
				}
			}
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/task.json", r -> tasks(s, r));
		s.route("GET", "/json/taskaward.json", r -> taskAward(s, r));
		s.route("GET", "/changdu/task/mission.html", r -> {
			// the task explanation page: each task and its award
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>任务说明</h3>");
			for (JSONObject task : s.all("mine/tasks")) {
				page.append("<p>").append(task.optString("title")).append("：").append(task.optInt("awardCount")).append("金币</p>");
			}
			return page.append("</body></html>").toString();
		});
		s.route("GET", "/json/signininfo.json", r -> signInfo(s, r));
		s.route("GET", "/json/signin.json", r -> signIn(s, r));
		s.route("GET", "/json/historys.json", r -> {
			List<JSONObject> page = ReplacementServer.page(s.select("mine/history", "uid", r.uid()), "time", r.number("ot"), r.number("nt"),
					(int) Math.max(1, r.number("size")));
			return ReplacementServer.ok(timeline(page, r, "items", "time"));
		});
		s.route("GET", "/json/deletehistory.json", r -> {
			// the app sends the item's url as "id"; without one the whole history goes
			synchronized (s) {
				JSONArray history = s.list("mine/history");
				for (int i = history.length() - 1; i >= 0; i--) {
					JSONObject h = history.optJSONObject(i);
					if (h.optLong("uid") == r.uid() && (r.get("id").isEmpty() || r.get("id").equals(h.optString("url")))) {
						history.remove(i);
					}
				}
			}
			return ReplacementServer.ok(null);
		});
		// 我的收藏 and 我的作品: the counts and sets are the user's collects, likes, the sets of the one store (community/recordsets),
		// contributions (news/contributions, 签到) and videos (community/videos, 短视频), as their lists read them;
		// 我的收藏 holds the new-set tile (itemType 1) for a user who may make sets (doc 1), then the sets the user made or
		// collected, newest first
		s.route("GET", "/v7/collections/mycollect/{uid}", r -> {
			JSONObject out = new JSONObject().put("customVideoCount", VideoRequests.liked(s, r.number("uid")));
			List<JSONObject> sets = s.select("community/recordsets", "uid", r.get("uid"));
			sets.addAll(collects(s, r.number("uid"), true));
			JSONObject user = s.find("mine/users", "uid", r.get("uid"));
			JSONArray tiles = user != null && user.optInt("doc") == 1 ? new JSONArray().put(new JSONObject().put("itemType", 1)) : new JSONArray();
			JSONArray listed = sets(s, sets);
			for (int i = 0; i < listed.length(); i++) {
				tiles.put(listed.get(i));
			}
			return ReplacementServer.ok(out.put("articleCount", collects(s, r.number("uid"), false).size()).put("collections", tiles));
		});
		s.route("GET", "/v7/collections/mycreate/{uid}", r -> {
			JSONObject out = new JSONObject().put("uid", r.number("uid")).put("dailySignatureCount", s.select("news/contributions", "uid", r.get("uid")).size())
					.put("customVideoCount", s.select("community/videos", "uid", r.get("uid")).size());
			JSONArray made = sets(s, s.select("community/recordsets", "uid", r.get("uid")));
			JSONArray collected = sets(s, collects(s, r.number("uid"), true));
			return ReplacementServer.ok(out.put("collectionCount", made.length()).put("collections", made)
					.put("myCollectArticleCount", collects(s, r.number("uid"), false).size())
					.put("myCollectedworksMagazineCount", collected.length()).put("myCollectCollectedworksMagazine", collected));
		});
		s.route("GET", "/json/community/friends.json", r -> follows(s, r, "uid", "target"));
		s.route("GET", "/json/community/fans.json", r -> follows(s, r, "target", "uid"));
		s.route("GET", "/json/community/mycommunityusers.json", r -> {
			r.params.put("communityuid", String.valueOf(r.uid()));
			r.params.put("ot", "0");
			r.params.put("size", "1000");
			return follows(s, r, "uid", "target");
		});
		s.route("GET", "/json/userlist.json", r -> {
			List<JSONObject> likes = new ArrayList<>();
			for (JSONObject like : s.select("mine/likes", "objid", r.get("objid"))) {
				if (like.optLong("type") == r.number("type")) {
					likes.add(like);
				}
			}
			List<JSONObject> page = ReplacementServer.page(likes, "time", r.number("ot"), r.number("nt"), 20);
			JSONArray list = new JSONArray();
			for (JSONObject like : page) {
				list.put(new JSONObject().put("user", communityUser(s.find("mine/users", "uid", like.optLong("uid")))));
			}
			return ReplacementServer.ok(new JSONObject().put("count", likes.size()).put("status", page.isEmpty() ? 1 : 0)
					.put("oldTimestamp", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("time"))
					.put("newTimestamp", page.isEmpty() ? r.number("nt") : page.get(0).optLong("time")).put("userList", list));
		});
		s.route("GET", "/v7/purchase/magazines/{uid}", r -> ReplacementServer.ok(sets(s, s.select("mine/purchased", "uid", r.get("uid")))));
		s.route("GET", "/v7/user/{uid}/purchase/courses_list", r -> ReplacementServer.ok(blocks(s, "mine/purchasedcourses", r, "courses")));
		s.route("GET", "/v7/user/{uid}/purchase/video_list", r -> ReplacementServer.ok(blocks(s, "mine/purchasedcourses", r, "videos")));
		s.route("GET", "/artcourse/studentCourse/{uid}", r -> {
			int size = (int) Math.max(1, r.number("pageSize"));
			int current = (int) Math.max(1, r.number("currentPage"));
			return ReplacementServer.ok(new JSONObject().put("pageSize", size).put("currentPage", current).put("studentId", r.number("uid"))
					.put("records", ReplacementServer.array(ReplacementServer.page(s.select("mine/studentcourses", "uid", r.get("uid")), current, size, 1))));
		});
		// the personal home page's tabs: the user's articles, dynamics and collections (ot/nt by time; videos: VideoRequests)
		s.route("GET", "/v7/user_home_feed/{uid}", r -> ReplacementServer.ok(blocks(s, "mine/homefeed", r, "article")));
		s.route("GET", "/json/user/article/gather.json", r -> ReplacementServer.ok(gathers(s, r)));
		s.route("GET", "/json/newmydynamic.json", r -> {
			List<JSONObject> page = ReplacementServer.page(s.select("mine/dynamics", "uid", r.get("communityuid")), "timestamp", r.number("ot"),
					r.number("nt"), 20);
			return ReplacementServer.ok(timeline(page, r, "feedlist", "timestamp"));
		});
		s.route("GET", "/json/lotterypageurl.json", r -> ReplacementServer.ok("{host}" + s.object("mine/lottery").optString("page")));
		s.route("GET", "/changdu/lottery.html", r -> lotteryPage(s, r));
		s.route("GET", "/json/receivelotteryinfo.json", r -> {
			if ("2".equals(r.get("awardtype")) && "1".equals(r.get("receivetype")) && (r.get("username").isEmpty() || r.get("tel").isEmpty())) {
				return ReplacementServer.fail(-104, "请填写收货信息");
			}
			s.add("mine/awards", new JSONObject().put("uid", r.number("letteryuid")).put("awardid", r.get("awardid"))
					.put("awardtype", r.get("awardtype")).put("receivetype", r.get("receivetype")).put("username", r.get("username"))
					.put("tel", r.get("tel")).put("address", r.get("address")));
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/goodslist.json", r -> {
			JSONObject user = user(s, r);
			JSONArray have = new JSONArray();
			JSONArray notHave = new JSONArray();
			for (JSONObject goods : s.all("mine/goods")) {
				(owns(user, goods.optLong("id")) ? have : notHave).put(goods);
			}
			return ReplacementServer.ok(new JSONObject().put("haveGoods", have).put("notHaveGoods", notHave));
		});
		s.route("GET", "/json/buygoods.json", r -> buyGoods(s, r));
		s.route("GET", "/json/savemodelling.json", r -> wearGoods(s, r));
		s.route("POST", "/json/feedback.json", r -> {
			JSONObject user = user(s, r);
			String content = r.params.containsKey("content") ? r.get("content") : part(r.body, "content");
			if (content.trim().length() < 2) {
				return ReplacementServer.fail(-1401, "内容太短");
			}
			s.add("mine/feedback", new JSONObject().put("uid", user == null ? 0 : user.optLong("uid")).put("id", String.valueOf(s.nextId("mine/feedback", "id")))
					.put("content", content).put("createAt", System.currentTimeMillis()).put("replyContent", "").put("replyAt", 0).put("url", ""));
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/myfeedback.json", r -> {
			List<JSONObject> mine = s.select("mine/feedback", "uid", r.uid());
			mine.sort((a, b) -> Long.compare(b.optLong("createAt"), a.optLong("createAt")));
			return ReplacementServer.ok(ReplacementServer.array(mine));
		});
	}

	private static JSONObject login(ReplacementServer s, Request r) throws Exception {
		String id = r.get("id");
		JSONObject user;
		if ("4".equals(r.get("type"))) {
			JSONObject code = s.find("mine/codes", "phone", id);
			if (code == null || !code.optString("code").equals(r.get("code"))) {
				return ReplacementServer.fail(-6306, "验证码错误");
			}
			s.remove("mine/codes", "phone", id);
			user = s.find("mine/users", "phone", id);
			if (user == null) {
				user = newUser(s, s.object("mine/member")).put("phone", id).put("type", 4);
			}
		} else {
			user = s.find("mine/users", "device", id);
			if (user == null || user.optInt("type") != 1) {
				user = newUser(s, s.object("mine/guest")).put("device", id).put("type", 1);
			}
		}
		user.put("tk", Long.toHexString(new Random().nextLong()));
		return ReplacementServer.ok(loginData(user).put("upgradeInfoVo", s.object("other/update")));
	}

	/** A new user from a template of the content, with the next reader's uid (the media accounts, userType 2, are numbered apart). */
	private static JSONObject newUser(ReplacementServer s, JSONObject template) throws Exception {
		JSONObject user = ReplacementServer.copy(template);
		long uid = 0;
		for (JSONObject u : s.all("mine/users")) {
			uid = u.optInt("userType") == 20 ? Math.max(uid, u.optLong("uid")) : uid;
		}
		user.put("uid", uid + 1);
		return s.add("mine/users", user);
	}

	private static JSONObject loginData(JSONObject user) throws Exception {
		return ReplacementServer.copy(user, "uid", "name", "portrait", "tk", "vip", "roleType", "subCount", "channels", "doc", "docsProtocolRead");
	}

	/** The user who asks (the public parameters' uid). */
	private static JSONObject user(ReplacementServer s, Request r) {
		return s.find("mine/users", "uid", r.uid());
	}

	/** What getuserinfo tells of a user: the stored record without its sign-in secrets, with the follow counts. */
	private static JSONObject userInfo(ReplacementServer s, JSONObject user) throws Exception {
		JSONObject info = ReplacementServer.copy(user);
		info.remove("tk");
		info.remove("device");
		info.remove("owned");
		info.remove("bind");
		info.remove("income");
		return counted(s, info.put("signin", signed(s, user, day(new Date())) ? 1 : 0));
	}

	/**
	 * A user's record with the follow counts of the one store of follows (mine/follows): the users
	 * followed and the readers, each beside the record's own count of those the store does not hold.
	 */
	static JSONObject counted(ReplacementServer s, JSONObject user) throws Exception {
		return user.put("subscribeCount", user.optInt("subscribeCount") + userFollows(s, "uid", user.optLong("uid")).size())
				.put("readerCount", user.optInt("readerCount") + userFollows(s, "target", user.optLong("uid")).size());
	}

	/** The follows of users (not of topics) whose key holds the uid. */
	private static List<JSONObject> userFollows(ReplacementServer s, String key, long uid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : s.select("mine/follows", key, uid)) {
			if (f.has("target")) {
				out.add(f);
			}
		}
		return out;
	}

	/** The user's follow of a user (key "target") or a topic ("topic"), or null. */
	static JSONObject followOf(ReplacementServer s, long uid, String key, long id) {
		for (JSONObject f : s.select("mine/follows", "uid", uid)) {
			if (f.has(key) && f.optLong(key) == id) {
				return f;
			}
		}
		return null;
	}

	/** Follows (on) or stops following a user or a topic; false when it already was so. */
	static boolean follow(ReplacementServer s, long uid, String key, long id, boolean on) throws Exception {
		synchronized (s) {
			JSONObject f = followOf(s, uid, key, id);
			if (on == (f != null)) {
				return false;
			}
			if (on) {
				s.add("mine/follows", new JSONObject().put("uid", uid).put(key, id).put("followTime", System.currentTimeMillis() / 1000));
			} else {
				JSONArray all = s.list("mine/follows");
				for (int i = all.length() - 1; i >= 0; i--) {
					if (all.getJSONObject(i) == f) {
						all.remove(i);
					}
				}
			}
			return true;
		}
	}

	/** The user's collects of sets (a set of the store has the collect's id) or of the rest, the articles and galleries. */
	static List<JSONObject> collects(ReplacementServer s, long uid, boolean ofSets) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.select("reading/collects", "uid", uid)) {
			if ((s.find("community/recordsets", "id", c.optString("id")) != null) == ofSets) {
				out.add(c);
			}
		}
		return out;
	}

	/**
	 * The sets (or the sets a user's collects or purchases name), newest first, as AlbumSet: the count is of their
	 * articles, the creator the owner's name, the picture the set's or else its cover's.
	 */
	private static JSONArray sets(ReplacementServer s, List<JSONObject> entries) throws Exception {
		List<JSONObject> sets = new ArrayList<>();
		for (JSONObject e : entries) {
			sets.add(e.has("pages") ? e : s.find("community/recordsets", "id", e.optString("id")));
		}
		JSONArray out = new JSONArray();
		for (JSONObject set : ReplacementServer.page(sets, "time", 0, 0, Integer.MAX_VALUE)) {
			JSONArray pages = set.getJSONArray("pages");
			int articles = 0;
			for (int i = 0; i < pages.length(); i++) {
				articles += pages.getJSONObject(i).optInt("type") < 100 ? 1 : 0;
			}
			JSONObject owner = s.find("mine/users", "uid", set.optLong("uid"));
			out.put(ReplacementServer.copy(set, "id", "type", "title", "time").put("img", set.optString("img", pages.getJSONObject(0).optString("img")))
					.put("count", articles)
					.put("createName", owner == null ? "" : owner.optString("nickName")));
		}
		return out;
	}

	private static String masked(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** PUT editable_info: the nickname (1 to 12 characters, not another user's), the sex and the base info. */
	private static JSONObject editInfo(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.get("uid"));
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		String name = r.get("nickname");
		if (!name.isEmpty()) {
			if (name.length() > 12) {
				return ReplacementServer.fail(-6602, "昵称长度不合法");
			}
			JSONObject other = s.find("mine/users", "nickName", name);
			if (other != null && other != user) {
				return ReplacementServer.fail(-6603, "昵称已存在");
			}
			user.put("nickName", name).put("name", name);
		}
		if (r.params.containsKey("summary")) {
			user.put("summary", r.get("summary"));
		}
		if (r.params.containsKey("sex")) {
			user.put("sex", (int) r.number("sex"));
		}
		JSONObject base = user.getJSONObject("baseInfo");
		for (String key : new String[] {"birthday", "area", "phone"}) {
			if (r.params.containsKey(key)) {
				base.put(key, r.get(key));
			}
		}
		return ReplacementServer.ok(ReplacementServer.copy(base, "birthday", "area", "phone"));
	}

	/** A page of messages of the request's type (4 the user's, 3 the system's), newest first by createTime. */
	private static JSONObject messages(ReplacementServer s, Request r) throws Exception {
		List<JSONObject> box = new ArrayList<>();
		for (JSONObject m : s.select("mine/messages", "uid", r.uid())) {
			if (m.optLong("box") == r.number("type")) {
				box.add(m);
			}
		}
		List<JSONObject> page = ReplacementServer.page(box, "createTime", r.number("ot"), r.number("nt"), 20);
		int unread = 0;
		for (JSONObject m : box) {
			unread += m.optInt("status") == 0 ? 1 : 0;
		}
		return ReplacementServer.ok(new JSONObject().put("messageList", ReplacementServer.array(page)).put("count", page.size())
				.put("status", page.isEmpty() ? 1 : 0).put("unreadCount", unread)
				.put("oldTimestamp", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("createTime"))
				.put("newTimestamp", page.isEmpty() ? r.number("nt") : page.get(0).optLong("createTime")));
	}

	/** The task list: every task with the user's progress on it, and the user's gold. */
	private static JSONObject tasks(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		JSONArray daily = new JSONArray();
		JSONArray bounty = new JSONArray();
		for (JSONObject task : s.all("mine/tasks")) {
			JSONObject state = taskState(s, user.optLong("uid"), task.optLong("id"));
			int count = state == null ? 0 : Math.min(state.optInt("completeCount"), task.optInt("completeCondition"));
			JSONObject item = ReplacementServer.copy(task, "id", "title", "category", "actionType", "actionInfo", "completeCondition", "awardCount",
					"priority").put("completeCount", count).put("status", count >= task.optInt("completeCondition") ? 1 : 0)
					.put("awardStatus", state == null ? 0 : state.optInt("awardStatus"));
			("daily".equals(task.optString("kind")) ? daily : bounty).put(item);
		}
		return ReplacementServer.ok(new JSONObject().put("currency", user.optInt("currency")).put("dailyTasks", daily).put("bountyTasks", bounty));
	}

	private static JSONObject taskState(ReplacementServer s, long uid, long id) {
		for (JSONObject state : s.select("mine/taskstate", "uid", uid)) {
			if (state.optLong("id") == id) {
				return state;
			}
		}
		return null;
	}

	/** Claims a finished task's award: -7203 for a task that is gone, -7204 when not finished or already claimed. */
	private static JSONObject taskAward(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		JSONObject task = s.find("mine/tasks", "id", r.get("taskid"));
		if (user == null || task == null) {
			return ReplacementServer.fail(-7203, "任务已下架");
		}
		JSONObject state = taskState(s, user.optLong("uid"), task.optLong("id"));
		if (state == null || state.optInt("completeCount") < task.optInt("completeCondition") || state.optInt("awardStatus") == 1) {
			return ReplacementServer.fail(-7204, "不能领取");
		}
		state.put("awardStatus", 1);
		user.put("currency", user.optInt("currency") + task.optInt("awardCount"));
		return ReplacementServer.ok(new JSONObject().put("currency", user.optInt("currency")).put("awardCount", task.optInt("awardCount")));
	}

	/** The sign-in calendar of the server's month: each day and whether the user signed it. */
	private static JSONObject signInfo(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		JSONObject month = s.object("mine/signin");
		Calendar day = Calendar.getInstance();
		String today = day(day.getTime());
		day.set(Calendar.DAY_OF_MONTH, 1);
		int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		JSONArray us = new JSONArray();
		for (int i = 1; i <= last; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			us.put(new JSONObject().put("day", day(day.getTime())).put("status", signed(s, user, day(day.getTime())) ? 1 : 0));
		}
		return ReplacementServer.ok(new JSONObject().put("currency", user.optInt("currency")).put("price", month.optInt("price"))
				.put("received", 0).put("today", Integer.parseInt(today)).put("us", us).put("sav", month.getJSONObject("award")));
	}

	/** Signs today (no date: +5 gold, +2 experience) or an earlier day of the month (date: costs the price). */
	private static JSONObject signIn(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		if (user == null) {
			return ReplacementServer.fail(-7401, "签到失败");
		}
		String date = r.get("date");
		String today = day(new Date());
		String signDay = date.isEmpty() ? today : date;
		if (signed(s, user, signDay)) {
			return ReplacementServer.fail(-6201, "已签到");
		}
		if (signDay.compareTo(today) > 0 || !signDay.substring(0, 6).equals(today.substring(0, 6))) {
			return ReplacementServer.fail(-7402, "日期不对");
		}
		s.add("mine/signins", new JSONObject().put("uid", user.optLong("uid")).put("day", signDay));
		if (!date.isEmpty()) {
			user.put("currency", user.optInt("currency") - s.object("mine/signin").optInt("price"));
			return ReplacementServer.ok(String.valueOf(user.optInt("currency")));
		}
		user.put("currency", user.optInt("currency") + 5).put("experience", user.optInt("experience") + 2);
		return ReplacementServer.ok(ReplacementServer.copy(user, "currency", "experience", "lvl").put("signin", signedDays(s, user)));
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	private static boolean signed(ReplacementServer s, JSONObject user, String day) {
		for (JSONObject sign : s.select("mine/signins", "uid", user.optLong("uid"))) {
			if (day.equals(sign.optString("day"))) {
				return true;
			}
		}
		return false;
	}

	private static int signedDays(ReplacementServer s, JSONObject user) {
		return s.select("mine/signins", "uid", user.optLong("uid")).size();
	}

	/** A page by time as a list with its old and new timestamps (one block of items for the history). */
	private static JSONObject timeline(List<JSONObject> page, Request r, String key, String timeKey) throws Exception {
		JSONObject out = new JSONObject().put("status", page.isEmpty() ? 1 : 0)
				.put("oldTimestamp", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong(timeKey))
				.put("newTimestamp", page.isEmpty() ? r.number("nt") : page.get(0).optLong(timeKey));
		if ("items".equals(key)) {
			JSONArray items = ReplacementServer.array(page);
			return out.put("toplist", new JSONArray()).put("feedlist", new JSONArray().put(new JSONObject().put("id", 1).put("templet", 214).put("items", items)));
		}
		return out.put(key, ReplacementServer.array(page));
	}

	/**
	 * The personal home page's 文集 tab: the sets of the user (communityuid) in the one store, newest first, as
	 * PersonalAlbumSetFragment reads them: on the first page a block of the newest set for its header, then
	 * blocks of three sets, one a row, three rows a page; ot is the time of the last set the app holds.
	 */
	private static JSONObject gathers(ReplacementServer s, Request r) throws Exception {
		long ot = r.number("ot");
		List<JSONObject> older = new ArrayList<>();
		for (JSONObject set : s.select("community/recordsets", "uid", r.get("communityuid"))) {
			if (ot <= 0 || set.optLong("time") < ot) {
				older.add(set);
			}
		}
		JSONArray sets = sets(s, older);
		int size = Math.min(sets.length(), ot <= 0 ? 10 : 9);
		JSONArray feed = new JSONArray();
		for (int i = 0, row = ot <= 0 ? 1 : 3; i < size; i += row, row = 3) {
			JSONArray items = new JSONArray();
			for (int j = i; j < Math.min(i + row, size); j++) {
				items.put(sets.get(j));
			}
			feed.put(new JSONObject().put("items", items));
		}
		return new JSONObject().put("status", size == 0 ? 1 : 0).put("oldTimestamp", size == 0 ? ot : sets.getJSONObject(size - 1).optLong("time"))
				.put("newTimestamp", size == 0 ? 0 : sets.getJSONObject(0).optLong("time")).put("feedlist", feed);
	}

	/** A page of a user's feed blocks of one kind (the path's uid), as TopicInfo. */
	private static JSONObject blocks(ReplacementServer s, String name, Request r, String kind) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject block : s.select(name, "uid", r.get("uid"))) {
			if (kind.equals(block.optString("kind"))) {
				mine.add(block);
			}
		}
		List<JSONObject> page = ReplacementServer.page(mine, "time", r.number("ot"), r.number("nt"), 10);
		return timeline(page, r, "feedlist", "time").put("toplist", new JSONArray());
	}

	/**
	 * The people a user follows (friends: from "uid" to "target") or who follow the user (fans),
	 * newest first by followTime (seconds), as the community user list; friends is 1 where the
	 * reader who asks follows the row's user, as its button reads it.
	 */
	private static JSONObject follows(ReplacementServer s, Request r, String from, String to) throws Exception {
		long uid = r.number("communityuid");
		List<JSONObject> page = ReplacementServer.page(userFollows(s, from, uid), "followTime", r.number("ot"), 0,
				(int) (r.params.containsKey("size") ? r.number("size") : 20));
		JSONArray list = new JSONArray();
		for (JSONObject follow : page) {
			long other = follow.optLong(to);
			list.put(new JSONObject().put("user", communityUser(s.find("mine/users", "uid", other)))
					.put("friends", followOf(s, r.uid(), "target", other) != null ? 1 : 0).put("followTime", follow.optLong("followTime")));
		}
		return ReplacementServer.ok(new JSONObject().put("amount", userFollows(s, from, uid).size()).put("status", page.isEmpty() ? 1 : 0)
				.put("oldTimeStamp", page.isEmpty() ? r.number("ot") : page.get(page.size() - 1).optLong("followTime"))
				.put("newTimeStamp", page.isEmpty() ? 0 : page.get(0).optLong("followTime")).put("communityUserList", list));
	}

	private static JSONObject communityUser(JSONObject user) throws Exception {
		return ReplacementServer.copy(user, "uid", "nickName", "lvl", "headIcon", "goods", "title", "status", "summary", "userType");
	}

	/** The lucky wheel's page: its prizes, each a link the app handles (viva:lottery:login?uid&awardid&awardtype). */
	private static String lotteryPage(ReplacementServer s, Request r) {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>幸运转盘</h3>");
		JSONArray prizes = s.object("mine/lottery").optJSONArray("prizes");
		for (int i = 0; i < prizes.length(); i++) {
			JSONObject prize = prizes.optJSONObject(i);
			page.append("<p><a href=\"viva:lottery:login?uid=").append(r.uid()).append("&awardid=").append(prize.optInt("awardid"))
					.append("&awardtype=").append(prize.optInt("awardtype")).append("\">").append(prize.optString("name")).append("</a></p>");
		}
		return page.append("</body></html>").toString();
	}

	private static boolean owns(JSONObject user, long id) {
		JSONArray owned = user == null ? null : user.optJSONArray("owned");
		for (int i = 0; owned != null && i < owned.length(); i++) {
			if (owned.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** Buys the goods (goodids=a[,b]) with gold: data is the new balance, "-1" too little gold, "-2" already owned. */
	private static JSONObject buyGoods(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		int price = 0;
		List<JSONObject> goods = new ArrayList<>();
		for (String id : r.get("goodids").split(",")) {
			JSONObject g = s.find("mine/goods", "id", id.trim());
			if (g != null && owns(user, g.optLong("id"))) {
				return ReplacementServer.ok("-2");
			}
			if (g != null) {
				goods.add(g);
				price += g.optInt("price");
			}
		}
		if (price > user.optInt("currency")) {
			return ReplacementServer.ok("-1");
		}
		user.put("currency", user.optInt("currency") - price);
		for (JSONObject g : goods) {
			user.getJSONArray("owned").put(g.optLong("id"));
		}
		if ("1".equals(r.get("issave"))) {
			wearGoods(s, r);
		}
		return ReplacementServer.ok(String.valueOf(user.optInt("currency")));
	}

	/** Wears owned goods (goodids, empty takes all off): they become the user's props; "0" when one is not owned. */
	private static JSONObject wearGoods(ReplacementServer s, Request r) throws Exception {
		JSONObject user = user(s, r);
		if (user == null) {
			return ReplacementServer.fail(-1, "用户不存在");
		}
		JSONArray props = new JSONArray();
		for (String id : r.get("goodids").split(",")) {
			JSONObject g = s.find("mine/goods", "id", id.trim());
			if (g != null && !owns(user, g.optLong("id"))) {
				return ReplacementServer.ok("0");
			}
			if (g != null) {
				props.put(new JSONObject().put("id", g.optLong("id")).put("name", g.optString("name")).put("image", g.optString("img")).put("type", g.optInt("type")));
			}
		}
		user.put("props", props);
		return ReplacementServer.ok("1");
	}

	/** A text part of a multipart body ("name=key" or "name=\"key\""). */
	private static String part(byte[] body, String key) {
		for (String part : new String(body, StandardCharsets.UTF_8).split("--\\*\\*\\*\\*\\*")) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).matches("(?s).*name=\"?" + key + "\"?(;|\\s).*")) {
				return part.substring(head + 4).replaceAll("\r\n$", "");
			}
		}
		return "";
	}
}
