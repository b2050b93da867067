/*
 * Collects the fields of one report and turns them into either a Map or a flat key=value query
 * string. Constructors set the action and optionally the result and info texts, and chainable
 * setters fill in the rest. Both output methods fill in the user id and class id from
 * WhiteboardManager config when those are left at their defaults. They also stamp the SDK app id
 * and the current time at the moment they are called, so a later call gives a later log_time.
 */
package com.tencent.boardsdk.common.reporter;

import android.text.TextUtils;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.board.WhiteboardManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Self is the concrete subclass type, and each setter casts this to it so that a chain such as new
 * X(a).setSeq(1).setUrl(u) stays typed as X.
 */
public class ReportBuilder<Self extends ReportBuilder<Self>> {
    private String action = "";
    private int actionResult = 0;
    private String actionInfo = "";
    private String extraInfo = "";
    private String userId = "";
    private String operator = "";
    /**
     * -1 means no class id was set, and in that case the output methods use the avroom id from the
     * report config instead.
     */
    private int classId = -1;
    private String device = "Android";
    private String business = "boardsdk";
    private long timeConsume = 0;
    private String boardId = "";
    private String toBoardId = "";
    private String tag = "";
    private String url = "";
    /**
     * 0xFFFFFFFF as an int is -1, so an untouched builder emits color=-1.
     */
    private int color = 0xFFFFFFFF;
    private long seq = 0;
    private int priority;
    private int display = 1;

    public ReportBuilder(String action, int actionResult, String actionInfo, String extraInfo){
        this.action = action;
        this.actionResult = actionResult;
        this.actionInfo =actionInfo;
        this.extraInfo = extraInfo;
    }

    public ReportBuilder(String action, int actionResult){
        this.action = action;
        this.actionResult = actionResult;
    }

    public ReportBuilder(String action){
        this.action = action;
    }

    public int getClassId(){
        return classId;
    }

    public Self setActionResult(int actionResult){
        this.actionResult = actionResult;
        return (Self)this;
    }

    public Self setTimeConsume(long timeConsume){
        this.timeConsume = timeConsume;
        return (Self) this;
    }

    public Self setActionInfo(String actionInfo){
        this.actionInfo = actionInfo;
        return (Self)this;
    }

    public Self setClassId(int classId){
        this.classId = classId;
        return (Self)this;
    }

    public Self setSeq(long seq){
        this.seq = seq;
        return (Self)this;
    }

    public Self setExtraInfo(String extraInfo){
        this.extraInfo =extraInfo;
        return (Self)this;
    }

    /**
     * Builds a fresh HashMap on each call, using the same key names as toQueryString and turning
     * numbers into strings; for example, actionResult 0 becomes "0".
     */
    public Map<String, String> toMap(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("action_result", String.valueOf(actionResult));
        map.put("action_info", actionInfo);
        map.put("extra_info", extraInfo);
        // An empty or null userId falls back to the user id in WhiteboardManager's config.
        map.put("userid", TextUtils.isEmpty(userId) ? WhiteboardManager.getInstance().getConfig().getUserId() : userId);
        map.put("operator", operator);
        map.put("classid", String.valueOf(classId == -1 ? WhiteboardManager.getInstance().getReportConfig().getAvroomId() : classId));
        map.put("sdkappid", String.valueOf(BoardSDK.getInstance().getAppId()));
        map.put("device", device);
        // Seconds, not milliseconds: integer division drops the remainder, so 12345 ms becomes 12.
        map.put("log_time", String.valueOf(System.currentTimeMillis()/1000));
        map.put("time_consume", String.valueOf(timeConsume));
        map.put("business", business);
        map.put("url", url);
        map.put("boardid", boardId);
        map.put("to_boardId", toBoardId);
        map.put("color", String.valueOf(color));
        map.put("seq", String.valueOf(seq));
        map.put("display", String.valueOf(display));
        return map;
    }

    public Self setColor(int color){
        this.color = color;
        return (Self)this;
    }

    public Self setBoardId(String boardId){
        this.boardId = boardId;
        return (Self)this;
    }

    /**
     * Joins the fields with & in a fixed order and inserts the values as they are, applying the
     * same user id and class id fallbacks as toMap.
     */
    public String toQueryString(){
        return "action=" + action +
                "&action_result=" + actionResult +
                "&action_info=" + actionInfo +
                "&extra_info=" + extraInfo +
                "&userid=" + (TextUtils.isEmpty(userId) ? WhiteboardManager.getInstance().getConfig().getUserId() : userId) +
                "&operator=" + operator +
                "&classid=" + (classId == -1 ? WhiteboardManager.getInstance().getReportConfig().getAvroomId() : classId) +
                "&sdkappid=" + BoardSDK.getInstance().getAppId() +
                "&device=" + device +
                "&log_time=" + System.currentTimeMillis()/1000 +
                "&time_consume=" +timeConsume +
                "&business=" + business +
                "&url=" + url +
                "&boardid=" + boardId +
                "&to_boardId=" + toBoardId +
                "&color=" + color +
                "&seq=" + seq +
                "&display=" +display;
    }

    public Self setDisplay(int display){
        this.display = display;
        return (Self)this;
    }

    public Self setToBoardId(String toBoardId) {
        this.toBoardId = toBoardId;
        return (Self)this;
    }

    public Self setTag(String tag){
        this.tag = tag;
        return (Self)this;
    }

    public Self setUrl(String url){
        this.url = url;
        return (Self)this;
    }

    public Self setUserId(String userId){
        this.userId = userId;
        return (Self)this;
    }

    public Self setOperator(String operator){
        this.operator = operator;
        return (Self)this;
    }
}
