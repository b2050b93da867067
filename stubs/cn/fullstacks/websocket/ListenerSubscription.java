// Stand-in for the STOMP-over-WebSocket client (cn.fullstacks.websocket.ListenerSubscription): a message on a
// subscribed destination.
package cn.fullstacks.websocket;

import java.util.Map;

public interface ListenerSubscription {
	void onMessage(Map<String, String> headers, String body);
}
