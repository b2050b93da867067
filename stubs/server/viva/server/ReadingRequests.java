/*
 * Stand-in (part of the replacement server, see ReplacementServer): the reading area's requests —
 * article pages and their info, comments (list, post, like, replies), collects, shares, reads,
 * reports, picture sets, votes and plain web pages. Content: data/reading/*.json.
 */
package viva.server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class ReadingRequests {
	private static final String ARTICLES = "reading/articles";
	private static final String COMMENTS = "reading/comments";
	private static final String GALLERIES = "reading/galleries";
	private static final String VOTES = "reading/votes";

	private ReadingRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/a/{id}", r -> {
			JSONObject a = s.find(ARTICLES, "id", r.get("id"));
			JSONObject g = s.find(GALLERIES, "id", r.get("id"));
			if (a == null && g != null) { // a picture set's shared link
				StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
						.append(esc(g.optString("title"))).append("</title></head><body><h2>").append(esc(g.optString("title"))).append("</h2>");
				for (int i = 0; i < g.getJSONArray("items").length(); i++) {
					JSONObject p = g.getJSONArray("items").getJSONObject(i);
					b.append("<p><img src=\"").append(p.optString("img")).append("\"><br>").append(esc(p.optString("desc"))).append("</p>");
				}
				return b.append("</body></html>").toString();
			}
			return a == null ? "<html><head><title>Error 404</title></head><body>找不到网页</body></html>" : articlePage(s, a, r);
		});
		// a video article's video (its length in seconds in the store)
		s.route("GET", "/video/{file}", r -> {
			JSONObject a = s.find(ARTICLES, "id", r.get("file").replaceAll("^article|\\.mp4$", ""));
			return a == null || !a.has("duration") ? 404 : ReplacementServer.video(a.getLong("duration"));
		});
		s.route("GET", "/web/{id}", r -> {
			JSONObject p = s.find("reading/pages", "id", r.get("id"));
			return p == null ? "<html><head><title>Error 404</title></head><body>找不到网页</body></html>"
					: "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.optString("title")) + "</title></head><body><h2>"
							+ esc(p.optString("title")) + "</h2>" + paragraphs(p) + "</body></html>";
		});
		// reads, shares and heat raise the heat of the content the request names
		s.route("GET", "/json/reportread.json", r -> ReplacementServer.ok(heat(s, r, 1)));
		s.route("GET", "/json/reportshare.json", r -> ReplacementServer.ok(heat(s, r, 1)));
		s.route("GET", "/json/heat.json", r -> ReplacementServer.ok(heat(s, r, Math.max(1, (int) r.number("heatCount")))));
		s.route("GET", "/json/commentlist.json", r -> commentList(s, r));
		// a community post (dynamic) heading its comment screen, as a feed block
		s.route("GET", "/v7/discovery_dynamic/{id}", r -> {
			JSONObject block = dynamic(s, r.get("id"), r.uid());
			return block == null ? ReplacementServer.fail(-1, "动态不存在") : ReplacementServer.ok(block);
		});
		s.route("POST", "/json/comment.json", r -> comment(s, r));
		s.route("GET", "/json/community/fire.json", r -> {
			JSONObject c = s.find(COMMENTS, "id", r.get("id"));
			if (c == null || r.uid() <= 0) {
				return ReplacementServer.fail(-1, "评论不存在");
			}
			synchronized (s) {
				if (contains(c.getJSONArray("likes"), r.uid())) {
					return ReplacementServer.fail(-1, "已经赞过了");
				}
				c.getJSONArray("likes").put(r.uid());
			}
			return ReplacementServer.ok(null);
		});
		// one comment with what it is on, its likes and all its replies (a "评论了你" message opens it); the reply it
		// answers (replyCommentVo) is its newest
		s.route("GET", "/json/commentdetail.json", r -> {
			JSONObject c = s.find(COMMENTS, "id", r.get("id"));
			if (c == null) {
				return ReplacementServer.fail(-1, "评论不存在");
			}
			JSONObject on = s.find(ARTICLES, "id", c.optString("objectId"));
			on = on != null ? on : s.find(GALLERIES, "id", c.optString("objectId"));
			JSONObject dynamic = s.find("reading/dynamics", "id", c.optString("objectId"));
			on = on != null ? on : dynamic != null ? dynamic.getJSONArray("items").getJSONObject(0) : new JSONObject();
			JSONObject object = new JSONObject().put("communityMessageId", c.optString("id")).put("objectType", c.optInt("type"))
					.put("content", c.optString("content")).put("objectId", c.optString("objectId")).put("objectTitle", on.optString("title"))
					.put("objectImg", on.optString("img", on.optString("cover"))).put("createTime", c.optLong("createdAt"));
			JSONArray replies = c.getJSONArray("replies");
			return ReplacementServer.ok(card(c, r.uid()).put("commentObject", object)
					.put("communityCommentInfo", new JSONObject().put("commentCount", replies.length()).put("commentList", replies))
					.put("replyCommentVo", replies.length() > 0 ? replies.get(0) : new JSONObject()));
		});
		s.route("GET", "/json/community/secondcomments.json", r -> {
			JSONObject c = s.find(COMMENTS, "id", r.get("id"));
			return c == null ? ReplacementServer.fail(-1, "评论不存在") : ReplacementServer.ok(c.getJSONArray("replies"));
		});
		s.route("GET", "/json/newmycollect.json", r -> ReplacementServer.ok(collects(s, r)));
		s.route("GET", "/json/collect.json", r -> {
			// detail = "type-id=0|1=tag," per entry: 0 collects (as the app reads its own records), 1 cancels
			for (String entry : r.get("detail").split(",")) {
				String[] parts = entry.split("=");
				int dash = parts[0].indexOf('-');
				if (parts.length < 2 || dash < 0) {
					continue;
				}
				String type = parts[0].substring(0, dash), id = parts[0].substring(dash + 1);
				synchronized (s) {
					JSONArray collects = s.list("reading/collects");
					for (int i = collects.length() - 1; i >= 0; i--) {
						if (collects.getJSONObject(i).optLong("uid") == r.uid() && id.equals(collects.getJSONObject(i).optString("id"))) {
							collects.remove(i);
						}
					}
					if ("0".equals(parts[1])) {
						s.add("reading/collects", new JSONObject().put("uid", r.uid()).put("type", type).put("id", id)
								.put("time", System.currentTimeMillis()));
					}
				}
			}
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/report.json", r -> {
			String target = r.get("objectId") + r.get("commentId");
			if (target.isEmpty() || r.get("reason").isEmpty()) {
				return ReplacementServer.fail(-1, "举报失败");
			}
			s.add("reading/reports", new JSONObject().put("uid", r.uid()).put("type", r.number("type"))
					.put("objectId", r.get("objectId")).put("commentId", r.get("commentId"))
					.put("secondCommentId", r.get("secondCommentId")).put("reason", r.get("reason"))
					.put("time", System.currentTimeMillis()));
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/json/gallery.json", r -> {
			JSONObject g = s.find(GALLERIES, "id", r.get("id"));
			if (g == null) {
				return ReplacementServer.fail(-1, "图集不存在");
			}
			JSONObject data = ReplacementServer.copy(g).put("count", g.getJSONArray("items").length())
					.put("url", "{host}/a/" + g.optString("id") + "?share=1");
			List<JSONObject> others = new ArrayList<>();
			for (JSONObject o : s.all(GALLERIES)) {
				if (o != g) {
					others.add(ReplacementServer.copy(o, "id", "type", "title", "cover", "time", "hot"));
				}
			}
			return ReplacementServer.ok(data.put("newestList", ReplacementServer.array(others))
					.put("hotestList", ReplacementServer.array(others)));
		});
		s.route("GET", "/json/getvote.json", r -> {
			JSONObject v = s.find(VOTES, "id", r.get("id"));
			return v == null ? ReplacementServer.fail(-1, "投票不存在") : ReplacementServer.ok(v);
		});
		s.route("GET", "/json/submitvote.json", r -> {
			// detail = "question=option,option;question=option[;info=…]"
			JSONObject v = s.find(VOTES, "id", r.get("id"));
			if (v == null) {
				return ReplacementServer.fail(-1, "投票不存在");
			}
			synchronized (s) {
				for (String part : r.get("detail").split(";")) {
					String[] qa = part.split("=");
					JSONObject q = qa.length == 2 ? byKey(v.getJSONArray("votes"), "id", qa[0]) : null;
					for (String option : q == null ? new String[0] : qa[1].split(",")) {
						JSONObject o = byKey(q.getJSONArray("options"), "id", option);
						if (o != null) {
							o.put("count", o.optInt("count") + 1);
						}
					}
				}
				v.put("count", v.optInt("count") + 1);
			}
			return ReplacementServer.ok(null);
		});
	}

	/**
	 * A community post (dynamic) as a feed block, or null: its comment count, its 赞 count and whether the
	 * asking user gave one (the item's isFollowed).
	 */
	static JSONObject dynamic(ReplacementServer s, String id, long asker) throws Exception {
		JSONObject d = s.find("reading/dynamics", "id", id);
		if (d == null) {
			return null;
		}
		JSONObject block = ReplacementServer.copy(d);
		block.remove("likes");
		block.getJSONArray("items").getJSONObject(0).put("commentCount", comments(s, id).size())
				.put("isFollowed", VideoRequests.likeOf(d, asker) == null ? 0 : 1)
				.put("userInfo", new JSONObject().put("userCount", d.getJSONArray("likes").length()).put("likeUserList", new JSONArray()));
		return block;
	}

	// ---------------------------------------------------------------- articles

	/**
	 * The article's page (and a set's article page, CommunityRequests): its text, pictures, video and comments. It calls the functions
	 * the app gives it once loaded(…) has run: loaded waits for them, then hands the app the page's info (articleInfo, rynum); its
	 * links call homepage, H5toAPP_Largesslist, imgInfo, v5_video and h5toapp_cnt.
	 */
	static String articlePage(ReplacementServer s, JSONObject a, Request r) throws Exception {
		String id = a.optString("id");
		List<JSONObject> comments = comments(s, id);
		String info = URLEncoder.encode(ReplacementServer.ok(info(s, a, r.uid())).toString().replace("{host}", s.base()), "UTF-8");
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(a.optString("title"))).append("</title>\n")
				.append("<style>body{font-size:17px;line-height:1.6;padding:0 12px}img{width:100%}.c{border-top:1px solid #eee}</style>\n")
				.append("<script>\nfunction loaded(p){if(typeof articleInfo!='function'||typeof rynum!='function'){setTimeout(function(){loaded(p);},100);return;}")
				.append("articleInfo('").append(info).append("');rynum(").append(comments.size()).append(");}\n")
				.append("function apptoh5_cnt(j){var c=JSON.parse(decodeURIComponent(j.replace(/\\+/g,' ')));var d=document.createElement('p');")
				.append("d.className='c';d.textContent=c.content;document.getElementById('comments').prepend(d);}\n")
				.append("function Jparea(){document.getElementById('comments').scrollIntoView();}\n")
				.append("function changeFontSize(s){document.body.style.fontSize=s+'px';}\n")
				.append("function changeBackground(c){document.body.style.background=c;}\n")
				.append("function vanish(){}function newad(a){}function APPtoH5_LgSuccess(){}function APPtoH5_followAll(){}")
				.append("function APPtoH5_stopVideoAudio(){}function vivaAudioSdk_APPtoH5_State(s){}\n</script></head><body>\n")
				.append("<h2>").append(esc(a.optString("title"))).append("</h2><p><a href=\"").append(link("homepage('" + a.optLong("uid") + "')"))
				.append("\">").append(esc(a.optString("source"))).append("</a></p>\n").append(paragraphs(a));
		if (a.optInt("receiveReward") == 1) { // its rewards' list (打赏榜): the goods, their type and the author
			b.append("<p><a href=\"").append(link("H5toAPP_Largesslist('" + id + "','" + a.optInt("type") + "','" + a.optLong("uid") + "')"))
					.append("\">").append(s.select("vip/rewards", "goodsid", id).size()).append(" 人打赏</a></p>\n");
		}
		JSONArray pictures = a.optJSONArray("pictures");
		StringBuilder all = new StringBuilder();
		for (int i = 0; pictures != null && i < pictures.length(); i++) {
			all.append(i == 0 ? "'" : ",'").append(pictures.getJSONObject(i).optString("img")).append("'");
		}
		for (int i = 0; pictures != null && i < pictures.length(); i++) {
			JSONObject p = pictures.getJSONObject(i);
			b.append("<p><a href=\"").append(link("imgInfo({index:" + i + ",src:[" + all + "]})")).append("\"><img src=\"")
					.append(p.optString("img")).append("\"></a><br>").append(esc(p.optString("desc"))).append("</p>\n");
		}
		JSONObject video = a.optJSONObject("video");
		if (video != null) {
			b.append("<p><a href=\"").append(link("v5_video('" + URLEncoder.encode(video.optString("url").replace("{host}", s.base()), "UTF-8") + "','0','video')"))
					.append("\">▶ ").append(esc(video.optString("title"))).append("</a></p>\n");
		}
		b.append("<h3>").append(comments.size()).append(" 条评论</h3><div id=\"comments\">\n");
		for (JSONObject c : comments) {
			String reply = new JSONObject().put("action", 1).put("fsid", c.optString("id")).put("id", c.optString("id")).put("lvl", 2)
					.put("uid", c.optLong("uid")).put("name", c.optString("nickName")).toString();
			String report = new JSONObject().put("action", 3).put("id", c.optString("id")).toString();
			b.append("<div class=\"c\"><b>").append(esc(c.optString("nickName"))).append("</b><p>").append(esc(c.optString("content")))
					.append("</p><a href=\"").append(link("h5toapp_cnt('" + URLEncoder.encode(reply, "UTF-8") + "')")).append("\">回复</a> <a href=\"")
					.append(link("h5toapp_cnt('" + URLEncoder.encode(report, "UTF-8") + "')")).append("\">举报</a> 赞 ").append(c.getJSONArray("likes").length());
			JSONArray replies = c.getJSONArray("replies");
			for (int i = 0; i < replies.length(); i++) {
				JSONObject re = replies.getJSONObject(i);
				b.append("<p>").append(esc(re.optString("nickName"))).append(re.optString("replyName").isEmpty() ? "" : " 回复 " + esc(re.optString("replyName")))
						.append("：").append(esc(re.optString("commentContent"))).append("</p>");
			}
			b.append("</div>\n");
		}
		return b.append("</div></body></html>").toString();
	}

	/** A link's address that calls the function: its % written %25, as the WebView percent-decodes a javascript: address before running it. */
	private static String link(String call) {
		return "javascript:" + call.replace("%", "%25");
	}

	/** What the page hands to the app (articleInfo): the article's meta and the related lists. */
	private static JSONObject info(ReplacementServer s, JSONObject a, long uid) throws Exception {
		String id = a.optString("id");
		List<JSONObject> others = new ArrayList<>();
		for (JSONObject o : s.all(ARTICLES)) {
			if (o != a) {
				others.add(ReplacementServer.copy(o, "id", "type", "title", "time", "img", "hot", "uid").put("commentCount", comments(s, o.optString("id")).size()));
			}
		}
		List<JSONObject> hottest = new ArrayList<>(others);
		hottest.sort(Comparator.comparingInt(o -> -o.optInt("hot")));
		JSONObject user = s.find("mine/users", "uid", uid);
		JSONArray follows = user == null ? null : user.optJSONArray("follows");
		return ReplacementServer.copy(a, "id", "type", "title", "time", "hot", "uid", "source", "portrait", "img", "receiveReward")
				.put("url", "{host}/a/" + id + "?share=1").put("shareUrl", a.optString("img")).put("magType", 0)
				.put("commentCount", comments(s, id).size())
				.put("subscribe", follows != null && contains(follows, a.optLong("uid")) ? 1 : 0)
				.put("newestList", ReplacementServer.array(ReplacementServer.page(others, "time", 0, 0, 3)))
				.put("hotestList", ReplacementServer.array(hottest.subList(0, Math.min(3, hottest.size()))));
	}

	private static String paragraphs(JSONObject o) {
		StringBuilder b = new StringBuilder();
		JSONArray text = o.optJSONArray("paragraphs");
		for (int i = 0; text != null && i < text.length(); i++) {
			b.append("<p>").append(esc(text.optString(i))).append("</p>\n");
		}
		return b.toString();
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Raises the heat of the article or picture set the request names. */
	private static Object heat(ReplacementServer s, Request r, int by) throws Exception {
		JSONObject o = s.find(ARTICLES, "id", r.get("id"));
		o = o != null ? o : s.find(GALLERIES, "id", r.get("id"));
		if (o != null) {
			synchronized (s) {
				o.put("hot", o.optInt("hot") + by);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- comments

	/** The comments on a piece of content, newest first. */
	private static List<JSONObject> comments(ReplacementServer s, String objectId) {
		return ReplacementServer.page(s.select(COMMENTS, "objectId", objectId), "createdAt", 0, 0, Integer.MAX_VALUE);
	}

	/**
	 * commentType 3 (hot, by likes) and 6 answer {commentCount, commentCardList}; 4 (newest) and 5
	 * answer an array; pageindex is the offset of the first comment, pagesize how many.
	 */
	private static JSONObject commentList(ReplacementServer s, Request r) throws Exception {
		List<JSONObject> all = comments(s, r.get("id"));
		int type = (int) r.number("commentType");
		int size = r.number("pagesize") > 0 ? (int) r.number("pagesize") : 20;
		List<JSONObject> cards = new ArrayList<>();
		if (type == 3 || type == 6) {
			List<JSONObject> hot = new ArrayList<>();
			for (JSONObject c : all) {
				if (c.getJSONArray("likes").length() > 0) {
					hot.add(c);
				}
			}
			hot.sort(Comparator.comparingInt(c -> -c.optJSONArray("likes").length()));
			for (JSONObject c : hot.subList(0, Math.min(size, hot.size()))) {
				cards.add(card(c, r.uid()));
			}
			return ReplacementServer.ok(new JSONObject().put("commentCount", all.size()).put("commentCardList", ReplacementServer.array(cards)));
		}
		int from = (int) Math.min(all.size(), Math.max(0, r.number("pageindex")));
		for (JSONObject c : all.subList(from, Math.min(all.size(), from + size))) {
			cards.add(card(c, r.uid()));
		}
		return ReplacementServer.ok(ReplacementServer.array(cards));
	}

	/** A stored comment as the app reads it, liked or not by the asking user; at most 10 replies inline. */
	private static JSONObject card(JSONObject c, long uid) throws Exception {
		JSONArray likes = c.getJSONArray("likes");
		JSONArray likeUsers = new JSONArray();
		for (int i = 0; i < likes.length(); i++) {
			likeUsers.put(new JSONObject().put("uid", likes.optLong(i)).put("headIcon", "{host}/img/user" + likes.optLong(i) + ".png"));
		}
		JSONArray replies = c.getJSONArray("replies");
		JSONArray shown = new JSONArray();
		for (int i = 0; i < Math.min(10, replies.length()); i++) {
			shown.put(replies.get(i));
		}
		JSONObject user = ReplacementServer.copy(c, "uid", "nickName", "headIcon", "lvl").put("userType", 20).put("goods", new JSONArray());
		return ReplacementServer.copy(c, "id", "content", "contentMeta", "createdAt").put("commentCount", replies.length())
				.put("communityUser", user)
				.put("likeInfo", new JSONObject().put("likeCount", likes.length()).put("liked", contains(likes, uid)).put("likeUserList", likeUsers))
				.put("communityCommentInfo", new JSONObject().put("commentCount", replies.length()).put("commentList", shown));
	}

	/**
	 * A comment by the signed-in user: grade 1 on the content "id"; grade 2 and 3 a reply in the
	 * comment "id" (3 names the user replied to). Answers the new comment's id.
	 */
	private static JSONObject comment(ReplacementServer s, Request r) throws Exception {
		JSONObject user = s.find("mine/users", "uid", r.uid());
		if (user == null || user.optInt("type") == 1) {
			return ReplacementServer.fail(-1611, "请先登录");
		}
		if (r.get("content").trim().isEmpty()) {
			return ReplacementServer.fail(-1, "评论内容不能为空");
		}
		String name = user.optString("name", r.get("nickname")), head = user.optString("portrait");
		long now = System.currentTimeMillis();
		synchronized (s) {
			long id = s.nextId(COMMENTS, "id");
			for (JSONObject c : s.all(COMMENTS)) {
				JSONArray replies = c.getJSONArray("replies");
				for (int i = 0; i < replies.length(); i++) {
					id = Math.max(id, replies.getJSONObject(i).optLong("communityCommentId") + 1);
				}
			}
			if (r.number("grade") <= 1) {
				s.add(COMMENTS, new JSONObject().put("id", String.valueOf(id)).put("objectId", r.get("id")).put("type", r.number("type"))
						.put("uid", r.uid()).put("nickName", name).put("headIcon", head).put("lvl", user.optInt("lvl"))
						.put("content", r.get("content")).put("contentMeta", r.get("content_meta")).put("createdAt", now)
						.put("likes", new JSONArray()).put("replies", new JSONArray()));
				return ReplacementServer.ok(String.valueOf(id));
			}
			JSONObject c = s.find(COMMENTS, "id", r.get("id"));
			if (c == null) {
				return ReplacementServer.fail(-1, "评论不存在");
			}
			boolean to = r.number("grade") == 3;
			JSONArray replies = new JSONArray().put(new JSONObject().put("communityCommentId", String.valueOf(id)).put("uid", r.uid())
					.put("nickName", name).put("headicon", head).put("commentContent", r.get("content"))
					.put("contentMeta", r.get("content_meta")).put("grade", r.number("grade"))
					.put("replyUid", to ? r.number("reply_uid") : 0).put("replyName", to ? r.get("reply_name") : "").put("createdAt", now));
			for (int i = 0; i < c.getJSONArray("replies").length(); i++) {
				replies.put(c.getJSONArray("replies").get(i));
			}
			c.put("replies", replies);
			return ReplacementServer.ok(String.valueOf(id));
		}
	}

	// ---------------------------------------------------------------- collects

	/**
	 * The user's collects of articles, galleries and sets' pages (a collected set is 我的收藏's) as a feed (TopicInfo); a page
	 * as its set opens at it (docs the set, stypeid its type, url the page),
	 * newest first: one block an article, as the list shows a block's first item; pageindex is the
	 * count of blocks the app holds, 20 from there.
	 */
	private static JSONObject collects(ReplacementServer s, Request r) throws Exception {
		List<JSONObject> mine = ReplacementServer.page(MineRequests.collects(s, r.uid(), false), "time", 0, 0, Integer.MAX_VALUE);
		int from = (int) Math.min(Math.max(0, r.number("pageindex")), mine.size());
		JSONArray blocks = new JSONArray();
		for (JSONObject c : mine.subList(from, Math.min(from + 20, mine.size()))) {
			JSONObject a = s.find(ARTICLES, "id", c.optString("id"));
			JSONObject g = s.find(GALLERIES, "id", c.optString("id"));
			JSONObject set = s.find("community/recordsets", "id", c.optString("id").replaceAll("_.*", "")); // a set's page: "set_n"
			JSONObject page = a == null && g == null && set != null ? byKey(set.getJSONArray("pages"), "id", c.optString("id")) : null;
			JSONObject o = a != null ? a : g != null ? g : page != null ? page : new JSONObject();
			JSONObject item = new JSONObject().put("id", c.optLong("id")).put("url", c.optString("id"))
					.put("stypeid", page != null ? set.optInt("type") : c.optInt("type")).put("docs", page != null ? set.optLong("id") : 0)
					.put("templet", 204).put("action", g != null ? 102 : 101).put("title", o.optString("title"))
					.put("img", g == null ? o.optString("img") : o.optString("cover")).put("isFollowed", 1);
			blocks.put(new JSONObject().put("id", from + blocks.length() + 1).put("templet", 204).put("items", new JSONArray().put(item)));
		}
		return new JSONObject().put("status", blocks.length() == 0 ? 1 : 0).put("toplist", new JSONArray()).put("feedlist", blocks);
	}

	// ---------------------------------------------------------------- helpers

	private static boolean contains(JSONArray array, long value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject byKey(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (value.trim().equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}
}
