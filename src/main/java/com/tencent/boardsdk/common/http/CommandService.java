package com.tencent.boardsdk.common.http;

import com.tencent.boardsdk.board.IWbCallBack;

/**
 * Service that process signaling request
 */
public interface CommandService {

    /**
     * Signaling request with sessionToken
     *
     * @param cmd command
     * @param subCmd subCmd
     * @param parms request params
     * @param cb request callback
     */
    void sendRequestWithToken(String cmd, String subCmd, String sessionToken, RequestParams parms, IWbCallBack<String> cb);
    
    /**
     * Sends a request to the service named by serviceName, with params, and reports through cb.
     */
    void sendRequest(String serviceName, RequestParams parms, IWbCallBack<String> cb);
}
