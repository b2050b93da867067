/*
 * Describes one recorded course in a list: its name, image, prices, lesson counts, category,
 * teacher and H5 link. Most getters return an empty string for null text, so list cells can bind
 * them directly. The image getter and the object and number getters return their fields as they
 * are.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRecordingCourseListItemBean implements Serializable {
    public int id;
    public String name;
    public String feedlistImg;
    public String currentPrice;
    public String price;
    public int lessonNum;//课时总数
    public int freeReadingNum;//限时免费课数量
    public int courseCategoryId;
    public int teacherId;
    public ClassCourseCategory CourseCategory;
    public String h5Url;//直播课前面H5地址

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * The only String getter here that does not default null, so callers must handle a missing
     * image.
     */
    public String getFeedlistImg() {
        return feedlistImg;
    }

    public String getCurrentPrice() {
        return currentPrice == null ? "" : currentPrice;
    }

    /**
     * Defaults to an empty string, unlike ClassRecordListBean.getPrice, which returns null when no
     * price is set.
     */
    public String getPrice() {
        return price == null ? "" : price;
    }

    public int getLessonNum() {
        return lessonNum;
    }

    public int getFreeReadingNum() {
        return freeReadingNum;
    }

    public int getCourseCategoryId() {
        return courseCategoryId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    /**
     * Returned as stored; it may be null if the data has no category.
     */
    public ClassCourseCategory getCourseCategory() {
        return CourseCategory;
    }

    public String getH5Url() {
        return h5Url == null ? "" : h5Url;
    }

    /**
     * Prints the raw fields, not the defaulted getter values, so missing strings show as null.
     * CourseCategory comes last, through ClassCourseCategory's default Object toString.
     */
    @Override
    public String toString() {
        return "ClassRecordingCourseListItemBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", feedlistImg='" + feedlistImg + '\'' +
                ", currentPrice='" + currentPrice + '\'' +
                ", price='" + price + '\'' +
                ", lessonNum=" + lessonNum +
                ", freeReadingNum=" + freeReadingNum +
                ", courseCategoryId=" + courseCategoryId +
                ", teacherId=" + teacherId +
                ", h5Url='" + h5Url + '\'' +
                ", CourseCategory=" + CourseCategory +
                '}';
    }
}
