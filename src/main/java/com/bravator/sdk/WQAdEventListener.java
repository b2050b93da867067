/*
 * Callbacks an app implements to hear when a WQAdView receives, fails or dismisses an ad.
 */
package com.bravator.sdk;

public interface WQAdEventListener {
	void onWQAdFailed(WQAdView adView);
	void onWQAdReceived(WQAdView adView);
	void onWQAdDismiss(WQAdView adView);
}
