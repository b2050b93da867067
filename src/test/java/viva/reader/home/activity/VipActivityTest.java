package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.FeedFragment;

/** The 私塾 tab from the start: its 杂志 and 课程 pages show the server's feeds and switch by their titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VipActivityTest {
	@Test
	public void vipTabShowsMagazineAndCoursePages() throws Exception {
		try (Launch app = Launch.toHome()) {
			TabHome tabHome = app.home.get();
			ViewPager tabs = tabHome.findViewById(R.id.tab_content);
			Launch.await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
			// The VIP tab sits at index 1. 付费专区 shows once its content has loaded.
			tabs.setCurrentItem(1, false);
			Launch.await(() -> Launch.shown(tabHome).contains("付费专区"));
			VipActivity vip = (VipActivity) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_VIP);
			List<String> magazines = Launch.shown(vip);
			assertTrue(magazines.toString(), magazines.containsAll(List.of("杂志", "课程", "我的订阅", "付费课程", "山海奇谈", "城市画报", "共36期")));

			vip.findViewById(R.id.vip_kecheng_text).performClick();
			ViewPager pages = vip.findViewById(R.id.vip_tab_viewpager);
			assertEquals(1, pages.getCurrentItem());
			Launch.await(() -> Launch.shown(vip).containsAll(List.of("全部分类", "零基础", "水彩风景十二讲")));
			// The 课程 list must be laid out at a real height (over 1000 px), not collapsed to
			// nothing.
			assertTrue(page(vip, 1).getHeight() > 1000);
		}
	}

	/** The 私塾 tab as TabHome starts it, with its pages loaded from the server. */
	public static VipActivity open() throws Exception {
		VipActivity vip = Robolectric.buildActivity(VipActivity.class, VipActivity.getIntent(RuntimeEnvironment.getApplication()))
				.setup().get();
		// Waits until both feed fragments have views and the tab's content has arrived.
		Launch.await(() -> page(vip, 0) != null && page(vip, 1) != null && Launch.shown(vip).contains("付费专区"));
		return vip;
	}

	/** The list of a page of the tab (0 杂志, 1 课程). */
	public static ListView page(VipActivity vip, int index) {
		for (Fragment f : vip.getSupportFragmentManager().getFragments()) {
			// Feed 50007 backs page 0 and 50006 backs page 1. Comparing the ids as strings works
			// whatever numeric type getSubId returns.
			if (f instanceof FeedFragment && f.getView() != null
					&& String.valueOf(index == 0 ? 50007 : 50006).equals(String.valueOf(((FeedFragment) f).getSubId()))) {
				return f.getView().findViewById(R.id.fragment_feed_listview);
			}
		}
		// Stays null until the fragment exists and has a view; open() waits on that.
		return null;
	}
}
