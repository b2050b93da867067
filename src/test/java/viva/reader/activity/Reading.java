package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

import viva.reader.R;
import viva.reader.home.Launch;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.CommentEditTextView;

/** The reading area's screens as the rows of the guest's 科技 channel (12) open them, against the replacement server. */
public final class Reading {
	private Reading() {
	}

	/** The article of the row, as its tap opens it. */
	public static ArticleActivity article(long itemId) throws Exception {
		return Robolectric.buildActivity(ArticleActivity.class, tap(itemId)).setup().get();
	}

	/** Opens channel 12 as the news tab does, taps the row of the item and answers what the app starts. */
	public static Intent tap(long itemId) throws Exception {
		Subscription channel = new Subscription();
		channel.setId(12);
		channel.setType(1);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FeedFragment feed = FeedFragment.invoke(channel, true);
		// commitNow attaches the fragment at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
		ListView list = feed.getView().findViewById(R.id.fragment_feed_listview);
		// Rows arrive from the server after the fragment starts, so this waits until the item's
		// row exists.
		Launch.await(() -> row(list.getAdapter(), itemId) >= 0);
		// The row view is built from the adapter directly, so it is clicked even when off screen.
		// The intent it starts is taken from the host.
		list.getAdapter().getView(row(list.getAdapter(), itemId), null, list).performClick();
		// Null if the tap started nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	private static int row(ListAdapter adapter, long itemId) {
		// A null adapter counts as no rows. -1 means the item is not listed.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TopicItem && ((TopicItem) adapter.getItem(i)).getId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** The page the WebView loads: what the server answers for its url. */
	public static String page(WebView web) {
		// The url is fetched again over HTTP, so it must be one the server answers.
		return get(shadowOf(web).getLastLoadedUrl());
	}

	public static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes in the comment bar's one shown box and taps the send button beside it. */
	public static void comment(View bar, String text) {
		List<CommentEditTextView> boxes = Launch.visible(bar, CommentEditTextView.class);
		// More than one shown box would leave the target unclear.
		assertEquals("one comment box shows", 1, boxes.size());
		boxes.get(0).setText(text);
		for (TextView send : Launch.visible((View) boxes.get(0).getParent(), TextView.class)) {
			// EditTexts are skipped so an editor is never taken for the button. The first enabled,
			// clickable text view found wins.
			if (!(send instanceof EditText) && send.isEnabled() && send.hasOnClickListeners()) {
				send.performClick();
				return;
			}
		}
		throw new AssertionError("no send button beside the comment box");
	}

	/**
	 * The page's first call of a function the app gives it ("name(" in its script, or in a javascript: link, whose address the
	 * WebView percent-decodes first), done as on a device: the WebView's Android interface's method that the app's function
	 * calls (its name, case and _ aside: imgInfo's is img_info) with the call's 'strings', numbers and ['string'] arrays, an
	 * object's values in their order ({index,src}); or with the given arguments, where the page's script works them out.
	 */
	public static void call(WebView web, String page, String function, Object... given) throws Exception {
		// The name must sit at a word boundary, and its arguments run to the first ')' outside
		// single quotes. For example "f('a)b', 2)" gives "'a)b', 2".
		Matcher call = Pattern.compile("\\b" + Pattern.quote(function) + "\\(((?:'[^']*'|[^')])*)\\)").matcher(page);
		assertTrue("the page calls " + function, call.find());
		// "javascript:" has 11 characters, so this checks that it ends right before the function
		// name.
		String args = page.startsWith("javascript:", call.start() - 11)
				? URLDecoder.decode(call.group(1).replace("+", "%2B"), StandardCharsets.UTF_8) : call.group(1);
		List<Object> values = new ArrayList<>();
		// Each value is a quoted string, a run of digits as an Integer, or a bracketed list whose
		// quoted items become a String[]. Other tokens are skipped, so "{index:2,src:'a.jpg'}"
		// gives 2 and "a.jpg".
		for (Matcher value = Pattern.compile("'([^']*)'|(\\d+)|\\[([^\\]]*)]").matcher(args); value.find(); ) {
			values.add(value.group(1) != null ? value.group(1) : value.group(2) != null ? (Object) Integer.valueOf(value.group(2))
					: Pattern.compile("'([^']*)'").matcher(value.group(3)).results().map(m -> m.group(1)).toArray(String[]::new));
		}
		// Given arguments replace the parsed ones entirely.
		Object[] arguments = given.length > 0 ? given : values.toArray();
		Object android = shadowOf(web).getJavascriptInterface("Android");
		for (Method method : android.getClass().getMethods()) {
			// A method matches on its name, with underscores dropped and case ignored, and on its
			// argument count. The first match in getMethods order is invoked.
			if (method.isAnnotationPresent(JavascriptInterface.class) && method.getParameterCount() == arguments.length
					&& method.getName().replace("_", "").equalsIgnoreCase(function.replace("_", ""))) {
				method.invoke(android, arguments);
				return;
			}
		}
		throw new AssertionError("the app gives no " + function + " of " + arguments.length);
	}
}
