// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.exception.WeiboShareException): a failed Weibo share.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
	public WeiboShareException(String message) {
		super(message);
	}
}
