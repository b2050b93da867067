package viva.reader.home.fragment;

import static org.junit.Assert.assertEquals;
import static viva.reader.network.TestServer.await;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.network.TestServer;

/** Daily signs sent in by readers: the next page loads as the reader reaches the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class DaySignSubmitFragmentTest {

	@Test
	public void eachNextPageAsksFromTheOldestSignSoFar() throws Exception {
		try (TestServer server = new TestServer(uri -> {
			int page = Integer.parseInt(Uri.parse(uri.toString()).getQueryParameter("ot")) / 100;
			StringJoiner list = new StringJoiner(",");
			for (int i = 0; page < 2 && i < 12; i++) {
				list.add("{id:" + (page * 12 + i + 1) + ",content:'sign'}");
			}
			return "{code:0,data:{ot:" + (page + 1) * 100 + ",list:[" + list + "]}}";
		})) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			DaySignSubmitFragment signs = DaySignSubmitFragment.invoke(0);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signs).commitNow();
			ViewPager pages = signs.getView().findViewById(R.id.daysign_viewpager);
			await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 12);
			pages.setCurrentItem(11, false);
			await(() -> pages.getAdapter().getCount() == 24);
			pages.setCurrentItem(23, false);
			await(() -> server.asked.size() == 3);

			List<String> ots = new ArrayList<>();
			for (String request : server.asked) {
				ots.add(Uri.parse(request.substring(4)).getQueryParameter("ot"));
			}
			assertEquals(List.of("0", "100", "200"), ots);
			assertEquals(24, pages.getAdapter().getCount());
		}
	}
}
