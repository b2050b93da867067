/*
 * Holds one report record and renders it either as a key/value map or as an "&"-joined string. The
 * self-typed generic lets the chained setters return the subclass type. The user id and log_time
 * are read when the map or string is built, not when the record is created. The map takes the app
 * id from TICSDK, while the string takes it from BoardSDK.
 */
package com.tencent.ticsdk.report;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.TICSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报的数据结构
 */
public class BaseReportInfo<Self extends BaseReportInfo<Self>> {

    private String action = "";
    /**
     * Sent as its decimal text, so an error code of -5 appears as "-5".
     */
    private int actionResult = 0;       // 结果，数字。0为成功，其他是错误码
    private String actionInfo = "";     // 行为模块的信息
    private String extraInof = "";      // 通用的额外的信息
    private String userId = "";
    /**
     * -1 marks that no classroom id was given; constructors without a classId keep it.
     */
    private int classId = -1;
    private int sdkAppId;
    /**
     * device and business are fixed per record and go into every map and string unchanged.
     */
    private String device = "Android";
    private String business = "ticsdk";
    /**
     * Stays 0 unless a constructor or setTimeConsume sets it.
     */
    private long timeConsume = 0;       // 该接口耗时，毫秒

    public BaseReportInfo(String action) {
        this.action = action;
    }

    public BaseReportInfo(String action, int actionResult) {
        this.action = action;
        this.actionResult = actionResult;
    }

    public BaseReportInfo(String action, int actionResult, int classId, long timeConsume) {
        this.action = action;
        this.actionResult = actionResult;
        this.classId = classId;
        this.timeConsume = timeConsume;
    }

    public BaseReportInfo(String action, int actionResult, long timeConsume) {
        this.action = action;
        this.actionResult = actionResult;
        this.timeConsume = timeConsume;
    }

    public BaseReportInfo(String action, int actionResult, String actionInfo, String extraInfo, int classId) {
        this.action = action;
        this.actionResult = actionResult;
        this.actionInfo = actionInfo;
        this.extraInof = extraInfo;
        this.classId = classId;
    }

    public BaseReportInfo(String action, int actionResult, String actionInfo, String extraInfo, int classId, long timeConsume) {
        this.action = action;
        this.actionResult = actionResult;
        this.actionInfo = actionInfo;
        this.extraInof = extraInfo;
        this.classId = classId;
        this.timeConsume = timeConsume;
    }

    /**
     * Returns a new HashMap on each call, with numbers converted through String.valueOf. log_time
     * is whole seconds, e.g. 12,345 ms since the epoch becomes "12".
     */
    public Map<String, String> buildMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("action_result", String.valueOf(actionResult));
        map.put("action_info", actionInfo);
        map.put("extra_info", extraInof);
        // Reads the current report config through TICManager, so the user id set at build time is
        // the one reported.
        map.put("userid", TICManager.getInstance().getReportConfig().getUserId());
        map.put("classid", String.valueOf(classId));
        map.put("sdkappid", String.valueOf(TICSDK.getInstance().getAppId()));
        map.put("device", device);
        map.put("time_consume", String.valueOf(timeConsume));
        map.put("log_time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("business", business);
        return map;
    }

    /**
     * Values are appended without any escaping. This string is what TICReporterHandler passes to
     * the Reporter on its worker thread.
     */
    public String buildReportString() {
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(action)
                .append("&action_result=").append(actionResult)
                .append("&action_info=").append(actionInfo)
                .append("&extra_info=").append(extraInof)
                .append("&userid=").append(TICManager.getInstance().getReportConfig().getUserId())
                .append("&classid=").append(classId)
                .append("&sdkappid=").append(BoardSDK.getInstance().getAppId())
                .append("&device=").append(device)
                .append("&log_time=").append(System.currentTimeMillis() / 1000)
                .append("&time_consume=").append(timeConsume)
                .append("&business=").append(business);
        return sb.toString();
    }

    /**
     * The unchecked cast holds when a subclass names itself as Self, e.g. class JoinInfo extends
     * BaseReportInfo<JoinInfo>.
     */
    public Self setActionResult(int actionResult) {
        this.actionResult = actionResult;
        return (Self) this;
    }

    public Self setActionInfo(String actionInfo) {
        this.actionInfo = actionInfo;
        return (Self) this;
    }

    public Self setExtraInof(String extraInof) {
        this.extraInof = extraInof;
        return (Self) this;
    }

    public Self setClassId(int classId) {
        this.classId = classId;
        return (Self) this;
    }

    public Self setTimeConsume(long timeConsume) {
        this.timeConsume = timeConsume;
        return (Self) this;
    }
}
