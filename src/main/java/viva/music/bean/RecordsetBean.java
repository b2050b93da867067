/*
 * Holds a recordset entry parsed from JSON, with its topic data in a nested TopicBean.
 */
package viva.music.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class RecordsetBean implements Serializable {

    public String id;
    /**
     * The default of 20 survives only for a null object; with an object, a missing "type" key
     * gives 0.
     */
    public int type = 20;
    public boolean islocal;
    public boolean isCreat;
    public boolean isInPayPage;
    public TopicBean item;
    public String articleId;
    public boolean fromH5;
    public String blockId;

    public RecordsetBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        id = jsonObject.optString("id");
        type = jsonObject.optInt("type");
        islocal = jsonObject.optBoolean("islocal");
        isCreat = jsonObject.optBoolean("isCreat");
        isInPayPage = jsonObject.optBoolean("isInPayPage");
        articleId = jsonObject.optString("articleId");
        // fromH5 is read from the "isPlaying" key, and blockId below is read from "editUrl".
        fromH5 = jsonObject.optBoolean("isPlaying");
        // A TopicBean is always created, receiving null when "item" is missing or not an object.
        item = new TopicBean(jsonObject.optJSONObject("item"));
        blockId = jsonObject.optString("editUrl");
    }
}
