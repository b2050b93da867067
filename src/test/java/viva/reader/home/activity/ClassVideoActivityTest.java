/*
 * Robolectric tests of ClassVideoActivity, the 课堂 tab. Most tests start a ReplacementServer, sign
 * in as a student or a teacher, build the tab through open(), and wait for texts taken from the
 * server's fixtures. Posting VivaApplicationEvent 10027 makes the tab reload for whoever is signed
 * in at that moment, and two tests rely on that to switch roles. One test closes the server before
 * opening, to check that the retry view appears again when the retry also fails. Another runs from
 * the full home screen through recording, preview and publishing a lesson's work, then finds that
 * work in the lesson lists. The @After hook clears signed-in users between tests.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.classlive.activity.ClassHasClassListAcitivity;
import viva.reader.classlive.activity.ClassLiveActivity;
import viva.reader.classlive.activity.ClassProductListActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.ClassStudentClassFragment;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.shortvideo.activity.VideoPreviewActivity;
import viva.reader.shortvideo.activity.VideoPushActivity;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.server.ReplacementServer;

/** The 课堂 tab: a guest is asked to sign in; a student's art school and courses; a teacher's schedule. */
@RunWith(RobolectricTestRunner.class)
public class ClassVideoActivityTest {

	@After
	public void forgetUsers() { // the app keeps one database open across tests
		Launch.forgetUsers();
	}

	/**
	 * The activity's own invoke() intent is used, so the tab starts with the extras it gets in the
	 * app.
	 */
	private static ClassVideoActivity open() {
		return Robolectric.buildActivity(ClassVideoActivity.class, ClassVideoActivity.invoke(RuntimeEnvironment.getApplication()))
				.setup().get();
	}

