// Stand-in for the mStory magazine viewer SDK (com.mstory.theme.Toolbar): the viewer screen's controller.
package com.mstory.theme;

import android.content.BroadcastReceiver;
import android.content.Intent;

public interface Toolbar {
	/** 1 when the magazine in the intent can be opened, a negative error code otherwise. */
	int setActivityIntent(Intent intent);

	BroadcastReceiver getBroadcastReveiver();

	void doParsing();

	boolean isError();

	void make();

	void movePage(int page);

	long getCurrentPage();

	void onDestroy();

	void onPause();

	void onResume();

	boolean onBackPressed();

	void setThumbnail(String thumbnail, int page, int total);
}
