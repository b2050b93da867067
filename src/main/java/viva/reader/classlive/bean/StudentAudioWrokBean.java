/*
 * Holds one audio work entry with its id, head image, name, video URL and reply count.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class StudentAudioWrokBean implements Serializable{
    public long id;
    public String headImg;
    public String name;
    public String videoUrl;
    public int replyNum;
}
