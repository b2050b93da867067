// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api): the base of a shared text or image.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
	public String description;
}
