/*
 * Starts the first-run guide from the package's launch intent and accepts the opening dialog. It
 * then loops: granting permission requests, running started services and letting the looper
 * settle, until the gift pager exists and the guide's click flag is set. The test jumps to the
 * pager's last page and taps the activity entry, which opens the update's activity page. Leaving
 * that page sends its result back to the guide, and the guide then opens TabHome.
 */
package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.home.activity.GuidanceExActivity;
import viva.server.ReplacementServer;

/** The first-run guide's last page: its activity entry opens the update's activity page, and leaving that page opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class GuidanceGiftFragmentTest {
	@Test
	public void lastPagesActivityEntryOpensTheActivityPageThenHome() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// HostPackageManager, set in @Config, supplies the launch intent for the app's own
			// package.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("viva.reader");
			GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
			// The dialog's enter button must be tapped before the guide continues.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
			ViewPager pager = null;
			// The loop stops after 50 rounds, or sooner once the pager exists and the guide's flag
			// is set; a settle of 1 is passed on each round.
			for (int i = 0; i < 50 && (pager == null || !guide.guidanceGiftFragmentIsClick); i++) {
				Intent next;
				// The queue of started activities is drained, and only permission requests are
				// answered, with a grant.
				while ((next = shadowOf(guide).getNextStartedActivity()) != null) {
					if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
						Launch.grant(guide);
					}
				}
				Launch.runStartedServices(guide);
				Launch.settle(1);
				pager = guide.findViewById(R.id.fragment_gradence_gift_pager);
			}
			// The jump to the last page is not animated, and the main looper is idled so the page
			// is laid out before the tap.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			ShadowLooper.idleMainLooper();

			Launch.tap(guide, guide.getString(R.string.community_guide_activity));
			// The request is peeked, not taken, so Launch.opened can still take it to build the
			// page.
			Intent request = shadowOf(guide).peekNextStartedActivity();
			Activity page = Launch.opened(viva.reader.home.UpdateHuodongActivity.class);
			page.findViewById(R.id.gradence_last_item_togift_imageview).performClick();
			assertTrue(page.isFinishing());
			// Robolectric does not return the result to the guide by itself, so it is handed back
			// with the page's result code.
			shadowOf(guide).receiveResult(request, shadowOf(page).getResultCode(), null);
			// The next activity the guide starts is TabHome.
			assertEquals(TabHome.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
