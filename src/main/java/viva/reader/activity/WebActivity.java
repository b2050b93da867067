/*
 * Opens a page in a WebView. invoke packs the url, title and share flag into the intent; onCreate
 * reads them together with the static ad flag, sets up the view and loads the url. http and https
 * links load in place, while other schemes and downloads are handed to other apps through
 * ACTION_VIEW. Back walks the page history before closing, and the share button shares the page
 * now on screen.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;

/**
 * Shows one web page in the app: a title bar (the given title, else the page's own), a load
 * progress bar and the page. Links stay in the page; downloads go to the system.
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "WebActivity";

	/** Set by the caller right after invoke for an ad page; read and reset by the next page. */
	private static boolean ifAd;

	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private String url;
	private String title;

	public static void invoke(Context context, String url, String title) {
		// Sharing is offered by default.
		invoke(context, url, title, true);
	}

	/**
	 * @param share whether the title bar offers to share the page
	 */
	public static void invoke(Context context, String url, String title, boolean share) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("share", share);
		// Starting an activity from a context that is not an activity needs a new task.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Links of actions 113 and 114 carry the app version and the user id, as the login screen
	 * adds them; 114 opens in the system browser, 113 here.
	 */
	public static void invoke(Context context, String url, int action) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String userUrl = new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion)
				.append("&").append("uid=").append(Login.getLoginId(context)).toString();
		if (action == 114) {
			// The check is made on the original url; for action 114 a non-http link is dropped
			// without any message.
			if (URLUtil.isNetworkUrl(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			// No title is given, so the page's own title fills the bar.
			invoke(context, userUrl, null);
		}
	}

	public static void setIfAd(boolean isAd) {
		ifAd = isAd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		// Ad pages are not offered for sharing.
		boolean share = intent.getBooleanExtra("share", true) && !ifAd;
		// Reset at once, so the flag applies only to the page opened right after setIfAd.
		ifAd = false;

		findViewById(R.id.web_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.web_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		View shareView = findViewById(R.id.web_share);
		shareView.setVisibility(share ? View.VISIBLE : View.GONE);
		shareView.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		// Page scripts and DOM storage are enabled, and wide viewport with overview mode fits wide
		// pages to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (URLUtil.isNetworkUrl(link)) {
					// Returning false lets the WebView load web links itself.
					return false;
				}
				// Other schemes (tel:, mailto:, app links) go to whatever handles them.
				try {
					// This throws when no app handles the scheme; the error is only logged, and
					// the link is still treated as handled.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String link, Bitmap favicon) {
				super.onPageStarted(view, link, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				super.onPageFinished(view, link);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The value runs from 0 to 100.
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// A title given by the caller takes precedence over the page's own title.
				if (TextUtils.isEmpty(title)) {
					titleView.setText(pageTitle);
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String link, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					// The download link goes to whichever app can view it, since no download
					// happens here.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.web_back:
				finish();
				break;
			case R.id.web_share:
				ShareModel shareModel = new ShareModel(1);
				// After in-page navigation the current URL is shared; the starting url is used
				// only while the WebView reports none.
				shareModel.link = webView.getUrl() != null ? webView.getUrl() : url;
				// This is the title bar text, which is either the given title or the page's.
				shareModel.title = titleView.getText().toString();
				ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history before it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before super.onDestroy, so its resources are released
			// together with the screen.
			webView.destroy();
		}
		super.onDestroy();
	}
}
