// Stand-in for the mStory magazine viewer SDK (com.mstory.theme.ToolBarBase): the viewer's page area and tools.
// The viewer engine is proprietary and served by no registry, so no magazine can be opened here:
// setActivityIntent answers -1 (the app then shows its error dialog), nothing is parsed or drawn, and the page
// stays 0.
package com.mstory.theme;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

public class ToolBarBase extends RelativeLayout {
	private static final int CANNOT_OPEN = -1;

	protected Navigator mMainNavigator = new Navigator();
	protected Book mBook = new Book();
	private int currentPage;

	public ToolBarBase(Activity activity) {
		super(activity);
	}

	public int setActivityIntent(Intent intent) {
		return CANNOT_OPEN;
	}

	public void doParsing() {
	}

	public boolean isError() {
		return true;
	}

	public void make() {
	}

	protected void setPageViewerMargin() {
	}

	protected void createPageViewer() {
	}

	protected void createWebLayout() {
	}

	protected void createThemeToolsLayout() {
	}

	protected void showHideNavigator() {
		mMainNavigator.visible = !mMainNavigator.visible;
	}

	public void movePage(int page) {
		currentPage = Math.max(0, Math.min(page, mBook.mChapterList.size() - 1));
	}

	public long getCurrentPage() {
		return currentPage;
	}

	/** False: the viewer has no open layer of its own to close. */
	public boolean onBackPressed() {
		return false;
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** The page thumbnails strip. */
	public static class Navigator {
		boolean visible;

		public void setThumbnail(List<String> chapters) {
		}
	}

	/** The opened magazine: none here, so no chapters. */
	public static class Book {
		public List<String> mChapterList = new ArrayList<String>();
	}
}
