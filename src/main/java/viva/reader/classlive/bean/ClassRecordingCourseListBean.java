/*
 * Holds one page of recorded course list items, with paging numbers and the viewer's role code.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassRecordingCourseListBean implements Serializable {
    public int currentPage;
    public int pageSize;
    public int roleType;
    public ArrayList<ClassRecordingCourseListItemBean> records;
}
