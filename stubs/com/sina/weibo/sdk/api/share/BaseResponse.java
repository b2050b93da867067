// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): the Weibo app's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
