package com.solnorix.websocket.callbacks;

/**
 * Login result callbacks.
 */
public interface OnLoginListener {

	/**
	 * 登录成功回调
	 * 
	 * @param token 登录返回的token
	 */
	void onSuccess(String token);

	/**
	 * 登录失败回调
	 * 
	 * @param status 失败原因
	 */
	void onFail(LoginStatus status);
}
