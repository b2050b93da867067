/*
 * Stand-in (part of the replacement server, see ReplacementServer): music, ads (the ad host at
 * /ad), the live room and the background services' requests.
 */
package viva.server;

final class OtherRequests {
	private OtherRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/v7/gift/list", r -> ReplacementServer.ok(s.object("other/gifts")));
	}
}
