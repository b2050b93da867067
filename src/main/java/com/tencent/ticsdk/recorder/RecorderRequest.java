/*
 * Builds the IM custom message that carries one recording control event. The constructor fixes the
 * event type. setTimestamp or setShowContent then fills the field that this type uses.
 * buildTIMMessage serializes everything as JSON into a custom element, and tags the element and
 * its offline-push settings with fixed ext strings.
 */
package com.tencent.ticsdk.recorder;

import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.ticsdk.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制相关的请求。时间戳等相关信息。
 */
public class RecorderRequest {

    /**
     * Type codes are written as-is into the JSON "type" field, so receivers match on these exact
     * numbers.
     */
    public static final int TYPE_RECORD_TIME_SYNC = 1003;

    public static final int TYPE_START_RECORD = 1008;
    public static final int TYPE_STOP_RECORD = 1009;
    public static final int TYPE_RECORD_SRC_SWITCH = 1012;

    // 此时录制的是白板
    public static final int RECORD_SRC_TYPE_WHITEBOARD = 0;

    // 此时录制的是屏幕
    public static final int RECORD_SRC_TYPE_SCREEN = 1;

    // 录制本类型数据前,画面是直接播放的视频文件
    public static final int RECORD_SRC_TYPE_PLAY_VIDEO = 2;


    private long timestamp;
    /**
     * Decides which optional field the JSON carries: show_content for the source-switch type,
     * time_line for the others.
     */
    private int type;
    // 1012 专用
    private int showContent;

    public RecorderRequest(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        // Zero counts as no timestamp, so the current wall-clock milliseconds are used instead. If
        // setTimestamp is never called, time_line is sent as 0.
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        } else {
            this.timestamp = timestamp;
        }
    }

    public RecorderRequest setShowContent(int showContent) {
        this.showContent = showContent;
        return this;
    }

    /**
     * Each call creates a new message and builds the JSON again, so avsdk_time reflects the moment
     * of this call.
     */
    public TIMMessage buildTIMMessage() {
        TIMMessage message = new TIMMessage();

        // 离线推送的白板ext
        TIMMessageOfflinePushSettings timMessageOfflinePushSettings = new TIMMessageOfflinePushSettings();
        timMessageOfflinePushSettings.setExt("TXWhiteBoardExt".getBytes());
        message.setOfflinePushSettings(timMessageOfflinePushSettings);

        TIMCustomElem elem = new TIMCustomElem();
        //填充数据
        elem.setData(buildJsonString().getBytes());
        // 填充会议的ext
        elem.setExt("TXConferenceExt".getBytes());
        message.addElement(elem);
        return message;
    }

    private String buildJsonString() {
        String jsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            // avsdk_time is the lower 32 bits of the current milliseconds, taken from TimeUtil.
            jsonObject.put("avsdk_time", TimeUtil.getAVSDKTimestampV2());
            // For 1012, time_line is left out and show_content is sent, e.g.
            // {"type":1012,"avsdk_time":…,"show_content":1} for screen recording.
            if (type != TYPE_RECORD_SRC_SWITCH) {
                jsonObject.put("time_line", timestamp);
            } else {
                jsonObject.put("show_content", showContent);
            }
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            // On a JSONException the error is only logged and the empty string is kept, so the
            // element then carries empty data.
            Logger.e("", "buildJsonString: ", e);
        } finally {
            // Returning from finally means the method always yields a string, either the JSON or
            // the empty one.
            return jsonStr;
        }
    }

}
