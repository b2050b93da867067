package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.network.TestServer.await;

import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.TestServer;
import viva.reader.util.SharedPreferencesUtil;

/** Channel manager: the other channels come from the server; one added is kept and sent in order. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerActivityTest {

	@Test
	public void addedChannelIsSavedAndSentInOrder() throws Exception {
		try (TestServer server = new TestServer(uri -> uri.getPath().endsWith("/channel_list")
				? "{code:0,data:{time:55,channels:[{id:50001,name:'畅文',fix:1,def:1},{id:12,name:'科技'},{id:7,name:'体育'}]}}"
				: "{code:0}")) {
			Subscription home = new Subscription();
			home.setId(50001);
			home.setName("畅文");
			home.setFix(1);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelManagerActivity.class)
					.putExtra("subscriptionList", new ArrayList<>(List.of(home)));
			ChannelManagerActivity manager = Robolectric.buildActivity(ChannelManagerActivity.class, intent).setup().get();
			GridView others = manager.findViewById(R.id.user_un_sub_channel_view);
			GridView chosen = manager.findViewById(R.id.user_sub_channel_view);
			await(() -> others.getAdapter().getCount() == 2);

			others.performItemClick(others.getChildAt(0), 0, 0);
			await(() -> chosen.getAdapter().getCount() == 2 && others.getAdapter().getCount() == 1);
			manager.findViewById(R.id.close_button).performClick();
			assertEquals(10, shadowOf(manager).getResultCode());
			await(() -> server.asked.size() == 2);
			String sent = server.asked.get(1);
			assertTrue(sent, sent.startsWith("PUT ") && sent.contains("time=55") && sent.endsWith("channels=50001,12"));

			List<String> saved = new ArrayList<>();
			for (Subscription s : SharedPreferencesUtil.getSubscribeChannelList(RuntimeEnvironment.getApplication())) {
				saved.add(s.getId() + " " + s.getName());
			}
			assertEquals(List.of("50001 畅文", "12 科技"), saved);
		}
	}
}
