/*
 * Describes a student shown in a classroom message: id, avatar, area and nickname. Its getters
 * return the fields unchanged, so any of them may be null.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRoomStuMessageBean implements Serializable {
    public long studentId;
    public String headPortrait;
    public String areaName;
    public String nickName;

    public long getStudentId() {
        return studentId;
    }

    /**
     * Returns the raw value; callers must handle null when no avatar is present.
     */
    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Prints all four fields; null strings appear inside quotes as the word null.
     */
    @Override
    public String toString() {
        return "ClassRoomStuMessageBean{" +
                "studentId=" + studentId +
                ", headPortrait='" + headPortrait + '\'' +
                ", areaName='" + areaName + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
