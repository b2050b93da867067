/*
 * Robolectric tests of FeedFragment and FilterFragment, each added to a bare FragmentActivity with
 * commitNow so its views exist on return. open() builds a channel by id, ids() reduces the
 * adapter's rows to item ids with 713 for a divider, and settle() waits for the app's background
 * queue and then runs the main looper. deliver() skips the network and hands a JSON page straight
 * to the presenter's FeedModel by reflection, so refreshPutsNewsOnTopAndLoadMoreAppends can script
 * refreshes and load-more pages. The other tests use Launch.server() and check what the list shows
 * and which requests the server logged in server.asked.
 */
package viva.reader.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.home.Launch;
import viva.reader.home.model.FeedModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AppUtil;
import viva.reader.widget.XListView;
import viva.server.ReplacementServer;

/** A news channel: the server's feed fills the list, is cached and shows again offline; older rows stay through a refresh; refresh and paging rules; its taps; the filter channel. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

	@Test
	public void channelFillsFromTheServerAndShowsItsCacheOffline() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// The server's blocks for channel 50001; the id of the first block's first item is
			// expected as the list's first row.
			List<JSONObject> blocks = server.all("feed/50001");
			long first = blocks.get(0).getJSONArray("items").getJSONObject(0).getLong("id");
			FeedFragment feed = open(50001);
			await(() -> ids(feed).size() > 5);
			assertEquals(first, (long) ids(feed).get(0));
			// server.asked holds the request lines the server received, so the channel must have
			// fetched /v7/feed/50001 with a query string.
			assertTrue(server.asked.stream().anyMatch(r -> r.startsWith("GET /v7/feed/50001?")));
			settle(); // the cache is written
			// With the server closed, the second fragment can only fill from the cache written
			// above.
			server.close();

			FeedFragment again = open(50001);
			// The same ids in the same order, with the progress bar hidden, show that the cached
			// page was shown in full.
			await(() -> ids(again).equals(ids(feed)) && again.getView().findViewById(R.id.sign_progressbar).getVisibility() == View.GONE);
			assertEquals(View.GONE, again.getView().findViewById(R.id.net_connection_linearlayout).getVisibility());
			// The cached times come from the first block (newest) and the block at index 9
			// (oldest).
			assertEquals(blocks.get(0).getLong("time"), again.getSubTime().getNewtime());
			assertEquals(blocks.get(9).getLong("time"), again.getSubTime().getOldtime());

			// Channel 13 was never cached, and with the server closed its error view must appear.
			FeedFragment never = open(13);
			await(() -> never.getView().findViewById(R.id.net_connection_linearlayout).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void olderRowsLoadedStayAfterAPullRefresh() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			FeedFragment feed = open(50001);
			XListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
			await(() -> ids(feed).size() > 5 && server.asked.stream().anyMatch(r -> r.startsWith("GET /v7/feed/50001?")));
			int first = ids(feed).size();
			list.setSelection(list.getAdapter().getCount() - 1); // the user scrolls to the end, where the list stops
			Launch.shown(feed.getActivity());
			// Reporting an idle scroll with the last row selected is what makes the fragment load
			// the next page.
			feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> ids(feed).size() > first);
			List<Long> rows = ids(feed);

			feed.onRefresh(list); // then pulls to refresh: nothing is newer
			// The private refresh flag is read by reflection; the refresh has ended once it is
			// false.
			await(() -> !ReflectionHelpers.<Boolean>getField(feed, "mIsRefersh"));
			// Nothing newer came back, so the rows from both pages stay in the same order.
			assertEquals(rows, ids(feed));
		}
	}

	@Test
	public void interestTagOfTheFeedOpensItsPage() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			tapInFeed("摄影");
			await(Launch.opened(InterestActivity.class), "摄影", "逆光人像的三个技巧", "胶片相机入门");
		}
	}

	@Test
	public void filterChannelListsMediaAccountsAndSearchesThem() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterFragment.invoke()).commitNow();
			await(host, "文化", "生活", "书香文化", "读者1200");
			((TextView) host.findViewById(R.id.activity_filter_inputkeyword)).setText("美食");
			host.findViewById(R.id.activity_filter_search).performClick();
			await(Launch.opened(MediaSearchActivity.class), "美食日记", "家常菜谱与食物故事");
		}
	}

	@Test
	public void filterChannelShowsItsAccountsAfterARetry() throws Exception {
		// A server opened and closed at once, so the filter's first load fails and shows its
		// refresh text.
		Launch.server().close(); // the server can't be reached
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterFragment.invoke()).commitNow();
		await(host, host.getString(R.string.layout_txt_refresh));
		// A new server is running before the refresh tap, so the reload succeeds.
		try (ReplacementServer server = Launch.server()) {
			Launch.tap(host, host.getString(R.string.layout_txt_refresh));
			await(host, "文化", "生活", "书香文化", "读者1200");
		}
	}

	@Test
	public void filterLoadingShowsAgainWhenItsViewIsAttachedAgain() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterFragment.invoke()).commitNow();
			ViewGroup loading = host.findViewById(R.id.fragment_filter_loading);
			ViewGroup parent = (ViewGroup) loading.getParent();
			parent.removeView(loading); // taken off and put back, as a pager or a list reuses a view
			parent.addView(loading);
			ImageView gif = loading.findViewById(R.id.loading_iv);
			// Fails if the loading image is missing or its GifDrawable was recycled when the view
			// was detached.
			assertFalse(gif == null || ((GifDrawable) gif.getDrawable()).isRecycled());
		}
	}

	/** The 50001 feed, scrolled to the row that shows the text, which the user taps. */
	private static void tapInFeed(String text) throws Exception {
		FeedFragment feed = open(50001);
		ListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
		// Waits until the adapter has more than 8 rows before scrolling.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 8);
		// Selects rows 0, 1, 2 and so on, at most 20, until the text is on screen, and then taps
		// it.
		for (int i = 0; i < 20 && !Launch.shown(feed.getActivity()).contains(text); i++) {
			list.setSelection(i);
		}
		Launch.tap(feed.getActivity(), text);
	}

	@Test
	public void refreshPutsNewsOnTopAndLoadMoreAppends() throws Exception {
		// No server runs here; every page comes from deliver() once the progress bar is hidden.
		FeedFragment feed = open(50003);
		await(() -> feed.getView().findViewById(R.id.sign_progressbar).getVisibility() == View.GONE);
		// Top list items come first: block 9's item 91, then the feed's item 11.
		deliver(feed, "{status:0,oldTimestamp:1000,newTimestamp:2000,feedlist:[" + block(1, 11) + "],toplist:[" + block(9, 91) + "]}", false);
		assertEquals(List.of(91L, 11L), ids(feed));

		// a pull refresh: the new top list replaces the old, fresh news above a divider
		deliver(feed, "{status:1,newTimestamp:3000,feedlist:[" + block(3, 31) + "],toplist:[" + block(8, 81) + "]}", false);
		// The new top list's 81 replaces 91, then the fresh 31, then one divider, then the older
		// 11.
		assertEquals(List.of(81L, 31L, 713L, 11L), ids(feed));
		assertEquals(3000L, feed.getSubTime().getNewtime());
		assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.fragmentf_feed_pop_tips).getVisibility());
		// one divider only; a refresh without a top list drops the old one
		deliver(feed, "{status:1,newTimestamp:4000,feedlist:[" + block(4, 41) + "]}", false);
		// The new 41 goes on top, the divider moves up beneath it, 81 is dropped with no top list,
		// and 31 and 11 follow below.
		assertEquals(List.of(41L, 713L, 31L, 11L), ids(feed));

		// With loadMore true, 51 is added at the end and oldTimestamp 500 becomes the old time.
		deliver(feed, "{status:1,oldTimestamp:500,feedlist:[" + block(5, 51) + "]}", true);
		assertEquals(List.of(41L, 713L, 31L, 11L, 51L), ids(feed));
		assertEquals(500L, feed.getSubTime().getOldtime());
		// An empty load-more page makes the footer show the all-content-loaded text.
		deliver(feed, "{status:1,feedlist:[]}", true);
		XListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
		assertTrue(texts(list.mFooterView).contains(feed.getString(R.string.disecover_load_all_content)));
	}

	private static String block(long id, long... items) {
		// Builds lenient JSON that org.json accepts, with unquoted keys and single quotes;
		// block(1, 11) gives {id:1,templet:204,items:[{id:11,templet:204,title:'article
		// 11',action:1}]}.
		StringJoiner b = new StringJoiner(",", "{id:" + id + ",templet:204,items:[", "]}");
		for (long item : items) {
			b.add("{id:" + item + ",templet:204,title:'article " + item + "',action:1}");
		}
		return b.toString();
	}

	/** Hands a feed page to the channel's model as its server request does on success. */
	private static void deliver(FeedFragment feed, String page, boolean loadMore) throws Exception {
		// Both fields are private, so they are read by reflection.
		Object presenter = ReflectionHelpers.getField(feed, "mFragmentPresenter");
		FeedModel model = ReflectionHelpers.getField(presenter, "model");
		// loadMore chooses between appending a page and merging a refresh; settle() then lets the
		// model's background work and its posted UI updates run.
		model.setData(new TopicInfo(new JSONObject(page), null, false), loadMore);
		settle();
	}

	/** The rows the list shows, by item id; a template-713 divider is listed as 713. */
	private static List<Long> ids(FeedFragment feed) {
		// Rows that are neither a TopicItem nor a template-713 TopicBlock are left out, so
		// comparisons cover only articles and dividers.
		ListAdapter adapter = ((ListView) feed.getView().findViewById(R.id.fragment_feed_listview)).getAdapter();
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof TopicItem) {
				ids.add(((TopicItem) row).getId());
			} else if (row instanceof TopicBlock && ((TopicBlock) row).getTemplate() == 713) {
				ids.add(713L);
			}
		}
		return ids;
	}

	private static String texts(View view) {
		// Depth-first walk that joins each TextView's text followed by "|", so a caller can search
		// one string for a text.
		StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Waits for the app's background task queue, then runs what it posted. */
	private static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// With tasks run in order, the latch counts down only after every task queued before it
		// has run.
		AppUtil.startUnImportTask(done::countDown);
		// Fails after 10 seconds instead of hanging if the queue never reaches the latch.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	private static FeedFragment open(long channelId) {
		Subscription channel = new Subscription();
		channel.setId(channelId);
		channel.setType(1);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FeedFragment feed = FeedFragment.invoke(channel, true);
		// commitNow creates the fragment's view synchronously, so getView() is not null for the
		// caller.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
		return feed;
	}
}
