// Stand-in for the STOMP-over-WebSocket client (cn.fullstacks.websocket.Stomp). The chat server can't be had
// and no network is used here: connect() reports state 4 (network error) from a worker thread, as the client
// does, so nothing is ever subscribed or sent.
package cn.fullstacks.websocket;

import java.util.Map;

public class Stomp {
	private static final int NETWORK_ERROR = 4;

	private final ListenerWSNetwork listener;

	public Stomp(String url, Map<String, String> headers, ListenerWSNetwork listener) {
		this.listener = listener;
	}

	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onState(NETWORK_ERROR);
			}
		}, "stomp").start();
	}

	public void disconnect() {
	}

	public void subscribe(Subscription subscription) {
	}

	public void unsubscribe(String id) {
	}

	public void send(String destination, Map<String, String> headers, String body) {
	}
}
