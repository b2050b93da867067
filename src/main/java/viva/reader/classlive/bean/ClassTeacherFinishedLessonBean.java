/*
 * Holds one page of lesson records for a teacher, with currentPage and pageSize giving the page
 * position.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTeacherFinishedLessonBean implements Serializable{
	public long teacherId;
	public int currentPage;
	public int pageSize;
	public ArrayList<ClassBean> records;
}
