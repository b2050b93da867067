/*
 * Shows a topic as a web page: invoke packs the type and id into extras, and onCreate reads them
 * through initParam, sets up the WebView with JavaScript, cache-first loading and the
 * TopicListJsHandler bridge named Android, then loads the URL from DataRequest. The host of that
 * URL is stored in topicHost before loading, so TopicWebViewClient can keep navigation on it and
 * hand other web links to WebActivity.
 */
package viva.reader.home.topic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import android.webkit.WebViewClient;

public class TopicWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "TopicWebViewFragment";
	
	private int requestType;
	private String requestId;
	/**
	 * Set in onCreate before loadUrl and read by TopicWebViewClient; null until then.
	 */
	private String topicHost;

	public static String cachePath = "";
	WebView webView;
	View loadingView;
	
	private View backButton;
	public static void invoke(Context context,int requestType,String requestId,boolean isFromODP) {
		Intent intent = new Intent();
		intent.setClass(context, TopicWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("requestid", requestId);
		bundle.putInt("requesttype", requestType);
		bundle.putBoolean("isfromodp", isFromODP);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	
	/**
	 * Expects the extras written by invoke; an absent type reads as 0 and an absent id as null.
	 */
	public void initParam(){
		Bundle bundle = getIntent().getExtras();
		requestType = bundle.getInt("requesttype");
		requestId = bundle.getString("requestid");

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.back_button:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_v5_homewebview);
		initParam();

		webView = (WebView) findViewById(R.id.home_web_view);
		loadingView = findViewById(R.id.loading_view);
		
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Serves cached content when present, whatever its age, and goes to the network only
		// otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(FileUtil.getWebViewCachePath());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.setWebViewClient(new TopicWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		webView.addJavascriptInterface(new TopicListJsHandler(this), "Android");
		boolean isNight=VivaApplication.config.isNightMode();
		String url=DataRequest.getTopicUrl(this, requestType, requestId, isNight);
		topicHost = Uri.parse(url).getHost();
		webView.loadUrl(url);
	}




	/** Keeps the native bridge to the topic's host and hides the loading view once the page has loaded. */
	static class TopicWebViewClient extends WebViewClient {
		/**
		 * Holds the activity strongly and reads its topicHost and loadingView fields directly.
		 */
		private final TopicWebViewActivity activity;

		TopicWebViewClient(TopicWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
			boolean own = web && host != null && host.equalsIgnoreCase(activity.topicHost);
			// Pages of other hosts open in the app's web screen, which has no native bridge.
			if (web && !own) {
				WebActivity.invoke(activity, url, null);
			}
			// True cancels the load in this WebView, so other hosts and any non-http(s) scheme are
			// not loaded here; the latter get no other handling.
			return !own;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for each finished page, and nothing makes the loading view visible again, so it
			// stays hidden after the first.
			activity.loadingView.setVisibility(View.GONE);
		}
	}
}
