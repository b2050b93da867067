/*
 * Groups the lesson records that belong to one date label, such as one month in a calendar view.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassMonthReocrdsBean implements Serializable {
    public String lessonDate;
    public ArrayList<ClassBean> lessonRecords;

    /**
     * Prints the list through ArrayList.toString, which calls ClassBean.toString on each record.
     */
    @Override
    public String toString() {
        return "ClassMonthReocrdsBean{" +
                "lessonDate='" + lessonDate + '\'' +
                ", lessonRecords=" + lessonRecords +
                '}';
    }
}
