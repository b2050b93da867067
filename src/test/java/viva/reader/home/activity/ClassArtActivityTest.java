/*
 * Robolectric tests of ClassArtActivity, the art school hub. Each test starts a ReplacementServer,
 * signs in one phone number, and only then builds the hub, so the hub loads that user's role and
 * counts. The tests wait for the hub's texts, click its item layouts to open follow-on activities
 * through Launch.opened, and check both the screens and the server's records. The student test
 * binds a parent; the teacher test opens the course list and the assistant settings.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.classlive.activity.ClassAssisTantSettingActivty;
import viva.reader.classlive.activity.ClassListActivity;
import viva.reader.classlive.activity.ClassVideoBindActivity;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** The art school hub (我的 → 艺术学院) for a student and a teacher, and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassArtActivityTest {

	@Test
	public void studentSeesHisCountsAndBindsAParent() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a student
			ClassArtActivity hub = Robolectric.buildActivity(ClassArtActivity.class).setup().get();
			// The counts, such as 共4节 and 3个已上传, come from the student's records on the server, so
			// a fixture change shows up here first.
			Launch.await(hub, "已上课时", "共4节", "未上课时", "共3节", "回课单", "1个未查看", "回传练习作品", "3个已上传",
					"随堂测验", "课堂视频");

			// The sixth item opens the parent-binding screen, which lists one slot already bound
			// and one not yet bound.
			hub.findViewById(R.id.activity_class_art_item6_layout).performClick();
			ClassVideoBindActivity parents = Launch.opened(ClassVideoBindActivity.class);
			Launch.await(parents, "已绑定", "妈妈", "未绑定");
			((EditText) parents.findViewById(R.id.fragment_classvideo_bind_bottom_edittext1)).setText("爸爸");
			((EditText) parents.findViewById(R.id.fragment_classvideo_bind_bottom_edittext2)).setText("13900000012");
			// The first bottom image submits the name and phone typed into the two edit texts.
			parents.findViewById(R.id.fragment_classvideo_bind_bottom_img1).performClick();
			Launch.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
			// The server stores the parent under the phone number with status 1.
			assertEquals(1, server.find("class/parents", "tel", "13900000012").getInt("status"));
			TextView second = parents.findViewById(R.id.fragment_classvideo_bind_status_bottom_text);
			// The second slot's label switches to 已绑定 only after the bind succeeds, so the test
			// polls for it.
			Launch.await(() -> "已绑定".equals(second.getText().toString()));
		}
	}

	@Test
	public void teacherSeesHisCountsCoursesAndAssistants() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000002"); // 美术老师王, a teacher
			ClassArtActivity hub = Robolectric.buildActivity(ClassArtActivity.class).setup().get();
			// The teacher's hub shows a different set of items than the student's, so both the
			// counts and the labels are checked.
			Launch.await(hub, "已上课时", "共4节", "2个未处理", "学员作品评价", "9个", "录播课程", "测评作品", "助教设置");

			// The seventh item opens ClassListActivity, which lists the teacher's recorded
			// courses.
			hub.findViewById(R.id.activity_class_art_item7_layout).performClick();
			Launch.await(Launch.opened(ClassListActivity.class), "零基础素描十二讲", "水彩花卉入门");

			hub.findViewById(R.id.activity_class_art_item9_layout).performClick();
			ClassAssisTantSettingActivty assistants = Launch.opened(ClassAssisTantSettingActivty.class);
			Launch.await(assistants, "李助教", "赵助教");
			assistants.findViewById(R.id.class_assistant_bind).performClick();
			// The click's only checked effect is the server record of assistant 451, whose bind
			// field must turn 0.
			Launch.await(() -> server.find("class/assistants", "id", 451).optInt("bind") == 0);
			// Both labels must be visible afterwards, so one assistant row shows each state.
			Launch.await(assistants, "绑定", "解除绑定");
		}
	}
}
