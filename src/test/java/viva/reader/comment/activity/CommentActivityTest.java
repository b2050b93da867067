package viva.reader.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.Reading;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.home.Launch;
import viva.reader.template_view.CommentItemView;
import viva.server.ReplacementServer;

/** The comment screen: offline or without a target the error view; from a type-35 article its comments, a new one and a reply under its comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		Launch.forgetUsers();
	}

	@Test
	public void offlineOrWithoutTargetShowsTheErrorView() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, CommentActivity.class)
				.putExtra("bean", new CommentActivityBean("778899", 1, 35, "作者", 12, "标题"));
		// Even with a complete bean, being offline shows the error view.
		assertErrorView(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());

		// An intent with no bean at all must give the same error view.
		assertErrorView(Robolectric.buildActivity(CommentActivity.class).setup().get());
	}

	/** A type-35 article's comment count opens its comments; a signed-in reader's comment joins them, a like is kept. */
	@Test
	public void type35ArticleOpensItsCommentsWhereAReaderComments() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			ArticleActivity article = Reading.article(1102);
			WebView web = article.findViewById(R.id.fragment_content);
			// The shadow WebView runs no script, so the page's articleInfo call is made by hand
			// before the comment button is used.
			Reading.call(web, Reading.page(web), "articleInfo");
			article.findViewById(R.id.article_bottom_menu_comment_).performClick();
			CommentActivity comments = Launch.opened(CommentActivity.class);
			Launch.await(() -> Launch.shown(comments).contains("画画的时候不想看手机，手表看消息刚好。"));
			comments.findViewById(R.id.bottom_text).performClick();
			// The input box opens on a delayed post, and idling the looper lets it appear.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Reading.comment(comments.findViewById(R.id.comment_content), "续航一天够用吗？");
			Launch.await(() -> shownRow(comments, "续航一天够用吗？") != null); // in the list, once the server has answered (the box shows it at once)
			// The comment is stored against the article id as text.
			assertEquals("1102", server.find("reading/comments", "content", "续航一天够用吗？").getString("objectId"));
			row(comments, "充电太麻烦了").findViewById(R.id.comment_item_like_btn).performClick();
			// The like is kept on comment 506 under the signed-in reader's uid 1001.
			Launch.await(() -> server.find("reading/comments", "id", "506").optJSONArray("likes").toString().contains("1001"));

			row(comments, "充电太麻烦了").findViewById(R.id.comment_item_comment_btn).performClick(); // a reply goes under its comment
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Reading.comment(comments.findViewById(R.id.comment_content), "试试快充的表带？");
			// A reply shows as a name, a full-width colon and then its text, so only the ending is
			// matched.
			Launch.await(() -> Launch.visible(row(comments, "充电太麻烦了"), TextView.class).stream()
					.anyMatch(t -> t.getText().toString().endsWith("：试试快充的表带？")));
			assertEquals("试试快充的表带？", server.find("reading/comments", "id", "506").getJSONArray("replies").getJSONObject(0).getString("commentContent"));
		}
	}

	/** The shown comment row whose text starts so. */
	private static View row(CommentActivity comments, String start) {
		View row = shownRow(comments, start);
		assertNotNull("a comment row starts with " + start, row);
		return row;
	}

	/** The shown comment row whose text starts so, or null. */
	private static View shownRow(CommentActivity comments, String start) {
		Launch.shown(comments);
		for (CommentItemView row : Launch.visible(comments.getWindow().getDecorView(), CommentItemView.class)) {
			// Only the start is matched, because a row's text may carry more after the comment.
			if (((TextView) row.findViewById(R.id.commnet_item_text_content)).getText().toString().startsWith(start)) {
				return row;
			}
		}
		// Returning null lets await keep polling until the row appears.
		return null;
	}

	private static void assertErrorView(CommentActivity activity) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.net_connection_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.discover_net_error_flush_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
		// The error view also raises the no-network toast.
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
	}
}
