/*
 * Splash ad view built on WQAdView. init registers the ids and, only on success, creates the
 * AdController of type 0. loadSplashAd, isSplashAdReady, showAdView and stopLoadingSplashAd all
 * use that controller, so they need a successful init first or they throw NullPointerException.
 * setSplashAdListener installs SplashEventListener, which forwards each controller event to the
 * app's WQSplashAdListener.
 */
package com.bravator.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/** 开屏广告 */
public class WQSplashAdView extends WQAdView {
	private String appId;
	private String slotId;
	private WQAdMode adMode = WQAdMode.EMBEDDED;
	WQSplashAdListener adListener;
	private AdController splashAdController;
	private boolean readyChecked = false;

	/**
	 * 构造器
	 * @param context
	 *            广告持有者的上下文信息
	 */
	public WQSplashAdView(Context context) {
		super(context);
	}

	/** 构造器 */
	public WQSplashAdView(Context context, WQAdMode mode) {
		super(context);
		adMode = mode;
	}

	/** 构造器 */
	public WQSplashAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 构造器 */
	public WQSplashAdView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	/** 关闭广告 */
	public void closeAdView() {
		super.closeAdView();
	}

	/**
	 * Created with the view but handed to the base class only when setSplashAdListener is called.
	 */
	private AdEventHandler eventListener3 = new SplashEventListener(this);
	@Override
	public boolean init(String publisherId, String appId){
		this.appId = publisherId;
		this.slotId = appId;
		boolean ret = initializeAd(publisherId, appId);
		if (ret) {
			splashAdController = new AdController(getContext(), this, 0, adMode, publisherId, appId);
		}
		return ret;
	}

	public boolean isSplashAdReady() {
		// Records that the app checked readiness itself; showAdView reads the flag to pick its log
		// message.
		readyChecked = true;
		return splashAdController.isZipAdReady();
	}

	/** 请求广告数据 */
	public void loadSplashAd() {
		splashAdController.loadAd();
	}

	@Deprecated
	@Override
	public void setAdEventListener(WQAdEventListener adEventListener) {
		// Ignored; events reach the app only through setSplashAdListener.
		return;
	}

	/** 设置广告事件监听器 */
	public void setSplashAdListener(WQSplashAdListener adListener) {
		this.adListener = adListener;
		super.setListener(eventListener3);
	}

	/** 显示广告 */
	@Override
	public void showAdView() {
		// Checks the controller directly, not through isSplashAdReady, so readyChecked reflects
		// only the app's own call. Calling showSplashAd() without a prior isSplashAdReady() and
		// with no ad ready logs the longer hint.
		if (splashAdController.isZipAdReady()) {
            super.showAdView();
            splashAdController.showAd();
        } else {
            if (readyChecked) {
                Log.e("AdSdk", "Splash AD is not ready yet.");
            } else {
                Log.e("AdSdk", "Splash AD is not ready yet. Please call \"isSplashAdReady()\" first to check.");
            }
        }
        // Reset so each show attempt needs its own readiness check to get the shorter message.
        readyChecked = false;
	}

	/** 显示开屏广告 */
	public void showSplashAd() {
		showAdView();
	}

	/**
	 * 停止请求广告
	 */
	public void stopLoadingSplashAd() {
		splashAdController.stopLoadingAd();
	}

	/** Passes the controller's events to the app's splash ad listener. */
	static class SplashEventListener extends AdEventHandler {
		private final WQSplashAdView view;

		SplashEventListener(WQSplashAdView view) {
			this.view = view;
		}

		@Override
		public void onAdLoaded(boolean ready) {
			// Each forwarder does nothing while adListener is null, so such events are dropped.
			if (view.adListener != null) {
				view.adListener.onSplashAdRequestLoaded(ready);
			}
		}

		@Override
		public void onAdFailed() {
			if (view.adListener != null) {
				view.adListener.onSplashAdRequestFailed();
			}
		}

		@Override
		public void onAdPresent() {
			if (view.adListener != null) {
				view.adListener.onSplashPresent();
			}
		}

		@Override
		public void onAdDismiss() {
			if (view.adListener != null) {
				view.adListener.onSplashDismiss();
			}
		}

		@Override
		public void onVideoPlayEnd() {
			if (view.adListener != null) {
				view.adListener.onSplashAdVideoPlayEnd();
			}
		}

		@Override
		public void onVideoReplay() {
			if (view.adListener != null) {
				view.adListener.onSplashAdVideoReplay();
			}
		}
	}
}
