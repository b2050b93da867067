package com.tencent.ticsdk;

import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMUserStatusListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * Stand-in for the live classroom engine: login, rooms, devices and custom messages run on Tencent's
 * live engine and IM service, which this build does not hold (see the iLive stand-in). Logging in and
 * out, creating, joining, leaving and destroying a room and sending a custom message answer success
 * with no engine behind them, so the app's own classroom code runs; no message reaches anyone. What
 * needs video (mic, camera) is answered with ERR_NO_ENGINE.
 */
public class TICManager {

	public static final String MODULE = "TICManager";
	/** Answer of every request that needs the live engine. */
	public static final int ERR_NO_ENGINE = -1;
	private static final String NO_ENGINE_MSG = "live engine not available";

	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	private static final TICManager INSTANCE = new TICManager();

	private final ReportConfig mReportConfig = new ReportConfig();
	private AVRootView mAvRootView;
	private TIMUserStatusListener mUserStatusListener;

	public static TICManager getInstance() {
		return INSTANCE;
	}

	public ReportConfig getReportConfig() {
		return mReportConfig;
	}

	public void setAvRootView(AVRootView avRootView) {
		mAvRootView = avRootView;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		mUserStatusListener = listener;
	}

	/** Keeps the user for the reports. */
	public void login(String userId, String userSig, ILiveCallBack callBack) {
		// Only the user id is kept, for the reports; the callback runs at once on the caller's
		// thread, before login returns.
		mReportConfig.userId = userId;
		callBack.onSuccess(null);
	}

	public void logout(ILiveCallBack callBack) {
		// After logout the report config's getUserId returns null.
		mReportConfig.userId = null;
		callBack.onSuccess(null);
	}

	public void createClassroom(int roomId, ILiveCallBack callBack) {
		// The data passed to onSuccess is the requested roomId itself.
		callBack.onSuccess(roomId);
	}

	public void destroyClassroom(int roomId, ILiveCallBack callBack) {
		callBack.onSuccess(null);
	}

	public void joinClassroom(TICClassroomOption option, ILiveCallBack callBack) {
		callBack.onSuccess(null);
	}

	public void quitClassroom(ILiveCallBack callBack) {
		callBack.onSuccess(null);
	}

	public void enableMic(boolean enable, ILiveCallBack callBack) {
		// Mic and camera requests always fail at once, on the caller's thread, with module MODULE
		// and code ERR_NO_ENGINE.
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void enableCamera(int cameraId, boolean enable, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void switchCamera(ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	/** The message the app built, sent to no one. */
	public void sendCustomMessage(String userId, byte[] data, ILiveCallBack<TIMMessage> callBack) {
		// The data becomes the message's only element; userId is not used.
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(data);
		TIMMessage message = new TIMMessage();
		message.addElement(elem);
		callBack.onSuccess(message);
	}

	/** The signed-in user named in the live-class reports. */
	public static class ReportConfig {
		String userId;

		public String getUserId() {
			return userId;
		}
	}
}
