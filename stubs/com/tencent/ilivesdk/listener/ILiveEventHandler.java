// Stand-in for the iLive SDK (com.tencent.ilivesdk.listener.ILiveEventHandler): the engine's events, each a no-op
// for a subclass to override.
package com.tencent.ilivesdk.listener;

public class ILiveEventHandler {
	public void onLoginSuccess(String userId) {
	}

	public void onLoginFailed(String userId, String module, int errCode, String errMsg) {
	}

	public void onLogoutSuccess(String userId) {
	}

	public void onLogoutFailed(String userId, String module, int errCode, String errMsg) {
	}

	public void onForceOffline(String userId, String module, int errCode, String errMsg) {
	}

	public void onCreateRoomSuccess(int roomId, String groupId) {
	}

	public void onCreateRoomFailed(int roomId, String module, int errCode, String errMsg) {
	}

	public void onJoinRoomSuccess(int roomId, String groupId) {
	}

	public void onJoinRoomFailed(int roomId, String module, int errCode, String errMsg) {
	}

	public void onQuitRoomSuccess(int roomId, String groupId) {
	}

	public void onQuitRoomFailed(int roomId, String module, int errCode, String errMsg) {
	}

	public void onRoomDisconnected(int roomId, String module, int errCode, String errMsg) {
	}

	public void onGroupDisband(int roomId, String groupId) {
	}

	public void onRoomMemberIn(int roomId, String groupId, String userId) {
	}

	public void onRoomMemberOut(int roomId, String groupId, String userId) {
	}

	public void onRoomHasVideo(int roomId, int videoType, String userId) {
	}

	public void onRoomNoVideo(int roomId, int videoType, String userId) {
	}

	public void onRoomHasAudio(int roomId, String userId) {
	}

	public void onRoomNoAudio(int roomId, String userId) {
	}

	public void onRecvVideoEvent(int event, String userId) {
	}

	public void onCameraUpdate(int cameraId, boolean enable) {
	}

	public void onCameraFailed(String module, int errCode, String errMsg) {
	}
}
