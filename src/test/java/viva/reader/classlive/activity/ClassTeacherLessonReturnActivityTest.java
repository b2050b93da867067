/*
 * Signs in as a teacher and goes through two screens. The first is the finished-lessons list,
 * where a lesson's second button opens the students' feedback. The second is the lesson-return
 * list, where an unfinished lesson opens its list of students. The teacher then replies to one
 * student through a dialog, and the test checks the stored reply time and text on that student's
 * work record.
 */
package viva.reader.classlive.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** A teacher's finished lessons: the students' messages, and his replies to a lesson's students (回课). */
@RunWith(RobolectricTestRunner.class)
public class ClassTeacherLessonReturnActivityTest {

	@Test
	public void teacherReadsFeedbackAndRepliesToAStudent() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002"); // 美术老师王, a teacher
			// The student test uses this same list activity, and here the teacher's account
			// decides what its second button opens: the feedback list rather than a reply page.
			ClassHasClassListAcitivity lessons = Robolectric.buildActivity(ClassHasClassListAcitivity.class).setup().get();
			Launch.await(lessons, "水彩入门：色彩的晕染");
			Launch.row(lessons, R.id.activity_class_has_class_listview, "水彩入门：色彩的晕染").findViewById(R.id.class_msg_item_button2).performClick();
			// The header must show an online count of three along with both messages.
			Launch.await(Launch.opened(ClassFeedBackListActivity.class), "学员反馈", "3人在线",
					"颜色总是会发灰，怎么办？", "很喜欢这节课！");

			// Built directly rather than reached by tapping, because it is a separate entry point
			// from the lessons list.
			ClassTeacherLessonReturnActivity returns = Robolectric.buildActivity(ClassTeacherLessonReturnActivity.class).setup().get();
			Launch.await(returns, "您还有2个未完成课单！", "已完成课单");
			Launch.row(returns, R.id.activity_class_teacher_lesson_return_listview, "您还有2个未完成课单！").performClick();
			ClassTeacherLessontReturnMsgActivity lesson = Launch.opened(ClassTeacherLessontReturnMsgActivity.class);
			// The lesson page lists three students and shows the next lesson's title.
			Launch.await(lesson, "书法：楷书的基本笔画", "学员回课", "读者小林", "乐乐", "朵朵", "下一节课", "水彩风景：湖光山色");

			// Each student's row has its own comment button, and the reply is saved against that
			// student's work.
			Launch.row(lesson, R.id.activity_class_courselist_content, "乐乐").findViewById(R.id.class_courselist_list_item_text_comment_btn)
					.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.class_courselist_list_item_dialog_comment_t)).setText("起笔再慢一点，横画要平。");
			dialog.findViewById(R.id.class_courselist_list_item_dialog_save).performClick();
			// The server sets lessonReplyTime on work 8008 when it saves the reply, so a value
			// above zero means the save finished.
			Launch.await(() -> server.find("class/works", "id", 8008).optLong("lessonReplyTime") > 0);
			assertEquals("起笔再慢一点，横画要平。", server.find("class/works", "id", 8008).getString("txtLessonReply"));
		}
	}
}
