// Stand-in for the mStory magazine viewer SDK (com.mstory.spsviewer.ViewerActivity), which no registry serves:
// only the extra naming the page to open is used.
package com.mstory.spsviewer;

import android.app.Activity;

public class ViewerActivity extends Activity {
	public static final String EXTRA_MOVE_PAGE = "EXTRA_MOVE_PAGE";
}
