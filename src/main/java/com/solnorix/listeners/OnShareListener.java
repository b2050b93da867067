package com.solnorix.listeners;

import android.content.Context;

import com.solnorix.model.AdData;

/**
 * The host app's handling of an ad's share button and of an ad that opens another app.
 */
public interface OnShareListener {
	void onShare(AdData data);

	/**
	 * The listener, not the SDK, decides how the other app is opened.
	 */
	void onJumpApp(Context context, AdData data);
}
