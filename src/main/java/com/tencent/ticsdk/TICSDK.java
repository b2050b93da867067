package com.tencent.ticsdk;

import viva.reader.Config;

/**
 * Entry of the live-class SDK: the app id of the live-class service (Config.CLASS_LIVE_APPID).
 */
public class TICSDK {

	private static final TICSDK INSTANCE = new TICSDK();

	public static TICSDK getInstance() {
		return INSTANCE;
	}

	public int getAppId() {
		// Read from Config on each call; nothing is cached here.
		return Config.CLASS_LIVE_APPID;
	}
}
