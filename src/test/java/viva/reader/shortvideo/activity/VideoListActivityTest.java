package viva.reader.shortvideo.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import java.time.Duration;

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
import viva.reader.home.activity.CommunityScreens;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.server.ReplacementServer;

/** The short videos the community feed opens: the channel's videos from the server, and a signed-in reader's record button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VideoListActivityTest {

	@Test
	public void videoListShowsTheChannelAndRecordOpensTheRecorder() throws Exception {
		// LocalActivityManager reaches the system context, which Robolectric leaves unset
		Object thread = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		try (ReplacementServer server = CommunityScreens.server()) {
			CommunityScreens.signIn(server, 1001);
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L); // taps of earlier tests
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // invoke() drops taps that follow one another too fast
			VideoListActivity.invoke(host, false, null); // the feed's short-video row (action 129)
			VideoListActivity list = CommunityScreens.opened(host, VideoListActivity.class);
			String first = server.all("feed/174785").get(0).getJSONArray("items").getJSONObject(0).getString("desc");
			TestServer.await(() -> CommunityScreens.shown(list).contains(first));

			list.findViewById(R.id.video_list_record).performClick();
			ShadowLooper.idleMainLooper();
			DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
			agreement.getDialog().findViewById(R.id.dialog_right_button).performClick();
			VideoRecordActivity recorder = CommunityScreens.opened(list, VideoRecordActivity.class);
			assertFalse(recorder.isFinishing());
		} finally {
			RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
		}
	}
}
