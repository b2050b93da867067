/*
 * Receives a message request's result: the messages, or a RequestStatus reason.
 */
package com.solnorix.websocket.callbacks;

import com.solnorix.websocket.model.Message;

import java.util.List;

public interface OnMessageRequestListener {
	void onSuccess(List<Message> messages);

	void onFail(RequestStatus status);
}
