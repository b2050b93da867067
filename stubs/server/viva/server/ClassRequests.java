/*
 * Stand-in (part of the replacement server, see ReplacementServer): the class area's requests
 * (host + /artcourse/...).
 */
package viva.server;

final class ClassRequests {
	private ClassRequests() {
	}

	static void register(ReplacementServer s) {
		s.route("GET", "/artcourse/rally", r -> ReplacementServer.ok(s.list("class/rally")));
		s.route("GET", "/artcourse/courseCategory", r -> ReplacementServer.ok(s.list("class/categories")));
	}
}
