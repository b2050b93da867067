package com.tencent.boardsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import viva.reader.Config;
import viva.reader.app.VivaApplication;

/**
 * Entry of the whiteboard SDK: the app context it works in, the app id of the live-class service
 * (Config.CLASS_LIVE_APPID) and the main-thread runner of its callbacks.
 */
public class BoardSDK {

	/** Base addresses of the whiteboard services; not known to this build, so requests to them fail. */
	public static final String WB_SERVER = "";
	public static final String WB_COS_SERVER = "";

	private static final BoardSDK INSTANCE = new BoardSDK();
	/**
	 * Bound to the main looper, whatever thread first loads the class.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static BoardSDK getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return VivaApplication.getAppContext();
	}

	public int getAppId() {
		return Config.CLASS_LIVE_APPID;
	}

	/** Runs the task on the main thread: at once when already there, else posted. */
	public void runOnMainThread(Runnable runnable) {
		// Already on the main thread, the task runs before this call returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	/**
	 * Always posted, even from the main thread.
	 */
	public void runOnMainThread(Runnable runnable, long delayMillis) {
		mMainHandler.postDelayed(runnable, delayMillis);
	}
}
