/*
 * Single callback, invoked when a reconnection succeeds.
 */
package com.solnorix.websocket.callbacks;

public interface OnReconnectListener {

	/**
	 * 重连成功回调
	 */
	void onReconnect();
}
