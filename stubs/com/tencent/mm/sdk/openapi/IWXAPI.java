// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the handle to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	void unregisterApp();

	boolean sendReq(BaseReq req);
}
