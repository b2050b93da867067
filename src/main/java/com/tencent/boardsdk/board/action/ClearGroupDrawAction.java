/*
 * Clear command scoped to a set of file FIDs, sent as action number 103 with a fids array.
 * Receiving appends each non-empty FID from the array to fids, and sending writes that list back
 * out. removedFids starts empty and nothing here fills it. Both getters return the live lists, not
 * copies.
 */
package com.tencent.boardsdk.board.action;

import android.text.TextUtils;

import com.tencent.boardsdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearGroupDrawAction extends BaseAction {

    /**
     * Parsing appends to this list instead of replacing it, so calling initFromJsonData twice
     * doubles the entries.
     */
    private List<String> fids = new ArrayList<>();
    private List<String> removedFids = new ArrayList<>();

    public ClearGroupDrawAction() {
        type = ActionType.CLEAR_GROUP_DRAW;
    }

    public ClearGroupDrawAction(long seq) {
        super(ActionType.CLEAR_GROUP_DRAW, seq);
    }

    public List<String> getFids() {
        return fids;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.CLEAR_GROUP_DRAW;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        JSONArray fidsJson = msg.getJSONArray(ActionKeys.KEY_FIDS);
        if (fidsJson == null) {
            Logger.w(tag, "not found key: " + ActionKeys.KEY_FIDS);
        }

        for (int i = 0; i < fidsJson.length(); i++) {
            String fid = fidsJson.getString(i);
            // Empty entries are skipped, but duplicate FIDs are kept.
            if (!TextUtils.isEmpty(fid)) {
                fids.add(fid);
            }
        }
    }

    public List<String> getRemovedFids() {
        return removedFids;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 103);
        jo.put(ActionKeys.KEY_SEQ, seq);
        jo.put(ActionKeys.KEY_FIDS, new JSONArray(fids));
        return jo;
    }
}
