package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.home.activity.CommunityScreens;
import viva.reader.network.TestServer;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.server.ReplacementServer;

/** A user's home page: its four tabs open on "articles", back closes it; a community account's page shows the account, whom a reader follows. */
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

	@Test
	public void communityUsersPageShowsTheUserWhomASignedInReaderFollows() throws Exception {
		try (ReplacementServer server = CommunityScreens.server()) {
			CommunityScreens.signIn(server, 1001);
			Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
			ReflectionHelpers.setStaticField(AppUtil.class, "sLastClickTime", 0L);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
			PersonalHomePageActivity.invoke(caller, 2001, 2); // a community account's row in the community feed
			PersonalHomePageActivity page = CommunityScreens.opened(caller, PersonalHomePageActivity.class);
			JSONObject user = server.find("community/users", "uid", 2001);
			String name = user.getString("nickName"), readers = String.valueOf(user.getInt("readerCount") + 1);
			TestServer.await(() -> name.equals(((TextView) page.findViewById(R.id.user_name)).getText().toString()));

			page.findViewById(R.id.sub_btn).performClick();
			TextView readerCount = page.findViewById(R.id.tv_activity_personal_home_page_reader_count);
			TestServer.await(() -> readers.equals(readerCount.getText().toString()));
			assertEquals(1, server.select("community/follows", "communityuid", 2001).size());
		} finally {
			RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.USER_URI, null, null);
		}
	}
}
