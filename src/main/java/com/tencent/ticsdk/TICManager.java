package com.tencent.ticsdk;

import com.tencent.TIMMessage;
import com.tencent.TIMUserStatusListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * The live classroom: login, rooms, devices and custom messages. They run on Tencent's live engine
 * and IM service, which this build does not hold (see the iLive stand-in), so every request that
 * needs them is answered with ERR_NO_ENGINE. What needs no engine works: the signed-in user of the
 * reports, leaving (there is never a room to leave) and logging out.
 */
public class TICManager {

	public static final String MODULE = "TICManager";
	/** Answer of every request that needs the live engine. */
	public static final int ERR_NO_ENGINE = -1;
	private static final String NO_ENGINE_MSG = "live engine not available";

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

	/** Keeps the user for the reports; signing in to the live service fails without the engine. */
	public void login(String userId, String userSig, ILiveCallBack callBack) {
		mReportConfig.userId = userId;
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void logout(ILiveCallBack callBack) {
		mReportConfig.userId = null;
		callBack.onSuccess(null);
	}

	public void createClassroom(int roomId, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void destroyClassroom(int roomId, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void joinClassroom(TICClassroomOption option, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	/** No room is ever joined, so leaving always succeeds. */
	public void quitClassroom(ILiveCallBack callBack) {
		callBack.onSuccess(null);
	}

	public void enableMic(boolean enable, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void enableCamera(int cameraId, boolean enable, ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void switchCamera(ILiveCallBack callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	public void sendCustomMessage(String userId, byte[] data, ILiveCallBack<TIMMessage> callBack) {
		callBack.onError(MODULE, ERR_NO_ENGINE, NO_ENGINE_MSG);
	}

	/** The signed-in user named in the live-class reports. */
	public static class ReportConfig {
		String userId;

		public String getUserId() {
			return userId;
		}
	}
}
