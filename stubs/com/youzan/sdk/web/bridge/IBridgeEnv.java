// Stand-in for the Youzan shop SDK (com.youzan.sdk.web.bridge.IBridgeEnv): the page a bridge event came from.
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
