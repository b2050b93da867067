/*
 * Builds the message-count URL from HttpHelper's endpoint plus the shared public query parameters,
 * then sends it as a GET request with a MessagesStatusCallback that wraps the given flag.
 */
package viva.reader.util;

import viva.reader.app.VivaApplication;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;

public class VivaHttpUtil {

    /**
     * 获取通知数和消息数的接口
     */
    public static void getMessagesStatus(Boolean callback) {
        // Uses the application context, so any caller can run it without an activity.
        String url = HttpHelper.URL_MESSAGES_NUMS + HttpReq.buildPublicParams(VivaApplication.getAppContext(), null, false);
        VivaLog.d("RedPointBR", "getMessagesStatus---url" + url);
        VivaHttpRequest vhr = new VivaHttpRequest(url, VivaHttpRequest.GET);
        vhr.setOnHttpResponse(new MessagesStatusCallback(callback));
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), vhr);
    }
}
