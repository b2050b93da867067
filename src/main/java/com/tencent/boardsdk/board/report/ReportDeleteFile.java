/*
 * Represents a "deleteFile" message naming a file by its fid. The JSON holds type, seq, updateTime
 * and fid, with no boardId. The one-argument constructor stamps a freshly generated seq and the
 * current time.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDeleteFile extends ReportBase {

    String fid;

    public ReportDeleteFile(String fid) {
        this(Utils.generateSequence(), System.currentTimeMillis(), fid);
    }

    public ReportDeleteFile(long seq, long updateTime, String fid) {
        super("deleteFile", seq, updateTime, "");

        this.fid = fid;
    }

    /**
     * Builds its own envelope rather than extending the base one, so no boardId is written; a null
     * fid is dropped by put.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("seq", seq);
        JSONObject content = new JSONObject();
        content.put("updateTime", updateTime);
        content.put("fid", fid);
        object.put("content", content);

        return object;
    }
}
