// Stand-in for the iLive SDK (com.tencent.ilivesdk.ILiveSDK): Tencent's live-classroom engine, native and served
// by no registry, so it can't run here. It keeps the app's event handlers, but no room, login or camera ever
// exists, so no event is sent and no camera is active (-1).
package com.tencent.ilivesdk;

import java.util.concurrent.CopyOnWriteArrayList;

import com.tencent.ilivesdk.listener.ILiveEventHandler;

public class ILiveSDK {
	private static final ILiveSDK INSTANCE = new ILiveSDK();

	private final CopyOnWriteArrayList<ILiveEventHandler> handlers = new CopyOnWriteArrayList<ILiveEventHandler>();
	private final VideoEngine videoEngine = new VideoEngine();

	public static ILiveSDK getInstance() {
		return INSTANCE;
	}

	public void addEventHandler(ILiveEventHandler handler) {
		handlers.addIfAbsent(handler);
	}

	public void removeEventHandler(ILiveEventHandler handler) {
		handlers.remove(handler);
	}

	public VideoEngine getVideoEngine() {
		return videoEngine;
	}

	/** The camera side of the engine. */
	public static class VideoEngine {
		public int getActiveCameraId() {
			return -1;
		}
	}
}
