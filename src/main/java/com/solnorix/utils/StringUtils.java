package com.solnorix.utils;

/**
 * String checks of the ad SDK.
 */
public class StringUtils {

	/**
	 * One shared instance; the class holds no state.
	 */
	private static final StringUtils INSTANCE = new StringUtils();

	public static StringUtils getInstance() {
		return INSTANCE;
	}

	/** true for null, "" and text of blanks only. */
	public boolean isNullOrEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
