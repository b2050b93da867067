package com.solnorix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;

/**
 * Web view of the ad views: shows an H5 ad page (a link followed in it counts as a click on the
 * ad) or a page of HTML such as a GIF picture (a tap on it counts as a click).
 */
public class CustomerWebView extends WebView {

	private OnWebViewClickListener mListener;
	private OnReceivedErrorListener mErrorListener;
	private boolean mTapIsClick;
	/**
	 * Taps are detected separately, beside the web view's own touch handling.
	 */
	private final GestureDetector mTapDetector;

	@SuppressLint("SetJavaScriptEnabled")
	public CustomerWebView(Context context) {
		super(context);
		// Scripts are needed by the ad pages and by sdkToH5.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		// With a wide viewport and overview mode, the page is scaled to fit the view's width.
		getSettings().setLoadWithOverviewMode(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With a listener, each navigation the page starts counts as a click and is not
				// followed; without one, the web view follows it itself.
				if (mListener != null) {
					mListener.onClick();
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mErrorListener != null) {
					mErrorListener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Taps count only for HTML set through setData(html, listener); on url pages only
				// navigation counts.
				if (mTapIsClick && mListener != null) {
					mListener.onClick();
					return true;
				}
				return false;
			}
		});
	}

	/** Shows the H5 page of the ad. */
	public void setData(AdData adData) {
		// Nothing is loaded when the ad has no url.
		String url = AdApi.getInstance(getContext()).getImageUrl(adData);
		if (url != null && url.length() > 0) {
			setData(url);
		}
	}

	/** Shows the page at url. */
	public void setData(String url) {
		// Turns tap clicks off but keeps any listener set earlier.
		mTapIsClick = false;
		loadUrl(url);
	}

	/** Shows the given HTML; a tap on it calls the listener. */
	public void setData(String html, OnWebViewClickListener listener) {
		mListener = listener;
		mTapIsClick = true;
		// A null base url and utf-8 text; the listener is set before loading so the first tap
		// already counts.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void setListener(OnWebViewClickListener listener) {
		mListener = listener;
	}

	public void setReceivedErrorListener(OnReceivedErrorListener listener) {
		mErrorListener = listener;
	}

	/** Lets what is behind show through the page around a GIF. */
	public void setGifWebViewBg() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	/** Hands the app's (url-encoded JSON) music state to the page's sdkToH5 function. */
	public void setSdkToH5(String data) {
		// The data sits inside single quotes in the script, so a raw quote in it would end the
		// string.
		loadUrl("javascript:sdkToH5('" + data + "')");
	}

	/** Pauses the page's media and scripts while the ad is not shown. */
	public void pause() {
		onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, and the web view still gets it, so scrolling and
		// links keep working.
		mTapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public interface OnWebViewClickListener {
		void onClick();
	}

	public interface OnReceivedErrorListener {
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	}
}
