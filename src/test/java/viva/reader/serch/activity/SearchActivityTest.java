package viva.reader.serch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.serch.activity.fragment.SearchKeyExFragment;
import viva.reader.serch.activity.fragment.SearchResultExFragment;
import viva.reader.util.AppUtil;
import viva.reader.widget.flowlayout.FlowLayout;
import viva.server.ReplacementServer;

/** Search from a contest page's search bar: a word searched opens the contest's works and is listed in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Searching "  cat ", "dog", then "cat" leaves two entries, "cat" before "dog". The padded
	 * word is trimmed, and a repeated word moves to the front instead of adding a second row.
	 */
	@Test
	public void searchedWordsAreKeptNewestFirstAndCleared() throws Exception {
		// This test starts no server, so every search below ends in the network error, not in
		// results.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent(SearchActivity.SEARCH_KEY_PAGE, null)).setup().get();
		settle();
		EditText input = activity.findViewById(R.id.search_activity_inputkeyword);
		String failed = activity.getString(R.string.error_net);
		for (String word : new String[] {"  cat ", "dog", "cat"}) {
			input.setText(word);
			activity.findViewById(R.id.search_activity_search).performClick();
			settle();
			assertTrue(current(activity) instanceof SearchResultExFragment);
			// the server can't be reached: the search says so and its progress dialog closes
			await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Cleared so the next round's wait needs a new toast and can't match this one.
			ShadowToast.reset();
			activity.onBackPressed();
			settle();
			assertTrue(current(activity) instanceof SearchKeyExFragment);
		}
		FlowLayout history = activity.findViewById(R.id.search_keyword_flowlayout);
		assertEquals(2, history.getChildCount());
		assertEquals("cat", ((TextView) history.getChildAt(0).findViewById(R.id.searchkey_item)).getText().toString());
		assertEquals("dog", ((TextView) history.getChildAt(1).findViewById(R.id.searchkey_item)).getText().toString());

		input.setText("   "); // a blank word searches nothing
		activity.findViewById(R.id.search_activity_search).performClick();
		settle();
		assertTrue(current(activity) instanceof SearchKeyExFragment);
		activity.findViewById(R.id.search_keyword_clear).performClick();
		settle();
		// Clearing empties the history layout already on screen, without reopening the page.
		assertEquals(0, history.getChildCount());
	}

	@Test
	public void contestSearchBarFindsTheContestsWorks() throws Exception {
		// A server is running here, unlike in the first test, so searches return results.
		try (ReplacementServer server = Launch.server()) {
			FragmentActivity contest = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			FeedFragment feed = FeedFragment.invoke(new Subscription(2, "", 111115, true), true);
			contest.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
			ListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
			View bar = null;
			// This loop has no upper bound. It walks the adapter's rows until one holds the search
			// text, so it relies on the bar being among the rows.
			for (int i = 0; bar == null || bar.findViewById(R.id.acappella_player_mien_search_text) == null; i++) {
				bar = list.getAdapter().getView(i, null, list); // the list's header rows
			}
			assertEquals("搜索", ((TextView) bar.findViewById(R.id.acappella_player_mien_search_text)).getText().toString());
			bar.performClick();

			SearchActivity search = Launch.opened(SearchActivity.class);
			((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText("张小雨");
			search.findViewById(R.id.search_activity_search).performClick();
			await(search, "《春晓》朗诵", "舞蹈《春天来了》");
			// The third work is left out: only works matching the name are listed.
			assertTrue(!Launch.shown(search).contains("书法《春》"));

			search.onBackPressed();
			((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText("无此作品");
			search.findViewById(R.id.search_activity_search).performClick();
			await(() -> search.findViewById(R.id.search_akbl_no_result).getVisibility() == View.VISIBLE);
			search.onBackPressed();
			settle();
			search.findViewById(R.id.search_keyword_clear).performClick(); // the words searched are kept across runs
		}
	}

	private static Intent intent(int page, String text) {
		return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", page).putExtra("text", text);
	}

	private static Fragment current(SearchActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
	}

	/** Waits for the app's background task queue, then runs what it posted to the main thread. */
	private static void settle() throws InterruptedException {
		// This runs two rounds, because a task finished in the first round may post main-thread
		// work that queues another background task.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AppUtil.startUnImportTask(done::countDown);
			// This fails the test if the queue hasn't drained within 10 seconds.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
