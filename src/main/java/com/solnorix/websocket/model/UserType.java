/*
 * String codes for the roles a user can have: host, general user or guest.
 */
package com.solnorix.websocket.model;

public class UserType {
	//主播，主持人
	public static final String USER_TYPE_HOST = "HOST";
	//正常用户
	public static final String USER_TYPE_GENERAL = "GENERAL";
	//未登陆 游客
	public static final String USER_TYPE_GUEST = "GUEST";
}
