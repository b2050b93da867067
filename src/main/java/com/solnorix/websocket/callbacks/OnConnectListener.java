/*
 * Callbacks for a connection's success, failure, or later disconnection.
 */
package com.solnorix.websocket.callbacks;

public interface OnConnectListener {

	/**
	 * 连接成功回调
	 * 
	 */
	void onSuccess();

	/**
	 * 连接失败回调
	 * 
	 */
	void onFail();
	
	/**
	 * 连接中断回调
	 * 
	 */
	void onDisconnect();
}
