/*
 * One vote option parsed from a JSON object: id is required and the other keys are read with
 * defaults. count is public so VoteModel.calPercentages can read it and callers can change it
 * directly.
 */
package viva.reader.meta.vote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of a vote: its text, its picture and how many votes it has.
 */
public class VoteOptionModel {
    int id;
    String content;
    String image;
    int iWidth;
    int iHeight;
    public int count;

    public VoteOptionModel(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when "id" is missing or not a number, which also aborts the
        // enclosing VoteModel constructor. A missing image gives an empty string, and missing
        // sizes or count give 0.
        id = jsonObject.getInt("id");
        content = jsonObject.optString("content");
        image = jsonObject.optString("image");
        iWidth = jsonObject.optInt("iWidth");
        iHeight = jsonObject.optInt("iHeight");
        count = jsonObject.optInt("count");
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public int getiWidth() {
        return iWidth;
    }

    public int getiHeight() {
        return iHeight;
    }
}
