// Stand-in for the Youzan shop SDK (com.youzan.sdk.YouzanUser): the app user handed to the shop.
package com.youzan.sdk;

public class YouzanUser {
	private String userId;
	private String nickName;
	private String userName;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
