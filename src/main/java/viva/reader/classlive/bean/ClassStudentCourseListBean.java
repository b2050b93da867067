/*
 * Holds one page of a student's classes, with paging numbers and the student id.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassStudentCourseListBean implements Serializable {
    public int pageSize;
    public int currentPage;
    public long studentId;
    public ArrayList<ClassBean> records;
}
