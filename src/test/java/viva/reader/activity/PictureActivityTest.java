package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.article.AllCommentFragement;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** Picture sets: offline the retry layout; from the server the pictures, their comments and a comment's replies. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
	@After
	public void forgetUsers() { // the app keeps one database open across tests
		Launch.forgetUsers();
	}

	/** The 科技 row opens the set and its last page; a posted comment opens the comments, whose "see all" opens every reply; a reply reports itself. */
	@Test
	public void feedRowOpensThePicturesTheirCommentsAndReplies() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			// Opens the set as its feed row would, with the signed-in user.
			PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, Reading.tap(2001)).setup().get();
			Launch.await(() -> Launch.shown(pictures).containsAll(List.of("西湖的四季", "1 / 4", "3")));
			ViewPager pages = pictures.findViewById(R.id.viewpager);
			// The last index is one past the final picture: the page with heat, sharing and
			// related sets.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1); // after the pictures: heat, sharing, related sets
			Launch.await(() -> Launch.shown(pictures).contains("夜色中的城市"));
			((EditText) pictures.findViewById(R.id.comment_menu_edit)).setText("想去西湖了");
			pictures.findViewById(R.id.comment_menu_commit).performClick(); // a posted comment opens the comments
			// Waits until the server holds the comment before it looks for the opened comments
			// screen.
			Launch.await(() -> server.find("reading/comments", "content", "想去西湖了") != null);
			CommentActivity comments = Launch.opened(CommentActivity.class);
			Launch.await(() -> Launch.shown(comments).contains("查看12条评论"));
			Launch.tap(comments, "查看12条评论");
			AllCommentFragement replies = Launch.opened(AllCommentFragement.class);
			Launch.await(() -> Launch.shown(replies).contains("晚睡的猫 : 西湖边吧"));
			Launch.tap(replies, "晚睡的猫 : 西湖边吧"); // the 11th reply, past those the comment list holds
			ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreportTextView).performClick();
			// The report carries the reply's own id, 713, and not the id of the comment above it.
			assertEquals("713", Launch.opened(ReportActivity.class).getIntent().getStringExtra(ReportActivity.REPORT_SECOND_COMMENT_ID));
		}
	}

	@Test
	public void galleryWithoutNetworkShowsRetry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PictureActivity activity = Robolectric.buildActivity(PictureActivity.class,
				PictureActivity.genIntent(app, "4455", "2", false, "12")).setup().get();
		View failed = activity.findViewById(R.id.net_connection_layout);
		// At most 200 rounds of a 50 ms sleep plus a looper idle, about 10 s, before the assertion
		// below fails.
		for (int i = 0; i < 200 && failed.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50); // the gallery is fetched by an AsyncTask
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.net_fail_back_LinearLayout).getVisibility());

		// A retry while still offline only shows a toast and keeps the screen.
		activity.findViewById(R.id.discover_net_error_flush_text).performClick();
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		// The back button on the failure layout finishes the screen.
		activity.findViewById(R.id.net_fail_back).performClick();
		assertEquals(true, activity.isFinishing());
	}
}
