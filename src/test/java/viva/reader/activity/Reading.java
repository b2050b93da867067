package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import viva.reader.R;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.TestServer;
import viva.reader.widget.CommentEditTextView;
import viva.reader.home.StartTest;
import viva.server.ReplacementServer;

/** The reading area's screens as the rows of the guest's 科技 channel (12) open them, against the replacement server. */
public final class Reading {
	private Reading() {
	}

	/** Runs the replacement server and points the app at it, as the launcher does with the host list. */
	public static ReplacementServer server() throws Exception {
		return StartTest.replacementServer();
	}

	/** Opens channel 12 as the news tab does, taps the row of the item and answers what the app starts. */
	/** The article of the row, as its tap opens it. */
	public static ArticleActivity article(long itemId) throws Exception {
		return Robolectric.buildActivity(ArticleActivity.class, tap(itemId)).setup().get();
	}

	public static Intent tap(long itemId) throws Exception {
		Subscription channel = new Subscription();
		channel.setId(12);
		channel.setType(1);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FeedFragment feed = FeedFragment.invoke(channel, true);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
		ListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
		TestServer.await(() -> row(list.getAdapter(), itemId) >= 0);
		list.getAdapter().getView(row(list.getAdapter(), itemId), null, list).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	private static int row(ListAdapter adapter, long itemId) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TopicItem && ((TopicItem) adapter.getItem(i)).getId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** Signs in as a user of the server's content, as the app stores the answer of a phone sign-in. */
	public static void signIn(ReplacementServer server, long uid) throws Exception {
		JSONObject user = server.find("mine/users", "uid", uid);
		AuthorizeModel auth = new AuthorizeModel();
		auth.setType(4);
		auth.setShare_id(user.getString("phone"));
		new Login(new JSONObject(user.toString()), RuntimeEnvironment.getApplication(), auth);
	}

	/** The page the WebView loads: what the server answers for its url. */
	public static String page(WebView web) {
		return get(shadowOf(web).getLastLoadedUrl());
	}

	public static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The texts a screen of 720x1280 shows, laid out as the device does before it draws. */
	public static List<String> shown(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		List<String> texts = new ArrayList<>();
		for (View view : visible(root, TextView.class)) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	public static List<View> visible(View view, Class<?> type) {
		List<View> out = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (type.isInstance(view)) {
				out.add(view);
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(visible(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return out;
	}

	/** Writes in the comment bar's one shown box and taps the send button beside it. */
	public static void comment(View bar, String text) {
		List<View> boxes = visible(bar, CommentEditTextView.class);
		assertEquals("one comment box shows", 1, boxes.size());
		((EditText) boxes.get(0)).setText(text);
		for (View send : visible((View) boxes.get(0).getParent(), TextView.class)) {
			if (!(send instanceof EditText) && send.isEnabled() && send.hasOnClickListeners()) {
				send.performClick();
				return;
			}
		}
		throw new AssertionError("no send button beside the comment box");
	}

	/** A call of the page into the app (its first js- link starting so), handed over as the WebView does. */
	public static void call(WebView web, String page, String start) {
		Matcher link = Pattern.compile(Pattern.quote(start) + "[^'\"<>\\s]*").matcher(page);
		assertTrue("the page calls " + start, link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
	}
}
