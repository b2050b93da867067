/*
 * Reports a send's success, or why it failed through SendStatus.
 */
package com.solnorix.websocket.callbacks;

public interface OnSendMessageListener {
	void onSuccess();
	void onFail(SendStatus status);
}
