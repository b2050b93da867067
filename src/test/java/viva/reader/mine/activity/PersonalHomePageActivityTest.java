package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.util.AppUtil;

/** A user's home page: its four tabs open on "articles", and back closes it when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {

	@Test
	public void anotherUsersPageOpensOnItsArticles() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L); // taps of earlier tests
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		PersonalHomePageActivity.invoke(caller, 4242, 20);
		PersonalHomePageActivity.invoke(caller, 4242, 20); // a second quick tap opens nothing
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		assertEquals(null, shadowOf(caller).getNextStartedActivity());
		Thread.sleep(300); // the user info request runs on an io thread
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		ViewPager pager = page.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("文章", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.sliding_tabs).getVisibility());

		page.findViewById(R.id.back_button).performClick();
		assertTrue(page.isFinishing());
	}
}
