/*
 * Holds five values of a sign response, all as Strings, with a getter and setter for each; nothing
 * is parsed or checked here.
 */
package viva.reader.json;

public class SignResponseMessage {
	/**
	 * Each field stays null until its setter runs.
	 */
	private String mCode;
	private String mCurrency;
	private String mExperence;
	private String mLevel;
	private String mSignNum;

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public String getmCurrency() {
		return mCurrency;
	}

	public void setmCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	public String getmExperence() {
		return mExperence;
	}

	public void setmExperence(String mExperence) {
		this.mExperence = mExperence;
	}

	public String getmLevel() {
		return mLevel;
	}

	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public String getmSignNum() {
		return mSignNum;
	}

	public void setmSignNum(String mSignNum) {
		this.mSignNum = mSignNum;
	}
}
