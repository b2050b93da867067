/*
 * Drives the quiz screen against a replacement server that the test opens and closes around the
 * whole scenario, signed in as a student. The student picks a category and moves on to the form,
 * and the test checks that the server stored a draft for them. The test then goes back, opens the
 * student's quiz works and one work's detail page, and opens that page a second time with no
 * active network. It puts the network back before tapping the error layout, so the retry loads the
 * work and its comment.
 */
package viva.reader.classlive.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.server.ReplacementServer;

/** The quiz (随堂测验): a kind not yet taken starts it; the student's quiz works open with their comments, offline after a retry. */
@RunWith(RobolectricTestRunner.class)
public class ClassFreeTestActivityTest {

	@Test
	public void studentStartsAQuizAndSeesHisQuizWorks() throws Exception {
		// The server is closed by try-with-resources even when an assertion fails, so every
		// scenario starts from the server's own data.
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001"); // 读者小林, a student
			ClassFreeTestActivity quiz = Robolectric.buildActivity(ClassFreeTestActivity.class).setup().get();
			Launch.await(quiz, "选择类别", "素描", "水彩", "书法", "国画");
			// The click goes to the item's text view, not to the grid row, because the text view
			// is the view that handles the selection.
			Launch.row(quiz, R.id.fragment_freetest_gridview, "水彩").findViewById(R.id.freetext_selector_item_text).performClick();
			quiz.findViewById(R.id.freetest_next).performClick();
			Launch.await(quiz, "姓名", "性别", "出生日期");
			// The draft is looked up by the student's uid, 1001, and its devicetype must be 2.
			assertEquals(2, server.find("class/testingDrafts", "uid", 1001).getInt("devicetype"));

			quiz.onBackPressed();
			// Back returns from the form to the category page, and the wait holds until the top
			// bar link is visible again before it is tapped.
			Launch.await(() -> quiz.findViewById(R.id.freetest_topbar_text).isShown());
			quiz.findViewById(R.id.freetest_topbar_text).performClick();
			ClassProductListActivity works = Launch.opened(ClassProductListActivity.class);
			Launch.await(works, "我的测评", "楷书：春眠不觉晓", "我的第一张素描");
			Launch.row(works, R.id.activity_class_product_feed_listview, "楷书：春眠不觉晓").performClick();
			Launch.await(Launch.opened(ClassProductListDescActivity.class), "测评详情", "楷书：春眠不觉晓",
					"起笔和收笔都很规范。");

			ConnectivityManager cm = (ConnectivityManager) works.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The current network info is saved so it can be put back after the offline open.
			NetworkInfo online = cm.getActiveNetworkInfo();
			// With no active network the detail page opens in its error state instead of loading.
			shadowOf(cm).setActiveNetworkInfo(null);
			Launch.row(works, R.id.activity_class_product_feed_listview, "楷书：春眠不觉晓").performClick();
			ClassProductListDescActivity offline = Launch.opened(ClassProductListDescActivity.class);
			// The network comes back before the retry tap, so the retry can reach the server.
			shadowOf(cm).setActiveNetworkInfo(online);
			Launch.tap(offline.findViewById(R.id.discover_net_error_Layout));
			Launch.await(offline, "楷书：春眠不觉晓", "起笔和收笔都很规范。");
			// After the retry loads, the record list's error layout is hidden.
			assertEquals(View.GONE, offline.findViewById(R.id.activity_class_record_list_errorlayout).getVisibility());
		}
	}
}
