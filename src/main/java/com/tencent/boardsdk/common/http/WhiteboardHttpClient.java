/*
 * Sends whiteboard service requests by HTTP POST, with the app id, the user identifier and the
 * signature as URL query parameters. sendRequest takes those credentials from the manager's report
 * config and passes them to sendRequestWithToken. That method picks a server and query layout from
 * the service name, then posts through the HttpClient built in the constructor. Failures that stop
 * a request before it is sent reach the caller only through the callback's onError.
 */
package com.tencent.boardsdk.common.http;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.report.WhiteboardReportConfig;
import com.tencent.boardsdk.common.log.Logger;

public class WhiteboardHttpClient implements ProtocolSendListener{
    private final String tag = "WhiteboardHttpClient";
    /**
     * Created and initialized once per instance in the constructor; every post goes through it.
     */
    private HttpClient sender = null;

    public WhiteboardHttpClient() {
        sender = new DefaultHttpClient();
        RequestConfig config = new RequestConfig();
        sender.init(config);
    }

    @Override
    public void sendRequest(String cmd, RequestParams params, IWbCallBack<String> callBack) {
        // Nothing is sent without a valid report config; the caller learns of this only through
        // error code 30011.
        WhiteboardReportConfig reportConfig = WhiteboardManager.getInstance().getReportConfig();
        if(reportConfig != null && reportConfig.isValid()) {
            sendRequestWithToken(reportConfig.getUserId(), reportConfig.getUserSig(), cmd, params, callBack);
        }else {
            String msg = "invalid report config: ";
            if(reportConfig == null){
                msg += " WhiteboardReportConfig is null.";
            }
            else {
                msg +="WhiteboardReportConfig: " + reportConfig.toString();
            }
            Logger.e(tag, msg);
            callBack.onError(tag, 30011, "Invalid WhiteboardReportConfig");
        }
    }

    @Override
    public void sendRequestWithToken(String sdkId, String sdkToken, String cmd, RequestParams params, IWbCallBack<String> callBack) {
        String requestUrl = null;
        HttpRequest request = null;
        // The two supported services differ only in base server and query key spelling:
        // SdkAppId/Identifier/UserSig, or lowercase sdkappid/identifier/usersig plus
        // contenttype=json.
        if ("open_cos_svc".equals(params.getServiceName())) {
            request = new HttpRequest().addHeader("Content-Type", "application/json");
            requestUrl = BoardSDK.WB_COS_SERVER + cmd + "?SdkAppId=" + BoardSDK.getInstance().getAppId()
                    +"&Identifier=" + sdkId + "&UserSig=" + sdkToken;
        } else if( "open_conf_svc".equals(params.getServiceName())) {
            requestUrl = BoardSDK.WB_SERVER + cmd + "?sdkappid="
                    + BoardSDK.getInstance().getAppId() + "&identifier=" + sdkId + "&usersig="
                    + sdkToken + "&contenttype=json";
            request = new HttpRequest().addHeader("Content-Type", "application/json");

        } else {
            // Any other service name, including null, ends here with code -1 and no request
            // posted.
            Logger.e(tag, "not support operation");
            callBack.onError(tag, -1, "not support operation");
            return;
        }

        request.setUrl(requestUrl);
        // The body is the session token from params, encoded with the platform default charset.
        request.setBody(params.getSessionToken().getBytes());
        sender.post(request, callBack);
    }
}
