/*
 * Drives VideoHelper through a feed video's life in a Robolectric activity. play places the
 * invisible container inside a FrameLayout root at the video's width and y position and shows it.
 * The player's listener callbacks then switch to full screen in landscape and back to portrait,
 * and completion hides the container and removes the player. The listener is read from the
 * player's private mListener field, so the test fires the same callbacks the player would.
 */
package viva.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A feed video: the player opens over its item, goes full screen and back, and closes at the end. */
@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {

	@Test
	public void feedVideoPlaysZoomsAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		LinearLayout container = new LinearLayout(activity);
		// The container needs FrameLayout.LayoutParams because the test casts its params to read
		// the top margin after play.
		root.addView(container, new FrameLayout.LayoutParams(10, 10));
		activity.setContentView(root);
		container.setVisibility(View.INVISIBLE);
		VivaPlayerView player = new VivaPlayerView(activity, true);
		container.addView(player);

		VivaVideo video = new VivaVideo("https://video.example/v.mp4", "", 60, "title");
		video.width = 320;
		video.height = 180;
		video.yPosition = 400;
		VideoHelper.play(video, player, activity, container, activity.getWindow(), 5);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(320, at.width);
		assertEquals(400, at.topMargin);

		VivaPlayerView.PlayerViewListener listener = ReflectionHelpers.getField(player, "mListener");
		listener.onZoomOut();
		assertTrue(VideoHelper.isFeedFullScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
		listener.onZoomIn();
		assertFalse(VideoHelper.isFeedFullScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Leaving full screen restores the item's own size, here the video's height of 180 rather
		// than MATCH_PARENT.
		assertEquals(180, container.getLayoutParams().height);

		listener.onComplete();
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertEquals(0, container.getChildCount());
	}
}
