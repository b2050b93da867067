/*
 * Checks a parsed server reply in either of two formats, chosen by whether an ActionStatus string
 * is present. On an error it notifies the raw callback, reports the error through ReporterManager
 * and returns the error code. On success it returns 0 without touching the callback. One shared
 * instance is created eagerly.
 */
package com.tencent.boardsdk.common.http;

import android.text.TextUtils;

import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;
import com.tencent.boardsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * boardsdk server return format:
 *
 * version 1:
 *  {
 *      "ActionStatus": "...",
 *      "ErrorCode": 0,
 *      "ErrorInfo": ""
 *  }
 *
 * version 2：
 *  {
 *      "error_code": 0,
 *      "error_msg": "..."
 *  }
 */
public class ResponseChecker {
    
    private static final ResponseChecker INSTANCE = new ResponseChecker();

    private ResponseChecker() {}

    public static ResponseChecker getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public int checkResponse(JSONObject rspJson, final IWbCallBack rawCb) throws JSONException {
        String actionStatus = rspJson.optString("ActionStatus", "");
        // Any non-empty ActionStatus takes the version 1 branch, even one that is not "FAIL". A
        // status other than "FAIL" with ErrorCode 0 is treated as success.
        if (!TextUtils.isEmpty(actionStatus) || "FAIL".equalsIgnoreCase(actionStatus)) {
            // ErrorCode is required in this format; if it is absent, getInt throws JSONException
            // to the caller before any callback is notified.
            int errorCode = rspJson.getInt("ErrorCode");
            if (errorCode == 0 && !"FAIL".equalsIgnoreCase(actionStatus)) {
                return 0;
            }
            String errorMessage = "found SSO error: " + rspJson.getString("ErrorInfo");
            Utils.notifyError(rawCb, "boardsdk", errorCode, errorMessage);
            ReporterManager.getInstance().report(new ReportBuilder<>("sso_error", errorCode, errorMessage, ""));
            return errorCode;
        } else {
            // Without ActionStatus the reply must carry error_code, e.g.
            // {"error_code":5,"error_msg":"m"} notifies the callback with code 5, reports under a
            // different tag than the first format, and returns 5.
            int errorCode = rspJson.getInt("error_code");
            if (errorCode != 0) {
                String errorMessage = "found response error: " + rspJson.getString("error_msg");
                Utils.notifyError(rawCb, "boardsdk", errorCode, errorMessage);
                ReporterManager.getInstance().report(new ReportBuilder<>("boardsdk_android_log", errorCode, errorMessage, ""));
                return errorCode;
            }
        }
        return 0;
    }
}
