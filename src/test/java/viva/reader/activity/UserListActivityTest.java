/*
 * Checks the likers list of comment c1. The expected names are built from the server's like
 * records, looking up each record's uid in the server's users, plus the 点赞用户 heading. The screen
 * must come to show all of these names.
 */
package viva.reader.activity;

import static viva.reader.home.Launch.await;
import static viva.reader.home.Launch.shown;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** Who liked a comment (as a comment's like count opens it): the users the server has for the comment. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

	@Test
	public void likersOfACommentAreListed() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			// A plain Activity is enough as the context UserListActivity.invoke starts from.
			Activity comment = Robolectric.buildActivity(Activity.class).setup().get();
			UserListActivity.invoke(comment, UserListActivity.TYPE_LIKE, "c1");
			UserListActivity likers = Launch.opened(UserListActivity.class);

			List<String> names = new ArrayList<>();
			// Deriving the names from the server keeps the check in step with whatever likes it
			// holds for c1.
			for (JSONObject like : server.select("mine/likes", "objid", "c1")) {
				names.add(server.find("mine/users", "uid", like.optLong("uid")).optString("nickName"));
			}
			names.add("点赞用户");
			await(() -> shown(likers).containsAll(names));
		}
	}
}
