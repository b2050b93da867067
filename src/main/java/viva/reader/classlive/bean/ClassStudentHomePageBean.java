/*
 * Holds a student's home page data: the current lesson and lesson lists, the month string with its
 * lesson days and per-day records, and a purchase flag read through getBought.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassStudentHomePageBean implements Serializable{
	public long studentId;
	public String lessonMonth;
	public int bought;
	public ClassBean currentRecord;
	public ArrayList<String> dateRecords;
	public ArrayList<ClassMonthReocrdsBean> monthRecords;
	public ArrayList<ClassBean> currentRecords;
	public ArrayList<ClassBean> finishRecords;
	@Override
	public String toString() {
		return "ClassStudentHomePageBean{" +
				"studentId=" + studentId +
				", lessonMonth='" + lessonMonth + '\'' +
				", currentRecord=" + currentRecord +
				", dateRecords=" + dateRecords +
				", monthRecords=" + monthRecords +
				", finishRecords=" + finishRecords +
				'}';
	}

	/**
	 * Only a stored 1 gives true; 0, 2 or -1 all read as not bought.
	 */
	public boolean getBought() {
		return bought==1;
	}
}
