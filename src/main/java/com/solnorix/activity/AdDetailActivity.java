/*
 * Shows the page that AdManager's static current ad points to. It reads the ad once in onCreate
 * and closes at once if there is no ad or no target. The bar is built only when navigation is not
 * hidden, and the share button only when sharing is not hidden. When a page has fully loaded, it
 * hands itself to the app's music listener, which can then reach the page through getmWebView.
 */
package com.solnorix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnMusicPlayListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.widget.CustomerWebView;

/**
 * Page of an ad (or of a link the app opens through the SDK): the ad's target address in a web
 * view under a bar with back, the page title and share. What to show and how to share it is left
 * in AdManager's current ad fields by forwardAdDetail / forwardAdDetailFromApp.
 */
public class AdDetailActivity extends FragmentActivity {

	private CustomerWebView mWebView;
	private AdData mAdData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad is read from AdManager's static field, not from the intent, so it must be set
		// before this activity starts.
		mAdData = AdManager.mCurrentAdData;
		if (mAdData == null || mAdData.target == null) {
			finish();
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The title is created even when the bar is hidden, so the chrome client can always set
		// its text without a null check.
		final TextView title = new TextView(this);
		if (!AdManager.mIsHiddenNav) {
			LinearLayout bar = new LinearLayout(this);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			TextView back = new TextView(this);
			back.setText("返回");
			back.setPadding(pad, pad, pad, pad);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			bar.addView(back);
			title.setSingleLine(true);
			title.setGravity(Gravity.CENTER);
			// With width 0 and weight 1, the title takes all the width left between back and
			// share.
			bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (!AdManager.mIsHiddenShare) {
				TextView share = new TextView(this);
				share.setText("分享");
				share.setPadding(pad, pad, pad, pad);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share();
					}
				});
				bar.addView(share);
			}
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mWebView = new CustomerWebView(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The listener is fetched at every progress change, so a listener set after the
				// page started loading is still found.
				OnMusicPlayListener musicListener = AdManager.getInstance(AdDetailActivity.this).getOnMusicPlayListener();
				if (newProgress == 100 && musicListener != null) {
					musicListener.sdkToH5Data(AdDetailActivity.this);
				}
			}
		});
		// With height 0 and weight 1, the web view fills everything below the bar, or the whole
		// screen when there is no bar.
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		String url = mAdData.target.trim();
		mWebView.setData(url.startsWith("http") ? url : "http://" + url);
	}

	/** The web view of the page, to hand the app's music state to the page. */
	public CustomerWebView getmWebView() {
		return mWebView;
	}

	/**
	 * The ad's own share listener wins. If only the app's listener is set, the title and url fall
	 * back to the page's current title and url, and content is null when the ad has none. If
	 * neither listener is set, a tap does nothing.
	 */
	private void share() {
		if (AdManager.mCurrentShareListener != null) {
			AdManager.mCurrentShareListener.onShare(mAdData);
		} else if (AdManager.mCurrentAppShareListener != null) {
			String shareTitle = mAdData.share_title != null ? mAdData.share_title : mWebView.getTitle();
			String shareUrl = mAdData.share_url != null ? mAdData.share_url : mWebView.getUrl();
			String content = mAdData.content != null ? mAdData.content.content : null;
			AdManager.mCurrentAppShareListener.onShare(shareTitle, content, shareUrl,
					AdApi.getInstance(this).getImageUrl(mAdData));
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page's history first and leaves the activity only when there is nothing
		// left to go back to.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// mWebView is null when onCreate finished early without an ad.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
