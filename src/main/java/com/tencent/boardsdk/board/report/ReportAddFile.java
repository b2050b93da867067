/*
 * Represents an "addFile" sync message. A local message is built with a sequence and update time,
 * filled through setters, and then serialized by toJson into a nested content object. A received
 * message is decoded from JSON whose "content" field is read as a string and tokenized back into
 * an object. The parsing constructor reads the same keys that toJson writes. isValid checks only
 * the sender uid, the platform and the timestamp before the message counts as sendable.
 */
package com.tencent.boardsdk.board.report;

import android.text.TextUtils;

import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportAddFile extends ReportBase {

    private String fid;
    private String title;
    private String downloadUrl;
    private String uid;
    private int pageCount;
    private int currentPageIndex;
    private long timestamp;
    /**
     * Default platform for locally built messages; the parsing constructor replaces it with the
     * received value, or with an empty string when the key is absent.
     */
    private String platform = "android";

    public ReportAddFile(long seq) {
        this(seq, System.currentTimeMillis());
    }

    public ReportAddFile(long seq, long updateTime) {
        // Board id is empty here, and this class's toJson never writes a boardId key.
        super("addFile", seq, updateTime, "");
    }

    /**
     * Does not use the parsing ReportBase constructor, so boardId keeps "#DEFAULT". Only fid is
     * required, and getString throws JSONException without it. Every other field falls back to an
     * opt default: empty string, or 0 for numbers.
     */
    public ReportAddFile(JSONObject json) throws JSONException {
        this.type = "addFile";
        this.seq = json.optLong("seq", 0);

        String strContent = json.getString("content");
        // The cast throws ClassCastException when the content string holds an array or a scalar
        // instead of an object.
        content = (JSONObject) new JSONTokener(strContent).nextValue();
        updateTime = content.optLong("updateTime");
        fid = content.getString("fid");
        title = content.optString("title");
        downloadUrl = content.optString("downloadURL");
        pageCount = content.optInt("pageCount");
        currentPageIndex = content.optInt("currentPageIndex");
        uid = content.optString("uid");
        timestamp = content.optLong("timestamp");
        platform = content.optString("platform");
        Logger.i(tag, "ReportAddFile: " + toString());
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("seq", seq);
        JSONObject content = new JSONObject();
        content.put("updateTime", updateTime);
        content.put("fid", fid);
        content.put("title", title);
        content.put("downloadURL", downloadUrl);
        content.put("pageCount", pageCount);
        content.put("currentPageIndex", currentPageIndex);
        content.put("uid", uid);
        content.put("timestamp", timestamp);
        content.put("platform", platform);
        object.put("content", content);
        Logger.i(tag, "buildJsonData: " + object.toString());
        return object;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void setSenderUid(String uid) {
        this.uid = uid;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getSenderUid() {
        return uid;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Requires a non-empty uid and platform and a positive timestamp. fid, title, url and page
     * fields are not checked, so a message lacking them can still pass.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(platform)
                && timestamp > 0;
    }

    @Override
    public String toString() {
        // The timestamp field is printed under the label genTimestamp.
        return "ReportAddFile{" +
                "fid='" + fid + '\'' +
                ", title='" + title + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pageCount=" + pageCount +
                ", currentPageIndex=" + currentPageIndex +
                ", genTimestamp=" + timestamp +
                ", platform='" + platform + '\'' +
                ", seq=" + seq +
                ", uid='" + uid + '\'' +
                '}';
    }
}
