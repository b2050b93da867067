/*
 * Walks from the magazine screen's course page to the full category list and then to one tag's
 * course list, checking each screen against a replacement server. The single test runs inside the
 * server's try block, so every request the screens make is recorded in server.asked, and the last
 * assertion reads it. Each check first waits with Launch.await, because the lists fill in after
 * their activity opens.
 */
package viva.reader.member.activity;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** Course categories: 全部分类 on the course page opens the server's categories with their courses; a tag of the picker lists its courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseSortListActivityTest {

	@Test
	public void allCategoriesThenATag() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.vip_kecheng_text).performClick();
			Launch.await(() -> Launch.shown(vip).contains("全部分类"));
			RecyclerView categories = VipActivityTest.page(vip, 1).findViewById(R.id.recycler_view);
			// This relies on the 全部分类 entry being the category row's last child, so a later entry
			// in that row would turn this into a tap on something else.
			categories.getChildAt(categories.getChildCount() - 1).performClick(); // 全部分类
			CourseSortListActivity sorts = Launch.opened(CourseSortListActivity.class);
			Launch.await(() -> Launch.shown(sorts).contains("儿童简笔画"));
			ViewGroup tabs = sorts.findViewById(R.id.changdu_tab_list);
			// Tab 1's left edge may sit at most one pixel left of tab 0's right edge, which rules
			// out tabs stacked in a column.
			assertTrue(tabs.getChildCount() == 4 && tabs.getChildAt(1).getLeft() > tabs.getChildAt(0).getRight() - 1); // 绘画 摄影 书法 音乐, side by side
			assertTrue(Launch.shown(sorts).containsAll(List.of("分类", "绘画", "音乐", "水彩风景十二讲")));

			sorts.findViewById(R.id.open_channel_btn).performClick();
			Launch.await(() -> Launch.shown(sorts).containsAll(List.of("标签", "手机摄影", "人像")));
			ViewGroup tags = sorts.findViewById(R.id.tag_flow_layout);
			View watercolour = tags.getChildAt(1); // 水彩
			watercolour.performClick();
			// The tag opens another CourseSortListActivity, the one whose list the tag's request
			// fills.
			CourseSortListActivity tag = Launch.opened(CourseSortListActivity.class);
			Launch.await(() -> Launch.shown(tag).contains("水彩风景十二讲"));
			assertTrue(Launch.shown(tag).containsAll(List.of("标签", "水彩", "更多")));
			// The tag tapped above must be the one the server keeps under 22.
			assertTrue(server.asked.stream().anyMatch(a -> a.startsWith("GET /v7/courses/tag/22/feed?")));
		}
	}
}
