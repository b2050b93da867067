/*
 * Describes one lesson inside a recorded course list: its id, name, start date, image, video URL,
 * duration and two flags. Only the name getter turns null into an empty string.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRecordListLessonBean implements Serializable{
    public long id;
    public String name;
    public long startDate;
    public String feedlistImg;
    public String videoUrl;
    public int duration;//视频时长
    public boolean readingFree;//是否限时免费
    public boolean opened;

    public long getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getFeedlistImg() {
        return feedlistImg;
    }

    /**
     * Returns the raw value, which may be null, unlike ClassRecordLessonBean.getVideoUrl, which
     * returns an empty string.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isReadingFree() {
        return readingFree;
    }

    public boolean isOpened() {
        return opened;
    }
}
