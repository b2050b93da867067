/*
 * Stand-in (part of the replacement server, see ReplacementServer): the mine area's requests —
 * device and phone sign-in, the user's info and settings.
 */
package viva.server;

import java.util.Random;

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
			JSONObject user = s.find("mine/users", "uid", r.uid());
			return user == null ? ReplacementServer.fail(-1, "用户不存在") : ReplacementServer.ok(user);
		});
		s.route("GET", "/json/user/usersettings.json", r -> {
			JSONObject user = s.find("mine/users", "uid", r.uid());
			return user == null ? ReplacementServer.fail(-1, "用户不存在")
					: ReplacementServer.ok(ReplacementServer.copy(user, "baseInfo", "pushSettings"));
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
		return ReplacementServer.ok(loginData(user));
	}

	/** A new user from a template of the content, with the next uid. */
	private static JSONObject newUser(ReplacementServer s, JSONObject template) throws Exception {
		JSONObject user = ReplacementServer.copy(template);
		user.put("uid", s.nextId("mine/users", "uid"));
		return s.add("mine/users", user);
	}

	private static JSONObject loginData(JSONObject user) throws Exception {
		return ReplacementServer.copy(user, "uid", "name", "portrait", "tk", "vip", "roleType", "subCount", "channels");
	}
}
