package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.meta.topic.TopicInfo;

/** The pageant list: its title, the offline state, and the list or the empty note from the server's feed. */
@RunWith(RobolectricTestRunner.class)
public class PageantListActivityTest {

	private static PageantListActivity open() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PageantListActivity.invoke(host, "77", "校园歌手");
		return Robolectric.buildActivity(PageantListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	@Test
	public void offlineShowsTitleAndConnectionFailed() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PageantListActivity page = open();
		assertEquals("校园歌手", ((TextView) page.findViewById(R.id.me_center_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
		page.onReload();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_connection_failed).getVisibility());
	}

	@Test
	public void feedFillsListOrShowsEmptyNote() throws Exception {
		PageantListActivity page = open();
		ListView list = page.findViewById(R.id.pageant_list_view);
		int chrome = list.getAdapter().getCount();
		page.loadSuccess(new TopicInfo(new JSONObject("{\"id\":77,\"feedlist\":[{\"id\":1,\"templet\":239,\"name\":\"a\"},"
				+ "{\"id\":2,\"templet\":239,\"name\":\"b\"}]}"), null, false));
		assertEquals(chrome + 2, list.getAdapter().getCount());

		page.loadSuccess(new TopicInfo(new JSONObject("{\"id\":77,\"feedlist\":[]}"), null, false));
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_empty).getVisibility());
	}
}
