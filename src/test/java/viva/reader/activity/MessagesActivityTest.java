package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.mine.MineServer.shown;
import static viva.reader.network.TestServer.await;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.home.activity.CommunityScreens;
import viva.reader.mine.MineServer;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** Messages from the mine tab: the user's messages (type 4) and, on the other tab, the system's (type 3); a message opens what it tells of and is read. */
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

	/** A "评论了你" message's comment opens that comment with its reply; the message is read, on the next list too. */
	@Test
	public void commentMessageOpensTheCommentAndIsReadOnTheNextList() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			JSONObject message = server.find("mine/messages", "messageId", "m1");
			MessagesActivity messages = open(message.getString("secondCommentContent"));
			CommunityScreens.tap(messages, message.getString("secondCommentContent"));
			CommunityCommentFragement comment = CommunityScreens.opened(messages, CommunityCommentFragement.class);
			String mine = message.getString("commentContent"), reply = message.getString("relevantUserName") + " : " + message.getString("content");
			await(() -> CommunityScreens.shown(comment).containsAll(List.of(mine, reply)));
			await(() -> message.optInt("status") == 1);

			MessagesActivity again = open(message.getString("secondCommentContent"));
			assertEquals(View.INVISIBLE, row(again, message.getString("secondCommentContent")).findViewById(R.id.message_item_temple6_isread).getVisibility());
		}
	}

	/** A message of a comment on the user's dynamic opens the dynamic's comments. */
	@Test
	public void dynamicCommentMessageOpensTheDynamicsComments() throws Exception {
		try (ReplacementServer server = MineServer.start()) {
			MineServer.signIn(server, "13800000001");
			JSONObject message = server.find("mine/messages", "type", 44);
			MessagesActivity messages = open(message.getString("commentContent"));
			CommunityScreens.tap(messages, message.getString("commentContent"));
			CommentActivity comments = CommunityScreens.opened(messages, CommentActivity.class);
			List<String> texts = List.of(message.getString("commentContent"), "下次带我一起去！");
			await(() -> CommunityScreens.shown(comments).containsAll(texts));
		}
	}

	/** The messages screen from the mine tab, once it shows the text. */
	private static MessagesActivity open(String text) throws Exception {
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		MineServer.tap(me.findViewById(R.id.me_layout_message));
		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		await(() -> CommunityScreens.shown(messages).contains(text));
		return messages;
	}

	/** The list row that shows the text. */
	private static View row(MessagesActivity messages, String text) {
		for (View view : Reading.visible(messages.getWindow().getDecorView(), TextView.class)) {
			if (((TextView) view).getText().toString().equals(text)) {
				for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
					if (row.getParent() instanceof AdapterView) {
						return row;
					}
				}
			}
		}
		throw new AssertionError("no row shows " + text);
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
