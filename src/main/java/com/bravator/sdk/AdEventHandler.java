package com.bravator.sdk;

/**
 * Receiver of an ad view's events, told by its AdController; each kind of ad view turns them into
 * the calls of its app listener.
 */
public abstract class AdEventHandler {

	/** The ad request was answered; ready tells whether an ad can be shown now. */
	public abstract void onAdLoaded(boolean ready);

	/**
	 * Called on the main thread when a request cannot be made or its page fails.
	 */
	public abstract void onAdFailed();

	public abstract void onAdPresent();

	public abstract void onAdDismiss();

	public abstract void onVideoPlayEnd();

	public abstract void onVideoReplay();
}
