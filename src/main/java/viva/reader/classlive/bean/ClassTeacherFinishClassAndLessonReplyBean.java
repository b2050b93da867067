/*
 * Holds one page of a teacher's lesson records with the teacher's name, summary, subscriber count
 * and exchange info; currentPage and pageSize place records within the full list.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTeacherFinishClassAndLessonReplyBean implements Serializable{
	public long teacherId;
	public String name;
	public int currentPage;
	public int pageSize;
	public String summary;
	public int subscribeNum;
	public ArrayList<ClassBean> records;
	public ClassExchangeInfo exchangeInfo;
}
