/*
 * Robolectric tests of ChannelManagerActivity, each run against a ReplacementServer that the
 * try-with-resources block closes at its end. The helper manager() reads user 1001's stored
 * channel items from the server and passes them in the intent, so the screen opens from the
 * server's own data whether or not anyone is signed in. The first test adds a channel, closes the
 * screen, and checks three things in turn: the result code, the server's stored list and the list
 * kept in shared preferences. The second test fakes a long press followed by a system cancel, and
 * checks that the floating drag copy leaves the window manager.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.SharedPreferencesUtil;
import viva.server.ReplacementServer;

/** Channel manager: the other channels come from the server; one added is kept, and the server keeps the user's order. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerActivityTest {
	@Test
	public void addedChannelIsSavedAndTheServerKeepsTheOrder() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			// The manager is built after sign-in, so the close-time save reaches the signed-in
			// user's record on the server.
			ChannelManagerActivity manager = manager(server);
			GridView chosen = manager.findViewById(R.id.user_sub_channel_view);
			// The chosen channels are listed before the ones not yet chosen, and every one is
			// awaited because the grids fill asynchronously.
			await(manager, "畅文", "科技", "体育", "旅行", "筛选");

			Launch.tap(manager, "旅行");
			// The user starts with three channels, so the tap is counted as done when the chosen
			// grid holds four.
			await(() -> chosen.getAdapter().getCount() == 4);
			manager.findViewById(R.id.close_button).performClick();
			// Only the value 10 that the activity sets on close is checked.
			assertEquals(10, shadowOf(manager).getResultCode());
			// The server is updated asynchronously after the close, so this polls until its stored
			// list grows from three items to four.
			await(() -> server.find("mine/users", "uid", 1001).optJSONObject("channels").optJSONArray("items").length() == 4);
			// Index 3 is the last of the four items, so the new channel is appended at the end
			// rather than inserted, and its id is 15.
			assertEquals(15, server.find("mine/users", "uid", 1001).getJSONObject("channels").getJSONArray("items").getJSONObject(3).getLong("id"));

			// Joining id and name into one string lets a single equality check cover the order,
			// the ids and the names.
			List<String> saved = new ArrayList<>();
			for (Subscription s : SharedPreferencesUtil.getSubscribeChannelList(RuntimeEnvironment.getApplication())) {
				saved.add(s.getId() + " " + s.getName());
			}
			assertEquals(List.of("50001 畅文", "12 科技", "7 体育", "15 旅行"), saved);
		}
	}

	@Test
	public void aDragTheSystemCancelsLeavesNoFloatingCopy() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ChannelManagerActivity manager = manager(server);
			GridView chosen = manager.findViewById(R.id.user_sub_channel_view);
			await(manager, "畅文", "科技", "体育");

			View channel = Launch.row(manager, R.id.user_sub_channel_view, "科技");
			// The touch point is the row's centre in grid coordinates, left edge plus half the
			// width; for example, a row at x 200 with width 160 gives 280.
			float x = channel.getX() + channel.getWidth() / 2f, y = channel.getY() + channel.getHeight() / 2f;
			long now = SystemClock.uptimeMillis();
			chosen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held down: a copy of the channel floats to be dragged
			// The shadow of the activity's window manager lists every view added to a window, and
			// the drag copy is among them.
			ShadowWindowManagerImpl windows = Shadow.extract(manager.getWindowManager());
			assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof ImageView));
			chosen.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_CANCEL, x, y, 0)); // another window takes the gesture
			// The grid must still show the same three channels after the cancelled gesture.
			await(manager, "畅文", "科技", "体育");
			assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof ImageView));
		}
	}

	/** The manager opened with the user's channels, as the home screen hands them on. */
	private static ChannelManagerActivity manager(ReplacementServer server) throws Exception {
		ArrayList<Subscription> mine = new ArrayList<>();
		// Each item is user 1001's stored channel JSON, turned into a Subscription in the same
		// order it is stored.
		JSONArray items = server.find("mine/users", "uid", 1001).getJSONObject("channels").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			Subscription channel = new Subscription();
			channel.parseJson(items.getJSONObject(i));
			mine.add(channel);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelManagerActivity.class).putExtra("subscriptionList", mine);
		// setup() takes the activity through create, start and resume, so the grids are laid out
		// before the test touches them.
		return Robolectric.buildActivity(ChannelManagerActivity.class, intent).setup().get();
	}
}
