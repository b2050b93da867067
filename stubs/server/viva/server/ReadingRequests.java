/*
 * Stand-in (part of the replacement server, see ReplacementServer): the reading area's requests — articles, comments, pictures, votes, videos.
 */
package viva.server;

final class ReadingRequests {
	private ReadingRequests() {
	}

	static void register(ReplacementServer s) {
	}
}
