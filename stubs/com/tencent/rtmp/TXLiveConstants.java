// Stand-in for LiteAV (com.tencent.rtmp.TXLiveConstants): player event codes the app compares with.
package com.tencent.rtmp;

/**
 * Package-private ones here are public in the SDK.
 */
public class TXLiveConstants {
	public static final int PLAY_EVT_PLAY_END = 2006;
	public static final int PLAY_ERR_NET_DISCONNECT = -2301;
	static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
	static final int PLAY_EVT_PLAY_BEGIN = 2004;
	static final int PLAY_EVT_PLAY_PROGRESS = 2005;
	static final int PLAY_ERR_FILE_NOT_FOUND = -2303;
	static final String EVT_DESCRIPTION = "EVT_MSG";
}
