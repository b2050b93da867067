// Stand-in for the old Tencent IM SDK (com.tencent.TIMUserStatusListener): the IM session was ended.
package com.tencent;

public interface TIMUserStatusListener {
	void onForceOffline();

	void onUserSigExpired();
}
