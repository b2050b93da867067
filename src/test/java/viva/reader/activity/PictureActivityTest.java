package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;

/** A picture gallery that can't be fetched shows the retry layout; a retry offline says so. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

	@Test
	public void galleryWithoutNetworkShowsRetry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PictureActivity activity = Robolectric.buildActivity(PictureActivity.class,
				PictureActivity.genIntent(app, "4455", "2", false, "12")).setup().get();
		View failed = activity.findViewById(R.id.net_connection_layout);
		for (int i = 0; i < 200 && failed.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50); // the gallery is fetched by an AsyncTask
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.net_fail_back_LinearLayout).getVisibility());

		activity.findViewById(R.id.discover_net_error_flush_text).performClick();
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.net_fail_back).performClick();
		assertEquals(true, activity.isFinishing());
	}
}
