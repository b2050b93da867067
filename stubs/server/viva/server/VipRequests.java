/*
 * Stand-in (part of the replacement server, see ReplacementServer): the 私塾 (vip) area's requests — magazines, courses, membership and payment, comics.
 */
package viva.server;

final class VipRequests {
	private VipRequests() {
	}

	static void register(ReplacementServer s) {
	}
}
