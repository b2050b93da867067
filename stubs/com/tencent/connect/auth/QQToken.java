// Stand-in for the QQ Connect SDK (com.tencent.connect.auth.QQToken): the app's handle on a QQ session.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
