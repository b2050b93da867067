package viva.reader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.Launch;
import viva.reader.meta.ShareModel;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;

/** Sharing to Weibo: the screen the system rebuilds as the Weibo client answers handles that answer and shares no second time. */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

	@Test
	public void rebuiltOnTheAnswerSharesNoSecondTime() {
		Intent share = new Intent().putExtra("shareModel", new ShareModel(1));
		Robolectric.buildActivity(WBShareActivity.class, share).create(new Bundle());
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount()); // no second share, so none of its outcomes
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void defaultShareImageIsSavedAgainAfterTheCacheIsCleared() throws Exception {
		for (int i = 0; i < 2; i++) { // the second time as the user shares after clearing the cache
			FileUtil.instance().clearCache();
			GlideUtil.loadLocalShareImg(RuntimeEnvironment.getApplication(), R.drawable.share_default_launcher, "shareimg1");
			Launch.await(() -> !CommonUtils.getViodePic("shareimg1").isEmpty());
		}
	}
}
