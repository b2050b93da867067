/*
 * Robolectric tests that start LivePushActivity through its forward helper with a given push
 * address. They drive it by clicking its control, beauty, flash and close views. Results are read
 * from toasts, image resources, view visibility, the pusher's isPushing and private fields read by
 * reflection. Each test builds a throwaway host activity, takes the intent forward started from it
 * and sets up the push screen with that intent. After each start the main looper idles for a
 * second so posted work runs before the checks.
 */
package com.solnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.tencent.rtmp.TXLivePusher;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;

/** The push screen: only rtmp addresses start; 开播 and 停播 start and stop the push; a dropped stream stops it; close asks, then leaves. */
@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {

	@Test
	public void nonRtmpAddressIsRefused() {
		Activity push = open("http://push.example/live/9");
		push.findViewById(R.id.layout_control).performClick();
		// The refusal appears only as a toast; this test does not check the pusher.
		assertEquals("推流地址不合法，目前支持rtmp推流!", ShadowToast.getTextOfLatestToast());
	}

	/** 开播 pushes under 停播, with 美颜 and 闪光 at hand; 停播 stops and 开播 pushes again; a dropped stream stops it. */
	@Test
	public void pushStopsAndStartsAgainThenADroppedStreamStopsItAndCloseAsksFirst() {
		// The push still starts with a ### suffix after the rtmp address, as the checks below
		// show.
		Activity push = open("rtmp://push.example/live/9###backup");
		// The pusher is fetched once by reflection, so the same object is expected to stop and
		// push again.
		TXLivePusher pusher = ReflectionHelpers.getField(push, "mLivePusher");
		View control = push.findViewById(R.id.layout_control);
		control.performClick(); // 开播
		// Starting involves posted work, so the looper runs before pushing is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(pusher.isPushing());
		assertEquals(R.drawable.player_record_stop, picture(push, R.id.iv_control)); // 停播
		push.findViewById(R.id.layout_beauty).performClick();
		push.findViewById(R.id.layout_flash).performClick();
		assertEquals(R.drawable.player_record_beauty_on, picture(push, R.id.iv_beauty));
		assertEquals(R.drawable.player_record_flash_on, picture(push, R.id.iv_flash));
		// No toast has appeared since the test began, so neither the start nor the two toggles
		// reported anything.
		assertNull(ShadowToast.getTextOfLatestToast());

		control.performClick(); // 停播
		assertFalse(pusher.isPushing());
		assertEquals(R.drawable.player_record_start, picture(push, R.id.iv_control));
		assertEquals(View.GONE, push.findViewById(R.id.captureView).getVisibility());
		control.performClick(); // 开播
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(pusher.isPushing());
		assertEquals(View.VISIBLE, push.findViewById(R.id.captureView).getVisibility());
		// Still no toast, so the stop and the restart reported nothing.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The event bundle carries only a message; the activity is expected to show it as a toast
		// and stop the push.
		Bundle dropped = new Bundle();
		dropped.putString("EVT_MSG", "网络断连");
		((LivePushActivity) push).onPushEvent(-1307, dropped); // the engine's dropped stream
		assertEquals("网络断连", ShadowToast.getTextOfLatestToast());
		assertFalse(pusher.isPushing());
		assertEquals(View.GONE, push.findViewById(R.id.captureView).getVisibility());

		push.findViewById(R.id.layout_close).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认停止摄录并返回吗？", shadowOf(ask).getMessage().toString());
		// Confirming the dialog and then idling the looper is what finishes the screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(push.isFinishing());
	}

	/** A call that rings and is rejected while the page stays in front leaves no automatic close pending. */
	@Test
	public void aRejectedCallLeavesNoClosePending() {
		Activity push = open("rtmp://push.example/live/9");
		push.findViewById(R.id.layout_control).performClick(); // 开播
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) push.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing and then idle, with no off-hook in between, stands for a rejected call; mTimer
		// must still be null afterwards.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull("no close pending", ReflectionHelpers.getField(push, "mTimer"));
	}

	/** The picture the image view shows. */
	private static int picture(Activity screen, int id) {
		// The shadow records which drawable resource the image view was given, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Activity open(String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// forward only starts an intent; its remaining arguments stay fixed across all tests.
		LivePushActivity.forward(host, url, 2, false, "");
		// The intent that forward started is used to build a real LivePushActivity, so the screen
		// reads the extras forward put in.
		return Robolectric.buildActivity(LivePushActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}
}
