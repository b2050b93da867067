/*
 * Holds one teacher's lesson calendar for a month; the student month type extends it and reuses
 * all four fields.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTeacherMonthBean implements Serializable{
//	teacherId:长整型,
//	lesson_month:字符型 例:201601
//	date_records:数组 有课的日期(不带月份)
//	month_records:数组 有课的日期和主题信息 day:日期 topic:课程主题
	public long teacherId;
	public String lessonMonth;
	public ArrayList<String> dateRecords;
	public ArrayList<ClassMonthReocrdsBean> monthRecords;
	@Override
	public String toString() {
		return "ClassTeacherMonthBean{" +
				"teacherId=" + teacherId +
				", lessonMonth='" + lessonMonth + '\'' +
				", dateRecords=" + dateRecords +
				", monthRecords=" + monthRecords +
				'}';
	}
}
