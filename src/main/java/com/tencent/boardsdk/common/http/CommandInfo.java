/*
 * Pairs a command with a sub-command and serializes them as a JSON object with keys "cmd" and
 * "sub_cmd".
 */
package com.tencent.boardsdk.common.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandInfo {
    private String cmd;
    private String subCmd;
    public CommandInfo(String c, String sc) {
        cmd = c;
        subCmd = sc;
    }

    public String getCmd() {
        return cmd;
    }

    public String getSubCmd() {
        return subCmd;
    }

    /**
     * A null field is left out, since JSONObject.put with a null value removes the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("sub_cmd", subCmd);
        return o;
    }
}
