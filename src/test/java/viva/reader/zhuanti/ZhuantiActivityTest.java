/*
 * Opens special topics from feed items served by a ReplacementServer started through Launch.
 * feedItem builds a TopicItem from the first item of the feed/50001 block with that title,
 * TopicItemClickUtil.onFocusClick opens it, and Launch.opened and await wait for the resulting
 * activity and its texts. One test walks a daily topic's day tabs, then an ordinary topic, then
 * the daily topic reopened offline. The other adds a picture set to a topic's feed list and opens
 * it.
 */
package viva.reader.zhuanti;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.R;
import viva.reader.activity.PictureActivity;
import viva.reader.home.Launch;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.server.ReplacementServer;

/** Special topics from the news feed: a daily topic's day tabs and articles, a topic's articles, and offline. */
@RunWith(RobolectricTestRunner.class)
public class ZhuantiActivityTest {

	@Test
	public void feedTopicsOpenWithTheirDaysAndArticles() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
			TopicItemClickUtil.onFocusClick(feedItem(server, "七日读书计划"), feed, 0, false, "50001");
			ZhuantiActivity topic = Launch.opened(ZhuantiActivity.class);
			Launch.await(topic, "第一天", "第二天", "第三天", "第一天：选一本书");
			ViewGroup tabs = topic.findViewById(R.id.zhaunti_tab_list);
			// The first and third day tabs share a top edge, so the tabs are laid out in one row.
			assertEquals(tabs.getChildAt(0).getTop(), tabs.getChildAt(2).getTop());
			Launch.tap(topic, "第二天");
			Launch.await(topic, "第二天：做读书笔记", "康奈尔笔记法");

			TopicItemClickUtil.onFocusClick(feedItem(server, "冬日暖阳专题"), feed, 0, false, "50001");
			Launch.await(Launch.opened(OrigZhuantiActivity.class), "围炉夜话：冬天最适合读的五本书", "冬至：数九寒天的开始");

			server.close();
			// The server is closed before the activity is rebuilt from the same intent, so its
			// load fails and it shows the refresh prompt.
			ZhuantiActivity offline = Robolectric.buildActivity(ZhuantiActivity.class, topic.getIntent()).setup().get();
			Launch.await(offline, "点击刷新");
		}
	}

	/** A topic's picture set (its item names no tag) opens the pictures. */
	@Test
	public void topicsPictureSetOpensThePictures() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			JSONObject set = server.find("feed/12", "id", 1201); // 西湖的四季, a picture set
			// A copy of the picture-set entry, given a time, is appended to topic 301's feed list
			// so that the topic shows it.
			server.find("news/subjects", "id", 301).getJSONArray("feedlist").put(new JSONObject(set.toString()).put("time", 1765573200000L));
			Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
			TopicItemClickUtil.onFocusClick(feedItem(server, "冬日暖阳专题"), feed, 0, false, "50001");
			OrigZhuantiActivity topic = Launch.opened(OrigZhuantiActivity.class);
			Launch.await(topic, "西湖的四季");
			Launch.tap(topic, "西湖的四季");
			PictureActivity pictures = Launch.opened(PictureActivity.class);
			Launch.await(pictures, "西湖的四季", "1 / 4");
		}
	}

	private static TopicItem feedItem(ReplacementServer server, String title) throws Exception {
		for (JSONObject block : server.all("feed/50001")) {
			JSONObject item = block.getJSONArray("items").getJSONObject(0);
			if (item.getString("title").equals(title)) {
				return new TopicBlock(block, null).getTopicItems().get(0);
			}
		}
		throw new AssertionError(title);
	}
}
