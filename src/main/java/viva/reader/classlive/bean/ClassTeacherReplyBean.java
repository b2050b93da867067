/*
 * Same shape as the receipt type: a text and an audio string, both quoted by toString, with null
 * printed as 'null'.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassTeacherReplyBean implements Serializable {
    public String txt;
    public String audio;
    @Override
    public String toString() {
        return "ClassTeacherReplyBean{" +
                "txt='" + txt + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}
