/*
 * Describes one recorded lesson for playback: its basic data, video URL and duration, the feedback
 * count, the viewer's role and access flags, and the parent course and teacher. The name, summary
 * and video URL getters return an empty string in place of null. The other getters return their
 * fields unchanged. Access decisions are built from readingFree, allowed and opened together, as
 * their field notes explain.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassRecordLessonBean implements Serializable {
    public long id;//id
    public String name;
    public long startDate;
    public String feedlistImg;
    public String summary;
    public long teacherId;
    public String videoUrl;
    public int duration;//视频时长
    public int repliesNum;//课后反馈留言数量
    public int roleType;//查看角色身份
    public boolean readingFree;//是否限时免费（true-是, false-否）
    public boolean allowed;//true代表学生或者老师付费的，否则代表两者都没付费
    public boolean opened;//还没开课是true，否则是false，限时免费课可听时为false（true-已截止, false-未截止）
    /**
     * Holds the parent course's id, name and free lesson count.
     */
    public ClassRecordLessonCourseBean Course;
    /**
     * Has a getter but is left out of toString.
     */
    public TeacherBean Teacher;

    public long getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Unlike name and summary, this image value is not defaulted and may be null.
     */
    public String getFeedlistImg() {
        return feedlistImg;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public long getTeacherId() {
        return teacherId;
    }

    /**
     * An empty string here means no video, so callers can check isEmpty before playing.
     */
    public String getVideoUrl() {
        return videoUrl == null ? "" : videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getRoleType() {
        return roleType;
    }

    public boolean isReadingFree() {
        return readingFree;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isOpened() {
        return opened;
    }

    public ClassRecordLessonCourseBean getCourse() {
        return Course;
    }

    public TeacherBean getTeacher() {
        return Teacher;
    }

    /**
     * Returns the feedback count; this field is not printed by toString.
     */
    public int getRepliesNum() {
        return repliesNum;
    }

    /**
     * Prints every field except repliesNum and Teacher. Course is printed through its own
     * toString.
     */
    @Override
    public String toString() {
        return "ClassRecordLessonBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", feedlistImg='" + feedlistImg + '\'' +
                ", summary='" + summary + '\'' +
                ", teacherId=" + teacherId +
                ", videoUrl='" + videoUrl + '\'' +
                ", duration=" + duration +
                ", roleType=" + roleType +
                ", readingFree=" + readingFree +
                ", allowed=" + allowed +
                ", opened=" + opened +
                ", Course=" + Course +
                '}';
    }
}
