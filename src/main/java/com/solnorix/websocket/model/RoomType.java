/*
 * Names the three room kinds as string codes: chat, live, or both.
 */
package com.solnorix.websocket.model;

public class RoomType {
	public static final String ROOM_TYPE_BOTH = "BOTH";
	public static final String ROOM_TYPE_CHAT = "CHAT";
	public static final String ROOM_TYPE_LIVE = "LIVE";
}
