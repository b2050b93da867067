/*
 * Clicks the ad player's volume button twice and checks, through an overridden tracking hook, what
 * each click reported.
 */
package com.solnorix.player.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.solnorix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad player's volume button reports mute when it mutes and unmute when it unmutes. */
@RunWith(RobolectricTestRunner.class)
public class VivaAdPlayerViewTest {

	@Test
	public void volumeButtonReportsMuteThenUnmute() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder reported = new StringBuilder();
		// The anonymous subclass replaces trackingEvents so each call appends the words for the
		// flags it received; a call with neither flag adds nothing, so only mute and unmute
		// reports appear in the string.
		VivaAdPlayerView view = new VivaAdPlayerView(activity) {
			@Override
			public void trackingEvents(int time, boolean isReplay, boolean isMute, boolean isUnMute) {
				reported.append(isMute ? "mute " : "").append(isUnMute ? "unmute " : "");
			}
		};
		view.create();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to a nonzero volume first, so the first click starts from sound
		// on.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		view.findViewById(Utils.getId(activity, "layout_volume")).performClick();
		view.findViewById(Utils.getId(activity, "layout_volume")).performClick();
		// Each flag adds its word plus a trailing space, so one mute followed by one unmute gives
		// exactly "mute unmute ".
		assertEquals("mute unmute ", reported.toString());
	}
}
