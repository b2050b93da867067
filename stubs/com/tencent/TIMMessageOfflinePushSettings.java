// Stand-in for the old Tencent IM SDK (com.tencent.TIMMessageOfflinePushSettings): offline-push extras of a message.
package com.tencent;

public class TIMMessageOfflinePushSettings {
	private byte[] ext;

	public void setExt(byte[] ext) {
		this.ext = ext;
	}
}
