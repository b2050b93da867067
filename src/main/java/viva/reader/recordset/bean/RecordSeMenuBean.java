/*
 * Menu entry pairing a display title with a flag marking it as video.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

public class RecordSeMenuBean implements Serializable{

    public String title;

    public boolean isVideo;

    public RecordSeMenuBean(String title,boolean isVideo) {
        this.title = title;
        this.isVideo = isVideo;
    }
}
