/*
 * Carries per-student lesson counters for finished and unfinished lessons, unfinished work and
 * unread replies, keyed by studentId.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassStudentLessonMsgBean implements Serializable{
    
    public long studentId;
    public int finishedLessonNum;
    public int unfinishedLessonNum;
    public int unfinishedWorkNum;
    public int unreadReplyLessonNum;
    @Override
    public String toString() {
        return "ClassStudentLessonMsgBean{" +
                "studentId=" + studentId +
                ", finishedLessonNum=" + finishedLessonNum +
                ", unfinishedLessonNum=" + unfinishedLessonNum +
                ", unfinishedWorkNum=" + unfinishedWorkNum +
                ", unreadReplyLessonNum=" + unreadReplyLessonNum +
                '}';
    }
}
