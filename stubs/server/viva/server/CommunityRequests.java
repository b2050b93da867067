/*
 * Stand-in (part of the replacement server, see ReplacementServer): the community area's requests — topics, contests, rankings, record sets, short videos.
 */
package viva.server;

final class CommunityRequests {
	private CommunityRequests() {
	}

	static void register(ReplacementServer s) {
	}
}
