package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;

/** Reporting a comment: a reason is required, offline nothing is sent, online the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Test
	public void reportNeedsAReasonAndANetwork() {
		Context app = RuntimeEnvironment.getApplication();
		Bundle comment = new Bundle();
		comment.putString(ReportActivity.REPORT_COMMENT_ID, "c1");
		android.content.Intent intent = new android.content.Intent(app, ReportActivity.class);
		intent.putExtra(ReportActivity.REPORT_TOPIC_ID, "t1").putExtras(comment);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("t1", activity.topicId);
		assertEquals("c1", activity.commentId);

		activity.findViewById(R.id.report_submit).performClick();
		assertEquals(activity.getString(R.string.report_reason_error), ShadowToast.getTextOfLatestToast());

		RadioButton fraud = activity.findViewById(R.id.report_fraud_rb);
		activity.findViewById(R.id.report_abuse_rb).performClick();
		fraud.performClick();
		assertTrue(fraud.isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.report_abuse_rb)).isChecked());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.report_submit).performClick();
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.report_submit).performClick();
		assertTrue(activity.isFinishing());
	}
}
