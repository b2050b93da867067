/*
 * Holds a text and an audio string; toString quotes both, so missing values print as 'null'.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassTeacherReceiptBean implements Serializable {
    public String txt;
    public String audio;
    @Override
    public String toString() {
        return "ClassTeacherReceiptBean{" +
                "txt='" + txt + '\'' +
                ", audio='" + audio + '\'' +
                '}';
    }
}
