package com.solnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;

/** The push screen: only rtmp addresses start; a dropped stream stops the push; close asks, then leaves. */
@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {

	@Test
	public void nonRtmpAddressIsRefused() {
		Activity push = open("http://push.example/live/9");
		push.findViewById(R.id.layout_control).performClick();
		assertEquals("推流地址不合法，目前支持rtmp推流!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void droppedStreamStopsPushAndCloseAsksFirst() {
		Activity push = open("rtmp://push.example/live/9###backup");
		push.findViewById(R.id.layout_control).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("no stream", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, push.findViewById(R.id.captureView).getVisibility());

		push.findViewById(R.id.layout_close).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认停止摄录并返回吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(push.isFinishing());
	}

	private static Activity open(String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LivePushActivity.forward(host, url, 2, false, "");
		return Robolectric.buildActivity(LivePushActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}
}
