package com.bravator.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * Web view of the ad pages, with scripts on; the SDK talks to the page by injecting script.
 */
public class BrowserWebView extends WebView {

	/** What an ad page asks the app to do. */
	public enum ActionType {
		PLAY_AUDIO, PLAY_VIDEO
	}

	@SuppressLint("SetJavaScriptEnabled")
	public BrowserWebView(Context context) {
		super(context);
		// Needed for the scripts the SDK injects and for the page's own script.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	/** Runs the script in the page, on the view's thread. */
	public void injectJavaScript(final String script) {
		// Posted, so it may be called from any thread and runs after the view's pending work.
		post(new Runnable() {
			@Override
			public void run() {
				// A "javascript:" url runs the script in the page that is loaded now.
				loadUrl("javascript:" + script);
			}
		});
	}
}
