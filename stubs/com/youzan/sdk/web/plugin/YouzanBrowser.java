// Stand-in for the Youzan shop SDK (com.youzan.sdk.web.plugin.YouzanBrowser): the shop's WebView. It is a plain
// WebView here: no shop page runs the SDK's bridge, so no share data or file request ever comes from a page.
package com.youzan.sdk.web.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.sdk.web.event.ShareDataEvent;

public class YouzanBrowser extends WebView {
	private OnChooseFile chooseFileCallback;
	private ShareDataEvent shareDataEvent;

	public YouzanBrowser(Context context) {
		super(context);
	}

	public YouzanBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Asks the page for its share data; no page here answers. */
	public void sharePage() {
	}

	public boolean pageCanGoBack() {
		return canGoBack();
	}

	public boolean pageGoBack() {
		if (!canGoBack()) {
			return false;
		}
		goBack();
		return true;
	}

	public void hideTopbar(boolean hide) {
	}

	/** True if the result answers a file request of a page; no page asks here. */
	public boolean isReceiveFileForWebView(int requestCode, Intent data) {
		return false;
	}

	public void setOnChooseFileCallback(OnChooseFile callback) {
		chooseFileCallback = callback;
	}

	public void subscribe(ShareDataEvent event) {
		shareDataEvent = event;
	}

	public interface OnChooseFile {
		void onWebViewChooseFile(Intent intent, int requestCode) throws ActivityNotFoundException;
	}
}
