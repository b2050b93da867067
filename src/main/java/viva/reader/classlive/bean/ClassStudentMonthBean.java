/*
 * Extends the teacher month data with a studentId, so it also carries the inherited teacherId,
 * lessonMonth, dateRecords and monthRecords.
 */
package viva.reader.classlive.bean;

public class ClassStudentMonthBean extends ClassTeacherMonthBean{
	public long studentId;

	@Override
	public String toString() {
		return "ClassStudentMonthBean{" +
				"studentId=" + studentId +
				", lessonMonth='" + lessonMonth + '\'' +
				", dateRecords=" + dateRecords +
				", monthRecords=" + monthRecords +
				'}';
	}
}
