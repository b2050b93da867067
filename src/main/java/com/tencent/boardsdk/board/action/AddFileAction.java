/*
 * Carries the metadata of a file added to the whiteboard: its id, title, download URL, page count,
 * uid, file timestamp and platform. It converts this to and from a message that nests the file
 * fields under a "file" object. Senders build it through the chaining setters, each of which
 * returns this, and then call toJson; receivers call initFromJsonData or fromJson on an empty
 * instance. The outer time and seq belong to the action, while the nested timestamp belongs to the
 * file.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFileAction extends BaseAction {

    String fid;
    String title;
    String downloadUrl;
    int pageCount;
    String uid;
    /**
     * This per-file timestamp is separate from the action's own timestamp, and it is -1 after
     * parsing a message whose file object lacks it.
     */
    long fileTimestamp;
    String platform;

    public AddFileAction() {
        type = ActionType.ADD_FILE;
    }

    public AddFileAction(long seq, String fid) {
        super(ActionType.ADD_FILE, seq);
        this.fid = fid;
    }

    public AddFileAction(String fid) {
        this.fid = fid;
        type = ActionType.ADD_FILE;
    }

    public AddFileAction setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public AddFileAction setFileTimestamp(long timestamp) {
        this.fileTimestamp = timestamp;
        return this;
    }

    public AddFileAction setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public String getFid() {
        return fid;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        Logger.i(tag, "initFromJsonData: " + msg.toString());
        this.type = ActionType.ADD_FILE;
        // time and seq are required here. A missing key throws JSONException and leaves the action
        // partly filled.
        this.timestamp = msg.getLong(ActionKeys.KEY_TIME);
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        JSONObject file = msg.getJSONObject(ActionKeys.KEY_FILE);
        if (file == null) {
            Logger.e(tag, "JSON parse error: not found the 'file' key");
            return;
        }

        // fid, title, downloadURL and pageCount are required inside the file object, and getString
        // or getInt throws if any of them is absent.
        fid = file.getString(ActionKeys.KEY_FID);
        this.title = file.getString(ActionKeys.KEY_TITLE);
        this.downloadUrl = file.getString(ActionKeys.KEY_DOWNLOAD_URL);
        pageCount = file.getInt(ActionKeys.KEY_PAGE_COUNT);
        // uid, file timestamp and platform are optional. Absent keys give "", -1 and "" instead of
        // throwing.
        this.uid = file.optString(ActionKeys.KEY_UID, "");
        fileTimestamp = file.optLong(ActionKeys.KEY_TIMESTAMP, -1);
        platform = file.optString(ActionKeys.KEY_PLATFORM, "");

        Logger.i(tag, "initFromJsonData: " + this.toString());
    }

    public AddFileAction setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AddFileAction setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public AddFileAction setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public AddFileAction setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public long getFileTimestamp() {
        return fileTimestamp;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject action = new JSONObject();
        // Writes the fixed action number 501 rather than ActionType.getCode(). It uses the stored
        // timestamp field, not currentTimestamp(), so the sent time is 0 unless setTimestamp was
        // called first.
        action.put(ActionKeys.KEY_ACTION, 501);
        action.put(ActionKeys.KEY_SEQ, seq);
        action.put(ActionKeys.KEY_TIME, timestamp);
        JSONObject file = new JSONObject();
        file.put(ActionKeys.KEY_FID, fid);
        file.put(ActionKeys.KEY_TITLE, title);
        file.put(ActionKeys.KEY_DOWNLOAD_URL, downloadUrl);
        file.put(ActionKeys.KEY_PAGE_COUNT, pageCount);
        // JSONObject.put drops a key whose value is null, so a null uid or platform leaves that
        // key out of the file object.
        file.put(ActionKeys.KEY_UID, uid);
        file.put(ActionKeys.KEY_TIMESTAMP, fileTimestamp);
        file.put(ActionKeys.KEY_PLATFORM, platform);
        action.put(ActionKeys.KEY_FILE, file);
        Logger.i(tag, "buildJsonData: " + action.toString());
        return action;
    }

    @Override
    public String toString() {
        return "AddFileAction{" +
                "fid='" + fid + '\'' +
                ", title='" + title + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pageCount='" + pageCount + '\'' +
                ", uid='" + uid + '\'' +
                ", genTimestamp='" + fileTimestamp + '\'' +
                ", platform='" + platform + '\'' +
                ", seq=" + seq +
                '}';
    }
}
