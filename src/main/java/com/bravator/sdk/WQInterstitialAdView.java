/*
 * Interstitial ad view built on WQAdView. init registers the ids and, only on success, creates the
 * AdController of type 1. loadInterstitialAd, isInterstitialAdReady, showAdView and
 * stopLoadingInterstitialAd all call that controller, so they need a successful init first or they
 * throw NullPointerException. setInterstitialAdListener installs InterstitialEventListener, which
 * forwards each controller event to the app's WQInterstitialAdListener.
 */
package com.bravator.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class WQInterstitialAdView extends WQAdView{
	private String appId;
	private String slotId;
	private WQAdMode adMode = WQAdMode.EMBEDDED;
	WQInterstitialAdListener adListener;
	private AdController interstitialAdController;
	private boolean readyChecked = false;

	public WQInterstitialAdView(Context context){
		super(context);
	}

	public WQInterstitialAdView(Context context, WQAdMode mode){
		super(context);
		adMode = mode;
	}

	public WQInterstitialAdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public WQInterstitialAdView(Context context, AttributeSet attrs, int defaultStyle){
		super(context, attrs, defaultStyle);
	}

	@Override
	public void closeAdView(){
		super.closeAdView();
	}

	//继续视频
	public void continueVideo(){
		startVideo();
	}

	/**
	 * Created with the view but handed to the base class only when setInterstitialAdListener is
	 * called.
	 */
	private AdEventHandler eventListener2 = new InterstitialEventListener(this);
	@Override
	public boolean init(String publisherId, String appId){
		this.appId = publisherId;
		this.slotId = appId;
		boolean ret = initializeAd(publisherId, appId);
		if (ret) {
			interstitialAdController = new AdController(getContext(), this, 1, adMode, publisherId, appId);
		}
		return ret;
	}

	public boolean isInterstitialAdReady() {
		// Records that the app asked before showing; showAdView resets the flag after every
		// attempt.
		readyChecked = true;
		return interstitialAdController.isZipAdReady();
	}

	//请求广告
	public void loadInterstitialAd() {
		interstitialAdController.loadAd();
	}

	//暂停视频
	public void pauseVideo(){
		stopVideo();
	}

	@Deprecated
	@Override
	public void setAdEventListener(WQAdEventListener adEventListener) {
		// Ignored; events reach the app only through setInterstitialAdListener.
		return;
	}

	public void setInterstitialAdListener(WQInterstitialAdListener adListener) {
		this.adListener = adListener;
		super.setListener(eventListener2);
	}

	//显示广告
	@Override
	public void showAdView(){
		// Shows only when the controller's ready check passes; otherwise it just logs and nothing
		// appears. The check goes through isInterstitialAdReady, which sets readyChecked itself.
		if(isInterstitialAdReady()){
			super.showAdView();
			interstitialAdController.showAd();
		}else{
			if (readyChecked) {
				Log.e("AdSdk", "Interstitial AD is not ready yet.");
			} else {
				Log.e("AdSdk", "Interstitial AD is not ready yet. Please call \"isInterstitialAdReady()\" first to check.");
			}
		}
		readyChecked = false;
	}

	public void showInterstitialAd() {
		showAdView();
	}

	//停止请求广告
	public void stopLoadingInterstitialAd() {
		interstitialAdController.stopLoadingAd();
	}

	/** Passes the controller's events to the app's interstitial ad listener. */
	static class InterstitialEventListener extends AdEventHandler {
		private final WQInterstitialAdView view;

		InterstitialEventListener(WQInterstitialAdView view) {
			this.view = view;
		}

		@Override
		public void onAdLoaded(boolean ready) {
			// Each forwarder does nothing while adListener is null, e.g. after
			// setInterstitialAdListener(null), so such events are dropped.
			if (view.adListener != null) {
				view.adListener.onInterstitialAdRequestLoaded(ready);
			}
		}

		@Override
		public void onAdFailed() {
			if (view.adListener != null) {
				view.adListener.onInterstitialAdFailed();
			}
		}

		@Override
		public void onAdPresent() {
			if (view.adListener != null) {
				view.adListener.onInterstitialAdPresent();
			}
		}

		@Override
		public void onAdDismiss() {
			if (view.adListener != null) {
				view.adListener.onInterstitialAdDismiss();
			}
		}

		@Override
		public void onVideoPlayEnd() {
			if (view.adListener != null) {
				view.adListener.onInterstitialAdVideoPlayEnd();
			}
		}

		@Override
		public void onVideoReplay() {
			if (view.adListener != null) {
				view.adListener.onInterstitialAdVideoReplay();
			}
		}
	}
}
