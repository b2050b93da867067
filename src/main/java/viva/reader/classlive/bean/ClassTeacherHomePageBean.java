/*
 * Holds a teacher's home page data: the current lesson and lesson list, the month string, and that
 * month's lesson days and per-day records.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTeacherHomePageBean implements Serializable{
	public long teacherId;
	public String lessonMonth;
	public ClassBean currentRecord;
	public ArrayList<String> dateRecords;
	public ArrayList<ClassMonthReocrdsBean> monthRecords;
	public ArrayList<ClassBean> currentRecords;
	@Override
	public String toString() {
		return "ClassTeacherHomePageBean{" +
				"teacherId=" + teacherId +
				", lessonMonth='" + lessonMonth + '\'' +
				", currentRecord=" + currentRecord +
				", dateRecords=" + dateRecords +
				", monthRecords=" + monthRecords +
				'}';
	}
}
