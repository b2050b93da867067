// Stand-in for the old Tencent IM SDK (com.tencent.TIMCustomElem): a message part with the app's own bytes.
package com.tencent;

public class TIMCustomElem extends TIMElem {
	private byte[] data;
	private byte[] ext;

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setExt(byte[] ext) {
		this.ext = ext;
	}
}
