/*
 * Holds a command and sub-command pair and turns it into JSON. getJsonObject builds a new object
 * on each call and stores the sub-command under the key "sub_smd".
 */
package com.tencent.ticsdk.http;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdHeader {

    private String cmd;
    private String subCmd;

    public CmdHeader(String cmd, String subCmd) {
        this.cmd = cmd;
        this.subCmd = subCmd;
    }

    public String getCmd() {
        return cmd;
    }

    public String getSubCmd() {
        return subCmd;
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", cmd);
        jsonObject.put("sub_smd", subCmd);
        return jsonObject;
    }
}
