/*
 * Stand-in (part of the replacement server, see ReplacementServer): the class area's requests
 * (host + /artcourse/...). The content: class/lessons (each with its teacherId and its students),
 * class/works (one a student and lesson: the uploaded work, the teacher's replies, the student's
 * message), class/students (profiles beside mine/users), recorded courses, quiz types and works,
 * comments, parents and assistants. A lesson is finished once its end has passed.
 */
package viva.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class ClassRequests {
	private static final String LESSONS = "class/lessons";
	private static final String WORKS = "class/works";

	private ClassRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/artcourse/rally", r -> ReplacementServer.ok(s.list("class/rally")));
		s.route("GET", "/artcourse/courseCategory", r -> ReplacementServer.ok(s.list("class/categories")));

		// the student's lessons: upcoming (cards, calendar), finished (paged), one lesson with the work
		s.route("GET", "/artcourse/studentLesson/{sid}/unfinishedLesson/index", r -> {
			List<JSONObject> lessons = lessons(s, "students", r.number("sid"), false);
			boolean bought = !lessons.isEmpty() || !lessons(s, "students", r.number("sid"), true).isEmpty();
			return ReplacementServer.ok(index(s, lessons, r.number("sid")).put("studentId", r.number("sid")).put("bought", bought ? 1 : 0));
		});
		s.route("GET", "/artcourse/studentLesson/{sid}/unfinishedLesson/month", r -> ReplacementServer.ok(
				month(s, lessons(s, "students", r.number("sid"), false), r, r.number("sid")).put("studentId", r.number("sid"))));
		s.route("GET", "/artcourse/studentLesson/{sid}/finishedLesson", r -> ReplacementServer.ok(finished(s, r, "students", "sid")));
		s.route("GET", "/artcourse/studentLesson/{sid}/lesson/{lessonId}", r -> {
			JSONObject lesson = lessonOf(s, "students", r.number("sid"), r.number("lessonId"));
			if (lesson == null) {
				return ReplacementServer.fail(-1, "没有这节课");
			}
			JSONObject work = work(s, r.number("lessonId"), r.number("sid"));
			JSONObject data = bean(s, lesson, "students", r.number("sid"));
			return ReplacementServer.ok(work == null ? data : data.put("LessonWork", decorated(s, work, lesson)));
		});
		s.route("POST", "/artcourse/studentLesson/{sid}/reminder/{lessonId}/{type}", r -> {
			JSONObject lesson = lessonOf(s, "students", r.number("sid"), r.number("lessonId"));
			if (lesson == null || lesson.optLong("startDate") < System.currentTimeMillis()) {
				return ReplacementServer.fail(-1, "课程已开始");
			}
			s.remove("class/reminders", "key", r.get("sid") + "/" + r.get("lessonId"));
			s.add("class/reminders", new JSONObject().put("key", r.get("sid") + "/" + r.get("lessonId"))
					.put("studentId", r.number("sid")).put("lessonId", r.number("lessonId")).put("type", r.number("type"))
					.put("reminderTime", System.currentTimeMillis()));
			return ReplacementServer.ok(null);
		});
		s.route("POST", "/artcourse/studentLesson/{sid}/{action}/{roomId}", r -> room(s, r, "students", "sid"));
		s.route("POST", "/artcourse/studentWork/{sid}/{workId}/studentMessage", r -> {
			// the app sends the lesson's id where the work's goes: either names the student's work
			JSONObject work = null;
			for (JSONObject w : s.select(WORKS, "studentId", r.number("sid"))) {
				if (w.optLong("id") == r.number("workId") || (work == null && w.optLong("lessonId") == r.number("workId"))) {
					work = w;
				}
			}
			if (work == null) {
				return ReplacementServer.fail(-1, "没有这份作业");
			}
			work.put("studentMessage", r.get("studentMessage")).put("studentMsgTime", System.currentTimeMillis());
			return ReplacementServer.ok(null);
		});
		s.route("POST", "/artcourse/studentWork/{sid}/{lessonId}/videoWork", r -> {
			// the video of a lesson, uploaded to the video cloud (community/uploads): the student's work
			JSONObject lesson = lessonOf(s, "students", r.number("sid"), r.number("lessonId"));
			JSONObject upload = s.find("community/uploads", "id", r.get("video_id"));
			if (lesson == null) {
				return ReplacementServer.fail(-1, "没有这节课");
			}
			if (upload == null || upload.optLong("uid") != r.number("sid") || !upload.has("video")) {
				return ReplacementServer.fail(-1, "视频未上传");
			}
			JSONObject work = work(s, r.number("lessonId"), r.number("sid"));
			if (work == null) {
				work = s.add(WORKS, new JSONObject().put("id", s.nextId(WORKS, "id")).put("lessonId", r.number("lessonId"))
						.put("studentId", r.number("sid")).put("teacherId", lesson.optLong("teacherId")));
			}
			work.put("videoWork", r.get("video_url")).put("videoId", r.get("video_id")).put("videoWorkTitle", r.get("title"))
					.put("videoWorkSeconds", r.number("duration")).put("videoWorkHeadImg", r.get("head_img"))
					.put("workCreateTime", System.currentTimeMillis());
			return ReplacementServer.ok(work.getLong("id"));
		});
		s.route("GET", "/artcourse/studentStat/{sid}", r -> {
			long sid = r.number("sid");
			int unread = 0, uploaded = 0, unreadTests = 0;
			for (JSONObject w : s.select(WORKS, "studentId", sid)) {
				unread += w.optLong("lessonReplyTime") > 0 && w.optLong("lessonReplyReadTime") == 0 ? 1 : 0;
				uploaded += w.optString("videoWork").isEmpty() ? 0 : 1;
			}
			for (JSONObject t : s.select("class/testings", "uid", sid)) {
				unreadTests += comments(s, 2, t.optLong("id")).isEmpty() ? 0 : 1; // the app marks none read
			}
			return ReplacementServer.ok(new JSONObject().put("studentId", sid)
					.put("finishedLessonNum", lessons(s, "students", sid, true).size())
					.put("unfinishedLessonNum", lessons(s, "students", sid, false).size())
					.put("unreadReplyLessonNum", unread).put("finishedWorkNum", uploaded)
					.put("unfinishedWorkNum", lessons(s, "students", sid, true).size() - uploaded)
					.put("unreadReplyTestingNum", unreadTests));
		});
		s.route("POST", "/artcourse/studentStat/{sid}/readReplyLesson/{lessonId}", r -> {
			JSONObject work = work(s, r.number("lessonId"), r.number("sid"));
			if (work != null && work.optLong("lessonReplyTime") > 0) {
				work.put("lessonReplyReadTime", System.currentTimeMillis());
			}
			return ReplacementServer.ok(null);
		});

		// the teacher's lessons
		s.route("GET", "/artcourse/teacherLesson/{tid}/unfinishedLesson/index", r -> ReplacementServer.ok(
				index(s, lessons(s, "teacherId", r.number("tid"), false), 0).put("teacherId", r.number("tid"))));
		s.route("GET", "/artcourse/teacherLesson/{tid}/unfinishedLesson/month", r -> ReplacementServer.ok(
				month(s, lessons(s, "teacherId", r.number("tid"), false), r, 0).put("teacherId", r.number("tid"))));
		s.route("GET", "/artcourse/teacherLesson/{tid}/unfinishedLesson/next/{lessonId}", r -> {
			List<JSONObject> upcoming = lessons(s, "teacherId", r.number("tid"), false);
			return ReplacementServer.ok(new JSONObject().put("teacherId", r.number("tid")).put("currentLessonId", r.number("lessonId"))
					.put("nextRecord", upcoming.isEmpty() ? JSONObject.NULL : lesson(upcoming.get(0))));
		});
		s.route("GET", "/artcourse/teacherLesson/{tid}/finishedLesson", r -> ReplacementServer.ok(finished(s, r, "teacherId", "tid")));
		s.route("GET", "/artcourse/teacherLesson/{tid}/finishedLesson/index", r -> {
			JSONArray open = new JSONArray(), done = new JSONArray();
			for (JSONObject lesson : lessons(s, "teacherId", r.number("tid"), true)) {
				boolean replied = replied(s, lesson);
				(replied ? done : open).put(bean(s, lesson, "teacherId", r.number("tid")).put("finished", replied));
			}
			return ReplacementServer.ok(new JSONObject().put("unfinishedNum", open.length()).put("unfinishedRecords", open)
					.put("finishedRecords", done));
		});
		s.route("GET", "/artcourse/teacherLesson/{tid}/finishedLesson/finishedLessonReply", r -> {
			List<JSONObject> done = new ArrayList<>();
			for (JSONObject lesson : lessons(s, "teacherId", r.number("tid"), true)) {
				if (replied(s, lesson)) {
					done.add(bean(s, lesson, "teacherId", r.number("tid")).put("finished", true));
				}
			}
			return ReplacementServer.ok(paged(done, r).put("teacherId", r.number("tid")));
		});
		s.route("GET", "/artcourse/teacherLesson/{tid}/lesson/{lessonId}", r -> {
			JSONObject lesson = lessonOf(s, "teacherId", r.number("tid"), r.number("lessonId"));
			return lesson == null ? ReplacementServer.fail(-1, "没有这节课") : ReplacementServer.ok(bean(s, lesson, "teacherId", r.number("tid")));
		});
		s.route("GET", "/artcourse/teacherLesson/{tid}/{action}/{roomId}", r -> room(s, r, "teacherId", "tid"));
		s.route("POST", "/artcourse/teacherWork/{tid}/{id}/lessonReply/{of}", r -> {
			// the app names the lesson and the student ({id}/lessonReply/{of}); a work and its lesson do too
			JSONObject work = work(s, r.number("id"), r.number("of"));
			JSONObject byId = s.find(WORKS, "id", r.get("id"));
			work = work != null ? work : byId != null && byId.optLong("lessonId") == r.number("of") ? byId : null;
			if (work == null || lessonOf(s, "teacherId", r.number("tid"), work.optLong("lessonId")) == null) {
				return ReplacementServer.fail(-1, "没有这份作业");
			}
			Map<String, byte[]> parts = multipart(r.body);
			String media = parts.containsKey("music") ? store(s, parts.get("music"), "reply" + work.optLong("id") + ".mp3") : "";
			work.put("audioLessonReply", media).put("lessonReplyTime", System.currentTimeMillis()).put("lessonReplyReadTime", 0)
					.put("audioLessonReplySeconds", number(parts.get("audioSeconds")))
					.put("txtLessonReply", parts.containsKey("txtReply") ? new String(parts.get("txtReply"), StandardCharsets.UTF_8) : "");
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/artcourse/teacherStat/{tid}", r -> {
			long tid = r.number("tid");
			int lessonReplies = 0, workReplies = 0;
			for (JSONObject lesson : lessons(s, "teacherId", tid, true)) {
				lessonReplies += replied(s, lesson) ? 0 : 1;
				for (JSONObject w : s.select(WORKS, "lessonId", lesson.optLong("id"))) {
					workReplies += !w.optString("videoWork").isEmpty() && w.optLong("workReplyTime") == 0 ? 1 : 0;
				}
			}
			return ReplacementServer.ok(new JSONObject().put("teacherId", tid)
					.put("finishedLessonNum", lessons(s, "teacherId", tid, true).size())
					.put("unfinishedLessonNum", lessons(s, "teacherId", tid, false).size())
					.put("unfinishedLessonReplyNum", lessonReplies).put("unfinishedWorkReplyNum", workReplies));
		});

		// the live classroom: who is in it, the signature for the live service
		s.route("GET", "/artcourse/lesson/{lessonId}/students", r -> {
			JSONObject lesson = s.find(LESSONS, "id", r.get("lessonId"));
			if (lesson == null) {
				return ReplacementServer.fail(-1, "没有这节课");
			}
			JSONArray students = new JSONArray();
			JSONArray ids = lesson.getJSONArray("students");
			for (int i = 0; i < ids.length(); i++) {
				students.put(profile(s, ids.getLong(i)));
			}
			return ReplacementServer.ok(new JSONObject().put("id", lesson.getInt("roomId")).put("teacherId", lesson.getLong("teacherId"))
					.put("role", r.uid() == lesson.getLong("teacherId") ? "teacher" : "student").put("startVideo", false)
					.put("Students", students));
		});
		s.route("POST", "/artcourse/sign/{uid}/{roomId}", r -> {
			JSONObject lesson = s.find(LESSONS, "roomId", r.get("roomId"));
			long uid = r.number("uid");
			if (lesson == null || (lesson.getLong("teacherId") != uid && !has(lesson.getJSONArray("students"), uid))) {
				return ReplacementServer.fail(-1, "不是这节课的老师或学员");
			}
			return ReplacementServer.ok(new JSONObject().put("userId", uid).put("roleType", r.number("roleType"))
					.put("userToken", Long.toHexString(new Random().nextLong())));
		});

		// recorded courses, the quiz and its works, comments
		s.route("GET", "/artcourse/recordingCourse", r -> ReplacementServer.ok(paged(s.all("class/recordings"), r)
				.put("roleType", role(s, r.uid()))));
		s.route("GET", "/artcourse/testingType", r -> {
			JSONArray types = new JSONArray();
			for (JSONObject type : s.all("class/testingTypes")) {
				boolean used = false;
				for (JSONObject t : s.select("class/testings", "uid", r.uid())) {
					used |= t.optLong("devicetype") == type.optLong("id");
				}
				types.put(ReplacementServer.copy(type).put("used", used ? 1 : 0));
			}
			return ReplacementServer.ok(types);
		});
		s.route("POST", "/artcourse/testing", r -> {
			// step 1 picks the kind, step 2 the student's details, step 3 the recorded video: a new work
			JSONObject step = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
			JSONObject draft = s.find("class/testingDrafts", "uid", r.uid());
			if (draft == null) {
				draft = s.add("class/testingDrafts", new JSONObject().put("uid", r.uid()));
			}
			for (Iterator<String> keys = step.keys(); keys.hasNext();) {
				String key = keys.next();
				draft.put(key, step.get(key));
			}
			if (step.optInt("step") == 3) {
				s.add("class/testings", new JSONObject().put("id", s.nextId("class/testings", "id")).put("uid", r.uid())
						.put("devicetype", draft.optInt("devicetype")).put("title", step.optString("title"))
						.put("headImg", step.optString("head_img")).put("videoUrl", step.optString("video_url"))
						.put("duration", step.optInt("duration")).put("time", System.currentTimeMillis()));
				s.remove("class/testingDrafts", "uid", r.uid());
			}
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/artcourse/testing", r -> {
			// a student sees his own quiz works, a teacher (or assistant) all of them
			boolean teacher = role(s, r.uid()) == 1 || role(s, r.uid()) == 5;
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject t : ReplacementServer.page(teacher ? s.all("class/testings") : s.select("class/testings", "uid", r.uid()), "time", 0, 0, Integer.MAX_VALUE)) {
				mine.add(testing(s, t));
			}
			return ReplacementServer.ok(paged(mine, r));
		});
		s.route("GET", "/artcourse/testing/{id}", r -> {
			JSONObject t = s.find("class/testings", "id", r.get("id"));
			return t == null ? ReplacementServer.fail(-1, "没有这份测评") : ReplacementServer.ok(testing(s, t));
		});
		s.route("GET", "/artcourse/comment/{type}/{id}", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : comments(s, r.number("type"), r.number("id"))) {
				JSONObject comment = named(s, ReplacementServer.copy(c));
				JSONArray replys = comment.optJSONArray("replys");
				for (int i = 0; replys != null && i < replys.length(); i++) {
					named(s, replys.getJSONObject(i)).put("roleType", role(s, replys.getJSONObject(i).optLong("uid")));
				}
				out.add(comment);
			}
			return ReplacementServer.ok(paged(out, r).put("allowed", true).put("roleType", role(s, r.uid())));
		});
		s.route("POST", "/artcourse/comment/{type}/{id}", r -> {
			Map<String, byte[]> parts = multipart(r.body);
			int kind = (int) number(parts.get("contentType"));
			long now = System.currentTimeMillis();
			JSONObject comment = new JSONObject().put("obj_type", r.number("type")).put("obj_id", r.number("id"))
					.put("content_type", kind).put("seconds", number(parts.get("seconds")))
					.put("uid", r.uid()).put("create_time", now);
			byte[] content = parts.getOrDefault("content", new byte[0]);
			comment.put("content", kind == 1 ? new String(content, StandardCharsets.UTF_8) : store(s, content, "comment" + now + (kind == 2 ? ".jpg" : ".mp3")));
			JSONObject parent = s.find("class/comments", "id", number(parts.get("comment_id")));
			if (parent != null) {
				comment.put("id", parent.getInt("id") * 100 + parent.getJSONArray("replys").length() + 1).put("comment_id", parent.getInt("id"))
						.put("grade", 2);
				parent.getJSONArray("replys").put(comment);
			} else {
				s.add("class/comments", comment.put("id", s.nextId("class/comments", "id")).put("grade", 1).put("replys", new JSONArray()));
			}
			// a new comment answers its own id as commentId, a reply its comment's
			return ReplacementServer.ok(new JSONObject().put("id", comment.getInt("id"))
					.put("commentId", parent == null ? comment.getInt("id") : parent.getInt("id"))
					.put("type", parent == null ? "comment" : "reply").put("contentType", kind).put("url", comment.getString("content"))
					.put("allowed", true).put("roleType", role(s, r.uid())));
		});
		s.route("GET", "/artcourse/media/{name}", r -> {
			JSONObject media = s.find("class/media", "name", r.get("name"));
			return media == null ? ReplacementServer.fail(-1, "no media") : Base64.getDecoder().decode(media.getString("data"));
		});

		// parents who watch a student's classes, the teacher's assistants
		s.route("GET", "/artcourse/studentBinding/{sid}", r -> ReplacementServer.ok(new JSONObject().put("studentId", r.number("sid"))
				.put("records", ReplacementServer.array(s.select("class/parents", "studentId", r.number("sid"))))));
		s.route("POST", "/artcourse/studentBinding/{sid}/{action}/{parentId}", r -> {
			// a student has two places for parents: binding fills one with a name and phone, unbinding frees it
			JSONObject parent = s.find("class/parents", "id", r.get("parentId"));
			boolean bind = "bind".equals(r.get("action"));
			if (parent == null || parent.optLong("studentId") != r.number("sid") || !bind && !"unbind".equals(r.get("action"))) {
				return ReplacementServer.fail(-1, "没有这个绑定");
			}
			if (bind && (!r.get("tel").matches("1\\d{10}") || r.get("name").trim().isEmpty())) {
				return ReplacementServer.fail(-1, "请填写家长称呼和正确的手机号");
			}
			parent.put("status", bind ? 1 : 0);
			if (bind) {
				parent.put("name", r.get("name")).put("tel", r.get("tel"));
			}
			return ReplacementServer.ok(null);
		});
		s.route("GET", "/artcourse/teacherBinding", r -> ReplacementServer.ok(new JSONObject()
				.put("records", ReplacementServer.array(s.select("class/assistants", "teacherId", r.uid())))));
		s.route("POST", "/artcourse/teacherBinding", r -> {
			if (!r.get("tel").matches("1\\d{10}") || r.get("name").trim().isEmpty()) {
				return ReplacementServer.fail(-1, "请填写助教姓名和正确的手机号");
			}
			long id = s.nextId("class/assistants", "id");
			s.add("class/assistants", new JSONObject().put("id", id).put("teacherId", r.uid()).put("name", r.get("name"))
					.put("tel", r.get("tel")).put("bind", 1));
			return ReplacementServer.ok(new JSONObject().put("id", id).toString());
		});
		s.route("PUT", "/artcourse/teacherBinding/{bindId}", r -> {
			JSONObject assistant = s.find("class/assistants", "id", r.get("bindId"));
			if (assistant == null || assistant.optLong("teacherId") != r.uid()) {
				return ReplacementServer.fail(-1, "没有这位助教");
			}
			assistant.put("bind", 0);
			return ReplacementServer.ok(null);
		});
	}

	/** The lessons of a student ("students") or a teacher ("teacherId"), finished or upcoming, by start. */
	private static List<JSONObject> lessons(ReplacementServer s, String key, long id, boolean finished) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject lesson : s.all(LESSONS)) {
			boolean his = "students".equals(key) ? has(lesson.optJSONArray("students"), id) : lesson.optLong(key) == id;
			if (his && (lesson.optLong("endDate") < System.currentTimeMillis()) == finished) {
				out.add(lesson);
			}
		}
		out.sort((a, b) -> Long.compare(a.optLong("startDate"), b.optLong("startDate")));
		return out;
	}

	private static JSONObject lessonOf(ReplacementServer s, String key, long id, long lessonId) {
		JSONObject lesson = s.find(LESSONS, "id", lessonId);
		boolean his = lesson != null && ("students".equals(key) ? has(lesson.optJSONArray("students"), id) : lesson.optLong(key) == id);
		return his ? lesson : null;
	}

	/**
	 * Upcoming lessons as the class home: the nearest two as cards, the next one, all by day for the
	 * calendar; a student's (sid) with his reminders.
	 */
	private static JSONObject index(ReplacementServer s, List<JSONObject> upcoming, long sid) throws Exception {
		JSONArray cards = new JSONArray();
		for (JSONObject lesson : upcoming.subList(0, Math.min(2, upcoming.size()))) {
			cards.put(upcoming(s, lesson, sid));
		}
		return new JSONObject().put("currentRecords", upcoming.isEmpty() ? JSONObject.NULL : cards)
				.put("currentRecord", upcoming.isEmpty() ? JSONObject.NULL : upcoming(s, upcoming.get(0), sid))
				.put("monthRecords", days(s, upcoming, sid));
	}

	/** The upcoming lessons of the month the request names without a parameter name (yyyyM, e.g. month?20303). */
	private static JSONObject month(ReplacementServer s, List<JSONObject> upcoming, Request r, long sid) throws Exception {
		String month = "";
		for (String key : r.params.keySet()) {
			month = key.matches("\\d{5,6}") ? key : month;
		}
		List<JSONObject> of = new ArrayList<>();
		for (JSONObject lesson : upcoming) {
			String day = day(lesson);
			if (month.length() > 4 && day.substring(0, 6).equals(month.substring(0, 4) + String.format("%02d", Integer.parseInt(month.substring(4))))) {
				of.add(lesson);
			}
		}
		return new JSONObject().put("lessonMonth", month).put("monthRecords", days(s, of, sid));
	}

	private static JSONArray days(ReplacementServer s, List<JSONObject> lessons, long sid) throws Exception {
		Map<String, JSONArray> days = new LinkedHashMap<>();
		for (JSONObject lesson : lessons) {
			days.computeIfAbsent(day(lesson), d -> new JSONArray()).put(upcoming(s, lesson, sid));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : days.entrySet()) {
			out.put(new JSONObject().put("lessonDate", e.getKey()).put("lessonRecords", e.getValue()));
		}
		return out;
	}

	/** An upcoming lesson; for a student with his reminder (LessonWorks[].reminderTime, 0 when none). */
	private static JSONObject upcoming(ReplacementServer s, JSONObject lesson, long sid) throws Exception {
		JSONObject reminder = s.find("class/reminders", "key", sid + "/" + lesson.optLong("id"));
		return sid == 0 ? lesson(lesson) : lesson(lesson).put("LessonWorks", new JSONArray().put(new JSONObject()
				.put("studentId", String.valueOf(sid)).put("reminderTime", reminder == null ? 0 : reminder.optLong("reminderTime"))));
	}

	private static String day(JSONObject lesson) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(lesson.optLong("startDate")));
	}

	/** A page of finished lessons, newest first, each with its works. */
	private static JSONObject finished(ReplacementServer s, Request r, String key, String var) throws Exception {
		List<JSONObject> done = new ArrayList<>();
		for (JSONObject lesson : lessons(s, key, r.number(var), true)) {
			done.add(0, bean(s, lesson, key, r.number(var)));
		}
		return paged(done, r).put("students".equals(key) ? "studentId" : "teacherId", r.number(var));
	}

	/** A page by currentPage (from 1) and pageSize: {currentPage, pageSize, records}. */
	private static JSONObject paged(List<JSONObject> all, Request r) throws Exception {
		int size = r.number("pageSize") > 0 ? (int) r.number("pageSize") : 20;
		int page = Math.max(1, (int) r.number("currentPage"));
		return new JSONObject().put("currentPage", page).put("pageSize", size)
				.put("records", ReplacementServer.array(ReplacementServer.page(all, page, size, 1)));
	}

	/** A lesson as the app reads it (ClassBean), without the store's list of students. */
	private static JSONObject lesson(JSONObject lesson) throws Exception {
		JSONObject out = ReplacementServer.copy(lesson);
		out.remove("students");
		return out;
	}

	/** A lesson with the works a student (his own) or the teacher (all) sees, and their counts. */
	private static JSONObject bean(ReplacementServer s, JSONObject lesson, String key, long id) throws Exception {
		JSONObject out = lesson(lesson);
		JSONArray works = new JSONArray();
		int videos = 0, messages = 0, lessonReplies = 0, workReplies = 0, online = 0;
		for (JSONObject w : s.select(WORKS, "lessonId", lesson.optLong("id"))) {
			if (!"students".equals(key) || w.optLong("studentId") == id) {
				works.put(decorated(s, w, lesson));
				videos += w.optString("videoWork").isEmpty() ? 0 : 1;
				messages += w.optString("studentMessage").isEmpty() ? 0 : 1;
				lessonReplies += w.optLong("lessonReplyTime") > 0 ? 1 : 0;
				workReplies += w.optLong("workReplyTime") > 0 ? 1 : 0;
				online += w.optInt("onlineStatus") == 1 ? 1 : 0;
			}
		}
		return out.put("LessonWorks", works).put("audioWorkNum", videos).put("studentMessageNum", messages)
				.put("finishedLessonReplyNum", lessonReplies).put("workReplyNum", workReplies).put("onlineNum", online);
	}

	/** A work with its student's and teacher's names. */
	private static JSONObject decorated(ReplacementServer s, JSONObject work, JSONObject lesson) throws Exception {
		JSONObject out = ReplacementServer.copy(work);
		JSONObject teacher = profile(s, lesson.optLong("teacherId"));
		return out.put("Student", profile(s, work.optLong("studentId"))).put("studentId", work.optString("studentId"))
				.put("workCommentCount", work.optString("videoId").isEmpty() ? 0 : comments(s, 5, work.optLong("videoId")).size())
				.put("Teacher", new JSONObject().put("nickName", teacher.optString("nickName")).put("headPortrait", teacher.optString("headPortrait")));
	}

	private static JSONObject work(ReplacementServer s, long lessonId, long studentId) {
		for (JSONObject w : s.select(WORKS, "lessonId", lessonId)) {
			if (w.optLong("studentId") == studentId) {
				return w;
			}
		}
		return null;
	}

	/** Whether the teacher has answered every student of a finished lesson (回课). */
	private static boolean replied(ReplacementServer s, JSONObject lesson) {
		for (JSONObject w : s.select(WORKS, "lessonId", lesson.optLong("id"))) {
			if (w.optLong("lessonReplyTime") == 0) {
				return false;
			}
		}
		return true;
	}

	/** Entering, leaving, raising a hand in the live classroom: the user's presence in the lesson. */
	private static Object room(ReplacementServer s, Request r, String key, String var) throws Exception {
		String action = r.get("action");
		if (!action.matches("intoLiveRoom|exitLiveRoom|handUpLiveRoom")) {
			return ReplacementServer.fail(-404, "unknown request");
		}
		// the app names the room by the id the students request answered (the lesson's roomId)
		JSONObject room = s.find(LESSONS, "roomId", r.get("roomId"));
		JSONObject lesson = room == null ? null : lessonOf(s, key, r.number(var), room.optLong("id"));
		if (lesson == null) {
			return ReplacementServer.fail(-1, "不是这节课的老师或学员");
		}
		long lessonId = lesson.optLong("id");
		String id = r.get(var) + "/" + lessonId;
		JSONObject presence = s.find("class/presence", "key", id);
		if (presence == null) {
			presence = s.add("class/presence", new JSONObject().put("key", id).put("lessonId", lessonId).put("uid", r.number(var)));
		}
		if ("handUpLiveRoom".equals(action)) {
			presence.put("handUp", System.currentTimeMillis());
		} else {
			presence.put("online", "intoLiveRoom".equals(action) ? 1 : 0);
			JSONObject work = work(s, lessonId, r.number(var));
			if (work != null && "intoLiveRoom".equals(action)) {
				work.put("onlineStatus", 1);
			}
		}
		return ReplacementServer.ok(null);
	}

	/** A student's or teacher's profile: class/students over the app user's name and picture. */
	private static JSONObject profile(ReplacementServer s, long uid) throws Exception {
		JSONObject user = s.find("mine/users", "uid", uid);
		JSONObject out = new JSONObject().put("studentId", uid);
		if (user != null) {
			out.put("nickName", user.optString("nickName")).put("headPortrait", user.optString("headIcon"));
		}
		JSONObject more = s.find("class/students", "studentId", uid);
		for (Iterator<String> keys = more == null ? null : more.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			out.put(key, more.get(key));
		}
		return out;
	}

	private static int role(ReplacementServer s, long uid) {
		JSONObject user = s.find("mine/users", "uid", uid);
		return user == null ? 0 : user.optInt("roleType");
	}

	private static JSONObject named(ReplacementServer s, JSONObject comment) throws Exception {
		JSONObject who = profile(s, comment.optLong("uid"));
		return comment.put("nickname", who.optString("nickName")).put("head_icon", who.optString("headPortrait"));
	}

	private static List<JSONObject> comments(ReplacementServer s, long type, long id) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.select("class/comments", "obj_id", id)) {
			if (c.optLong("obj_type") == type) {
				out.add(c);
			}
		}
		return ReplacementServer.page(out, "create_time", 0, 0, Integer.MAX_VALUE);
	}

	/** A quiz work as the app reads it (FreeTestClassBean). */
	private static JSONObject testing(ReplacementServer s, JSONObject t) throws Exception {
		return ReplacementServer.copy(t, "id", "title", "headImg", "videoUrl", "duration")
				.put("repliesNum", comments(s, 2, t.optLong("id")).size()).put("UserInfo", profile(s, t.optLong("uid")));
	}

	/** An uploaded file kept in the store, answered by /artcourse/media/{name}; its address. */
	private static String store(ReplacementServer s, byte[] data, String name) throws Exception {
		s.add("class/media", new JSONObject().put("name", name).put("data", Base64.getEncoder().encodeToString(data)));
		return "{host}/artcourse/media/" + name;
	}

	private static boolean has(JSONArray ids, long id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optLong(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static long number(byte[] text) {
		try {
			return text == null ? 0 : Long.parseLong(new String(text, StandardCharsets.UTF_8).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The named parts of a multipart body (the app's uploads name their boundary in the first line). */
	static Map<String, byte[]> multipart(byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int eol = text.indexOf("\r\n");
		if (eol <= 0) {
			return parts;
		}
		String boundary = text.substring(0, eol);
		for (String part : text.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"?([A-Za-z_]+)").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				String value = part.substring(head + 4);
				value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
				parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
