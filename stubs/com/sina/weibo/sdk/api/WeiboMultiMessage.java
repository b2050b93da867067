// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a Weibo post of text and image.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
