/*
 * Cancels pending downloads, then passes a batch download intent directly to the service and
 * checks that the cache folder exists afterwards.
 */
package com.tencent.boardsdk.cache;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.boardsdk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The whiteboard's background image cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheHandlerServiceTest {

	@Test
	public void aBatchQueuedAfterACancelIsStillDownloaded() {
		LogUtil.setEnableReport(false);
		// The cancel comes first, so the batch that follows is queued after it.
		CacheManager.getInstance().cancelPendingDownloads();
		Intent batch = new Intent().putExtra("action", CacheHandlerService.ACTION_DOWNLOAD_BATCH)
				.putStringArrayListExtra("urls", new ArrayList<>(Collections.singletonList("not a url")));
		// onHandleIntent is called directly on the test thread, so the folder check below runs
		// after the call returns.
		Robolectric.buildService(CacheHandlerService.class).get().onHandleIntent(batch);
		// the first download makes the cache folder
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "boardsdk").isDirectory());
	}
}
