package viva.reader.activity;

import static org.junit.Assert.assertFalse;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Base64;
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
			VoteActivity vote = chosen();
			vote.findViewById(R.id.vote_button).performClick();
			// Each count is the stored count plus this vote. 42 of the picture question's 87 votes
			// shows as 48%.
			Launch.await(() -> count(server, 0, 1) == 42 && count(server, 1, 1) == 62);
			Launch.await(() -> Launch.shown(vote).contains("48%"));
		}
	}

	/** A single choice changed from 直板机 to 折叠屏 counts 折叠屏 alone: 30, 42 and 15 of 87. */
	@Test
	public void aChangedSingleChoiceCountsOnlyTheNewChoice() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VoteActivity vote = chosen(true);
			vote.findViewById(R.id.vote_button).performClick();
			// The first option was picked and then left, so it keeps its 30. 30 of 87 shows as
			// 34%.
			Launch.await(() -> count(server, 0, 0) == 30 && count(server, 0, 1) == 42);
			Launch.await(() -> Launch.shown(vote).containsAll(List.of("34%", "48%")));
		}
	}

	@Test
	public void aContactAnswerTypedAndClearedIsNotSent() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VoteActivity vote = chosen();
			EditText name = Launch.visible(vote.getWindow().getDecorView(), EditText.class).get(0);
			// Typing then clearing must leave no answer behind; an empty field sends nothing of
			// what was typed.
			name.setText("abc");
			name.setText("");
			vote.findViewById(R.id.vote_button).performClick();
			Launch.await(() -> server.asked.stream().anyMatch(line -> line.contains("/json/submitvote.json")));
			String sent = server.asked.stream().filter(line -> line.contains("/json/submitvote.json")).findFirst().get();
			// The info parameter is Base64 of UTF-8 text. The regex takes its value up to the next
			// "&", and the decoded text holds the answers Base64-encoded again.
			String info = new String(Base64.getDecoder().decode(sent.replaceAll(".*info=([^&]*).*", "$1")), "UTF-8");
			assertFalse(info, info.contains(Base64.getEncoder().encodeToString("abc".getBytes("UTF-8"))));
		}
	}

	private static VoteActivity chosen() throws Exception {
		return chosen(false);
	}

	/** Vote 3001 from its feed row, the second option of each question chosen (the picture question's first option chosen before it when switched) and the list scrolled past the contact form to the button. */
	private static VoteActivity chosen(boolean switched) throws Exception {
		VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, Reading.tap(3001)).setup().get();
		Launch.await(() -> Launch.shown(vote).containsAll(List.of("你最想要的手机新功能", "折叠屏", "续航")));
		for (AbsListView list : Launch.visible(vote.getWindow().getDecorView(), AbsListView.class)) {
			// Every other list view on the screen is one question's options. The grid is the
			// picture question.
			if (list.getId() != R.id.vote_list) {
				if (switched && list instanceof GridView) {
					// Picking the first option and then the second makes a changed single choice.
					list.performItemClick(list.getChildAt(0), 0, 0);
				}
				list.performItemClick(list.getChildAt(1), 1, 1);
			}
		}
		ListView list = vote.findViewById(R.id.vote_list);
		// The vote button sits in the last row, past the contact form.
		list.setSelection(list.getCount() - 1);
		Launch.shown(vote);
		return vote;
	}

	/** The stored count of an option of a question of vote 3001. */
	private static int count(ReplacementServer server, int question, int option) {
		try {
			JSONObject vote = server.find("reading/votes", "id", 3001);
			return vote.getJSONArray("votes").getJSONObject(question).getJSONArray("options").getJSONObject(option).getInt("count");
		} catch (Exception e) {
			// Wrapped as an AssertionError so count can be called inside the await lambdas, which
			// can't throw the checked JSONException.
			throw new AssertionError(e);
		}
	}
}
