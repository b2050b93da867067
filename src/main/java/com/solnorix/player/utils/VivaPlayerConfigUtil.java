/*
 * Shared constants and mutable static strings for the player. The four host strings and
 * mLastNetState are public, non-final and start empty, so any class can read or replace them at
 * runtime. Beside them sit the on-air state names, clip-type codes, bullet on/off values,
 * screen-mode codes and room-type numbers.
 */
package com.solnorix.player.utils;

public class VivaPlayerConfigUtil {

	public static String mLiveBroadcastLoginHost = "";
	public static String mLiveBroadcastIMHost = "";
	public static String mLiveBroadcastRoomHost = "";
	public static String mLiveBroadcastBarrageHost = "";

	public static String mLastNetState = "";

	public static final String ONAIR_STATE_NEW_STOPPED = "NEW_STOPPED";

	public static final String ONAIR_STATE_PREPARE_DES = "INITED";
	public static final String ONAIR_STATE_PLAYING_DES = "STARTED";
	public static final String ONAIR_STATE_ONDEMAND_DES = "STOPPED";
	public static final String ONAIR_STATE_FAILED = "FAILED";
	public static final String ONAIR_STATE_RECORD = "RECORD";

	//剪辑状态
	public static final int CLIP_TYPE_FIRST = 0;
	public static final int CLIP_TYPE_END = 1;
	public static final int CLIP_TYPE_NONE = 2;
	public static final int CLIP_TYPE_ONLY = 3;
	public static final int CLIP_TYPE_BOTH = 4;

	//弹幕开关状态
	public static final String BULLET_STATUS_ON = "ON";
	public static final String BULLET_STATUS_OFF = "OFF";

	//全屏 半屏
	public static final int SCREEN_MODE_HALF_SCREEN = 0;
	public static final int SCREEN_MODE_FULL_SCREEN = 1;


	/**
	 * The room-type numbers are public and not final, so they can be reassigned, and comparisons
	 * against them use whatever value they hold at that moment.
	 */
	public static int ROOM_TYPE_TENCENT = 2;
	public static int ROOM_TYPE_ALI = 1;



	public static int ROOM_TYPE_ONAIR = 0;//onAir直播间

}
