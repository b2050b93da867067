/*
 * Pairs a user id with that user's sequence number. toJson writes a flat {uid, seq} object with no
 * type or content. fromJson reads the same shape back and requires both keys. userSeq is separate
 * from the inherited seq, which neither method touches.
 */
package com.tencent.boardsdk.board.report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUidSeq extends ReportBase {

    public String uid;
    public long userSeq;

    public ReportUidSeq() {

    }

    public ReportUidSeq(String uid, long userSeq) {
        this.uid = uid;
        this.userSeq = userSeq;
    }

    public ReportUidSeq fromJson(JSONObject json) throws JSONException {
        uid = json.getString("uid");
        userSeq = json.getLong("seq");

        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("seq", userSeq);

        return json;
    }

}
