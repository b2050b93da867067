/*
 * Carries the description page data for one work record: the viewer's role code, the pay
 * permission flag, the current lesson id, whether the next lesson is open, and the record itself.
 * Every getter returns its field unchanged.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassProductListDescBean implements Serializable {
    public int roleType;//访问视角角色（2=学生，3=老师，4=班助）
    public boolean allowed;//学生和班助是否许付费历史课程（为true是已购买，可付费）
    public long lessonId;//当前课的id
    public boolean nextLessonOpened;//下一课是否开课了，没开课始终为false（true-已截止, false-未截止）
    /**
     * Its toString prints only userId, so the record part of this bean's text shows nothing but
     * the user id.
     */
    public ClassRecordListProductlistItemBean record;

    public int getRoleType() {
        return roleType;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public long getLessonId() {
        return lessonId;
    }

    public boolean isNextLessonOpened() {
        return nextLessonOpened;
    }

    public ClassRecordListProductlistItemBean getRecord() {
        return record;
    }

    /**
     * Prints the record through its own toString, which shows only the user id.
     */
    @Override
    public String toString() {
        return "ClassProductListDescBean{" +
                "roleType=" + roleType +
                ", allowed=" + allowed +
                ", lessonId=" + lessonId +
                ", nextLessonOpened=" + nextLessonOpened +
                ", record=" + record +
                '}';
    }
}
