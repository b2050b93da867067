/*
 * Holds a user's profile details and push notification switches parsed from a settings response.
 * The JSON constructor reads a baseInfo object and a pushSettings object independently, using opt
 * getters. A missing key inside either object gives 0 or an empty string. A missing object leaves
 * its ints at 0 and its strings null.
 */
package viva.reader.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

public class UserSettingModel implements Serializable {
    private int              integarlity;  // 资料完整性
    private int              sex;
    private String           birthday;
    private String           phone;
    private String           area;
    private int              master;
    private int              dynamic;
    private int              sys;

    /**
     * A null data is accepted and yields an object with all fields at their defaults.
     */
    public UserSettingModel(JSONObject data) {
        if (data != null) {
            JSONObject baseInfoObj = data.optJSONObject("baseInfo");
            if (baseInfoObj != null) {
                // The JSON key is spelled integrality, while the field and its accessors use
                // integarlity.
                setIntegarlity(baseInfoObj.optInt("integrality"));
                setSex(baseInfoObj.optInt("sex"));
                setBirthday(baseInfoObj.optString("birthday"));
                setPhone(baseInfoObj.optString("phone"));
                setArea(baseInfoObj.optString("area"));
            }
            JSONObject pushJson = data.optJSONObject("pushSettings");
            if (pushJson != null) {
                setMaster(pushJson.optInt("master"));
                setDynamic(pushJson.optInt("dynamic"));
                setSys(pushJson.optInt("sys"));
            }
        }
    }

    /**
     * Sets only integarlity, so every other field keeps its default of 0 or null.
     */
    public UserSettingModel(int integarlity) {
        setIntegarlity(integarlity);
    }

    public int getIntegarlity() {
        return integarlity;
    }

    public void setIntegarlity(int integarlity) {
        this.integarlity = integarlity;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getMaster() {
        return master;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }
}