	@Test
	public void guestIsAskedToSignInAndSeesStudentPages() {
		// The controller is kept so this test can end the activity's lifecycle at its close.
		ActivityController<ClassVideoActivity> controller = Robolectric.buildActivity(ClassVideoActivity.class,
				ClassVideoActivity.invoke(RuntimeEnvironment.getApplication())).setup();
		ClassVideoActivity activity = controller.get();
		// Idling runs the tasks the tab posts on start, one of which opens the sign-in screen for
		// a guest.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivityNew.class.getName(), next.getComponent().getClassName());

		// A guest gets the student layout: the student tab strip visible, the teacher tab hidden,
		// and two pages in the pager.
		ViewPager pager = activity.findViewById(R.id.classvideo_viewpager);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.classvideo_tab_student_conten).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.classvideo_tab_teacher_tab).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("艺术学院", pager.getAdapter().getPageTitle(0));
		assertEquals("我的课程", pager.getAdapter().getPageTitle(1));

		// Tapping the 我的课程 label moves the pager to its second page, index 1.
		activity.findViewById(R.id.classvideo_kecheng_text).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(activity.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ClassStudentClassFragment));

		// a sign-in event refreshes the tab without doubling its pages
		EventBus.getDefault().post(new VivaApplicationEvent<>(10027));
		// Idling lets the posted event be handled; the page count must stay at two after the
		// reload.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, pager.getAdapter().getCount());
		// Pausing, stopping and destroying end the activity inside the test.
		controller.pause().stop().destroy();
	}

	@Test
	public void studentsArtSchoolShowsContestsCategoriesAndTheirVideos() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a student
			ClassVideoActivity tab = open();
			// The expected texts are read from the server: the second rally, the third category,
			// and the first item title of the first feed/60301 record.
			Launch.await(tab, "艺术学院", "我的课程", server.list("class/rally").getJSONObject(1).getString("name"),
					server.list("class/categories").getJSONObject(2).getString("name"),
					server.all("feed/60301").get(0).getJSONArray("items").getJSONObject(0).getString("title"));
		}
	}

	@Test
	public void artSchoolThatFailsAgainOnARetryOffersTheRetryAgain() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a student
		} // then the server can't be reached
		// The server is already closed here, so every request from the tab fails.
		ClassVideoActivity tab = open();
		String failed = tab.getString(R.string.datafailed);
		Launch.await(tab, failed);
		Launch.tap(tab, failed);
		// The retry counts as failed again only when the failure text is back and the loading text
		// is gone.
		Launch.await(() -> Launch.shown(tab).contains(failed) && !Launch.shown(tab).contains(tab.getString(R.string.dataloading)));
	}

	@Test
	public void studentsCoursesShowLiveCardsAndFinishedLessons() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a student
			ClassVideoActivity tab = open();
			// The courses fragment is already attached before its page is shown, so its views can
			// be checked while the lessons load.
			ClassStudentClassFragment courses = (ClassStudentClassFragment) tab.getSupportFragmentManager().getFragments().stream()
					.filter(f -> f instanceof ClassStudentClassFragment).findFirst().get();
			// while the lessons load, no "no course" view hides the list
			assertEquals(View.GONE, courses.getView().findViewById(R.id.fragment_class_student_class_no_class).getVisibility());
			tab.findViewById(R.id.classvideo_kecheng_text).performClick();
			Launch.await(tab, "水彩风景：湖光山色", "素描人像：五官比例", "尚未开始");

			ListView list = courses.getView().findViewById(R.id.fragment_class_student_class_listview);
			// More than six rows means the finished lessons, listed after the live cards, have
			// loaded.
			Launch.await(() -> list.getAdapter().getCount() > 6);
			// Selecting the second-to-last row scrolls the finished lessons into view so their
			// texts can be awaited.
			list.setSelection(list.getAdapter().getCount() - 2);
			Launch.await(tab, "素描基础：几何体的明暗", "已点评");

			// the card's reminder, share and classroom
			list.setSelection(0);
			Launch.shown(tab);
			// The third button of the first card sets a reminder, which the server keys by user
			// and lesson as 1001/7101.
			tab.findViewById(R.id.class_msg_item_button3).performClick();
			Launch.await(() -> "设置提醒成功".equals(ShadowToast.getTextOfLatestToast()));
			assertNotNull(server.find("class/reminders", "key", "1001/7101"));
			tab.findViewById(R.id.class_msg_item_button2).performClick();
			// Idling commits the share menu fragment's transaction before the fragment list is
			// read.
			ShadowLooper.idleMainLooper();
			assertTrue(tab.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareMenuFragment));
			tab.findViewById(R.id.class_msg_item_into_classlive).performClick();
			ClassLiveActivity classroom = Launch.opened(ClassLiveActivity.class);
			Launch.await(classroom, "等待老师开始直播", "读者小林", "小雨", "乐乐"); // the room's students
			// The name's parent view is the tile whose background colour is checked next.
			View tile = (View) Launch.visible(classroom.findViewById(R.id.class_live_userslayout), TextView.class).stream()
					.filter(name -> name.getText().toString().equals("小雨")).findFirst().get().getParent();
			// The colour is ARGB, so 0x33000000 is black at alpha 0x33 out of 0xFF.
			assertEquals(0x33000000, ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor()); // white names on a dim tile
			// server.asked records each request line, and entering the room posts a sign-in for
			// user 1001 to 37101.
			assertTrue(server.asked.stream().anyMatch(a -> a.startsWith("POST /artcourse/sign/1001/37101")));
			Launch.await(() -> server.find("class/presence", "key", "1001/7101") != null); // the room knows he is in
			JSONObject presence = server.find("class/presence", "key", "1001/7101");
			assertEquals(1, presence.optInt("online"));
			classroom.findViewById(R.id.class_live_student_uphand).performClick(); // the raised hand goes to the teacher
			// The toast is checked at once, because it appears on the click before any server
			// reply.
			assertEquals("已举手、等待老师回复", ShadowToast.getTextOfLatestToast());
			// This polls the presence record fetched above, so the raised hand is seen only if the
			// server updates that same record.
			Launch.await(() -> presence.has("handUp"));
		}
	}

	@Test
	@Config(shadows = HostPackageManager.class)
	public void studentRecordsTheWorkOfAFinishedLessonAndItIsAmongItsWorks() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001"); // 读者小林, a student; 书法 (7003) has no work of his yet
			// Sign-in alone does not reload the tabs; the event does.
			EventBus.getDefault().post(new VivaApplicationEvent<>(10027)); // as the login screen tells the tabs
			ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
			// The home adds its tabs after the first, so the test waits for all five before
			// selecting 课堂 at index 2.
			Launch.await(() -> tabs.getAdapter().getCount() == 5);
			tabs.setCurrentItem(2, false); // 课堂
			// The home activity maps tab tags to the tabs' activities, and this fetches the 课堂
			// tab's.
			ClassVideoActivity tab = (ClassVideoActivity) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_CLASSVIDEO);
			Launch.tap(tab.findViewById(R.id.classvideo_kecheng_text));
			Launch.await(tab, "水彩风景：湖光山色");
			ListView list = tab.findViewById(R.id.fragment_class_student_class_listview);
			Launch.await(() -> list.getAdapter().getCount() > 6);
			list.setSelection(list.getAdapter().getCount() - 3); // the finished lessons come last, 书法 the second of them
			Launch.await(tab, "未上传");
			// The third button of the 书法 row, which shows 未上传, opens the video recorder for that
			// lesson.
			Launch.tap(Launch.row(tab, R.id.fragment_class_student_class_listview, "书法：楷书的基本笔画").findViewById(R.id.class_msg_item_button3));

			VideoRecordActivity recorder = Launch.opened(VideoRecordActivity.class);
			Launch.grant(recorder);
			// The pause and resume that follow the grant take the recorder through its resume path
			// once more after the permissions are in place.
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(recorder);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(recorder);
			// The tap on the progress view and the click after settling for five begin and end the
			// recording.
			Launch.tap(recorder.findViewById(R.id.video_record_progress));
			Launch.settle(5);
			recorder.findViewById(R.id.video_record_progress).performClick();
			Launch.apart();
			Launch.tap(recorder, "下一步");
			// The preview's next button leads to the push screen, where the work gets its title
			// before it is committed.
			Launch.tap(Launch.opened(VideoPreviewActivity.class).findViewById(R.id.video_preview_next));
			VideoPushActivity push = Launch.opened(VideoPushActivity.class);
			((EditText) push.findViewById(R.id.video_push_phb_edit)).setText("横画的起收笔");
			Launch.tap(push.findViewById(R.id.video_push_commit));
			Launch.await(() -> "发布完毕，审核通过后即可呈现".equals(ShadowToast.getTextOfLatestToast()));
			// The server now stores the title on the work record with id 8007.
			JSONObject work = app.server.find("class/works", "id", 8007); // his place in the lesson
			assertEquals("横画的起收笔", work.getString("videoWorkTitle"));
			// The upload record named by the work's videoId must hold a video.
			assertNotNull(app.server.find("community/uploads", "id", work.getString("videoId")).optString("video", null));

			ClassHasClassListAcitivity lessons = Robolectric.buildActivity(ClassHasClassListAcitivity.class).setup().get(); // 艺术学院's 回课单
			Launch.await(lessons, "书法：楷书的基本笔画");
			View row = Launch.row(lessons, R.id.activity_class_has_class_listview, "书法：楷书的基本笔画");
			// The same lesson's row in 回课单 now reads 已上传.
			assertTrue(Launch.visible(row, TextView.class).stream().anyMatch(t -> t.getText().toString().equals("已上传")));
			Launch.tap(row.findViewById(R.id.class_msg_item_button3));
			// The row's third button opens the lesson's works, where the new work appears with the
			// student's name.
			Launch.await(Launch.opened(ClassProductListActivity.class), "学员作品", "横画的起收笔", "读者小林");
		}
	}

	@Test
	public void teacherSeesHisNextLessons() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002"); // 美术老师王, a teacher
			ClassVideoActivity tab = open();
			// The lesson names are read from the server's records 7101 and 7102, not written out
			// in the test.
			Launch.await(tab, server.find("class/lessons", "id", 7101).getString("name"),
					server.find("class/lessons", "id", 7102).getString("name"));
			// A teacher's tab hides the student tab strip.
			assertEquals(View.GONE, tab.findViewById(R.id.classvideo_tab_student_conten).getVisibility());
		}
	}

	@Test
	public void studentSigningInAfterATeacherSeesTheStudentPagesAgain() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ClassVideoActivity tab = open(); // a guest: the student pages
			Launch.signIn(server, "13800000002"); // 美术老师王, a teacher
			EventBus.getDefault().post(new VivaApplicationEvent<>(10027)); // as the login screen tells the tabs
			// Idling lets the teacher's reload finish before the student signs in, so the second
			// reload starts from the teacher layout.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Launch.signIn(server, "13800000001"); // 读者小林, a student
			EventBus.getDefault().post(new VivaApplicationEvent<>(10027));
			Launch.await(tab, "艺术学院", "我的课程");
			// After switching back to a student, the pager holds two pages, not two added to the
			// teacher's.
			assertEquals(2, ((ViewPager) tab.findViewById(R.id.classvideo_viewpager)).getAdapter().getCount());
		}
	}
}
