/*
 * A RelativeLayout that hosts an ad. init checks four permissions, stores the account and slot
 * keys, has AdController create the web views once and start, and then evaluates a script.
 * Visibility changes are posted as message 1005 (hide) or 1006 (show) to a Handler made when the
 * view is constructed, so they run on that thread's looper. setAdEventListener installs
 * InternalAdEventHandler, which forwards loaded, failed and dismissed events to the app's
 * WQAdEventListener. openAdWall needs no view and launches WQBrowser at a URL built from request
 * data.
 */
package com.bravator.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bravator.sdk.AdRequest;
import com.bravator.sdk.AdController;
import com.bravator.sdk.AdUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import android.os.Message;
import android.view.View;
import java.lang.ref.WeakReference;

public class WQAdView extends RelativeLayout {
	/**
	 * Created once by initializeAd; index 0 receives the video scripts and index 2 is returned by
	 * getWebView. Null until initializeAd reaches createWebViews.
	 */
	BrowserWebView[] webViews = null;
	WQAdEventListener eventListener = null;
	/**
	 * Listener the view notifies, e.g. on dismiss: the internal adapter from setAdEventListener or
	 * the one passed to setListener, whichever was set last.
	 */
	AdEventHandler listener = null;
	private String accountKey = null;
	private String adSlotKey = null;
	private String apiKey = "YOUR_API_KEY";
	private String sdkVersion = "3.2.0";
	private String customValue = "";
	private boolean adEnabled = true;
	/**
	 * new Handler() binds to the looper of the thread that constructs this view, and its messages
	 * run there.
	 */
	private Handler handler = new AdViewHandler(this);
    
    private final AdEventHandler internalListener = new InternalAdEventHandler(this);
    
    AdController adController = new AdController(this);
    
	public WQAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WQAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WQAdView(Context context) {
		super(context);
	}

	protected final void sendMessage(final int what) {
        this.handler.sendEmptyMessage(what);
    }
	
    /** Handles notification of ad events. */
    protected final void setListener(AdEventHandler listener) {
    	this.listener = listener;
    }

    protected final void evaluateScript(String script) {
		// Does nothing until initializeAd has stored both keys.
		if (this.adSlotKey != null && this.accountKey != null) {
			this.adController.runScript(script, this.accountKey, this.adSlotKey,
					this.apiKey, this.sdkVersion);
		}
	}
    
    final void setAdEnabled(boolean enabled) {
    	this.adEnabled = enabled;
    }
    
    final boolean isAdEnabled() {
    	return this.adEnabled;
    }
    
	protected final boolean initializeAd(String accountKey, String adSlotKey) {
		// 1. set the default result
		boolean result = false;
		try {
			Context ctx = getContext();
			// 2. check PhoneState permission
			boolean hasPhoneState = ctx
					.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
			boolean hasWifiState = ctx
					.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED;
			boolean hasNetworkState = ctx
					.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
			boolean hasWriteStorage = ctx
					.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
			
			// All four permissions are required. If one is missing, false is returned and the keys
			// keep their earlier values.
			if (!hasPhoneState || !hasWifiState || !hasNetworkState || !hasWriteStorage) {
				Log.e("BravaTor", "Please set the permissions READ_PHONE_STATE,ACCESS_WIFI_STATE,ACCESS_NETWORK_STATE,WRITE_EXTERNAL_STORAGE, or you are not able to get ads!!");
				return result;
			}
			// 3. init ad
			this.accountKey = accountKey;
			this.adSlotKey = adSlotKey;
			// Later calls reuse the existing views, even with other keys; only the controller's
			// keys are updated.
			if(this.webViews == null)
				this.webViews = this.adController.createWebViews(accountKey, adSlotKey);
			this.adController.setAccountKeys(accountKey, adSlotKey);
			this.adController.start();
			result = true;
		} catch (Exception e) {
			Log.e("BravaTor", "WQAdView initialize exception");
			e.printStackTrace();
		}
		
		return result;
	}
	
	protected final BrowserWebView getWebView() {
		// Requires an earlier init that created at least three views.
		return this.webViews[2];
	}
	
	protected final boolean canShowAd() {
		// The ad must be visible in its window and on screen, and not covered according to the
		// controller.
		return this.isAdVisible() && !this.adController.isObscured(this);
	}
	
