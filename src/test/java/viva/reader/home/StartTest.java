/*
 * Checks in one test the start path against the replacement server. The manifest's launch intent
 * must name GuidanceExActivity and the application must be VivaApplication. A new user must get
 * the privacy dialog, which closes on enter. Launch.nextHome must lead to TabHome with a guest
 * already signed in by the device login. TabHome's pager must then hold five pages and come to
 * show the title of the first item in the server's first feed/50001 entry.
 */
package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.meta.Login;
import viva.server.ReplacementServer;

/** The start job: from the launcher, past the privacy dialog, to TabHome with its five tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class StartTest {
	@Test
	public void launcherLeadsToTabHomeShowingTheServersFeedForTheGuest() throws Exception {
		// Clears stored users, so the launcher sees a new user.
		try (ReplacementServer server = Launch.server()) {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("viva.reader");
			assertEquals(GuidanceExActivity.class.getName(), launch.getComponent().getClassName());
			assertTrue(RuntimeEnvironment.getApplication() instanceof VivaApplication);

			GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
			Dialog privacy = ShadowDialog.getLatestDialog();
			assertNotNull("a new user is asked about privacy", privacy);
			privacy.findViewById(R.id.btn_enter).performClick();
			assertTrue(!privacy.isShowing());

			Intent next = Launch.nextHome(guide);
			assertEquals(TabHome.class.getName(), next.getComponent().getClassName());
			// The guest id comes from the services nextHome ran while waiting for TabHome.
			assertTrue("the device login gave a guest", Login.getLoginId(guide) > 0);

			// Needed before TabHome's setup starts its child activities.
			Launch.hostTabActivities();
			TabHome home = Robolectric.buildActivity(TabHome.class, next).setup().get();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			ViewPager pages = home.findViewById(R.id.tab_content);
			assertEquals(5, pages.getAdapter().getCount());
			// The expected title is read from the server's own data, so the check follows whatever
			// feed the replacement serves.
			String title = server.all("feed/50001").get(0).getJSONArray("items").getJSONObject(0).getString("title");
			// The feed loads on real threads; await polls up to 300 rounds of about 100 ms each.
			Launch.await(() -> Launch.shown(home).contains(title));
		}
	}
}
