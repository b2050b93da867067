/*
 * Holds the work records of a recorded course, with the viewer's role code and the pay permission
 * flag.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassRecordListProductlistBean implements Serializable {
    public int roleType;//": 3,//查看视角角色（2=学生，3=老师，4=班助）
    public boolean allowed;//": false,//学生和班助是否许付费历史课程
    public ArrayList<ClassRecordListProductlistItemBean> records;

}
