/*
 * Opens VideoActivity either from article 1103's page through its v5_video call or through
 * VideoActivity.invoke from a bare host, then drives the shadow VideoView's listeners and the
 * activity lifecycle. The tests check the video path, that completion, an error and the close
 * button each finish the screen, that a seek position survives recreation, and that the network
 * callback registered while open is removed after close and acts only on the main thread.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** The plain video screen an article's page opens: plays its video, closes at the end or on an error, resumes after recreation. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	/**
	 * invoke records the started intent on the host's shadow; building from that intent gives the
	 * activity the same extras a real launch would.
	 */
	private static ActivityController<VideoActivity> start() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		VideoActivity.invoke(host, "https://video.example/a.mp4");
		return Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	/** The video link of article 1103's page from the server opens its video. */
	@Test
	public void articleVideoPlaysAndClosesAtTheEnd() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity article = Reading.article(1103);
			WebView web = article.findViewById(R.id.fragment_content);
			// Runs the page's "v5_video" hook in the web view; idling the main looper lets the
			// resulting startActivity happen before the intent is read.
			Reading.call(web, Reading.page(web), "v5_video");
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(article).getNextStartedActivity();
			VideoActivity page = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			ShadowVideoView video = shadowOf((VideoView) page.findViewById(R.id.videoview));
			// The path is the server base plus the article's video path, which shows the link came
			// from the page served for article 1103.
			assertEquals(server.base() + "/video/article1103.mp4", video.getVideoPath());
			assertEquals(ShadowVideoView.START, video.getPrevVideoState());
			// The completion listener is called with null, and the screen must finish with the
			// video stopped.
			video.getOnCompletionListener().onCompletion(null);
			assertTrue(page.isFinishing());
			assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

			// Each case uses a fresh activity from the same intent, because the first one is
			// already finishing.
			VideoActivity failing = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			shadowOf((VideoView) failing.findViewById(R.id.videoview)).getOnErrorListener().onError(null, 1, 0);
			assertTrue(failing.isFinishing());

			VideoActivity closing = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			closing.findViewById(R.id.video_linelayout_close).performClick();
			assertTrue(closing.isFinishing());
		}
	}

	@Test
	public void recreatedScreenResumesAtSavedPosition() {
		ActivityController<VideoActivity> controller = start();
		VideoView view = controller.get().findViewById(R.id.videoview);
		// Seeks to 4200 ms before pausing, so the saved state holds that position.
		view.seekTo(4200);
		controller.pause();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		ActivityController<VideoActivity> again = Robolectric.buildActivity(VideoActivity.class,
				controller.getIntent()).setup(state);
		assertEquals(4200, ((VideoView) again.get().findViewById(R.id.videoview)).getCurrentPosition());
	}

	@Test
	public void closedScreenStopsListeningToTheNetwork() {
		ActivityController<VideoActivity> controller = start();
		ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// One network callback is registered while the screen is open, and none remain after close
		// and full teardown.
		assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
		controller.get().findViewById(R.id.video_linelayout_close).performClick();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void mobileNetworkPausesTheVideoOnTheMainThread() throws Exception {
		ActivityController<VideoActivity> controller = start();
		ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.videoview));
		// Records the state before the callback so the next check can show nothing changed off the
		// main thread.
		int playing = video.getCurrentVideoState();
		// the device's connectivity thread reports the mobile network
		Thread thread = new Thread(() -> shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(null));
		// join waits until the callback has run on the other thread before the state is checked.
		thread.start();
		thread.join();
		// The state is unchanged right after the callback; only after the main looper runs is the
		// video paused and the mobile network toast shown.
		assertEquals(playing, video.getCurrentVideoState());
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(controller.get().getString(R.string.live_detail_net_switch_to_mobile_toast), ShadowToast.getTextOfLatestToast());
	}
}
