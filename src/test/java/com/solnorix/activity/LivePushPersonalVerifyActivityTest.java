/*
 * Drives the app from the home screen through the sports channel's live list and the live
 * agreement into the live setup screen. A Launch session holds the ReplacementServer, and
 * try-with-resources closes them. Camera, audio and storage permissions and a connected Wi-Fi
 * network are set on the shadowed application before the launch. The record button is pressed
 * three times: with nothing filled in, then with only a title, then through record() once a cover
 * has come back from the gallery pick. The last press must start LivePushActivity at an rtmp
 * address ending in the id of the live the server stored.
 */
package com.solnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.server.ReplacementServer;

/**
 * Setting up a live push from 体育's live list: 创建直播 shows the live agreement, 同意 opens the setup; title and
 * cover are required; the server's new live opens the push screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class LivePushPersonalVerifyActivityTest {

	@Test
	public void titleAndCoverRequiredThenServerAnswerOpensPush() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Active network is Wi-Fi in the CONNECTED state, with subtype 0 and marked available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try (Launch start = Launch.toHome()) {
			ReplacementServer server = start.server;
			// The live's owner is checked at the end as uid 1001, the server's record for this
			// signed-in number.
			Launch.signIn(server, "13800000001");
			start.channels(3).setCurrentItem(2, false); // 体育, the third channel
			Launch.await(() -> Launch.shown(start.home.get()).contains("晨跑电台：五公里配速怎么练")); // the channel's head
			Launch.tap(start.home.get(), "我来直播：运动达人开播啦");
			MagPayTypeListActivity lives = Launch.opened(MagPayTypeListActivity.class);
			Launch.tap(lives.findViewById(R.id.create_live_img)); // 创建直播: its agreement first
			// Runs the posted fragment transaction, so the agreement's DialogFragment is attached
			// before the lookup by the "dialog" tag.
			ShadowLooper.idleMainLooper();
			Dialog agreement = ((DialogFragment) lives.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
			assertTrue(Launch.assetPage(agreement.findViewById(R.id.user_agreement_desc)).contains("<title>直播协议</title>"));
			Launch.tap(agreement.findViewById(R.id.dialog_right_button)); // 同意
			Activity screen = Launch.opened(LivePushPersonalVerifyActivity.class);

			screen.findViewById(R.id.btn_gorecord).performClick();
			assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
			((EditText) screen.findViewById(R.id.et_key)).setText(" 春游 ");
			// The title keeps its surrounding spaces; the toast now asks for the cover, so the
			// title check has passed.
			screen.findViewById(R.id.btn_gorecord).performClick();
			assertEquals("请设置封面图", ShadowToast.getTextOfLatestToast());

			// the user picks a cover from the gallery
			screen.findViewById(R.id.tv_upload).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so the same
			// intent is not seen again later.
			Intent pick = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File picture = new File(app.getCacheDir(), "cover.jpg");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				// Writes a real 40x20 JPEG at quality 90, so the returned file URI points at an
				// image that can be decoded.
				Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// Hands the pick intent's result back to the screen with RESULT_OK and the file URI as
			// its data.
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

			// the new live joins its category's lives and opens the push screen at its address
			record(screen);
			Intent push = shadowOf(screen).getNextStartedActivity();
			assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
			JSONObject live = server.find("other/lives", "title", "春游");
			// The port may be any number; the failure message is the URL itself, so a mismatch
			// shows what was started.
			assertTrue(push.getStringExtra("url"), push.getStringExtra("url").matches("rtmp://127\\.0\\.0\\.1:\\d+/live/" + live.getString("id")));
			assertEquals(1001, live.getInt("uid"));
		}
	}

	/**
	 * Clears the queue of started activities, presses record and polls for up to 50 rounds of 100
	 * ms. It stops at the first toast or started activity; the caller then reads that intent.
	 */
	private static void record(Activity screen) throws InterruptedException {
		// Without the reset, the earlier cover toast would already be non-null and end the wait
		// before the upload answers.
		ShadowToast.reset();
		// The body is empty on purpose: each call removes one queued intent until none is left.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// what the home opened meanwhile (the day's label) is not the upload's answer
		}
		screen.findViewById(R.id.btn_gorecord).performClick();
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null
				&& shadowOf(screen).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100); // the upload runs on an AsyncTask thread
			// Each round also runs main-looper work up to one second ahead, so callbacks posted by
			// the upload thread are delivered.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
