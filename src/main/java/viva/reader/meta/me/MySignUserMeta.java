/*
 * Serializable pair of strings, a date and a status, each with a plain getter and setter and no
 * format check.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MySignUserMeta implements Serializable {
	private String mDate;
	private String mStatus;

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}
}
