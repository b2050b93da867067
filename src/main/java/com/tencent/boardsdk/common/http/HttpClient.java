package com.tencent.boardsdk.common.http;

import com.tencent.boardsdk.board.IWbCallBack;

/**
 * Both the sync and async variants report results through the callback rather than a return value.
 */
public interface HttpClient {
    /**
     * pre-set http config
     * @param config RequestConfig
     */
    void init(RequestConfig config);

    /**
     * GET for asynchronous request
     * @param request http request param
     * @param callBack request callback
     */
    void get2(HttpRequest request, IWbCallBack<String> callBack);

    /**
     * POST for asynchronous request
     * @param request http request param
     * @param callBack request callback
     */
    void post(HttpRequest request, IWbCallBack<String> callBack);

    /**
     * GET for synchronous request
     *
     * @param request  http request param
     * @param callBack request callback
     */
    void getSync(HttpRequest request, IWbCallBack<String> callBack);

    /**
     * POST for synchronous request
     *
     * @param request http request param
     * @param callBack request callback
     */
    void postSync(HttpRequest request, IWbCallBack<String> callBack);
}
