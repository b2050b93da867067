/*
 * Checked exception that carries a string error code and an optional string resource id that
 * BaseAction shows through onFail.
 */
package viva.reader.base;

public class MessageException extends Exception {
	private String errCode;
	/**
	 * -1 means no resource id; BaseAction then falls back to its network-disabled message.
	 */
	private int resId = -1;

	public String getErrCode() {
		return this.errCode;
	}

	public int getResID() {
		return this.resId;
	}

	public MessageException(String errCode) {
		this.errCode = errCode;
		this.resId = -1;
	}

	public MessageException(String errCode, int resId) {
		this.errCode = errCode;
		this.resId = resId;
	}

	public void setResID(int resId) {
		this.resId = resId;
	}
}
