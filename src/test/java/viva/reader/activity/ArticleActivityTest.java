package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.meta.article.ArticleModel;

/** Opening an article: offline it shows the retry view, a retry with a network loads the page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	@Test
	public void offlineArticleShowsRetryThatLoadsThePage() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		ArticleModel model = ArticleModel.normalArticle("123456", 1, "viva", "", null, "标题");
		ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class,
				ArticleActivity.getIntent(app, model)).setup().get();
		ShadowLooper.idleMainLooper();
		WebView web = activity.findViewById(R.id.fragment_content);
		assertEquals(View.GONE, web.getVisibility());
		View retry = activity.findViewById(R.id.discover_net_error_flush_text);
		assertNotNull("the error view offers a retry", retry);

		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull(url);
		assertTrue(url, url.contains("/a/123456?accessId=-505"));
	}

	/** The page hands the article's info over; a type-35 article opens its own comment screen. */
	@Test
	public void pageInfoOfType35LeadsToTheCommentScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ArticleModel model = ArticleModel.normalArticle("778899", 35, "viva", "12", null, "标题");
		ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class,
				ArticleActivity.getIntent(app, model)).setup().get();
		WebView web = activity.findViewById(R.id.fragment_content);
		String info = "{\"code\":0,\"data\":{\"id\":\"778899\",\"type\":35,\"title\":\"标题\","
				+ "\"commentCount\":7,\"uid\":9,\"source\":\"作者\",\"newestList\":[],\"subscribe\":1}}";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"js-articleInfo____" + URLEncoder.encode(info, "UTF-8")));
		ShadowLooper.idleMainLooper();
		assertEquals("a subscribed author offers no follow", View.GONE,
				activity.findViewById(R.id.article_top_follow).getVisibility());

		activity.findViewById(R.id.article_bottom_menu_comment_).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(viva.reader.comment.activity.CommentActivity.class.getName(), next.getComponent().getClassName());
		CommentActivityBean bean = (CommentActivityBean) next.getSerializableExtra("bean");
		assertEquals("778899", bean.dymicId);
		assertEquals(35, bean.stypeid);
		assertEquals(12, bean.tagId);
	}

	/** A tapped picture in the page opens the gallery at that picture. */
	@Test
	public void tappedPictureOpensTheGalleryAtIt() {
		Context app = RuntimeEnvironment.getApplication();
		ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.getIntent(app,
				ArticleModel.normalArticle("123456", 1, "viva", "", null, "标题"))).setup().get();
		WebView web = activity.findViewById(R.id.fragment_content);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"js-imgInfo____1____http://img.example/a.jpg,http://img.example/b.jpg"));
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VPlayerGalleryActivity.class.getName(), next.getComponent().getClassName());

		VPlayerGalleryActivity gallery = Robolectric.buildActivity(VPlayerGalleryActivity.class, next).setup().get();
		ViewPager pager = gallery.findViewById(R.id.gallery);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		TextView index = gallery.findViewById(R.id.page_index_textview);
		assertEquals("2 / 2", index.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1 / 2", index.getText().toString());
	}
}
