/*
 * Holds a teacher's lessons split into finished and unfinished lists, plus unfinishedNum, a count
 * stored apart from the size of either list.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTeacherLessonReturnBean implements Serializable{
	public int unfinishedNum;
	public ArrayList<ClassTeacherLessonReturnClassBean> finishedRecords;
	public ArrayList<ClassTeacherLessonReturnClassBean> unfinishedRecords;

}
