package viva.reader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.meta.ShareModel;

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
}
