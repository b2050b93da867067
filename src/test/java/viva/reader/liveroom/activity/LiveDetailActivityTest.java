package viva.reader.liveroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.widget.VivaPlayerOnAirView;
import com.solnorix.player.widget.VivaPlayerOnDemandView;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import viva.reader.R;
import viva.reader.activity.H5LinkJumpActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.activity.UserLoginActivityNewTest;
import viva.reader.network.HttpHelper;
import viva.server.ReplacementServer;

/** A web page's link, or a 资讯 row, opens the live room: the room shows its data (a guest signed in from it chats as the reader), the gift button its gifts (one beyond the reader's V币 a dialog that says so), the 聊天 tab its chat, the 直播 tab a message the host sticks and unsticks, a live video its player, a stopped one its recording, on from where its seek bar is dragged; a course of the 私塾 course page opens its room. */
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

	/** A guest's tap on the picture room's 收藏 asks for a login; the reader signed in by phone is back in the room, its chat joined as the reader. */
	@Test
	public void guestSignsInFromThePictureRoomAndChatsAsTheReader() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			VivaApplication.setUser(new HttpHelper().login(new AuthorizeModel(), false, false).getData()); // the start's guest
			JSONObject live = server.find("other/lives", "id", 9001); // its picture, no video
			Activity room = open(live);
			Launch.await(() -> Launch.shown(room).contains(live.optInt("totalNum") + "人在线"));
			Launch.tap(room.findViewById(R.id.activity_live_favorites));
			UserLoginActivityNewTest.signIn(server, Launch.opened(UserLoginActivityNew.class), "13800000001");
			Launch.await(() -> server.find("other/chatsessions", "userId", 1001) != null);
		}
	}

	/** A reader short of V币 who gives a gift is told so: the message shows whole above 取消 / 确定, with no check box. */
	@Test
	public void giftBeyondTheReadersVbSaysSoAboveTheButtons() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			server.find("mine/users", "uid", 1001).put("currency", 5);
			Launch.signIn(server, "13800000001");
			FragmentActivity room = (FragmentActivity) open(server.find("other/lives", "id", 9001));
			Launch.await(() -> room.findViewById(R.id.gift_img) != null); // the comment bar comes with the room's data
			room.findViewById(R.id.gift_img).performClick();
			Launch.await(room, "奖杯"); // 10 V币
			Launch.tap(room, "奖杯");
			Launch.tap(room, "赠送");
			ShadowLooper.idleMainLooper();
			View dialog = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
			TextView message = dialog.findViewById(R.id.reward_title);
			List<String> shown = Launch.visible(dialog, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
			assertEquals(List.of("V币不足，先去赚点V币吧~", "取消", "确定"), shown);
			assertTrue(message.getHeight() >= message.getLayout().getHeight() + message.getTotalPaddingTop() + message.getTotalPaddingBottom());
			int[] at = new int[2], button = new int[2];
			message.getLocationInWindow(at);
			dialog.findViewById(R.id.dialog_left_button).getLocationInWindow(button);
			assertTrue(at[1] >= 0 && at[1] + message.getHeight() <= button[1]); // the whole message above the buttons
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
			Launch.await(() -> server.find("other/chat", "content", "冲刺的时候最燃！") != null && Launch.shown(room).contains("冲刺的时候最燃！")); // the box shows it at once
			assertEquals(1001, server.find("other/chat", "content", "冲刺的时候最燃！").getJSONObject("user").getInt("id"));
		}
	}

	/** The host sticks the 直播 tab's one message to its top, then unsticks it: the message stays on the tab. */
	@Test
	public void liveMessageStuckThenUnstuckStaysOnItsTab() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			Activity room = open(server.find("other/lives", "id", 9001));
			String only = server.find("other/chat", "id", 1).getString("content"); // the room's one 直播 message
			Launch.await(() -> Launch.shown(room).contains(only));
			for (String type : List.of("STICK", "UNSTICK")) {
				server.add("other/chat", new JSONObject().put("id", server.nextId("other/chat", "id")).put("roomId", 501).put("type", type)
						.put("location", "LIVE").put("messageId", 1).put("order", type.equals("STICK") ? 1 : 0));
				Launch.settle(10); // the room's next poll
			}
			assertTrue(Launch.shown(room).contains(only));
		}
	}

	/** A video room shows 返回 and its title over the player; a tap on its 播放 starts the live player in it when it is live. */
	@Test
	public void liveVideoRoomShowsItsTitleAndStartsItsPlayer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			wifi();
			JSONObject live = server.find("other/lives", "id", 9001).put("type", 0); // its video, not its picture
			Activity room = open(live);
			Launch.await(room, "返回", live.getString("title"));
			Launch.tap(Launch.find(room.getWindow().getDecorView(), R.id.layout_start)); // 播放
			ViewGroup video = room.findViewById(R.id.layout_video);
			Launch.await(() -> video.getChildCount() == 1 && video.getChildAt(0) instanceof VivaPlayerOnAirView);
		}
	}

	/**
	 * A stopped video room, from its row in 资讯's 体育, plays its recording from the server as it opens; the seek bar's
	 * thumb dragged to three quarters plays on from there to its end; then 播放 plays it again.
	 */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void recordedRoomPlaysItsRecordingOnFromWhereItsSeekBarIsDragged() throws Exception {
		try (Launch app = Launch.toHome()) {
			wifi();
			Launch.signIn(app.server, "13800000001");
			Launch.tap(app.home.get(), "体育");
			Launch.await(app.home.get(), app.server.all("feed/7").get(0).getJSONArray("items").getJSONObject(0).getString("title"));
			Launch.tap(app.home.get(), app.server.find("other/lives", "id", 9002).getString("title")); // down the list
			Activity room = Launch.opened(LiveDetailActivity.class);
			View player = room.findViewById(R.id.layout_video);
			played(player, 5);
			assertTrue(app.server.asked.toString(), app.server.asked.stream().anyMatch(line -> line.startsWith("GET /live/record/9002.mp4")));

			touch(room, player, 0.5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP); // a tap on the picture shows the seek bar
			SeekBar bar = (SeekBar) Launch.find(player, R.id.seekbar);
			assertTrue(bar != null && bar.getWidth() > 0);
			touch(room, bar, bar.getProgress() / (float) bar.getMax(), MotionEvent.ACTION_DOWN);
			touch(room, bar, 0.75f, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
			int chosen = bar.getProgress();
			assertTrue(chosen + " of " + bar.getMax(), chosen > bar.getMax() * 2 / 3);
			Launch.await(() -> bar.getProgress() != chosen); // the player's next report
			assertTrue(chosen + " then " + bar.getProgress(), bar.getProgress() > chosen); // on from the place chosen
			View screen = room.getWindow().getDecorView();
			Launch.await(() -> Launch.find(screen, R.id.iv_start) != null); // at its end, 播放
			Launch.tap(Launch.find(screen, R.id.layout_start));
			played(player, 10);
		}
	}

	/** The user's finger on the view, the share across its width along its middle, in the actions given (a tap, or a drag's steps). */
	private static void touch(Activity room, View view, float across, int... actions) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getPaddingLeft() + across * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
		for (int action : actions) {
			long now = SystemClock.uptimeMillis();
			room.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, at[1] + view.getHeight() / 2f, 0));
		}
	}

	/** The device is on Wi-Fi: the video room plays without asking about mobile data. */
	private static void wifi() {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The on-demand player's progress line shows the recording played up to the second. */
	private static void played(View player, int second) throws InterruptedException {
		Launch.await(() -> Launch.find(player, R.id.progressbar) instanceof ProgressBar
				&& ((ProgressBar) Launch.find(player, R.id.progressbar)).getProgress() >= second);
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

	/** A recording's buffered line on the seek bar reaches as far as the player's cache, on the bar's seconds. */
	@Test
	public void recordingShowsItsCacheOnTheSeekBar() {
		VivaPlayerOnDemandView player = new VivaPlayerOnDemandView(Robolectric.buildActivity(Activity.class).setup().get());
		player.create();
		player.setShowShot(new VivaOnAirVideo(), false);
		Bundle progress = new Bundle();
		progress.putInt("EVT_PLAY_PROGRESS", 10);
		progress.putInt("EVT_PLAY_DURATION", 300);
		player.onPlayEvent(2004, new Bundle()); // it begins
		player.onPlayEvent(2005, progress);
		Bundle status = new Bundle();
		status.putInt("CACHE_SIZE", 30);
		player.onNetStatus(status);
		SeekBar bar = player.findViewById(R.id.seekbar);
		assertEquals(300, bar.getMax());
		assertEquals(30, bar.getSecondaryProgress());
	}
}
