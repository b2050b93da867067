/*
 * Tests the feedback screen against a local server. A signed-in user opens it from the tenth cell
 * of the mine grid and submits text. The test waits until the server has stored that text, then
 * opens the full list and waits for the text and a stored reply to appear.
 */
package viva.reader.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** 意见反馈 from the mine tab: a feedback sent is kept by the server and shows in 我的反馈 with the earlier replies. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void sentFeedbackShowsInMyFeedback() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// Signing in comes first so the mine screen is built with this user.
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			((ViewGroup) me.findViewById(R.id.new_me_fragment_gv_p_layout)).getChildAt(9).performClick(); // 意见反馈
			FeedbackActivity feedback = Launch.opened(FeedbackActivity.class);

			((EditText) feedback.findViewById(R.id.words_edit)).setText("希望能调大字号");
			feedback.findViewById(R.id.fragment_feedback_submit).performClick();
			// Submitting does not finish at once, so the test polls the server's store. Checking
			// the store rather than the screen proves the text reached the server.
			await(() -> server.find("mine/feedback", "content", "希望能调大字号") != null);
			feedback.findViewById(R.id.look_all).performClick();
			// The reply is read from the server's record with id 1 instead of being written into
			// the test, so the check follows whatever that record holds.
			String reply = server.find("mine/feedback", "id", "1").getString("replyContent");
			await(() -> shown(feedback).containsAll(java.util.List.of("希望能调大字号", reply)));
		}
	}
}
