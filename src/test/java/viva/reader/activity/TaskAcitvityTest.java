/*
 * Tests the achievements screen reached from the fourth cell of the mine grid (index 3). With the
 * server up, the screen lists the tasks and the user's gold, and clicking a task's progress claims
 * its award. With the server closed, the error view shows and the loading dialog is no longer
 * showing. Both tests sign in the same user before building the mine screen.
 */
package viva.reader.activity;

import static org.junit.Assert.assertFalse;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** 成就 from the mine tab: the server's tasks with the reader's progress, and claiming a finished task's gold. */
@RunWith(RobolectricTestRunner.class)
public class TaskAcitvityTest {

	@Test
	public void tasksShowAndAFinishedOnesGoldIsClaimed() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(3).performClick(); // 成就
			TaskAcitvity tasks = Launch.opened(TaskAcitvity.class);
			// 860 is the gold the signed-in user is expected to start with; the claim below adds
			// to it.
			await(() -> shown(tasks).containsAll(List.of("每日签到", "阅读三篇文章", "860")));

			JSONObject task = server.find("mine/tasks", "title", "阅读三篇文章");
			ExpandableListView list = tasks.findViewById(R.id.task_list_layout_show_detail_list);
			// The row view can exist before its data is bound. The wait below therefore confirms
			// the row holds the server's 阅读三篇文章 before it is clicked.
			View row = list.getChildAt(2); // the daily group's header, then its first two tasks
			await(() -> ((TextView) row.findViewById(R.id.task_list_layout_show_item_detail_name)).getText().toString().equals(task.optString("title")));
			row.findViewById(R.id.task_list_layout_show_item_detail_progress).performClick();
			// The expected total comes from the server's award. For example, an awardCount of 20
			// gives 860 + 20 = 880.
			int gold = 860 + task.getInt("awardCount");
			// The new total must be both stored for user 1001 and shown on screen, so the claim is
			// checked on each side.
			await(() -> server.find("mine/users", "uid", 1001).optInt("currency") == gold
					&& shown(tasks).contains(String.valueOf(gold)));
		}
	}

	@Test
	public void aFailedLoadShowsTheErrorPageWithoutItsLoadingDialog() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			// The server is closed after the mine screen is built, so only the achievements load
			// fails.
			server.close(); // the network is gone
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(3).performClick(); // 成就
			TaskAcitvity tasks = Launch.opened(TaskAcitvity.class);
			await(() -> tasks.findViewById(R.id.task_webview).getVisibility() == View.VISIBLE);
			// The latest dialog is taken to be the loading dialog, and it must not still be
			// showing once the error view is visible.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
