// Stand-in for Tencent Bugly (com.tencent.bugly.BuglyStrategy): the app details crash reports are tagged with.
package com.tencent.bugly;

public class BuglyStrategy {
	private String appChannel;
	private String appVersion;
	private String appPackageName;

	public BuglyStrategy setAppChannel(String appChannel) {
		this.appChannel = appChannel;
		return this;
	}

	public BuglyStrategy setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public BuglyStrategy setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
		return this;
	}
}
