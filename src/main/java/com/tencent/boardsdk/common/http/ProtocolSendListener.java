package com.tencent.boardsdk.common.http;

import com.tencent.boardsdk.board.IWbCallBack;

/**
 * Sends a whiteboard command over HTTP, with the signed-in user's credentials or given ones.
 */
public interface ProtocolSendListener {
	void sendRequest(String cmd, RequestParams params, IWbCallBack<String> callBack);

	/**
	 * sdkId and sdkToken replace the signed-in user's credentials for this request.
	 */
	void sendRequestWithToken(String sdkId, String sdkToken, String cmd, RequestParams params, IWbCallBack<String> callBack);
}
