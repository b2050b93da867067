package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.util.LoginUtil;

/** Subscriptions and readers: own or someone else's lists, and the failed-load page. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAndReaderActivityTest {

	private static SubscriptionAndReaderActivity open(int type, long uid) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SubscriptionAndReaderActivity.invoke(caller, type, uid);
		return Robolectric.buildActivity(SubscriptionAndReaderActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
	}

	@Test
	public void ownSubscriptionsShowTheFailedPageWhenTheServerCantBeReached() throws Exception {
		SubscriptionAndReaderActivity subs = open(0, LoginUtil.getLoginId());
		assertEquals(subs.getString(R.string.my_subscription),
				((TextView) subs.findViewById(R.id.tv_activity_subscription_and_reader_title)).getText().toString());
		Fragment page = subs.getSupportFragmentManager().getFragments().get(0);
		View failed = page.getView().findViewById(R.id.layout_connection_failed);
		for (int i = 0; i < 100 && failed.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50); // the request runs on an io thread
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, failed.getVisibility());

		subs.findViewById(R.id.rl_reader_layout).performClick();
		assertEquals(1, ((ViewPager) subs.findViewById(R.id.view_pager)).getCurrentItem());
		assertTrue(subs.findViewById(R.id.reader_title).isSelected());
	}

	@Test
	public void someoneElsesReadersOpenOnTheReaderTab() {
		SubscriptionAndReaderActivity subs = open(1, 4242);
		assertEquals(subs.getString(R.string.his_or_her_subscription),
				((TextView) subs.findViewById(R.id.tv_activity_subscription_and_reader_title)).getText().toString());
		assertEquals(1, ((ViewPager) subs.findViewById(R.id.view_pager)).getCurrentItem());
		assertTrue(subs.findViewById(R.id.reader_title).isSelected());
	}
}
