// Stand-in for the STOMP-over-WebSocket client (cn.fullstacks.websocket.ListenerWSNetwork): connection state.
package cn.fullstacks.websocket;

public interface ListenerWSNetwork {
	void onState(int state);
}
