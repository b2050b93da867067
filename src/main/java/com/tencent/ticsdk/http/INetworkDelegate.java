/*
 * Sends one business request and hands the string reply to a callback.
 */
package com.tencent.ticsdk.http;

import com.tencent.ilivesdk.ILiveCallBack;

/**
 * 网络请求的代理。用来统一处理网络请求。
 */
public interface INetworkDelegate {

    void sendPacket(TICSDKNetworkParam request, ILiveCallBack<String> methodBack);

}
