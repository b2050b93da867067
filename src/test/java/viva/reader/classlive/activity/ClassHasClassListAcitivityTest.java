/*
 * Covers a student's finished-lessons list with two flows that share one setup, which signs in the
 * student and waits for the list. The first flow opens a lesson's reply page and checks that
 * merely viewing it stamps a read time on the server record. It then sends a message to the
 * teacher through a dialog and checks the stored text. The second flow opens another lesson's
 * works and one work's detail page, checks the video player's layout, and posts a comment that the
 * server attributes to the student.
 */
package viva.reader.classlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** A student's finished lessons (回课单): the teacher's reply and his message, his work and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ClassHasClassListAcitivityTest {

	/**
	 * Signs in the student and waits until the list shows both upload states, "未上传" and "已上传", so
	 * callers get a fully loaded list.
	 */
	private static ClassHasClassListAcitivity lessons(ReplacementServer server) throws Exception {
		Launch.signIn(server, "13800000001"); // 读者小林, a student
		ClassHasClassListAcitivity list = Robolectric.buildActivity(ClassHasClassListAcitivity.class).setup().get();
		Launch.await(list, "素描进阶：静物组合", "未上传", "水彩入门：色彩的晕染", "已上传");
		return list;
	}

	@Test
	public void studentReadsTheTeachersReplyAndWritesBack() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ClassHasClassListAcitivity list = lessons(server);
			// Each row carries several buttons, and the second one opens the lesson's reply page.
			Launch.row(list, R.id.activity_class_has_class_listview, "水彩入门：色彩的晕染").findViewById(R.id.class_msg_item_button2).performClick();
			ClassHistoryMsgActivity reply = Launch.opened(ClassHistoryMsgActivity.class);
			Launch.await(reply, "读者小林", "正常上课", "美术老师王", "已点评", "颜色总是会发灰，怎么办？", "未点评", "已上传");
			// Opening the page is enough to make the server set lessonReplyReadTime on work 8004,
			// so the wait passes once the value is above zero.
			Launch.await(() -> server.find("class/works", "id", 8004).optLong("lessonReplyReadTime") > 0);

			reply.findViewById(R.id.activity_history_msg_comment_teacher).performClick();
			// ShadowDialog.getLatestDialog returns the dialog shown by the tap above, so that tap
			// must come first.
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.class_history_comment_teacher_edit)).setText("谢谢老师，我加了一点补色。");
			dialog.findViewById(R.id.class_history_comment_teacher_comfir).performClick();
			// The toast is the only sign in the app that the send finished, so the test waits for
			// it before reading the server.
			Launch.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
			// The message is stored on the same work record, 8004, in its studentMessage field.
			assertEquals("谢谢老师，我加了一点补色。", server.find("class/works", "id", 8004).getString("studentMessage"));
		}
	}

	@Test
	public void studentsWorkPlaysAboveItsComments() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			ClassHasClassListAcitivity list = lessons(server);
			// The third button on a row opens the lesson's student works.
			Launch.row(list, R.id.activity_class_has_class_listview, "素描基础：几何体的明暗").findViewById(R.id.class_msg_item_button3).performClick();
			ClassProductListActivity works = Launch.opened(ClassProductListActivity.class);
			Launch.await(works, "学员作品", "立方体明暗练习", "读者小林");
			Launch.row(works, R.id.activity_class_product_feed_listview, "立方体明暗练习").performClick();

			ClassProductListDescActivity work = Launch.opened(ClassProductListDescActivity.class);
			Launch.await(work, "立方体明暗练习", "高光留白处理得很好。", "投影的边缘可以再虚一点。");
			LinearLayout player = work.findViewById(R.id.class_productlistdesc_video_layout);
			// The layout params must be FrameLayout's, which means the player sits in a
			// FrameLayout parent.
			assertTrue(player.getLayoutParams() instanceof FrameLayout.LayoutParams);
			// The player holds exactly one child and is shown on screen.
			assertTrue(player.getChildCount() == 1 && player.isShown());

			EditText comment = work.findViewById(R.id.class_productlistdesc_music_edt);
			comment.setText("我会再练习投影。");
			work.findViewById(R.id.class_productlistdesc_send_text).performClick();
			// The box is cleared only after the server answers, so waiting for an empty box also
			// waits for the upload.
			Launch.await(() -> comment.length() == 0); // the box empties once the server has the comment
			Launch.await(work, "我会再练习投影。");
			// The stored comment carries the signed-in student's uid, 1001.
			assertEquals(1001, server.find("class/comments", "content", "我会再练习投影。").getInt("uid"));
		}
	}
}
