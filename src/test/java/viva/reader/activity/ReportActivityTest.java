/*
 * Tests reporting a comment from an article's web page. The page's report call for the first
 * comment is invoked on the WebView's Android interface. The report screen must then demand a
 * reason, keep only one reason checked, and refuse to send while offline. Once the network
 * returns, the server must store the report. The connection is switched through the
 * ConnectivityManager shadow, and the original network info is kept so it can be put back.
 */
package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** Reporting a comment from the article page: a reason is required, offline nothing is sent, online the report is kept. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Test
	public void reportOfAPageCommentNeedsAReasonAndANetwork() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ArticleActivity article = Reading.article(1101);
			WebView web = article.findViewById(R.id.fragment_content);
			String page = Reading.page(web);
			// Cutting the page at the first 回复 link makes Reading.call find the first h5toapp_cnt
			// after it, and call it with the arguments parsed from that call.
			Reading.call(web, page.substring(page.indexOf("回复</a>")), "h5toapp_cnt"); // 举报 of the first comment
			// Idling the main looper runs any work the interface call posted before the test looks
			// for the started screen.
			ShadowLooper.idleMainLooper();
			ReportActivity activity = Launch.opened(ReportActivity.class);
			assertEquals("1101", activity.topicId);
			assertEquals("501", activity.commentId);

			activity.findViewById(R.id.report_submit).performClick();
			assertEquals(activity.getString(R.string.report_reason_error), ShadowToast.getTextOfLatestToast());

			RadioButton fraud = activity.findViewById(R.id.report_fraud_rb);
			activity.findViewById(R.id.report_abuse_rb).performClick();
			// Clicking abuse and then fraud shows that the reasons exclude each other: only the
			// last one clicked stays checked.
			fraud.performClick();
			assertTrue(fraud.isChecked());
			assertFalse(((RadioButton) activity.findViewById(R.id.report_abuse_rb)).isChecked());

			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network info is kept so the same value can be restored below.
			NetworkInfo online = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
			activity.findViewById(R.id.report_submit).performClick();
			assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
			// While offline, submitting only shows the toast, and the screen must not finish.
			assertFalse(activity.isFinishing());

			shadowOf(cm).setActiveNetworkInfo(online);
			activity.findViewById(R.id.report_submit).performClick();
			assertTrue(activity.isFinishing());
			Launch.await(() -> server.find("reading/reports", "commentId", "501") != null);
			// The chosen fraud reason is expected in the stored report as "2".
			assertEquals("2", server.find("reading/reports", "commentId", "501").optString("reason"));
		}
	}
}
