/*
 * Stand-in (part of the replacement server, see ReplacementServer): the short-video area's requests — the upload
 * signature, the video cloud's upload (its small replacement: it keeps the files and answers their id and
 * addresses), a new video, one video, a user's videos, the 畅拍 channel (174785), likes and the videos a user
 * liked. One store, community/videos: each video with its likes ({uid, time}); the signatures and uploaded files
 * are community/uploads. The like route also takes 赞 on a community post (reading/dynamics, its likes alike).
 */
package viva.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.server.ReplacementServer.Request;

final class VideoRequests {
	private static final String VIDEOS = "community/videos";
	private static final String UPLOADS = "community/uploads";
	/** The like type of a short video. */
	private static final int LIKE_VIDEO = 27;
	/** The like type of a community post (dynamic). */
	private static final int LIKE_DYNAMIC = 22;

	private VideoRequests() {
	}

	static void register(ReplacementServer s) {
		// the signature a signed-in user's upload carries; the cloud takes each once
		s.route("GET", "/v7/video/upload_sign", r -> {
			if (user(s, r) == null) {
				return ReplacementServer.fail(-1, "请先登录");
			}
			String sign = UUID.randomUUID().toString();
			s.add(UPLOADS, new JSONObject().put("id", s.nextId(UPLOADS, "id")).put("uid", r.uid()).put("sign", sign));
			return ReplacementServer.ok(sign);
		});
		// the video cloud: the upload (multipart: signature, video, cover) and the files it keeps
		s.route("POST", "/vod/upload", r -> {
			Map<String, byte[]> parts = ClassRequests.multipart(r.body);
			String sign = new String(parts.getOrDefault("signature", new byte[0]), StandardCharsets.UTF_8);
			JSONObject upload = s.find(UPLOADS, "sign", sign);
			if (sign.isEmpty() || upload == null || upload.has("video")) {
				return ReplacementServer.fail(-1, "签名无效");
			}
			if (!parts.containsKey("video") || parts.get("video").length == 0) {
				return ReplacementServer.fail(-1, "没有视频文件");
			}
			long id = upload.getLong("id");
			upload.put("video", Base64.getEncoder().encodeToString(parts.get("video")));
			JSONObject data = new JSONObject().put("fileId", String.valueOf(id)).put("videoUrl", "{host}/vod/" + id + ".mp4");
			if (parts.containsKey("cover")) {
				upload.put("cover", Base64.getEncoder().encodeToString(parts.get("cover")));
				data.put("coverUrl", "{host}/vod/" + id + ".jpg");
			}
			return ReplacementServer.ok(data);
		});
		s.route("GET", "/vod/{file}", r -> {
			String[] name = r.get("file").split("\\.");
			JSONObject upload = s.find(UPLOADS, "id", name[0]);
			String key = name.length > 1 && "jpg".equals(name[1]) ? "cover" : "video";
			return upload == null || !upload.has(key) ? 404 : Base64.getDecoder().decode(upload.getString(key));
		});
		// a video of the content, or of a contest's work (work{id}.mp4) (its length in seconds in the store)
		s.route("GET", "/community/video/{file}", r -> {
			String file = r.get("file").replace(".mp4", "");
			JSONObject video = file.startsWith("work") ? s.find("community/works", "id", file.substring(4)) : s.find(VIDEOS, "id", file);
			return video == null ? 404 : ReplacementServer.video(video.optLong("duration"));
		});
		// a new video from the user's upload: the 畅拍 channel and the user's videos show it at once
		s.route("POST", "/v7/video/create", r -> {
			JSONObject user = user(s, r);
			JSONObject upload = s.find(UPLOADS, "id", r.get("video_id"));
			if (user == null) {
				return ReplacementServer.fail(-1, "请先登录");
			}
			if (upload == null || upload.optLong("uid") != r.uid() || !upload.has("video")) {
				return ReplacementServer.fail(-1, "视频未上传");
			}
			long id = s.nextId(VIDEOS, "id");
			s.add(VIDEOS, new JSONObject().put("id", id).put("uid", r.uid()).put("nickname", user.optString("nickName"))
					.put("portrait", user.optString("headIcon")).put("title", r.get("title")).put("desc", r.get("desc"))
					.put("img", r.get("head_img")).put("url", String.valueOf(id)).put("channels", r.get("video_url"))
					.put("time", System.currentTimeMillis()).put("stypeid", LIKE_VIDEO).put("action", 130).put("commentCount", 0)
					.put("templet", 229).put("duration", r.number("duration")).put("activity", r.number("activity"))
					.put("modelId", r.get("model_id")).put("likes", new JSONArray()));
			return ReplacementServer.ok(id);
		});
		// a user's videos, the asking user's own (my_list), the 畅拍 channel, the videos a user liked: newest first
		s.route("GET", "/v7/video/user/{uid}/list", r -> videos(s, r, r.number("uid")));
		s.route("GET", "/v7/video/my_list", r -> videos(s, r, r.uid()));
		s.route("GET", "/v7/feed/174785", r -> {
			List<JSONObject> blocks = new ArrayList<>();
			for (JSONObject video : s.all(VIDEOS)) {
				blocks.add(block(s, video, video.optLong("time"), r.uid()));
			}
			return ReplacementServer.ok(NewsRequests.topicInfo(ReplacementServer.array(blocks), r));
		});
		s.route("GET", "/v7/video/user/{uid}/like_list", r -> {
			List<JSONObject> blocks = new ArrayList<>();
			for (JSONObject video : s.all(VIDEOS)) {
				JSONObject like = likeOf(video, r.number("uid"));
				if (like != null) {
					blocks.add(block(s, video, like.optLong("time"), r.uid()));
				}
			}
			return ReplacementServer.ok(NewsRequests.topicInfo(ReplacementServer.array(blocks), r));
		});
		// one video (after the fixed paths of /v7/video/...)
		s.route("GET", "/v7/video/{id}", r -> {
			JSONObject video = s.find(VIDEOS, "id", r.get("id"));
			return video == null ? ReplacementServer.fail(-1, "视频不存在") : ReplacementServer.ok(item(s, video, r.uid()));
		});
		// 赞 on a video or a community post, and its undo (of one or more videos by id, or all of the user's with id 0)
		s.route("POST", "/v7/like/{id}", r -> like(s, r, true));
		s.route("DELETE", "/v7/like/{id}", r -> like(s, r, false));
	}

