package viva.reader.serch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.network.TestServer.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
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
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.TestServer;
import viva.reader.serch.activity.fragment.SearchKeyExFragment;
import viva.reader.serch.activity.fragment.SearchResultExFragment;
import viva.reader.util.AppUtil;
import viva.reader.widget.flowlayout.FlowLayout;

/** Search from the feed: a word searched opens its results and is listed in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchedWordsAreKeptNewestFirstAndCleared() throws Exception {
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
		assertEquals(0, history.getChildCount());
	}

	@Test
	public void resultsListWorksAndTellsWhenNothingIsFound() throws Exception {
		try (TestServer server = new TestServer(uri -> "{code:0,data:{feedlist:[" + (uri.getQuery().contains("keyword=cat")
				? "{id:1,templet:204,items:[{id:11,templet:204,title:'cat news'},{id:12,templet:204,title:'cats'}]}" : "") + "]}}")) {
			SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent(SearchActivity.SEARCH_RESULT_PAGE, "cat")).setup().get();
			ListView results = activity.findViewById(R.id.fragment_search_result_listview);
			await(() -> results.getAdapter() != null);
			List<String> rows = new ArrayList<>();
			ListAdapter adapter = results.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Object row = adapter.getItem(i); // the list's own header rows hold no data
				if (row != null) {
					rows.add(row instanceof String[] ? ((String[]) row)[0] : ((TopicItem) row).getTitle());
				}
			}
			assertEquals(List.of("作品", "cat news", "cats"), rows);

			SearchActivity none = Robolectric.buildActivity(SearchActivity.class, intent(SearchActivity.SEARCH_RESULT_PAGE, "none")).setup().get();
			await(() -> none.findViewById(R.id.search_akbl_no_result).getVisibility() == View.VISIBLE);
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
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AppUtil.startUnImportTask(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}
}
