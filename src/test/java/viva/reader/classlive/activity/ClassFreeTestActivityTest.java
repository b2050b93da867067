package viva.reader.classlive.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.classlive.ClassScreens;
import viva.reader.network.TestServer;
import viva.server.ReplacementServer;

/** The quiz (随堂测验): a kind not yet taken starts it; the student's quiz works open with their comments. */
@RunWith(RobolectricTestRunner.class)
public class ClassFreeTestActivityTest {

	@After
	public void forgetUsers() {
		ClassScreens.forgetUsers();
	}

	@Test
	public void studentStartsAQuizAndSeesHisQuizWorks() throws Exception {
		try (ReplacementServer server = ClassScreens.server()) {
			ClassScreens.signIn(server, ClassScreens.STUDENT);
			ClassFreeTestActivity quiz = Robolectric.buildActivity(ClassFreeTestActivity.class).setup().get();
			ClassScreens.awaitShown(quiz, "选择类别", "素描", "水彩", "书法", "国画");
			ClassScreens.row(quiz, R.id.fragment_freetest_gridview, "水彩").findViewById(R.id.freetext_selector_item_text).performClick();
			quiz.findViewById(R.id.freetest_next).performClick();
			ClassScreens.awaitShown(quiz, "姓名", "性别", "出生日期");
			assertEquals(2, server.find("class/testingDrafts", "uid", ClassScreens.STUDENT).getInt("devicetype"));

			quiz.onBackPressed();
			TestServer.await(() -> quiz.findViewById(R.id.freetest_topbar_text).isShown());
			quiz.findViewById(R.id.freetest_topbar_text).performClick();
			ClassProductListActivity works = ClassScreens.next(quiz, ClassProductListActivity.class);
			ClassScreens.awaitShown(works, "我的测评", "楷书：春眠不觉晓", "我的第一张素描");
			ClassScreens.row(works, R.id.activity_class_product_feed_listview, "楷书：春眠不觉晓").performClick();
			ClassScreens.awaitShown(ClassScreens.next(works, ClassProductListDescActivity.class), "测评详情", "楷书：春眠不觉晓",
					"起笔和收笔都很规范。");
		}
	}
}
