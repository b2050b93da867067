package com.bravator.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the ads of one ad view: makes its web views (0 video, 1 spare, 2 the ad page), requests an
 * ad page for the account and slot keys from the ad service, loads it into the page view and tells
 * the view's AdEventHandler of loading, failure and showing. Without a network or a known service
 * address (AdUrlBuilder.baseUrl) a request fails at once.
 */
public class AdController {

	private final Context mContext;
	private final WQAdView mAdView;
	private final int mAdType;
	private final WQAdMode mAdMode;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccountKey;
	private String mAdSlotKey;
	private boolean mLoading;
	private boolean mAdReady;

	public AdController(WQAdView adView) {
		this(adView.getContext(), adView, -1, WQAdMode.EMBEDDED, null, null);
	}

	/** adType: 0 splash, 1 interstitial. */
	public AdController(Context context, WQAdView adView, int adType, WQAdMode adMode, String accountKey, String adSlotKey) {
		mContext = context;
		mAdView = adView;
		mAdType = adType;
		mAdMode = adMode;
		mAccountKey = accountKey;
		mAdSlotKey = adSlotKey;
	}

	public BrowserWebView[] createWebViews(String accountKey, String adSlotKey) {
		// The index is the role: 0 video, 1 spare, 2 the ad page; only 2 is added to the ad view.
		BrowserWebView[] views = new BrowserWebView[3];
		for (int i = 0; i < views.length; i++) {
			views[i] = new BrowserWebView(mContext);
		}
		views[2].setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A page can finish more than once (redirects, later navigation); only the first
				// finish after loadAd counts as the ad being loaded.
				if (mLoading) {
					mLoading = false;
					mAdReady = true;
					if (mAdView.listener != null) {
						mAdView.listener.onAdLoaded(true);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mLoading) {
					mLoading = false;
					fail();
				}
			}
		});
		// Only an embedded view (-1) shows its page at once; splash and interstitial pages stay
		// hidden until showAd.
		views[2].setVisibility(mAdType == -1 ? View.VISIBLE : View.INVISIBLE);
		mAdView.addView(views[2], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return views;
	}

	public void setAccountKeys(String accountKey, String adSlotKey) {
		mAccountKey = accountKey;
		mAdSlotKey = adSlotKey;
	}

	/** An embedded ad view loads its ad at once. */
	public void start() {
		if (mAdType == -1) {
			loadAd();
		}
	}

	public void loadAd() {
		AdRequest request = new AdRequest(mContext, mAdView.getCustomValue());
		// Each case reports failure through fail(), so the listener hears it after loadAd returns.
		if (!request.isNetworkActive() || AdUrlBuilder.baseUrl.length() == 0 || mAdView.webViews == null) {
			fail();
			return;
		}
		request.setAdSlotAccountKey(mAccountKey, mAdSlotKey);
		JSONObject params;
		try {
			params = new JSONObject(request.getReqInfosString());
			params.put("ad_type", mAdType);
			params.put("ad_mode", mAdMode.name());
		} catch (JSONException e) {
			// A bad info string still sends the request, but with no query parameters.
			params = new JSONObject();
		}
		// Cleared before loading so an earlier ad cannot be shown while a new one loads.
		mAdReady = false;
		mLoading = true;
		mAdView.webViews[2].loadUrl(AdUrlBuilder.buildUrl(AdUrlBuilder.baseUrl, params));
	}

	private void fail() {
		// Posted to the main looper, so the listener is called on the main thread whichever thread
		// failed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdView.listener != null) {
					mAdView.listener.onAdFailed();
				}
			}
		});
	}

	/** true once an ad page has loaded and not yet been shown. */
	public boolean isZipAdReady() {
		return mAdReady;
	}

	public void showAd() {
		if (!mAdReady || mAdView.webViews == null) {
			return;
		}
		// Cleared first, so a second showAd shows nothing until another ad loads.
		mAdReady = false;
		mAdView.webViews[2].setVisibility(View.VISIBLE);
		if (mAdView.listener != null) {
			mAdView.listener.onAdPresent();
		}
	}

	public void stopLoadingAd() {
		if (mLoading && mAdView.webViews != null) {
			mAdView.webViews[2].stopLoading();
		}
		// Cleared even with no web views, so a late page callback reports neither load nor
		// failure.
		mLoading = false;
	}

	/** Hands the page the script, with the keys and versions it may need as variables. */
	public void runScript(String script, String accountKey, String adSlotKey, String apiKey, String sdkVersion) {
		if (script == null || mAdView.webViews == null) {
			return;
		}
		// Each value is quoted and escaped as a JSON string, so it becomes a script string literal
		// before the page's script runs.
		mAdView.webViews[2].injectJavaScript("var accountKey=" + JSONObject.quote(accountKey) + ",adSlotKey="
				+ JSONObject.quote(adSlotKey) + ",apiKey=" + JSONObject.quote(apiKey) + ",sdkVersion="
				+ JSONObject.quote(sdkVersion) + ";" + script);
	}

	/** Whether any part of the view is on the screen. */
	public boolean isOnScreen(WQAdView view) {
		return view.getGlobalVisibleRect(new Rect());
	}

	/** Whether part of the view is cut off or covered by the window's edges. */
	public boolean isObscured(WQAdView view) {
		Rect rect = new Rect();
		// E.g. a view 300 px high of which 200 px are visible is obscured; a view not visible at
		// all is too.
		return !view.getGlobalVisibleRect(rect) || rect.width() < view.getWidth() || rect.height() < view.getHeight();
	}
}
