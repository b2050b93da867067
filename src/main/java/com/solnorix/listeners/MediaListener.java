package com.solnorix.listeners;

/**
 * Events of an ad's media player.
 */
public interface MediaListener {
	/**
	 * Every event comes without data; the listener keeps any state it needs.
	 */
	void onStart();

	void onPause();

	void onComplete();

	void onError();

	void onClose();

	void onZoomChanged();
}
