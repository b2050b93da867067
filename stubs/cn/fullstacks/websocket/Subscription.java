// Stand-in for the STOMP-over-WebSocket client (cn.fullstacks.websocket.Subscription): a destination to listen
// to, with its own subscription id.
package cn.fullstacks.websocket;

import java.util.concurrent.atomic.AtomicInteger;

public class Subscription {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final String id = "sub-" + NEXT_ID.getAndIncrement();
	final String destination;
	final ListenerSubscription listener;

	public Subscription(String destination, ListenerSubscription listener) {
		this.destination = destination;
		this.listener = listener;
	}

	public String getId() {
		return id;
	}
}
