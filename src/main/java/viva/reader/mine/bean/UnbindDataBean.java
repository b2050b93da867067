/*
 * Holds a nickname and unbindSid, filled by parseJson from the lowercase keys "nickname" and
 * "unbindsid".
 */
package viva.reader.mine.bean;

import org.json.JSONObject;

public class UnbindDataBean {
    public String nickName;
    public String unbindSid;

    public void parseJson(JSONObject jsonObject) {
        nickName = jsonObject.optString("nickname");
        unbindSid = jsonObject.optString("unbindsid");
    }
}