	public void closeAdView() {
		// The change is posted rather than done here, so AdViewHandler applies it on the handler's
		// thread.
		this.handler.sendEmptyMessage(1005);
	}

	protected final boolean isAdVisible() {
		return this.hasWindowFocus() && this.getWindowVisibility() == View.VISIBLE
				&& this.adController.isOnScreen(this);
	}
	
	final void stopVideo() {
		// Only the slot is checked, so webViews must already have been created by init.
		if (this.webViews[0] != null) {
			this.webViews[0].injectJavaScript("stopPlayVideo();");
		}
	}
	
	final void startVideo() {
		if (this.webViews[0] != null) {
			this.webViews[0].injectJavaScript("startPlayVideo();");

		}
	}
	
	public String getCustomValue() {
		return this.customValue;
	}
	
	public boolean init(String accountKey, String adSlotKey) {
		boolean result = this.initializeAd(accountKey, adSlotKey);
		// Runs even when initialization failed; with no keys stored it does nothing.
		this.evaluateScript(null);
		return result;
	}
	
	public void setAdEventListener(WQAdEventListener adEventListener) {
		this.eventListener = adEventListener;
		// Controller events reach the app through the adapter; a later setListener call replaces
		// it.
		this.listener = this.internalListener;
	}
	
	public void setCustomValue(String customValue) {
		this.customValue = customValue;
	}
	
	public static void openAdWall(Context ctx, String accountKey, String adSlotKey) {
		AdRequest adRequest = new AdRequest(ctx, null);
		// check network
		if(!adRequest.isNetworkActive()) {
			Log.e("BravaTor", "Can not open, please check your mobile network.");
		} else {
			adRequest.setAdSlotAccountKey(accountKey,adSlotKey);
			String infos = adRequest.getReqInfosString();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj = new JSONObject(infos);
			} catch (JSONException e) {
			}
			String url = AdUrlBuilder.buildUrl(AdUrlBuilder.baseUrl, jsonObj);
			Intent i = new Intent(ctx, WQBrowser.class);
			i.putExtra("url", url);
			i.putExtra("closeable", false);
			i.putExtra("loading", true);
			i.putExtra("zoom", false);
			ctx.startActivity(i);
		}
	}
	
	public void showAdView() {
		this.handler.sendEmptyMessage(1006);
	}

	/** Runs view changes on the main thread: 1005 hides the ad and tells its listener, 1006 shows it. */
	static class AdViewHandler extends Handler {
		/**
		 * Weak, so queued messages do not keep a detached view alive; messages that arrive after
		 * it is collected are dropped.
		 */
		private final WeakReference<WQAdView> ref;

		AdViewHandler(WQAdView view) {
			ref = new WeakReference<WQAdView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			WQAdView view = ref.get();
			if (view == null) {
				return;
			}
			// Other message codes are ignored.
			if (msg.what == 1005) {
				view.setVisibility(View.GONE);
				// The listener is told after the view is hidden; with the internal adapter this
				// reaches onWQAdDismiss.
				if (view.listener != null) {
					view.listener.onAdDismiss();
				}
			} else if (msg.what == 1006) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Passes the controller's events to the app's WQAdEventListener. */
	static class InternalAdEventHandler extends AdEventHandler {
		private final WQAdView view;

		InternalAdEventHandler(WQAdView view) {
			this.view = view;
		}

		@Override
		public void onAdLoaded(boolean ready) {
			if (view.eventListener == null) {
				return;
			}
			// true means the ad arrived; false is reported to the app as a failure.
			if (ready) {
				view.eventListener.onWQAdReceived(view);
			} else {
				view.eventListener.onWQAdFailed(view);
			}
		}

		@Override
		public void onAdFailed() {
			if (view.eventListener != null) {
				view.eventListener.onWQAdFailed(view);
			}
		}

		/**
		 * Present, video-end and replay events are not passed on to the app.
		 */
		@Override
		public void onAdPresent() {
		}

		@Override
		public void onAdDismiss() {
			if (view.eventListener != null) {
				view.eventListener.onWQAdDismiss(view);
			}
		}

		@Override
		public void onVideoPlayEnd() {
		}

		@Override
		public void onVideoReplay() {
		}
	}
}
