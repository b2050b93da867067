package viva.reader.shortvideo.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** The short videos the community feed opens: the channel's videos from the server, and a signed-in reader's record button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VideoListActivityTest {

	@Test
	public void videoListShowsTheChannelAndRecordOpensTheRecorder() throws Exception {
		Launch.hostTabActivities(); // LocalActivityManager reaches the system context, which Robolectric leaves unset
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			Launch.apart(); // invoke() drops taps that follow one another too fast
			VideoListActivity.invoke(host, false, null); // the feed's short-video row (action 129)
			VideoListActivity list = Launch.opened(VideoListActivity.class);
			String first = server.all("feed/174785").get(0).getJSONArray("items").getJSONObject(0).getString("desc");
			Launch.await(() -> Launch.shown(list).contains(first));

			list.findViewById(R.id.video_list_record).performClick();
			ShadowLooper.idleMainLooper();
			DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
			agreement.getDialog().findViewById(R.id.dialog_right_button).performClick();
			VideoRecordActivity recorder = Launch.opened(VideoRecordActivity.class);
			assertFalse(recorder.isFinishing());
		}
	}
}
