package viva.reader.liveroom.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnorix.player.widget.VivaPlayerOnAirView;
import com.solnorix.player.widget.VivaPlayerOnDemandView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import viva.reader.R;
import viva.reader.activity.H5LinkJumpActivity;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.server.ReplacementServer;

/** A web page's link opens the live room: the room shows its data, the gift button its gifts, the 聊天 tab its chat, a live video its player; a course of the 私塾 course page opens its room. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

	@Test
	public void linkOpensTheRoomAndTheGiftButtonItsGifts() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			JSONObject live = server.find("other/lives", "id", 9001);
			Activity room = open(live);
			Launch.await(() -> Launch.shown(room).contains(live.optInt("totalNum") + "人在线"));
			room.findViewById(R.id.gift_img).performClick();
			String gift = server.object("other/gifts").getJSONArray("data").getJSONObject(2).getString("giftName");
			Launch.await(() -> Launch.shown(room).contains(gift));
		}
	}

	/** The 聊天 tab shows the room's earlier messages; one the signed-in reader sends joins them, from the reader. */
	@Test
	public void chatShowsTheRoomsMessagesAndOneTheReaderSends() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			Activity room = open(server.find("other/lives", "id", 9001));
			ViewPager tabs = room.findViewById(R.id.activity_live_chat_container);
			Launch.await(() -> tabs.getAdapter() != null);
			tabs.setCurrentItem(1, false); // 聊天
			Launch.await(() -> Launch.shown(room).containsAll(List.of("今天天气真适合跑步！", "我朋友在第一方阵，加油！")));
			((EditText) room.findViewById(R.id.comment_menu_edit)).setText("冲刺的时候最燃！");
			room.findViewById(R.id.comment_live_commit).performClick();
			Launch.await(() -> Launch.shown(room).contains("冲刺的时候最燃！"));
			assertEquals(1001, server.find("other/chat", "content", "冲刺的时候最燃！").getJSONObject("user").getInt("id"));
		}
	}

	/** A video room shows 返回 and its title over the player; a tap on 播放 starts the live player in it when it is live, the on-demand player when not. */
	@Test
	public void liveVideoRoomShowsItsTitleAndStartsItsPlayer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			JSONObject live = server.find("other/lives", "id", 9001).put("type", 0); // its video, not its picture
			Activity room = open(live);
			Launch.await(room, "返回", live.getString("title"));
			room.findViewById(R.id.layout_start).performClick();
			ViewGroup video = room.findViewById(R.id.layout_video);
			Launch.await(() -> video.getChildCount() == 1 && video.getChildAt(0) instanceof VivaPlayerOnAirView);

			JSONObject recorded = server.find("other/lives", "id", 9002).put("status", 20); // a stopped video room plays its recording
			Activity other = open(recorded);
			Launch.await(other, "返回", recorded.getString("title"));
			other.findViewById(R.id.layout_start).performClick();
			ViewGroup onDemand = other.findViewById(R.id.layout_video);
			Launch.await(() -> onDemand.getChildCount() == 1 && onDemand.getChildAt(0) instanceof VivaPlayerOnDemandView);
		}
	}

	/** A course row of the 私塾 course page opens the course's own live room. */
	@Test
	public void courseRowOpensItsRoom() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VipActivity vip = VipActivityTest.open();
			vip.findViewById(R.id.vip_kecheng_text).performClick();
			JSONObject live = server.find("other/lives", "id", server.find("vip/courses", "title", "油画静物").getString("url"));
			Launch.tap(vip, "油画静物");
			Activity room = Launch.opened(LiveDetailActivity.class);
			Launch.await(() -> Launch.shown(room).contains(live.optInt("totalNum") + "人在线"));
		}
	}

	/** The room as a web page's link opens it. */
	private static Activity open(JSONObject live) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("changdu://open?action=115&id=" + live.getString("id") + "&type=" + live.getInt("type")));
		assertEquals(H5LinkJumpActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Activity jump = Robolectric.buildActivity(H5LinkJumpActivity.class, link).setup().get();
		return Launch.opened(LiveDetailActivity.class);
	}
}
