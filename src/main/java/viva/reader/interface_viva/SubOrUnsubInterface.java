/*
 * Keeps one shared instance, created lazily under a lock, which stores a single ISubEvent
 * receiver; each setSubEvent call replaces any earlier one.
 */
package viva.reader.interface_viva;

import viva.reader.home.ISubEvent;

/**
 * 订阅状态变化的通知：页面通过 setSubEvent 注册接收者
 */
public class SubOrUnsubInterface {

	private static SubOrUnsubInterface sInstance;

	private ISubEvent mSubEvent;

	public static synchronized SubOrUnsubInterface getInstance() {
		if (sInstance == null) {
			sInstance = new SubOrUnsubInterface();
		}
		return sInstance;
	}

	public void setSubEvent(ISubEvent subEvent) {
		mSubEvent = subEvent;
	}
}
