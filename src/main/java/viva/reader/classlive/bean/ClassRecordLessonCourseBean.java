/*
 * Holds the parent course of a recorded lesson: its id, its name and its count of free lessons.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRecordLessonCourseBean implements Serializable {
    public int id;
    public String name;
    public int freeReadingNum;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFreeReadingNum() {
        return freeReadingNum;
    }

    /**
     * Prints all three fields; a null name appears inside quotes as the word null.
     */
    @Override
    public String toString() {
        return "ClassRecordLessonCourseBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", freeReadingNum=" + freeReadingNum +
                '}';
    }
}
