/*
 * Calls scrollStartPlay twice on a feed media view holding an ad with empty content, then counts
 * the children of the player container.
 */
package com.solnorix.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.solnorix.model.AdData;
import com.solnorix.model.AdContent;
import com.solnorix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A feed video ad started again while its player runs keeps that player on screen. */
@RunWith(RobolectricTestRunner.class)
public class AdFeedMediaViewTest {

	@Test
	public void startingTwiceKeepsThePlayerShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdFeedMediaView view = new AdFeedMediaView(activity);
		AdData data = new AdData();
		data.content = new AdContent();
		view.setAdData(data);
		view.scrollStartPlay();
		// The second call comes while the first player is already in place; a child count of one
		// shows it neither removed that player nor added another.
		view.scrollStartPlay();
		assertEquals(1, ((ViewGroup) view.findViewById(Utils.getId(activity, "layout_player"))).getChildCount());
	}
}
