package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;

/** Browsing history: the list from the server's reply, the empty and offline pages, deleting. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingHistoryActivityTest {

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50); // requests run on io threads
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private static Result<TopicInfo> page(String feedlist) throws Exception {
		Result<TopicInfo> result = new Result<TopicInfo>();
		result.setData(new TopicInfo(new JSONObject(
				"{\"oldTimestamp\":100,\"newTimestamp\":200,\"feedlist\":" + feedlist + "}"), null, false));
		return result;
	}

	@Test
	public void historyPageFillsAndAFailedDeleteKeepsIt() throws Exception {
		BrowsingHistoryActivity history = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		idle(); // the server can't be reached: nothing to show
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_empty).getVisibility());

		history.success(page("[{\"id\":1,\"templet\":1,\"items\":["
				+ "{\"id\":11,\"title\":\"第一篇\",\"url\":\"a11\",\"stypeid\":1,\"templet\":1},"
				+ "{\"id\":12,\"title\":\"第二篇\",\"url\":\"a12\",\"stypeid\":1,\"templet\":1}]}]"));
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_listview).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.no_data_empty).getVisibility());
		assertTrue(history.findViewById(R.id.history_clear_all).isClickable());

		history.onLongClick(new TopicItem());
		ShadowLooper.idleMainLooper();
		DialogFragment confirm = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("alert");
		confirm.getDialog().findViewById(R.id.dialog_button_right).performClick();
		idle();
		assertEquals("the server didn't confirm", View.VISIBLE, history.findViewById(R.id.history_listview).getVisibility());

		history.success(page("[]"));
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_data_empty).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.history_listview).getVisibility());
	}

	@Test
	public void offlineShowsTheRetryPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		BrowsingHistoryActivity history = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup().get();
		assertEquals(View.VISIBLE, history.findViewById(R.id.net_connection_channel_linearlayout).getVisibility());
		assertEquals(history.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		history.findViewById(R.id.discover_net_error_flush_text).performClick();
		assertEquals(history.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}
}
