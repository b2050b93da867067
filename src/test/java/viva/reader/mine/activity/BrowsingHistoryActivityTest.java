/*
 * Opens 浏览历史 from the mine tab and checks that the reader's two newest history entries on the
 * server are shown. It then deletes the first one through its long-press dialog. The deletion is
 * checked both in the server's mine/history store and on the screen.
 */
package viva.reader.mine.activity;

import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.support.v4.app.DialogFragment;
import android.widget.ExpandableListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.meta.topic.TopicItem;
import viva.server.ReplacementServer;

/** Browsing history from the mine tab: what the reader read, newest first by day; a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingHistoryActivityTest {

	@Test
	public void historyShowsWhatWasReadAndALongPressDeletesIt() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_history));
			BrowsingHistoryActivity history = Launch.opened(BrowsingHistoryActivity.class);
			// This assumes select returns this reader's history newest first, so index 0 is the
			// first child of the first group.
			String newest = server.select("mine/history", "uid", 1001).get(0).getString("title");
			String next = server.select("mine/history", "uid", 1001).get(1).getString("title");
			await(() -> shown(history).containsAll(List.of(newest, next)));

			ExpandableListView list = history.findViewById(R.id.history_listview);
			// onLongClick is called directly with the adapter's item, skipping a real touch. Child
			// (0, 0) is the newest entry.
			history.onLongClick((TopicItem) list.getExpandableListAdapter().getChild(0, 0));
			// The confirm dialog is shown through the main looper, so the looper must run before
			// findFragmentByTag can find alert.
			ShadowLooper.idleMainLooper();
			((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("alert")).getDialog()
					.findViewById(R.id.dialog_button_right).performClick();
			// Both conditions must hold: the record is gone from the server and the row has left
			// the list.
			await(() -> server.find("mine/history", "title", newest) == null && !shown(history).contains(newest));
			// Only the pressed entry goes, and the next one stays shown.
			assertTrue(shown(history).contains(next));
		}
	}
}
