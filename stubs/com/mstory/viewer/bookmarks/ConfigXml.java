// Stand-in for the mStory magazine viewer SDK (com.mstory.viewer.bookmarks.ConfigXml): the page to continue
// reading from, kept for the running app.
package com.mstory.viewer.bookmarks;

public class ConfigXml {
	private static long continuePage;

	public long getContinuePage() {
		return continuePage;
	}

	public void setConfig(long page) {
		continuePage = page;
	}
}
