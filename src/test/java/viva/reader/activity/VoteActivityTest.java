package viva.reader.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** A vote from the 科技 channel: its picture and list questions show; the choices are counted and the result shows. */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

	@Test
	public void feedRowOpensTheVoteWhoseChoicesAreCounted() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, Reading.tap(3001)).setup().get();
			Launch.await(() -> Launch.shown(vote).containsAll(List.of("你最想要的手机新功能", "折叠屏", "续航")));
			for (AbsListView list : Launch.visible(vote.getWindow().getDecorView(), AbsListView.class)) {
				// The questions are the inner lists; the outer vote_list holds them and is
				// skipped.
				if (list.getId() != R.id.vote_list) { // the second option of each question
					list.performItemClick(list.getChildAt(1), 1, 1);
				}
			}
			ListView list = vote.findViewById(R.id.vote_list);
			list.setSelection(list.getCount() - 1); // scrolls past the contact form to the button
			// Laying out again makes the button exist after the scroll.
			Launch.shown(vote);
			vote.findViewById(R.id.vote_button).performClick();
			// Both questions' option 1 counts must reach their stored totals after this vote.
			Launch.await(() -> count(server, 0, 1) == 42 && count(server, 1, 1) == 62);
			Launch.await(() -> Launch.shown(vote).contains("48%"));
		}
	}

	/** The stored count of an option of a question of vote 3001. */
	private static int count(ReplacementServer server, int question, int option) {
		try {
			// JSON getters throw checked exceptions, which are rethrown as AssertionError so count
			// fits in the await lambdas.
			JSONObject vote = server.find("reading/votes", "id", 3001);
			return vote.getJSONArray("votes").getJSONObject(question).getJSONArray("options").getJSONObject(option).getInt("count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
