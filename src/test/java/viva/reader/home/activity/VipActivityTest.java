package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.fragment.FeedFragment;

/** The 私塾 tab: magazine and course pages, switched by their titles. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

	@Test
	public void showsMagazineAndCoursePagesAndSwitches() {
		VipActivity vip = Robolectric.buildActivity(VipActivity.class,
				VipActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewPager pager = vip.findViewById(R.id.vip_tab_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("杂志", pager.getAdapter().getPageTitle(0));
		assertEquals("课程", pager.getAdapter().getPageTitle(1));
		assertEquals(0, pager.getCurrentItem());

		TextView course = vip.findViewById(R.id.vip_kecheng_text);
		course.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(17.5f * vip.getResources().getDisplayMetrics().scaledDensity, course.getTextSize(), 0.01f);
		assertTrue(vip.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedFragment));
	}
}
