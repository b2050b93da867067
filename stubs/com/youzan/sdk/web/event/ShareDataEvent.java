// Stand-in for the Youzan shop SDK (com.youzan.sdk.web.event.ShareDataEvent): a shop page's share data arrived.
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class ShareDataEvent {
	public abstract void call(IBridgeEnv env, GoodsShareModel data);
}
