/*
 * Builds a GIF ad, attaches a click listener, renders the view and taps the web view that shows
 * the GIF, once for a share view and once for a special head view; the shared helper checks both
 * the listener and the ad's own click count.
 */
package com.solnorix.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solnorix.model.AdContent;
import com.solnorix.model.AdData;
import com.solnorix.widget.CustomerWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.reader.home.Launch;

/** A tap on a GIF ad whose host listens to its clicks goes to the host once and is reported as a click. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Both tests use this helper and differ only in the view and the ad type; the action, style
	 * and content are the same for both.
	 */
	private static void tapGif(AdView view, String type) {
		AdData data = new AdData();
		data.type = type;
		data.action_code = "OP_O";
		data.style_code = "GIF";
		data.content = new AdContent();
		data.content.url = "http://ad.example/a.gif";
		List<AdData> clicked = new ArrayList<>();
		// The listener adds each delivered ad to the list, so a second delivery would make the
		// list two long and fail the equality check below.
		view.setCustomerClickListener(clicked::add);
		view.setAdData(data);
		view.create();
		// After create() builds the layout, the first visible CustomerWebView inside the ad view
		// is the one showing the GIF.
		CustomerWebView web = Launch.visible(view, CustomerWebView.class).get(0);
		long now = SystemClock.uptimeMillis();
		// A down followed by an up 50 ms later at the same point forms a tap, sent straight to the
		// web view's onTouchEvent.
		web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		web.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(List.of(data), clicked);
		assertEquals("the click is reported", 1, data.ad_click);
	}

	@Test
	public void tapOnAShareGifIsReported() {
		tapGif(new AdShareView(activity), "FEED");
	}

	@Test
	public void tapOnASpecialHeadGifIsReported() {
		tapGif(new AdSpecialHeadView(activity), "BIZ_DIRECT");
	}
}
