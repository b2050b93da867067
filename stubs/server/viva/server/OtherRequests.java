/*
 * Stand-in (part of the replacement server, see ReplacementServer): music, ads (the ad host at
 * /ad), the live room and the background services' requests.
 */
package viva.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class OtherRequests {
	private OtherRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/v7/gift/list", r -> ReplacementServer.ok(s.object("other/gifts")));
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
}
