/*
 * Receives a Message delivered through a subscription.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

public interface OnSubscriptionListener {
	void onMessage(Message message);
}
