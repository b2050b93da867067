/*
 * Builds a video description from a JSON object. Each field is read by key with optString, optLong
 * or optInt, so a missing key never throws: it gives an empty string or 0 instead.
 */
package viva.music.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class VivaVideo implements Serializable { public String videoSource;

    public String videoCoverUrl;
    public long videoDuration;
    public String sVideoDuration;
    public String videoTitle;
    public int xPosition;
    public int yPosition;
    public int width;
    public int height;
    public int position;

    public VivaVideo(JSONObject jsonObject) {
        // A null object returns at once, leaving every string field null and every number 0.
        if (jsonObject == null)
            return;

        videoSource = jsonObject.optString("videoSource");
        videoCoverUrl = jsonObject.optString("videoCoverUrl");
        videoDuration = jsonObject.optLong("videoDuration");
        sVideoDuration = jsonObject.optString("sVideoDuration");
        videoTitle = jsonObject.optString("videoTitle");
        xPosition = jsonObject.optInt("xPosition");
        yPosition = jsonObject.optInt("yPosition");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        position = jsonObject.optInt("position");
    }
}
