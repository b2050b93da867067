package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import viva.reader.R;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.mine.activity.MeActivityMe;
import viva.server.ReplacementServer;

/** Messages from the mine tab: the user's messages (type 4) and, on the other tab, the system's (type 3); a message opens what it tells of and is read; the tab's dot while any is unread. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	@Test
	public void userAndSystemMessagesEachShowTheirOwnList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_message));
			MessagesActivity messages = Launch.opened(MessagesActivity.class);

			// Each box's newest message is expected on its list; text below picks it by
			// createTime.
			String user = text(server, 4);
			String system = text(server, 3);
			await(() -> shown(messages).contains(user));
			messages.findViewById(R.id.message_system_rb).performClick();
			// The system tab replaces the user list rather than adding to it, so the user text
			// must be gone.
			await(() -> shown(messages).contains(system)
					&& !shown(messages).contains(user));
		}
	}

	/** A "评论了你" message's comment opens that comment with its reply; the message is read, on the next list too. */
	@Test
	public void commentMessageOpensTheCommentAndIsReadOnTheNextList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			JSONObject message = server.find("mine/messages", "messageId", "m1");
			MessagesActivity messages = open(message.getString("secondCommentContent"));
			Launch.tap(messages, message.getString("secondCommentContent"));
			CommunityCommentFragement comment = Launch.opened(CommunityCommentFragement.class);
			// The reply line is the replier's name and the message text joined by " : ", as the
			// comment screen shows it.
			String mine = message.getString("commentContent"), reply = message.getString("relevantUserName") + " : " + message.getString("content");
			await(() -> shown(comment).containsAll(List.of(mine, reply)));
			// This waits on the object found above, so it passes only if that object is the record
			// the server marks read.
			await(() -> message.optInt("status") == 1);

			MessagesActivity again = open(message.getString("secondCommentContent"));
			// A read row hides its unread mark as INVISIBLE, not GONE, so the check is exact.
			assertEquals(View.INVISIBLE, row(again, message.getString("secondCommentContent")).findViewById(R.id.message_item_temple6_isread).getVisibility());
		}
	}

	/** A message of a comment on the user's dynamic opens the dynamic's comments. */
	@Test
	public void dynamicCommentMessageOpensTheDynamicsComments() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			JSONObject message = server.find("mine/messages", "type", 44);
			MessagesActivity messages = open(message.getString("commentContent"));
			Launch.tap(messages, message.getString("commentContent"));
			CommentActivity comments = Launch.opened(CommentActivity.class);
			List<String> texts = List.of(message.getString("commentContent"), "下次带我一起去！");
			await(() -> shown(comments).containsAll(texts));
		}
	}

	/** The messages screen from the mine tab, once it shows the text. */
	private static MessagesActivity open(String text) throws Exception {
		// Each call builds a fresh mine screen, so the list is fetched again and shows the
		// server's current read state.
		MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
		Launch.tap(me.findViewById(R.id.me_layout_message));
		MessagesActivity messages = Launch.opened(MessagesActivity.class);
		await(() -> shown(messages).contains(text));
		return messages;
	}

	/** The list row that shows the text. */
	private static View row(MessagesActivity messages, String text) {
		// Only visible text views count, and the first whose text equals the given text exactly
		// decides the row.
		for (TextView view : Launch.visible(messages.getWindow().getDecorView(), TextView.class)) {
			if (view.getText().toString().equals(text)) {
				// This climbs from the text to the view whose parent is an AdapterView, which is
				// the list's row. It stops at the root, where the parent is no longer a View.
				for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
					if (row.getParent() instanceof AdapterView) {
						return row;
					}
				}
			}
		}
		// Reached when no visible text matches, or the matching text lies outside any list.
		throw new AssertionError("no row shows " + text);
	}

	/** From the start: unread messages light the 我的 tab's dot once home shows again; 全部已读 puts it out and the server keeps them read. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void unreadMessagesLightTheMineTabUntilAllAreRead() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			((ViewPager) app.home.get().findViewById(R.id.tab_content)).setCurrentItem(4, false);
			Launch.settle(5);
			MeActivityMe me = (MeActivityMe) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_ME);
			View dot = app.home.get().getWindow().getDecorView().findViewWithTag(TabHome.TAB_TAG_ME)
					.findViewById(R.id.tab_indicator_have_new_message);
			Launch.tap(me.findViewById(R.id.me_layout_message));
			ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class,
					shadowOf(me).getNextStartedActivity()).setup();
			// The counts come from the server, and the dot can only light once their sum is above
			// zero.
			await(() -> VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount() > 0);
			messages.pause().stop();
			// Leaving the messages screen and resuming home is what makes home check the counts
			// again.
			app.home.pause().resume(); // back home
			await(() -> dot.getVisibility() == View.VISIBLE);
			shown(app.home.get()); // the dot is a red spot of its own size on the tab
			assertTrue(dot.getWidth() > 0 && dot.getWidth() == dot.getHeight());
			assertEquals(0xffed2626, ((ColorDrawable) dot.getBackground()).getColor());

			messages.restart().start().resume();
			messages.get().findViewById(R.id.message_clean_all).performClick();
			// Clearing all hides the dot at once, without waiting for the server. The server's
			// read marks are awaited after.
			assertEquals(View.GONE, dot.getVisibility());
			await(() -> app.server.select("mine/messages", "uid", 1001).stream().allMatch(m -> m.optInt("status") == 1)); // read on the next lists
		}
	}

	/** What the newest message of a box says on its row. */
	private static String text(ReplacementServer server, int box) throws Exception {
		JSONObject newest = null;
		for (JSONObject m : server.select("mine/messages", "box", box)) {
			// On equal createTime the message seen first is kept. For an empty box newest stays
			// null and the return fails.
			newest = newest == null || m.getLong("createTime") > newest.getLong("createTime") ? m : newest;
		}
		// Box 4 rows show the comment's second content; any other box shows the content after the
		// "[客服MM]：" prefix.
		return box == 4 ? newest.getString("secondCommentContent") : "[客服MM]：" + newest.getString("content");
	}
}
