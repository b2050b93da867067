package viva.reader.zhuanti;

import static org.junit.Assert.assertEquals;
import static viva.reader.network.TestServer.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.TestServer;

/** A daily special topic: its day tabs come from the server, the chosen day opens with its articles. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiActivityTest {

	@Test
	public void dayTabsOpenAtTheChosenDayAndFailOffline() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuantiActivity.class)
				.putExtra("id", "9").putExtra("type", ZhuantiConfig.DAY_ZHUANTI).putExtra("currentId", "b");
		try (TestServer server = new TestServer(uri -> uri.getPath().endsWith("/every_day/9/model_list")
				? "{code:0,data:[{id:'a',title:'Monday'},{id:'b',title:'Tuesday'}]}"
				: "{code:0,data:{feedlist:[{id:1,templet:204,items:[{id:7,templet:204,title:'"
						+ uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1) + " news'}]}]}}")) {
			ZhuantiActivity topic = Robolectric.buildActivity(ZhuantiActivity.class, intent).setup().get();
			ViewGroup tabs = topic.findViewById(R.id.zhaunti_tab_list);
			await(() -> tabs.getChildCount() == 2);
			assertEquals("Monday", ((TextView) tabs.getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
			assertEquals("Tuesday", ((TextView) tabs.getChildAt(1).findViewById(R.id.channel_name)).getText().toString());
			assertEquals(1, ((ViewPager) topic.findViewById(R.id.zhaunti_tab_viewpager)).getCurrentItem());
			await(() -> articles(topic).contains("b news"));
			server.stop();

			ZhuantiActivity offline = Robolectric.buildActivity(ZhuantiActivity.class, intent).setup().get();
			await(() -> offline.findViewById(R.id.activity_zhuanti_fragment_net_failed).getVisibility() == View.VISIBLE);
			assertEquals(0, ((ViewGroup) offline.findViewById(R.id.zhaunti_tab_list)).getChildCount());
		}
	}

	/** Titles of the articles listed on the topic's open pages. */
	private static List<String> articles(ZhuantiActivity topic) {
		List<String> titles = new ArrayList<>();
		for (Fragment page : topic.getSupportFragmentManager().getFragments()) {
			ListView list = page.getView() == null ? null : page.getView().findViewById(R.id.fragment_origzhuanti_listview);
			ListAdapter adapter = list == null ? null : list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof TopicItem) {
					titles.add(((TopicItem) adapter.getItem(i)).getTitle());
				}
			}
		}
		return titles;
	}
}
