package com.solnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;

/** Setting up a live push: title and cover are required; the verify server's answer opens the push screen or is shown. */
@RunWith(RobolectricTestRunner.class)
public class LivePushPersonalVerifyActivityTest {
	private HttpServer server;
	private volatile String answer;
	private volatile String query;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/verify", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			try (InputStream in = exchange.getRequestBody()) {
				in.readAllBytes();
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void titleAndCoverRequiredThenServerAnswerOpensPush() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LivePushPersonalVerifyActivity.forward(host, "http://127.0.0.1:" + server.getAddress().getPort() + "/verify?uid=9");
		Activity screen = Robolectric.buildActivity(LivePushPersonalVerifyActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.btn_gorecord).performClick();
		assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_key)).setText(" 春游 ");
		screen.findViewById(R.id.btn_gorecord).performClick();
		assertEquals("请设置封面图", ShadowToast.getTextOfLatestToast());

		// the user picks a cover from the gallery
		screen.findViewById(R.id.tv_upload).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(app.getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		answer = "{\"code\":1001,\"message\":\"未通过认证\"}";
		record(screen);
		assertEquals("未通过认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(query, query.endsWith("uid=9&title=%E6%98%A5%E6%B8%B8"));

		answer = "{\"code\":0,\"data\":{\"status\":1,\"pushUrl\":\"rtmp://push.example/live/9\"}}";
		record(screen);
		Intent push = shadowOf(screen).getNextStartedActivity();
		assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("rtmp://push.example/live/9", push.getStringExtra("url"));
	}

	private static void record(Activity screen) throws InterruptedException {
		ShadowToast.reset();
		screen.findViewById(R.id.btn_gorecord).performClick();
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null
				&& shadowOf(screen).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100); // the upload runs on an AsyncTask thread
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
