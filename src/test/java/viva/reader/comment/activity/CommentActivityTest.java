package viva.reader.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.comment.bean.CommentActivityBean;

/** The comment screen offline, or opened without a target, shows the network error view. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Test
	public void offlineOrWithoutTargetShowsTheErrorView() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, CommentActivity.class)
				.putExtra("bean", new CommentActivityBean("778899", 1, 35, "作者", 12, "标题"));
		assertErrorView(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());

		assertErrorView(Robolectric.buildActivity(CommentActivity.class).setup().get());
	}

	private static void assertErrorView(CommentActivity activity) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.net_connection_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.discover_net_error_flush_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}
}
