package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import viva.reader.R;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.widget.AkblVideoListitem;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.server.ReplacementServer;

/** A contestant's a-cappella home page: its header shows the profile the server holds for the contestant, its list the contestant's works. */
@RunWith(RobolectricTestRunner.class)
public class AcappellaHomeActivityTest {

	@Test
	public void headerShowsContestantProfile() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// A bare activity, here only the context that starts the page.
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			Launch.apart(); // invoke() drops taps that follow one another too fast
			AcappellaHomeActivity.invoke(host, 3001);
			AcappellaHomeActivity page = Launch.opened(AcappellaHomeActivity.class);

			// The expected values come from the server's record for the same uid.
			JSONObject player = server.find("community/players", "uid", 3001);
			// Each text must show in full; fansCount is compared as its string.
			Launch.await(page, player.getString("nickname"), player.getString("fansCount"), player.getString("summary"));
		}
	}

	/**
	 * From the start, 社区 → 林小满的参赛作品 → @林小满: the contestant's page lists the contestant's works as the contest's
	 * video rows, each within the screen: the video view under the cover with 播放 over them, 赞, 评论 and 分享 on one row;
	 * a tap on 播放 plays the work in the video view on the screen, the cover hidden.
	 */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void contestantsPageFromTheCommunityShowsTheirWorks() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			Activity discover = DiscoverActivityTest.community(app);
			JSONObject work = app.server.find("community/works", "id", 9001);
			String name = "@" + work.getString("nickname");
			// Waits for the community page to load before tapping the work.
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			// The app drops a tap that follows another too soon, so time passes before each tap.
			Launch.apart();
			Launch.tap(discover, work.getString("title"));
			VideoListActivity video = Launch.opened(VideoListActivity.class);
			Launch.await(video, name);
			Launch.apart();
			Launch.tap(video, name);
			RuntimeEnvironment.setQualifiers("+w720dp-h1280dp"); // the page's window is the 720x1280 that Launch.shown lays out, so a late load can't drop the row
			AcappellaHomeActivity page = Launch.opened(AcappellaHomeActivity.class);

			Launch.await(page, name, work.getString("desc"), "已加载全部内容"); // the work's row, its contestant and words, the list loaded
			View row = Launch.row(page, R.id.fragment_feed_listview, work.getString("desc"));
			assertTrue(row instanceof AkblVideoListitem && row.getHeight() > 0); // the contest's video row, laid out
			// The row must be no taller than the 1280 px screen.
			assertTrue("the row fits the screen: " + row.getHeight(), row.getHeight() <= 1280);
			View videoView = row.findViewById(R.id.akbl_video_listitem_videoview);
			View cover = row.findViewById(R.id.akbl_video_listitem_bigimg);
			View play = row.findViewById(R.id.akbl_video_listitem_play);
			// Equal rects mean the same position and size in the window.
			assertEquals(at(videoView), at(cover)); // the cover lies on the video view
			assertTrue(at(videoView).contains(at(play))); // 播放 over them
			Rect like = at(row.findViewById(R.id.akbl_video_listitem_zan_img));
			Rect comment = at(row.findViewById(R.id.akbl_video_listitem_comment_img));
			Rect share = at(row.findViewById(R.id.akbl_video_listitem_share_img));
			// One row: equal tops, and left to right without overlap, touching allowed.
			assertTrue(like.top == comment.top && comment.top == share.top && like.right <= comment.left && comment.right <= share.left);
			for (int count : new int[] {R.id.akbl_video_listitem_zan_text, R.id.akbl_video_listitem_comment_text, R.id.akbl_video_listitem_share_text}) {
				// Each count's vertical centre lies strictly within the like button's height.
				assertTrue(at(row.findViewById(count)).centerY() > like.top && at(row.findViewById(count)).centerY() < like.bottom); // each count beside its button
			}

			assertTrue("播放 is shown", onScreen(page, play));
			Launch.tap(play);
			Launch.await(() -> cover.getVisibility() != View.VISIBLE); // the work plays
			// Lays the page out again, so positions follow the playing state before the check.
			Launch.shown(page);
			assertTrue("the video view is shown", onScreen(page, videoView));
		}
	}

	/** Where the view lies in its window. */
	private static Rect at(View view) {
		// Window coordinates, so views in different parents compare.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The view is visible, as its parents are, laid out and whole on the 720x1280 screen. */
	private static boolean onScreen(Activity activity, View view) {
		// The view must be in the visible tree, not empty, and wholly inside 720x1280.
		return Launch.visible(activity.getWindow().getDecorView(), View.class).contains(view) && !at(view).isEmpty()
				&& new Rect(0, 0, 720, 1280).contains(at(view));
	}
}
