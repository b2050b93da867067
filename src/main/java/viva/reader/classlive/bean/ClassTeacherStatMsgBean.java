/*
 * Carries a teacher's statistics: finished and unfinished lesson counts plus counts of lesson
 * replies and work replies not yet done, keyed by teacherId.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassTeacherStatMsgBean implements Serializable{
    public long teacherId;
    public int finishedLessonNum;
    public int unfinishedLessonNum;
    public int unfinishedLessonReplyNum;
    public int unfinishedWorkReplyNum;
    @Override
    public String toString() {
        return "ClassTeacherStatMsgBean{" +
                "teacherId=" + teacherId +
                ", finishedLessonNum=" + finishedLessonNum +
                ", unfinishedLessonNum=" + unfinishedLessonNum +
                ", unfinishedLessonReplyNum=" + unfinishedLessonReplyNum +
                ", unfinishedWorkReplyNum=" + unfinishedWorkReplyNum +
                '}';
    }
}
