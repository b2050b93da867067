/*
 * Describes one course for sale: name, image, description, prices, enrollment and lesson counts,
 * category, teacher, and whether the current user has bought it. Every field is public, and each
 * has a plain getter that returns it unchanged, with no null defaults. Prices are strings, so any
 * formatting or arithmetic is left to the caller.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassCourseMessageBean implements Serializable {
    public long id;
    public String name;
    public String courseImg;
    public String courseDes;
    /**
     * Kept as text, not as a number, so it is shown as received and must be parsed before any
     * comparison.
     */
    public String currentPrice;
    /**
     * Uses the field name as it stands; its getter is getPrcie to match.
     */
    public String prcie;
    public int studentLimitNum;
    public int orderNum;
    public int finishedLessonNum;
    public int lessonNum;
    public int courseCategoryId;
    /**
     * An int here, whereas ClassBean stores teacherId as a long.
     */
    public int teacherId;
    /**
     * Its getter is named isHasBuy to follow the boolean getter pattern.
     */
    public boolean hasBuy;
    /**
     * Prints every field; null strings appear inside quotes as the word null.
     */
    @Override
    public String toString() {
        return "ClassCourseMessageBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", courseImg='" + courseImg + '\'' +
                ", courseDes='" + courseDes + '\'' +
                ", currentPrice='" + currentPrice + '\'' +
                ", prcie='" + prcie + '\'' +
                ", studentLimitNum=" + studentLimitNum +
                ", orderNum=" + orderNum +
                ", finishedLessonNum=" + finishedLessonNum +
                ", lessonNum=" + lessonNum +
                ", courseCategoryId=" + courseCategoryId +
                ", teacherId=" + teacherId +
                ", hasBuy=" + hasBuy +
                '}';
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the raw value, so a missing name is null, not an empty string.
     */
    public String getName() {
        return name;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public String getCourseDes() {
        return courseDes;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getPrcie() {
        return prcie;
    }

    public int getStudentLimitNum() {
        return studentLimitNum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getFinishedLessonNum() {
        return finishedLessonNum;
    }

    public int getLessonNum() {
        return lessonNum;
    }

    public int getCourseCategoryId() {
        return courseCategoryId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public boolean isHasBuy() {
        return hasBuy;
    }
}
