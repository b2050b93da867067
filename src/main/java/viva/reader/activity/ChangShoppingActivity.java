/*
 * Hosts a WebView that opens the url passed in the url extra, with JavaScript, DOM storage,
 * database and app cache enabled and cache-first loading. VsWebViewClient intercepts every
 * navigation the page triggers and records its url in loadHistoryUrls. The url is then loaded in
 * the same view when the device is online and dropped when offline. The progress container is
 * hidden once a page finishes or fails. Transitions are disabled on entry and exit.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import viva.reader.R;
import viva.reader.network.NetworkUtil;

/**
 * webview功能页
 */
public class ChangShoppingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private WebView mWebView;
	private String referencsUrl;
	private String url;
	private TextView titleName;
	private WebSettings settings;
	private static String userAgent;
	public static final String VERSION = "1.0";
	protected static Boolean ifRefresh = false;
	private static boolean isFirstLoad = true;
	private ViewGroup mProgressBarContainer;
	private int progress;
	private Timer timer;
	/**
	 * Holds the start url plus every url intercepted by VsWebViewClient, including ones skipped
	 * while offline.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_vshopping);
		url = getIntent().getStringExtra("url");
		mProgressBarContainer = (ViewGroup) findViewById(R.id.vshopping_progress_container);
		findViewById(R.id.vshopping_back_textView).setOnClickListener(this);
		titleName = (TextView)findViewById(R.id.title_name);
		titleName.setText("畅购商城");
		mWebView = (WebView) findViewById(R.id.vshopping_webview);
		settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        // Cache-first mode: a cached copy is used whenever present, even if stale, and the network
        // only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportMultipleWindows(true); 
        settings.setSaveFormData(true); 
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
        if (Build.VERSION.SDK_INT > 8) {
        		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(url);
        loadHistoryUrls.add(url);
        mWebView.setWebViewClient(new VsWebViewClient());
	}
	
	/**
	 * Routes each navigation through shouldOverrideUrlByDuiba and hides the progress container
	 * when a page finishes or fails.
	 */
	class VsWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loadHistoryUrls.add(url);
			return shouldOverrideUrlByDuiba(view,url);
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBarContainer.setVisibility(View.GONE);
		}
		
		/**
		 * On an error the WebView reloads the start url from onCreate, unless that is the failing
		 * url, and hides the progress bar.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Comparing against the start url stops an endless reload loop: if a later page B
			// fails, start page A is reloaded, but if A itself fails the error is left as it is.
			if (!TextUtils.equals(url, failingUrl)) {
				mWebView.loadUrl(url);
			}
			mProgressBarContainer.setVisibility(View.GONE);
		}
	}
	
	class VsWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progress = newProgress;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The hardware back key closes the activity at once, unlike the on-screen back button, which
	 * first steps back through the WebView history.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The current page is replaced by about:blank and loading is stopped before the
			// reference is dropped.
			mWebView.loadUrl("about:blank");
			mWebView.stopLoading();
			mWebView = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vshopping_back_textView:
		case R.id.vshopping_order_imageView:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
			finish();
			}
		}
	}


	@Override
	public void finish() {
		super.finish();
		// Zero animations here and in onCreate make the screen open and close without a
		// transition.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Always returns true, so the WebView never navigates by itself. When online the url is loaded
	 * into the same view; when offline the navigation is ignored with no message.
	 */
	protected boolean shouldOverrideUrlByDuiba(WebView view, String url){
			if(!NetworkUtil.isNetConnected(this)){
				return true;
			}else{
	            view.loadUrl(url);
	            return true;
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


}
