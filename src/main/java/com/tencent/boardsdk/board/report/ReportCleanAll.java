/*
 * Represents a "cleanAll" message whose JSON carries only type and seq, with no content,
 * updateTime or boardId.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCleanAll extends ReportBase {
    public ReportCleanAll() {
        this.type = "cleanAll";
        // The seq is fixed at construction, so each instance keeps one sequence number however
        // many times it is serialized.
        this.seq = Utils.generateSequence();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("seq", seq);

        return jsonObject;
    }

}
