/*
 * Carries a student's statistics: finished and unfinished lessons, finished and unfinished work,
 * and unread replies for tests and lessons.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassStudentStatMsgBean implements Serializable{
	public long studentId;
	public int finishedLessonNum;
	public int unfinishedLessonNum;
	public int unfinishedWorkNum;
	public int unreadReplyTestingNum;
	public int unreadReplyLessonNum;
	public int finishedWorkNum;
	@Override
	public String toString() {
		return "ClassStudentStatMsgBean{" +
				"studentId=" + studentId +
				", finishedLessonNum=" + finishedLessonNum +
				", unfinishedLessonNum=" + unfinishedLessonNum +
				", unfinishedWorkNum=" + unfinishedWorkNum +
				", unreadReplyTestingNum=" + unreadReplyTestingNum +
				", unreadReplyLessonNum=" + unreadReplyLessonNum +
				", finishedWorkNum=" + finishedWorkNum +
				'}';
	}
}
