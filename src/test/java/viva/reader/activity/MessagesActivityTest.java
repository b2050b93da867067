package viva.reader.activity;

import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.mine.MineServer;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** Messages from the mine tab: the user's messages (type 4) and, on the other tab, the system's (type 3). */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	@Test
	public void userAndSystemMessagesEachShowTheirOwnList() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			MineServer.tap(me.findViewById(R.id.me_layout_message));
			MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class,
					shadowOf(me).getNextStartedActivity()).setup().get();

			String user = text(server, 4);
			String system = text(server, 3);
			await(() -> shown(messages.getWindow().getDecorView()).contains(user));
			messages.findViewById(R.id.message_system_rb).performClick();
			await(() -> shown(messages.getWindow().getDecorView()).contains(system)
					&& !shown(messages.getWindow().getDecorView()).contains(user));
		}
	}

	/** What the newest message of a box says on its row. */
	private static String text(ReplacementServer server, int box) throws Exception {
		JSONObject newest = null;
		for (JSONObject m : server.select("mine/messages", "box", box)) {
			newest = newest == null || m.getLong("createTime") > newest.getLong("createTime") ? m : newest;
		}
		return box == 4 ? newest.getString("secondCommentContent") : "[客服MM]：" + newest.getString("content");
	}
}
