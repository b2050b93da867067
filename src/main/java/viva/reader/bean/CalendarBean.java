/*
 * Holds one calendar feed entry, filled by parseJson from a JSON object; every field uses an
 * org.json opt getter, so a missing key gives 0 or an empty string rather than an exception.
 */
package viva.reader.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CalendarBean implements Serializable {


    public int id;
    public String content;
    public String autor;
    public String coverUrl;
    public String date;
    public String lunar;
    public int isUrl;
    public String url;
    public int action;
    public String articleId;
    public long accessId;
    public int isOriginal;
    public int like;

    public void parseJson(JSONObject jsonObject){
        id = jsonObject.optInt("id");
        content = jsonObject.optString("content");
        autor = jsonObject.optString("author");
        // Several JSON keys differ from the field names: picurl fills coverUrl, rdate fills date,
        // lunarDate fills lunar and author fills autor.
        coverUrl = jsonObject.optString("picurl");
        date = jsonObject.optString("rdate");
        lunar = jsonObject.optString("lunarDate");
        isUrl = jsonObject.optInt("isUrl");
        url = jsonObject.optString("url");
        action = jsonObject.optInt("action");
        articleId = jsonObject.optString("articleId");
        accessId = jsonObject.optLong("accessId");
        isOriginal = jsonObject.optInt("isOriginal");
        like = jsonObject.optInt("like");


    }
}
