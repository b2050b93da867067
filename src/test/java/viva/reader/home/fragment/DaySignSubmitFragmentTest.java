/*
 * Robolectric tests of the daily-sign screens against the replacement server, signed in by phone
 * number. Each test opens CalenderSignContainerActivity with "type" -1 and waits for text taken
 * from the first news/signs record. The first test opens that sign in DayLabelActivity, saves its
 * picture while the share sheet closes, then taps the calendar's picture row to reach the readers'
 * contributions and the user's own. The second adds a newer sign on the server, refreshes the
 * calendar, and checks that the row count is unchanged.
 */
package viva.reader.home.fragment;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.activity.DayLabelActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.Launch;
import viva.reader.home.activity.CalenderSignContainerActivity;
import viva.reader.meta.ShareModel;
import viva.reader.util.AppUtil;
import viva.reader.widget.XListView;
import viva.server.ReplacementServer;

/** Daily signs: the calendar of signs, one sign, the readers' contributions and the user's own. */
@RunWith(RobolectricTestRunner.class)
public class DaySignSubmitFragmentTest {
	@Test
	public void calendarLeadsToASignAndToReadersAndOwnContributions() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderSignContainerActivity.class).putExtra("type", -1);
			CalenderSignContainerActivity signs = Robolectric.buildActivity(CalenderSignContainerActivity.class, intent).setup().get();
			// The first news/signs record is the one the calendar is expected to show as today's
			// sign.
			JSONObject today = server.all("news/signs").get(0);
			Launch.await(signs, "日签", today.getString("content"), today.getString("author"), "13", "2025.12");

			Launch.tap(signs, today.getString("content"));
			DayLabelActivity sign = Launch.opened(DayLabelActivity.class);
			Launch.await(sign, today.getString("content"), "冬月廿四");
			// the sign's picture saved, the share sheet closed before the save answers
			ShareMenuFragment.newInstance(new ShareModel(3), DayLabelActivity.TAG).show(sign.getSupportFragmentManager());
			ShadowLooper.idleMainLooper();
			Launch.tap(sign.findViewById(R.id.day_label_download));
			// A task queued behind the save; awaiting it means, with tasks run in order, that the
			// save's background work is done before the sheet is popped.
			CountDownLatch saved = new CountDownLatch(1);
			AppUtil.startUnImportTask(saved::countDown);
			saved.await();
			sign.getSupportFragmentManager().popBackStackImmediate();
			// Only now does the main looper run the save's reply, with the sheet already gone.
			ShadowLooper.idleMainLooper();

			ListView calendar = signs.findViewById(R.id.my_calendar_list_view);
			// Only the visible children are scanned; the picture row is the one that is an
			// ImageView.
			for (int i = 0; i < calendar.getChildCount(); i++) {
				if (calendar.getChildAt(i) instanceof ImageView) {
					calendar.getChildAt(i).performClick(); // the season picture above the signs
				}
			}
			Launch.await(signs, "日签投稿", "读者小林", "清晨的第一缕阳光落在书页上。");
			Launch.tap(signs, "我的投稿");
			Launch.await(signs, "我的投稿", "画一片雪花，送给冬天。");
		}
	}

	@Test
	public void pullToRefreshKeepsTheListedSigns() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalenderSignContainerActivity.class).putExtra("type", -1);
			CalenderSignContainerActivity signs = Robolectric.buildActivity(CalenderSignContainerActivity.class, intent).setup().get();
			JSONObject today = server.all("news/signs").get(0);
			Launch.await(signs, today.getString("content"));
			XListView calendar = signs.findViewById(R.id.my_calendar_list_view);
			// The row count before the refresh, used to check that the refresh replaces rows
			// instead of adding to them.
			int rows = calendar.getCount();
			// A copy of today's sign with id 513, content 新的一天 and a time 86400000 ms (24 hours)
			// later.
			server.add("news/signs", ReplacementServer.copy(today).put("id", 513).put("time", today.getLong("time") + 86400000L).put("content", "新的一天"));
			((MyCalendarlistFragment) signs.getSupportFragmentManager().findFragmentById(R.id.calender_sign_container)).onRefresh(calendar);
			Launch.await(signs, "新的一天");
			assertEquals(rows, calendar.getCount());
		}
	}
}
