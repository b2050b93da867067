/*
 * Serializable ranking-score record, built empty or read field by field from a JSONObject.
 */
package viva.reader.home.phb.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PhbScore implements Serializable {

    public long id;
    public long uid;
    public String nickname;
    public String score; // 积分
    public String desc;
    public int serial;

    public PhbScore() {}

    /**
     * A null object leaves all fields at Java defaults, and missing keys become 0 or "" through
     * the opt getters' fallbacks.
     */
    public PhbScore(JSONObject object) {
        if (object != null) {
            id = object.optLong("id");
            uid = object.optLong("uid");
            nickname = object.optString("nickname");
            score = object.optString("score");
            desc = object.optString("desc");
            serial = object.optInt("serial");
        }
    }
}
