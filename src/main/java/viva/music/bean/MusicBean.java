/*
 * Describes one playable track with a name, URL, image and purchase flag, read from JSON or given
 * as a bare URL; playStatus and currentPosition are never read from JSON and start at 0.
 */
package viva.music.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MusicBean implements Serializable {
    public int playStatus = 0;//播放状态

    public String name;
    public String url;
    public String img;
    public boolean isBuy;

    public int currentPosition;

    /**
     * Only the URL is set; name and img stay null and isBuy false.
     */
    public MusicBean(String url) {
        this.url = url;
    }

    /**
     * With a null object all fields stay null or false; with an object, missing string keys become
     * "" rather than null.
     */
    public MusicBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            url = jsonObject.optString("url");
            img = jsonObject.optString("img");
            isBuy = jsonObject.optBoolean("isBuy");
        }
    }

    @Override
    public String toString() {
        return "MusicBean{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                ", isBuy=" + isBuy +
                ", playStatus=" + playStatus +
                ", currentPosition=" + currentPosition +
                '}';
    }

}
