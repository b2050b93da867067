// Stand-in for the iLive SDK (com.tencent.ilivesdk.ILiveCallBack): result of an iLive/IM call.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
	void onSuccess(T data);

	void onError(String module, int errCode, String errMsg);
}
