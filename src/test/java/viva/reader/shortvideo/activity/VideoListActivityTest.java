package viva.reader.shortvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.HostPackageManager;

/** A shared short video opened without a network: the screen says it failed and a retry stays offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VideoListActivityTest {

	@Test
	public void singleVideoOfflineShowsFailure() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// LocalActivityManager reaches the system context, which Robolectric leaves unset
		Object thread = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // invoke() drops taps that follow one another too fast
		VideoListActivity.invoke(host, true, "12345");
		VideoListActivity page = Robolectric.buildActivity(VideoListActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		for (int i = 0; i < 30 && page.findViewById(R.id.video_list_errordata).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100); // the request runs on an io thread
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(View.VISIBLE, page.findViewById(R.id.video_list_errordata).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.net_connection_linearlayout).getVisibility());
		assertEquals(View.GONE, ((View) ReflectionHelpers.getField(page, "imageView")).getVisibility());

		page.findViewById(R.id.discover_net_error_flush_text).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.discover_net_error_flush_text).getVisibility());
	}
}
