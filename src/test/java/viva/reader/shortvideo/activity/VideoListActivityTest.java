package viva.reader.shortvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.mine.activity.CollectionActivity;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.ShortVideoListActivity;
import viva.reader.shortvideo.uiview.VideoRecordProgressView;
import viva.server.ReplacementServer;

/**
 * Short videos: from the community tab's 畅拍 row, 拍摄 records a take through the engine stand-in, which the app's
 * own minimum length checks; a take is published through the upload and shows first in the 畅拍 list; 赞 on a video
 * is kept with its count and lists it in 我的收藏's 我的短视频.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class VideoListActivityTest {

	@Test
	public void recordedTakeIsPublishedAndShowsFirstInTheList() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
			// Tab index 3 is only selected once all five tabs are in the adapter.
			Launch.await(() -> tabs.getAdapter().getCount() == 5);
			tabs.setCurrentItem(3, false); // 社区
			Launch.await(() -> Launch.shown(app.home.get()).contains("热门话题"));
			// Taps that follow one another too fast are dropped, so each tap that opens a screen
			// is spaced by apart().
			Launch.apart();
			Launch.tap(VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_DISCOVER), "畅拍：海边日落延时");
			VideoRecordActivity recorder = record(Launch.opened(VideoListActivity.class), 5);

			Launch.apart();
			Launch.tap(recorder, "下一步");
			VideoPreviewActivity preview = Launch.opened(VideoPreviewActivity.class);
			Launch.settle(1); // the frames to choose from come
			Launch.tap(preview, "选封面");
			Launch.tap(Launch.find(preview.getWindow().getDecorView(), R.id.video_preview_edtier_select)); // 确定: the first frame
			Launch.tap(Launch.find(preview.getWindow().getDecorView(), R.id.video_preview_next));
			VideoPushActivity push = Launch.opened(VideoPushActivity.class);
			assertTrue(push.getIntent().getStringExtra("bimapPath").endsWith("/video_cover.jpg")); // the chosen frame is the cover
			((EditText) push.findViewById(R.id.video_push_edit)).setText("窗外的第一场雪");
			Launch.tap(push.findViewById(R.id.video_push_commit));
			VideoListActivity list = Launch.opened(VideoListActivity.class);
			Launch.await(list, "@读者小林", "窗外的第一场雪");
			// Only texts that are a video's desc on the server are kept, so the first one is the
			// top video in the list.
			assertEquals("窗外的第一场雪", Launch.shown(list).stream() // the newest, first of the videos shown
					.filter(text -> app.server.find("community/videos", "desc", text) != null).findFirst().orElse(null));

			JSONObject video = app.server.find("community/videos", "desc", "窗外的第一场雪");
			assertTrue(video.getLong("duration") >= 5); // the length the recorder gave its file
			// The digits between /vod/ and .mp4 in the channel URL are the upload's id, so
			// ".../vod/42.mp4" gives "42". With no match the URL stays whole and the assert fails.
			assertNotNull(app.server.find("community/uploads", "id", video.getString("channels").replaceAll(".*/vod/(\\d+).mp4", "$1")));
		}
	}

	@Test
	public void takeShorterThanTheMinimumStaysAndItsDeletedPartGoes() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			// One second is under the app's three-second minimum.
			VideoRecordActivity recorder = record(list(), 1);
			Launch.apart();
			Launch.tap(recorder, "下一步");
			assertEquals("视频最短需3秒", ShadowToast.getTextOfLatestToast());
			assertTrue(Launch.shown(recorder).containsAll(List.of("下一步", "删除"))); // the take stays, to go on with

			Launch.apart();
			Launch.tap(recorder, "删除");
			// The alert fragment is attached only once the main looper runs.
			ShadowLooper.idleMainLooper();
			DialogFragment confirm = (DialogFragment) recorder.getSupportFragmentManager().findFragmentByTag("alert");
			// The left button confirms the delete here.
			confirm.getDialog().findViewById(R.id.dialog_button_left).performClick();
			// An exact list: once the take is deleted, nothing but the zeroed length and 本地视频 may
			// show.
			assertEquals(List.of("0.0", "本地视频"), Launch.shown(recorder));
		}
	}

	@Test
	public void backOnThePublishScreenClosesItToRecordAgain() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			VideoPushActivity push = publishScreen();
			Launch.tap(push.findViewById(R.id.me_title)); // the title's back icon
			assertTrue(push.isFinishing()); // the recorder opens again, over the preview
			VideoRecordActivity again = Launch.opened(VideoRecordActivity.class);
			Launch.tap(again.findViewById(R.id.video_record_close)); // closing it drops the take's parts
			assertTrue(again.isFinishing());
		}
	}

	@Test
	public void publishedTextWithAnAmpersandAndAPercentSignArrivesWhole() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			VideoPushActivity push = publishScreen();
			((EditText) push.findViewById(R.id.video_push_edit)).setText("猫&狗 100%");
			Launch.tap(push.findViewById(R.id.video_push_commit));
			Launch.await(Launch.opened(VideoListActivity.class), "猫&狗 100%");
			assertNotNull(server.find("community/videos", "desc", "猫&狗 100%"));
		}
	}

	@Test
	public void likeKeepsItsCountAndListsTheVideoInMyLikedVideos() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			VideoListActivity list = list();
			// 海边日落延时 starts with two likes.
			assertEquals("2", likes(list));
			Launch.tap(page(list).findViewById(R.id.video_listitem_zan_img));
			// The count is awaited, not asserted at once, since it changes only after the tap is
			// handled.
			Launch.await(() -> "3".equals(likes(list)));

			MeActivityMe me = Robolectric.buildActivity(MeActivityMe.class).setup().get();
			Launch.tap(me.findViewById(R.id.me_layout_collection));
			CollectionActivity collection = Launch.opened(CollectionActivity.class);
			Launch.await(collection, "我的短视频");
			Launch.apart();
			Launch.tap(collection, "我的短视频");
			ShortVideoListActivity liked = Launch.opened(ShortVideoListActivity.class);
			Launch.await(liked, "3", "1"); // the counts of likes: 9101's now, then 9102 and 9104 that the reader liked before
			Launch.apart();
			// The row showing 3 is the video just liked.
			Launch.tap(liked, "3");
			VideoListActivity video = Launch.opened(VideoListActivity.class);
			Launch.await(video, "海边日落延时");
			assertEquals("3", likes(video));

			Launch.tap(page(video).findViewById(R.id.video_listitem_zan_img)); // undone
			Launch.await(() -> "2".equals(likes(video)));
			// A newly opened list also shows 2, so the undo lasts beyond this screen.
			assertEquals("2", likes(list()));
		}
	}

	/** The page of the list that shows the channel's newest video, 海边日落延时. */
	private static View page(VideoListActivity list) {
		return Launch.row(list, R.id.video_list_viewpager, "海边日落延时");
	}

	private static String likes(VideoListActivity list) {
		return ((TextView) page(list).findViewById(R.id.video_listitem_zan_text)).getText().toString();
	}

	/** The 畅拍 list as the community feed's row opens it (action 129), once it shows the newest video. */
	private static VideoListActivity list() throws Exception {
		Launch.hostTabActivities(); // its home pane is a LocalActivityManager's, which reaches the system context
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Launch.apart(); // invoke() drops taps that follow one another too fast
		VideoListActivity.invoke(host, false, null);
		VideoListActivity list = Launch.opened(VideoListActivity.class);
		Launch.await(list, "海边日落延时");
		return list;
	}

	/** 拍摄 shows the short-video agreement and 同意 opens the recorder; the user allows the camera, then records a take of about the seconds given and pauses. */
	/** A five-second take, past the preview with its first frame, on the publish screen. */
	private static VideoPushActivity publishScreen() throws Exception {
		VideoRecordActivity recorder = record(list(), 5);
		Launch.apart();
		Launch.tap(recorder, "下一步");
		Launch.tap(Launch.opened(VideoPreviewActivity.class).findViewById(R.id.video_preview_next));
		return Launch.opened(VideoPushActivity.class);
	}

	private static VideoRecordActivity record(VideoListActivity list, int seconds) throws Exception {
		Launch.tap(list.findViewById(R.id.video_list_record));
		// The agreement fragment is attached only once the main looper runs.
		ShadowLooper.idleMainLooper();
		DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(Launch.assetPage(agreement.getDialog().findViewById(R.id.user_agreement_desc)).contains("<title>短视频协议</title>"));
		agreement.getDialog().findViewById(R.id.dialog_right_button).performClick();
		VideoRecordActivity recorder = Launch.opened(VideoRecordActivity.class);
		Launch.grant(recorder); // the permission dialog pauses the screen, which resumes with the camera allowed
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(recorder);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(recorder);
		// The first tap starts recording, settle lets the seconds pass, and the click below
		// pauses.
		Launch.tap(recorder.findViewById(R.id.video_record_progress));
		Launch.settle(seconds);
		recorder.findViewById(R.id.video_record_progress).performClick(); // pauses right away: the take is the seconds long
		// Pausing leaves the recorder open, so the caller can go on with the take.
		assertFalse(recorder.isFinishing());
		return recorder;
	}
}
