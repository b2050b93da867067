/*
 * Robolectric tests of DiscoverActivity, the 社区 tab, and the screens it opens: search, topic list,
 * topic pages, a reader's own topic editor, reward dialogs, comments and sharing. Tests enter in
 * one of two ways: community() taps the tab inside the full home built by Launch.toHome, while
 * open() builds the activity alone. The helpers topicPost() and post() scroll the feed's ListView
 * one position at a time until a matching row is on screen. Most tests compare what is shown with
 * the server's fixtures and then check the server's records after an action. Tests that sign in
 * clear users in a finally block. The last two tests run with no server, so their requests fail.
 */
package viva.reader.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.Reading;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.fragment.CommentFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.HostPackageManager;
import viva.reader.home.Launch;
import viva.reader.home.TabHome;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.network.HttpHelper;
import viva.reader.template_view.Template230View;
import viva.reader.template_view.Template231View;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.topic.TopicFragmentContentLineLayout;
import viva.server.ReplacementServer;

/** The community tab: its feed from the server, the topic list, a topic's page and one's own topic it opens, following a topic post, a reader's post's 打赏, 赞, 评论 and 分享, the search box, its hot words and its results, and replying to a comment. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

	/** Taps the home's 社区 tab, once TabHome holds all its tabs; answers the tab's screen. */
	static DiscoverActivity community(Launch app) throws Exception {
		ViewPager tabs = app.home.get().findViewById(R.id.tab_content);
		Launch.await(() -> tabs.getAdapter().getCount() == 5); // TabHome adds the other tabs after the first
		// The view tagged with the discover tab tag sits in the home's decor view, and its first
		// child takes the tap.
		Launch.tap(((ViewGroup) app.home.get().getWindow().getDecorView().findViewWithTag(TabHome.TAB_TAG_DISCOVER)).getChildAt(0));
		return (DiscoverActivity) VivaApplication.getInstance().getHomeActivity().get(TabHome.TAB_TAG_DISCOVER);
	}

	private static DiscoverActivity open() throws InterruptedException {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		Thread.sleep(200); // the guide flags are read on an io thread
		// After the sleep, idling delivers the io thread's results to the main thread.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return discover;
	}

	@Test
	@Config(shadows = HostPackageManager.class)
	public void feedShowsTheServersBlocksAndSearchOpensWithTheHotWordOfItsBox() throws Exception {
		try (Launch app = Launch.toHome()) {
			DiscoverActivity discover = community(app);
			// The expected row is the first item of the second feed/50003 block, shown with its
			// follow count as N人参与.
			JSONObject topic = app.server.all("feed/50003").get(1).getJSONArray("items").getJSONObject(0);
			List<String> row = List.of(topic.getString("title"), topic.getInt("followCount") + "人参与");
			Launch.await(() -> Launch.shown(discover).containsAll(row));
			// The feed is hosted as FeedFragment in the container view.
			assertTrue(discover.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
			assertTrue("a new user sees both guides", discover.isShowLanguagePoliData() && discover.isShowLeaderPoliData());

			List<String> words = new ArrayList<>();
			// Every hot word the server serves is collected, since the box may show any of them.
			app.server.all("news/searchkeys").forEach(key -> words.add(key.optString("name")));
			TextView box = discover.findViewById(R.id.search_key_tv);
			Launch.await(() -> words.contains(box.getText().toString())); // one of the server's hot words
			String word = box.getText().toString();
			discover.setSearchKeyData(new SearchKeyModel("", false)); // an empty word keeps the box's
			// Tapping the box's word opens the search page with that word as its text extra.
			Launch.tap(discover, word);
			SearchActivity page = Launch.opened(SearchActivity.class);
			assertEquals(word, page.getIntent().getStringExtra("text"));
			// The search page lists all the server's hot words.
			Launch.await(() -> Launch.shown(page).containsAll(words));
		}
	}

	@Test
	public void searchBoxFindsTheArticlesAndLivesWhoseTitleHoldsTheWord() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = open();
			Launch.tap(discover.findViewById(R.id.search_box));
			SearchActivity search = Launch.opened(SearchActivity.class);
			EditText input = search.findViewById(R.id.search_activity_inputkeyword);
			// 城市 must match the titles of article 1002 and live 9001.
			input.setText("城市");
			Launch.tap(search.findViewById(R.id.search_activity_search));
			Launch.await(search, server.find("reading/articles", "id", "1002").getString("title"),
					server.find("other/lives", "id", "9001").getString("title"));

			search.onBackPressed();
			input.setText("无此内容");
			Launch.tap(search.findViewById(R.id.search_activity_search));
			// A word that matches nothing shows the media_search_empty text.
			Launch.await(search, search.getString(R.string.media_search_empty));
		}
	}

	@Test
	public void topicPostsFollowIsKeptInTheReadersFollows() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			DiscoverActivity discover = open();
			JSONObject topic = server.find("community/topics", "id", 7002);
			// The follow count is read before the tap so the rise can be compared with it.
			int count = topic.getInt("followCount");
			// The feed loads asynchronously, and topicPost() returns null until the row exists, so
			// this polls.
			Launch.await(() -> topicPost(discover, topic.optString("title")) != null);
			TopicFragmentContentLineLayout row = topicPost(discover, topic.optString("title"));
			Launch.tap(row.findViewById(R.id.fragment_topic_guanzhu_button_linearlayout));
			// The topic object is the server's own record, so polling it sees the server's count
			// rise by one.
			Launch.await(() -> topic.optInt("followCount") == count + 1);
			// The follow is stored exactly once, as one mine/follows record for topic 7002.
			assertEquals(1, server.select("mine/follows", "topic", 7002).size());
			Launch.await(() -> "已关注".equals(((TextView) row.findViewById(R.id.fragment_topic_guanzhu_button)).getText().toString()));
			assertEquals(String.valueOf(count + 1), ((TextView) row.findViewById(R.id.fragment_topic_guanzhu_count)).getText().toString());

			DiscoverActivity again = open(); // the feed loaded anew keeps the follow
			Launch.await(() -> {
				TopicFragmentContentLineLayout post = topicPost(again, topic.optString("title"));
				return post != null && "已关注".equals(((TextView) post.findViewById(R.id.fragment_topic_guanzhu_button)).getText().toString())
						&& String.valueOf(count + 1).equals(((TextView) post.findViewById(R.id.fragment_topic_guanzhu_count)).getText().toString());
			});
			((ListView) again.findViewById(R.id.fragment_feed_listview)).setSelection(0); // and its 热门话题 card the count
			Launch.await(() -> Launch.shown(again).contains(count + 1 + "人参与"));
		} finally {
			// The finally block clears users even when an assertion above fails.
			Launch.forgetUsers();
		}
	}

	@Test
	public void topicPostsWordsOpenThePostWithItsTextAndTheReadersFollow() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			assertEquals(0, new HttpHelper().topicFollow("7002", 1).getCode()); // the reader follows it, as its row's 关注 does
			JSONObject topic = server.find("community/topics", "id", 7002);
			String title = topic.getString("title"), content = topic.getString("content");
			DiscoverActivity discover = open();
			Launch.await(() -> topicPost(discover, title) != null);
			// Tapping the post's content text, not its title, opens the topic's content page.
			Launch.tap(discover, content);
			TopicContentActivity page = Launch.opened(TopicContentActivity.class);
			Launch.await(page, "已关注", topic.getInt("followCount") + "人关注话题");
			assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_topic_article_zan_imgone).getVisibility()); // the reader among its followers
			// Reading.page returns the HTML loaded into the page's first visible WebView.
			String html = Reading.page(Launch.visible(page.getWindow().getDecorView(), WebView.class).get(0));
			assertTrue(html, html.contains(title) && html.contains(content));
		} finally {
			Launch.forgetUsers();
		}
	}

	/** The feed's post of the topic, the feed scrolled down to it; null while the feed holds none. */
	private static TopicFragmentContentLineLayout topicPost(DiscoverActivity discover, String title) {
		ListView feed = discover.findViewById(R.id.fragment_feed_listview);
		// The loop stops at the first match or after the last row; a row found at position 4 ends
		// it on the fifth step.
		TopicFragmentContentLineLayout row = null;
		for (int i = 0; row == null && i < feed.getCount(); i++) {
			// Selecting each position in turn brings its row on screen, since only visible rows
			// can be searched.
			feed.setSelection(i);
			Launch.shown(discover);
			row = Launch.visible(feed, TopicFragmentContentLineLayout.class).stream().filter(v -> Launch.visible(v, TextView.class).stream()
					.anyMatch(t -> t.getText().toString().equals(title))).findFirst().orElse(null);
		}
		return row;
	}

	@Test
	public void topicsBlockOpensTheTopicListWithEachTopicsFollowers() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = open();
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			// The interest_more text opens the full topic list.
			Launch.tap(discover, discover.getString(R.string.interest_more));
			TopicListActivity list = Launch.opened(TopicListActivity.class);
			// The topic with status 3 must still be listed, with its follow count.
			JSONObject closed = server.find("community/topics", "status", 3);
			List<String> row = List.of(closed.getString("title"), closed.getInt("followCount") + "人参与");
			Launch.await(() -> Launch.shown(list).containsAll(row));
		}
	}

	@Test
	public void topicListFailedFirstLoadShowsTheListOnRetry() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			DiscoverActivity discover = open();
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			server.close(); // the network is gone
			Launch.tap(discover, discover.getString(R.string.interest_more));
			TopicListActivity list = Launch.opened(TopicListActivity.class);
			// With the network gone, the list shows its refresh text.
			Launch.await(list, list.getString(R.string.layout_txt_refresh));
			try (ReplacementServer back = Launch.server()) { // and back: the reader taps retry
				Launch.tap(list, list.getString(R.string.layout_txt_refresh));
				String title = back.find("community/topics", "status", 3).getString("title");
				Launch.await(() -> Launch.shown(list).contains(title));
				// The connection-failed layout is hidden once the retry loads the list.
				assertEquals(View.GONE, list.findViewById(R.id.layout_connection_failed).getVisibility());
			}
		}
	}

	@Test
	public void topicOpensItsPageWhereASignedInReaderBets() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			DiscoverActivity discover = open();
			JSONObject topic = server.find("community/topics", "id", 7001);
			String title = topic.getString("title");
			Launch.await(() -> Launch.shown(discover).contains(title));
			Launch.tap(discover, title);
			TopicDetailActivity page = Launch.opened(TopicDetailActivity.class);
			// The topic page is the first child of the web view container.
			WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
			// The URL is built from the server base, the topic id and the app version; startsWith
			// allows further query parameters after it.
			String url = server.base() + "/community/topic/7001.html?installversion=" + VivaApplication.sVersion;
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));

			long red = topic.getLong("betRed");
			// Betting 20 on side "0" must add 20 to the server's betRed, so a betRed of N becomes
			// N + 20.
			page.betOn("0", "20"); // the page's bet button, through its script bridge
			Launch.await(() -> "下注成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(red + 20, topic.getLong("betRed"));
		} finally {
			Launch.forgetUsers();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws: the edit's pictures are decoded for the upload
	public void ownTopicSentBackOpensFilledAndItsEditGoesToReview() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			DiscoverActivity discover = open();
			// The reader's topic with status 2 opens the editor, filled with its title and
			// content, instead of its page.
			JSONObject topic = server.find("community/topics", "status", 2);
			String title = topic.getString("title"), content = topic.getString("content");
			Launch.await(() -> Launch.shown(discover).contains("热门话题"));
			Launch.tap(discover, title);
			CreateTopicActivity edit = Launch.opened(CreateTopicActivity.class);
			EditText titleInput = edit.findViewById(R.id.create_topic_input_title);
			// The editor fills its inputs asynchronously, so the title is polled.
			Launch.await(() -> title.equals(titleInput.getText().toString()));
			assertEquals(content, ((EditText) edit.findViewById(R.id.create_topic_content_inputs)).getText().toString());

			titleInput.setText("阳台读书角改造完成");
			edit.findViewById(R.id.topic_commit_tv).performClick();
			// The commit sends the edit to review, and the server marks that by setting the status
			// to 0.
			Launch.await(() -> topic.optInt("status") == 0);
			assertEquals("阳台读书角改造完成", topic.getString("title"));
			topic.put("status", 1); // the review passes: the topic list shows the edit
			Launch.tap(discover, discover.getString(R.string.interest_more));
			TopicListActivity list = Launch.opened(TopicListActivity.class);
			Launch.await(() -> Launch.shown(list).contains("阳台读书角改造完成"));
			DiscoverActivity again = open(); // and the feed's post
			Launch.await(() -> topicPost(again, "阳台读书角改造完成") != null);
		} finally {
			Launch.forgetUsers();
		}
	}

	/** From the start, 社区 → 打赏 of a reader's post on an article (230) and on an issue (231): the confirm's message and its box show whole above 取消 / 确定, and 确定 spends 18 V币. */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void readersPostsRewardAsksToConfirmAboveTheButtonsAndSpendsOnConfirm() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			DiscoverActivity discover = community(app);
			// Both post types get the same checks; only the 230 post goes on to spend.
			for (Class<? extends View> type : List.of(Template230View.class, Template231View.class)) {
				Launch.tap(Launch.find(post(discover, type), R.id.temp_iv_shang)); // shown where the post is a reader's 打赏
				// Idling shows the dialog fragment registered under the tag dialog.
				ShadowLooper.idleMainLooper();
				View dialog = ((DialogFragment) discover.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
				List<String> shown = Launch.visible(dialog, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
				// The visible texts, in this exact order, are the message, the box's label and the
				// two buttons.
				assertEquals(List.of("确认打赏18V币", "下次直接打赏，不再提示", "取消", "确定"), shown);
				TextView message = dialog.findViewById(R.id.reward_title);
				View box = dialog.findViewById(R.id.check_box);
				// The message must be at least as tall as its laid-out text plus its top and
				// bottom padding, so no line is clipped.
				assertTrue(message.getHeight() >= message.getLayout().getHeight() + message.getTotalPaddingTop() + message.getTotalPaddingBottom());
				View cancel = dialog.findViewById(R.id.dialog_left_button);
				// Each array receives a view's x and y in the window, and index 1 is the top.
				int[] at = new int[2], under = new int[2], button = new int[2];
				message.getLocationInWindow(at);
				box.getLocationInWindow(under);
				cancel.getLocationInWindow(button);
				// the message, then the box, then the buttons, all inside the dialog
				assertTrue(at[1] >= 0 && at[1] + message.getHeight() <= under[1] && under[1] + box.getHeight() <= button[1]
						&& button[1] + cancel.getHeight() <= dialog.getHeight());
				// The 231 post only checks that 取消 closes the dialog; continue skips the spend.
				if (type == Template231View.class) {
					Launch.tap(cancel); // 取消 closes it
					ShadowLooper.idleMainLooper();
					assertNull(discover.getSupportFragmentManager().findFragmentByTag("dialog"));
					continue;
				}
				// The reader's currency is read before 确定, so the drop of 18 can be checked.
				int vb = app.server.find("mine/users", "uid", 1001).getInt("currency");
				Launch.tap(dialog.findViewById(R.id.dialog_right_button)); // 确定 spends 18 V币 on the article, whose rewards then hold the reader
				Launch.await(() -> app.server.find("mine/users", "uid", 1001).optInt("currency") == vb - 18);
				// The article's reward record, goods 1101, holds the reader's uid.
				assertEquals(1001, app.server.select("vip/rewards", "goodsid", "1101").get(0).getLong("uid"));
			}
		}
	}

	/**
	 * From the start, 社区 → the 230 post's 打赏 → 确定, then the post's article and its "2 人打赏" (the reader's and an earlier one's):
	 * the list's window is as wide as the screen at its bottom, 870/720 of the width tall, no error or empty view over the rows,
	 * each row whole with its reader's name.
	 */
	@Test
	@Config(shadows = HostPackageManager.class)
	public void readersPostsArticleListsItsRewardersInAFullWidthWindowAtTheBottom() throws Exception {
		try (Launch app = Launch.toHome()) {
			Launch.signIn(app.server, "13800000001");
			DiscoverActivity discover = community(app);
			View post = post(discover, Template230View.class);
			Launch.tap(Launch.find(post, R.id.temp_iv_shang));
			ShadowLooper.idleMainLooper();
			Launch.tap(((DialogFragment) discover.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.dialog_right_button));
			// The first reward is in once the server holds one record for goods 1101.
			Launch.await(() -> app.server.select("vip/rewards", "goodsid", "1101").size() == 1);
			// The copy takes the reader's reward and changes its uid and time, which makes a
			// second, earlier rewarder.
			app.server.add("vip/rewards", new JSONObject(app.server.select("vip/rewards", "goodsid", "1101").get(0).toString())
					.put("uid", 1003).put("time", 1765544500000L)); // 画画的阿杰's, given before
			Launch.tap(post);
			ArticleActivity article = Launch.opened(ArticleActivity.class);
			WebView web = article.findViewById(R.id.fragment_content);
			String page = Reading.get(app.server.base() + "/a/1101"); // its page (a late sign-in event may have the app call loaded(…) after it)
			assertTrue(page.contains("2 人打赏"));
			// This runs the page's H5toAPP_Largesslist call, which opens the rewarders' list under
			// the tag alert.
			Reading.call(web, page, "H5toAPP_Largesslist");
			ShadowLooper.idleMainLooper();
			Window window = ((DialogFragment) article.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow();
			View dialog = window.getDecorView();
			ListView rows = dialog.findViewById(R.id.list_view);
			List<String> names = List.of("读者小林", "画画的阿杰");
			// Both names must be among the visible rows, whatever their order.
			Launch.await(() -> Launch.visible(rows, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList()).containsAll(names));
			int width = article.getResources().getDisplayMetrics().widthPixels;
			assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
			// The height is 870/720 of the screen width; a width of 720 gives 870, and a width of
			// 1080 gives 1305.
			assertEquals(List.of(width, width * 870 / 720), List.of(dialog.getWidth(), dialog.getHeight()));
			// None of the error or empty-state views may be in the dialog at all.
			for (int id : new int[] {R.id.discover_net_error_network_text, R.id.discover_net_error_image, R.id.discover_net_error_flush_text, R.id.no_data_text}) {
				assertNull(Launch.find(dialog, id));
			}
			for (String name : names) {
				View row = Launch.visible(rows, TextView.class).stream().filter(t -> t.getText().toString().equals(name)).findFirst().get();
				// Climbing to the list's direct child gives a row whose top and bottom are in the
				// list's own coordinates.
				while (row.getParent() != rows) {
					row = (View) row.getParent();
				}
				assertTrue(name + "'s row is whole", row.getTop() >= 0 && row.getBottom() <= rows.getHeight());
			}
		}
	}

	/** 赞 on a reader's post lights it and raises its count; the server keeps it for the feed loaded anew. */
	@Test
	public void readersPostsLikeIsKeptByTheServer() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			JSONObject post = server.find("reading/dynamics", "id", 5003);
			// The expected count is one more than the likes the post already holds.
			String count = String.valueOf(post.getJSONArray("likes").length() + 1);
			View row = post(open(), Template230View.class);
			View like = Launch.find(row, R.id.temp_iv_pl_zan);
			// The reader has not liked the post before the tap.
			assertFalse(like.isSelected());
			Launch.tap(like);
			Launch.await(like::isSelected);
			assertEquals(count, ((TextView) row.findViewById(R.id.temp_tv_pl_zan_num)).getText().toString());
			// The like is stored on the server's post record with uid 1001.
			assertTrue(post.getJSONArray("likes").toString().contains("\"uid\":1001"));

			// A fresh activity reloads the feed from the server, so the like must survive it.
			View again = post(open(), Template230View.class);
			assertTrue(again.findViewById(R.id.temp_iv_pl_zan).isSelected());
			assertEquals(count, ((TextView) again.findViewById(R.id.temp_tv_pl_zan_num)).getText().toString());
		} finally {
			Launch.forgetUsers();
		}
	}

	/** 评论 on a reader's post opens its comments under the post; one the reader sends shows there. */
	@Test
	public void readersPostsCommentsOpenUnderThePostWhereTheReaderComments() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			Launch.tap(Launch.find(post(open(), Template230View.class), R.id.temp_tv_comment));
			CommentActivity comments = Launch.opened(CommentActivity.class);
			String title = server.find("reading/articles", "id", "1101").getString("title");
			Launch.await(() -> Launch.shown(comments).containsAll(List.of(title, server.find("reading/comments", "id", "519").optString("content"))));
			assertEquals(1, Launch.visible(comments.findViewById(R.id.comment_list), Template230View.class).size()); // the post heads them
			// The bottom text opens the comment box; idling lets it appear before typing.
			comments.findViewById(R.id.bottom_text).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Reading.comment(comments.findViewById(R.id.comment_content), "我也去看看这篇。");
			Launch.await(() -> Launch.shown(comments).size() > 0 && Launch.visible(comments.findViewById(R.id.comment_list), TextView.class).stream()
					.anyMatch(t -> "我也去看看这篇。".contentEquals(t.getText()))); // in the list, once the server has answered (the box shows it at once)
			// The comment is stored against the post, 5003, not the article 1101 it shares.
			assertEquals("5003", server.find("reading/comments", "content", "我也去看看这篇。").getString("objectId"));
		} finally {
			Launch.forgetUsers();
		}
	}

	/** 分享 on a reader's post opens the app's share sheet. */
	@Test
	public void readersPostsShareOpensTheShareSheet() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Launch.signIn(server, "13800000001");
			DiscoverActivity discover = open();
			// The post's share icon opens the ShareMenuFragment, which shows the WeChat and
			// Moments labels.
			Launch.tap(Launch.find(post(discover, Template230View.class), R.id.temp_iv_pl_share));
			ShadowLooper.idleMainLooper();
			assertTrue(discover.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareMenuFragment));
			Launch.await(() -> Launch.shown(discover).containsAll(List.of(discover.getString(R.string.reading_share_wechat),
					discover.getString(R.string.reading_share_moments))));
		} finally {
			Launch.forgetUsers();
		}
	}

	/** The feed's row of the type, whole on the screen, the feed scrolled down to it: where the scroll stops at its end the next page loads. */
	private static View post(DiscoverActivity discover, Class<? extends View> type) throws InterruptedException {
		// The feed view may not yet exist or be a ListView, so both are checked, and more than
		// five rows must be present.
		Launch.await(() -> discover.findViewById(R.id.fragment_feed_listview) instanceof ListView
				&& ((ListView) discover.findViewById(R.id.fragment_feed_listview)).getCount() > 5);
		ListView list = discover.findViewById(R.id.fragment_feed_listview);
		for (int i = 0; i < list.getCount(); i++) {
			// The count is read again on each step, because loading the next page makes it grow.
			int count = list.getCount();
			if (i == count - 1) { // the footer
				((FeedFragment) discover.getSupportFragmentManager().findFragmentById(R.id.container)).onScrollStateChanged(list,
						AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				// The loop bound reads getCount() again, so it goes on over the rows just loaded.
				Launch.await(() -> list.getCount() > count);
			}
			list.setSelection(i);
			Launch.shown(discover);
			for (View row : Launch.visible(list, type)) {
				// The row must have height and lie wholly inside the list, from its top at 0 or
				// below to its bottom at the list's height or above.
				if (row.getHeight() > 0 && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
					return row;
				}
			}
		}
		throw new AssertionError("the feed shows no " + type.getSimpleName());
	}

	@Test
	public void guideAlreadySeenStaysHidden() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Setting the language guide flag to 1 hides that guide, while the leader guide stays
		// shown.
		SharedPreferencesUtil.setDiscoverLanguagePolitData(app, 1);
		DiscoverActivity discover = open();
		assertFalse(discover.isShowLanguagePoliData());
		assertTrue(discover.isShowLeaderPoliData());
	}

	@Test
	public void replyFailsOnUnreachableServerAndKeepsTheInput() throws Exception {
		DiscoverActivity discover = open();
		CommitCommentBean bean = new CommitCommentBean();
		bean.id = "c-1";
		bean.nickname = "someone";
		// A blank reply is refused with the input_comment_articlecotent toast and opens no reply.
		discover.clickCommit("   ");
		assertEquals(discover.getString(R.string.input_comment_articlecotent), ShadowToast.getTextOfLatestToast());

		// The bean gives the comment being replied to, with id c-1.
		discover.initCommentFragment(bean);
		ShadowLooper.idleMainLooper();
		assertTrue(discover.getSupportFragmentManager().findFragmentById(R.id.article_comment) instanceof CommentFragment);
		// No server is running, so the reply fails.
		discover.clickCommit("好文");
		String fail = discover.getString(R.string.commentfail);
		// This polls up to 200 times at 50 ms, about ten seconds, for the failure toast.
		for (int i = 0; i < 200 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The progress layout is hidden after the failure.
		assertEquals(View.GONE, discover.findViewById(R.id.layout_progress).getVisibility());
		assertTrue("the reply stays open to retry",
				discover.getSupportFragmentManager().findFragmentById(R.id.article_comment) instanceof CommentFragment);

		discover.onBackPressed(); // back closes the reply box, not the tab
		ShadowLooper.idleMainLooper();
		assertNull(discover.getSupportFragmentManager().findFragmentById(R.id.article_comment));
		assertFalse(discover.isFinishing());

		// offline, the reply box doesn't open
		ConnectivityManager cm = (ConnectivityManager) discover.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening a reply shows network_not_available and adds no
		// fragment.
		shadowOf(cm).setActiveNetworkInfo(null);
		discover.initCommentFragment(bean);
		ShadowLooper.idleMainLooper();
		assertEquals(discover.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(discover.getSupportFragmentManager().findFragmentById(R.id.article_comment));
	}
}
