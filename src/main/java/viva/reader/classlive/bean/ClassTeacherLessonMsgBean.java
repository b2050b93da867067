/*
 * Carries per-teacher lesson counters for finished and unfinished lessons, unfinished work and
 * unread replies; it has the same shape as the student lesson counters but is keyed by teacherId.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassTeacherLessonMsgBean implements Serializable{
	public long teacherId;
	public int finishedLessonNum;
	public int unfinishedLessonNum;
	public int unfinishedWorkNum;
	public int unreadReplyLessonNum;
	@Override
	public String toString() {
		return "ClassTeacherLessonMsgBean{" +
				"teacherId=" + teacherId +
				", finishedLessonNum=" + finishedLessonNum +
				", unfinishedLessonNum=" + unfinishedLessonNum +
				", unfinishedWorkNum=" + unfinishedWorkNum +
				", unreadReplyLessonNum=" + unreadReplyLessonNum +
				'}';
	}
}