	private static JSONObject videos(ReplacementServer s, Request r, long uid) throws Exception {
		List<JSONObject> blocks = new ArrayList<>();
		for (JSONObject video : s.select(VIDEOS, "uid", uid)) {
			blocks.add(block(s, video, video.optLong("time"), r.uid()));
		}
		return ReplacementServer.ok(NewsRequests.topicInfo(ReplacementServer.array(blocks), r));
	}

	private static JSONObject user(ReplacementServer s, Request r) {
		return r.uid() > 0 ? s.find("mine/users", "uid", r.uid()) : null;
	}

	/** how many videos the user liked: the 我的短视频 tile's number */
	static int liked(ReplacementServer s, long uid) {
		int count = 0;
		for (JSONObject video : s.all(VIDEOS)) {
			count += likeOf(video, uid) != null ? 1 : 0;
		}
		return count;
	}

	/** The user's like of the entry (a video or a community post), or null. */
	static JSONObject likeOf(JSONObject video, long uid) {
		JSONArray likes = video.optJSONArray("likes");
		for (int i = 0; likes != null && i < likes.length(); i++) {
			if (likes.optJSONObject(i).optLong("uid") == uid) {
				return likes.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject like(ReplacementServer s, Request r, boolean add) throws Exception {
		String store = r.number("type") == LIKE_VIDEO ? VIDEOS : r.number("type") == LIKE_DYNAMIC ? "reading/dynamics" : null;
		if (store == null) {
			return ReplacementServer.fail(-404, "unknown request");
		}
		if (user(s, r) == null) {
			return ReplacementServer.fail(-1, "请先登录");
		}
		List<String> ids = Arrays.asList(r.get("id").split(","));
		List<JSONObject> videos = new ArrayList<>();
		for (JSONObject video : s.all(store)) {
			if (ids.contains(video.optString("id")) || (!add && ids.contains("0"))) {
				videos.add(video);
			}
		}
		if (videos.isEmpty() && !ids.contains("0")) {
			return ReplacementServer.fail(-1, store.equals(VIDEOS) ? "视频不存在" : "动态不存在");
		}
		synchronized (s) {
			for (JSONObject video : videos) {
				JSONObject like = likeOf(video, r.uid());
				if (add && like == null) {
					video.getJSONArray("likes").put(new JSONObject().put("uid", r.uid()).put("time", System.currentTimeMillis()));
				} else if (!add && like != null) {
					JSONArray likes = video.getJSONArray("likes");
					for (int i = likes.length() - 1; i >= 0; i--) {
						if (likes.getJSONObject(i) == like) {
							likes.remove(i);
						}
					}
				}
			}
		}
		return ReplacementServer.ok(null);
	}

	/** A feed block of one video, at the time given. */
	private static JSONObject block(ReplacementServer s, JSONObject video, long time, long asker) throws Exception {
		return new JSONObject().put("id", video.optLong("id")).put("time", time).put("templet", 229).put("name", "")
				.put("items", new JSONArray().put(item(s, video, asker)));
	}

	/** A video as the app reads it (TopicItem): liked by the asking user or not, its likes, its owner's count of videos. */
	private static JSONObject item(ReplacementServer s, JSONObject video, long asker) throws Exception {
		JSONObject item = ReplacementServer.copy(video);
		item.remove("likes");
		return item.put("isFollowed", likeOf(video, asker) == null ? 0 : 1).put("count", s.select(VIDEOS, "uid", video.optLong("uid")).size())
				.put("userInfo", new JSONObject().put("userCount", video.getJSONArray("likes").length()).put("likeUserList", new JSONArray()));
	}
}
