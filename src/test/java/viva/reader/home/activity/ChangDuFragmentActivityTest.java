/*
 * Tests the news tab ChangDuFragmentActivity against the replacement server, each test starting
 * from Launch.server with no stored users. Channel lists are set by saving subscriptions to shared
 * preferences and emptying the current user's own list; posting event 10047 on EventBus makes an
 * open page rebuild its channel row. Other tests follow the tab's daily sign, its + popup into
 * writing a sign, the hot-article button from TabHome, and the 筛选 channel's media search down to
 * an empty result.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.activity.DayLabelActivity;
import viva.reader.activity.HotArticlePushActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.SharedPreferencesUtil;
import viva.server.ReplacementServer;

/** The news tab: its channel row and feed, the daily sign it opens, its + popup, the hot-article button and the 筛选 channel's media search. */
@RunWith(RobolectricTestRunner.class)
public class ChangDuFragmentActivityTest {
	@Test
	public void channelRowRunsAcrossTheTopAndTheFeedFillsThePage() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// The mutable list is reused and reordered later in the test; def 1 marks 畅文 as the
			// default channel.
			ArrayList<Subscription> mine = new ArrayList<>(List.of(channel(50001, "畅文", 1), channel(12, "科技", 0), channel(7, "体育", 0)));
			SharedPreferencesUtil.saveSubscribeChannelList(RuntimeEnvironment.getApplication(), mine);
			// The user's own list is emptied beside the saved one before the activity is built.
			VivaApplication.getUser(RuntimeEnvironment.getApplication()).setSubscriptionChannelList(new ArrayList<>());
			ChangDuFragmentActivity news = Robolectric.buildActivity(ChangDuFragmentActivity.class).setup().get();
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				// Each of the first three feed/50001 entries supplies the title of its first item.
				titles.add(server.all("feed/50001").get(i).getJSONArray("items").getJSONObject(0).getString("title"));
			}
			Launch.await(news, titles.toArray(new String[0]));
			ViewGroup row = news.findViewById(R.id.changdu_tab_list);
			assertEquals(List.of("畅文", "科技", "体育"), tabs(news));
			// Equal tops and a larger left for the third tab place the row across the page, not
			// down it.
			assertEquals(row.getChildAt(0).getTop(), row.getChildAt(2).getTop());
			assertTrue(row.getChildAt(2).getLeft() > row.getChildAt(0).getLeft());
			ViewPager pages = news.findViewById(R.id.changdu_tab_viewpager);
			// The feed list takes the pager's full height.
			assertEquals(pages.getHeight(), news.findViewById(R.id.fragment_feed_listview).getHeight());

			// the user's channels change: the row follows, the default channel stays selected
			mine.add(0, mine.remove(1));
			SharedPreferencesUtil.saveSubscribeChannelList(RuntimeEnvironment.getApplication(), mine);
			VivaApplication.getUser(RuntimeEnvironment.getApplication()).setSubscriptionChannelList(new ArrayList<>());
			EventBus.getDefault().post(new VivaApplicationEvent(10047));
			// Lets the main thread handle the posted event before the row is read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(List.of("科技", "畅文", "体育"), tabs(news));
			// The default channel 畅文 now sits at index 1, and the pager stays on it.
			assertEquals(1, pages.getCurrentItem());
		}
	}

	@Test
	public void dailySignOpensWithTheNewsTabOnceADay() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Robolectric.buildActivity(ChangDuFragmentActivity.class).setup();
			// opened consumes the sign's start, so the check below sees only what the second build
			// starts.
			DayLabelActivity sign = Launch.opened(DayLabelActivity.class);
			Launch.await(sign, server.all("news/signs").get(0).getString("content"));

			Robolectric.buildActivity(ChangDuFragmentActivity.class).setup();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// A second build within the same run starts no activity: the sign shows once a day.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void plusPopupLeadsToWritingADailySign() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// The contribution's uid is later expected to be 1001 for this phone.
			Launch.signIn(server, "13800000001");
			ChangDuFragmentActivity news = Robolectric.buildActivity(ChangDuFragmentActivity.class).setup().get();
			news.findViewById(R.id.changdu_right_top_imageview).performClick();
			// The + button shows a popup window; its content view holds the three entries.
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals("写文章", ((TextView) popup.findViewById(R.id.write_article)).getText().toString());
			assertEquals("录视频", ((TextView) popup.findViewById(R.id.record_video)).getText().toString());
			TextView make = popup.findViewById(R.id.make_signday);
			assertEquals("日签", make.getText().toString());
			make.performClick();

			CreateCalenderSignActivity create = Launch.opened(CreateCalenderSignActivity.class);
			// Hands the activity compressed picture bytes directly, without the picture picker.
			create.onCompressCompleted(List.of(new byte[] {1, 2, 3}), 2); // the picture the user chose, cropped
			((EditText) create.findViewById(R.id.input_content)).setText("雪后的清晨");
			TextView contribute = create.findViewById(R.id.contribute_btn);
			// Polls until the button turns enabled after the picture and text are set.
			Launch.await(() -> contribute.isEnabled());
			assertEquals("投稿", contribute.getText().toString());
			contribute.performClick();
			// The upload runs on real threads, so the test polls the server's stored
			// contributions.
			Launch.await(() -> server.find("news/contributions", "content", "雪后的清晨") != null);
			JSONObject sign = server.find("news/contributions", "content", "雪后的清晨");
			assertEquals(1001, sign.getLong("uid"));
			// The picture's URL points under the server's upload path.
			assertTrue(sign.getString("picUrl").contains("/img/upload"));
			Launch.await(Launch.opened(CalenderSignContainerActivity.class), "我的投稿", "雪后的清晨");
		}
	}

	@Test
	@Config(shadows = HostPackageManager.class)
	public void hotArticleButtonOpensTheHotArticles() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// Required before TabHome's setup starts its child activities.
			Launch.hostTabActivities();
			TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
			// Looks for 热文 among the shown texts, scrolling visible lists down between tries.
			Launch.tap(home, "热文");
			Launch.await(Launch.opened(HotArticlePushActivity.class),
					server.list("news/hot").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("title"));
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostPackageManager.class) // the 720x1280 that Launch.shown lays out: the list lays out anew only when told
	public void filterChannelsMediaSearchWithoutHitsShowsNoneOfTheLastHits() throws Exception {
		try (Launch app = Launch.toHome()) {
			TabHome home = app.home.get(); // the user's channels, as the channel manager keeps them, hold 筛选
			SharedPreferencesUtil.saveSubscribeChannelList(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(channel(50001, "畅文", 1), channel(50025, "筛选", 0))));
			VivaApplication.getUser(RuntimeEnvironment.getApplication()).setSubscriptionChannelList(new ArrayList<>());
			// Rebuilds the channel row so that 筛选 appears as a tab.
			EventBus.getDefault().post(new VivaApplicationEvent(10047));
			Launch.tap(home, "筛选");
			Launch.await(home, "书香文化");
			((EditText) Launch.find(home.getWindow().getDecorView(), R.id.activity_filter_inputkeyword)).setText("美食");
			// tap on a view first resets the click interval, so the app does not drop it as too
			// quick.
			Launch.tap(Launch.find(home.getWindow().getDecorView(), R.id.activity_filter_search));
			MediaSearchActivity search = Launch.opened(MediaSearchActivity.class);
			Launch.await(search, "美食日记");

			((EditText) search.findViewById(R.id.search_content)).setText("无此媒体");
			Launch.tap(search.findViewById(R.id.search_activity_search));
			Launch.await(search, search.getString(R.string.media_search_empty));
			// A count of zero shows that the earlier 美食日记 hits were cleared from the list.
			assertEquals(0, ((ListView) search.findViewById(R.id.media_dis_list_fg)).getCount()); // none of the last hits stays in the list
		}
	}

	/**
	 * Builds a channel entry; def 1 marks the default channel, 0 any other.
	 */
	private static Subscription channel(long id, String name, int def) {
		Subscription sub = new Subscription();
		sub.setId(id);
		sub.setName(name);
		sub.setDef(def);
		return sub;
	}

	/**
	 * Reads each child's channel_name text in the row's child order.
	 */
	private static List<String> tabs(ChangDuFragmentActivity news) {
		ViewGroup row = news.findViewById(R.id.changdu_tab_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
		}
		return names;
	}
}
