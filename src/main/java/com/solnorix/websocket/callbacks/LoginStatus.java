/*
 * Login failure reasons given to OnLoginListener.onFail. Each pairs an integer code, returned by
 * getValue, with a description: -1 is a preset local state, 0 to 2 are server codes.
 */
package com.solnorix.websocket.callbacks;

/**
 * 从服务器返回不同状态码区分失败原因
 */

public enum LoginStatus {
	//---------预设状态枚举-------------
	NETWORK_UNAVAILABLE(-1,"网络不可用"),

	//---------后台状态码枚举-------------
	PARAM_INVALID(0,"参数不完整或参数不正确"),

	SERVER_INVALID(1,"服务器异常"),

	NORMAL_INVALID(2,"其他异常");

	//---------状态码-------------
	private int code;

	//---------状态码代表的错误描述-------------
	private String description;

	LoginStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getValue() {
		return code;
	}

	public String getDescription() {
		return description;
	}

}
