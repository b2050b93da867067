/*
 * Describes a recorded course with its lesson list, plus fields tied to the current viewer: role,
 * whether paying is allowed, and the H5 and share URLs. Most String getters return an empty string
 * in place of null, so the page can bind them directly. The price getter is the one exception and
 * returns the raw value. The lesson and category objects are returned as stored.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassRecordListBean implements Serializable {
    public int id;
    public String name;
    public String courseImg;
    public String currentPrice;
    public String price;
    public int orderNum;
    public int lessonNum;//课时总数
    public int freeReadingNum;//限时免费课数量
    public String summary;
    public int courseCategoryId;
    public int teacherId;
    /**
     * Category details for the course; may be null if the data omits them.
     */
    public ClassCourseCategory CourseCategory;
    /**
     * The course's lessons, in the order they arrive. The getter returns this list itself, not a
     * copy.
     */
    public ArrayList<ClassRecordListLessonBean> Lessons;

    public int roleType;//当前用户2：学生，3：老师，4：班助
    public boolean allowed;//是否允许付费（上课只有当游客身份并且没有付费的情况，才为false，其他情况均为true）
    public String h5Url;
    public String shareUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getCourseImg() {
        return courseImg == null ? "" : courseImg;
    }

    public String getCurrentPrice() {
        return currentPrice == null ? "" : currentPrice;
    }

    /**
     * Unlike currentPrice, this is not defaulted and may return null.
     */
    public String getPrice() {
        return price;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getLessonNum() {
        return lessonNum;
    }

    public int getFreeReadingNum() {
        return freeReadingNum;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public int getCourseCategoryId() {
        return courseCategoryId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public ClassCourseCategory getCourseCategory() {
        return CourseCategory;
    }

    public ArrayList<ClassRecordListLessonBean> getLessons() {
        return Lessons;
    }

    public int getRoleType() {
        return roleType;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public String getH5Url() {
        return h5Url == null ? "" : h5Url;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }
}
