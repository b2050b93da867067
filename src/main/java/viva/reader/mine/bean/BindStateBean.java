/*
 * Holds a user's account binding states and phone number, filled from JSON by parseJson.
 */
package viva.reader.mine.bean;

import org.json.JSONObject;

public class BindStateBean {
    /**
     * QQ绑定状态
     */
    public int qq;
    /**
     * 新浪微博绑定状态
     */
    public int sina;
    /**
     * 微信绑定状态
     */
    public int wechat;
    /**
     * 绑定的手机号
     */
    public String phone;

    /**
     * Missing keys become 0 or an empty string through optInt and optString, and every call
     * overwrites all four fields.
     */
    public void parseJson(JSONObject jsonObject) {
        qq = jsonObject.optInt("qq");
        sina = jsonObject.optInt("sina");
        wechat = jsonObject.optInt("wechat");
        phone = jsonObject.optString("phone");
    }
}
