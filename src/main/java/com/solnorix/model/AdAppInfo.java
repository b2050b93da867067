package com.solnorix.model;

/**
 * The host app's user data cached for ad requests (read from the "params" cache as JSON).
 */
public class AdAppInfo {
	/**
	 * Public fields are set directly, and any of them may be null.
	 */
	public String area;
	public String channel;
	public String mobile;
	public String userId;
	public String userName;
}
