/*
 * Holds one page of comment records, together with the viewer's role code and whether the viewer
 * may act on them.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassCommentBean implements Serializable {

    public int pageSize;//": 1,分页起始页
    public int currentPage;//": 1,分页第几页
    public boolean allowed;//": false,是否允许操作
    public int roleType;//": 3,查看视角。2-学生，3-教师，4-班助
    public ArrayList<ClassCommentContentBean> records;

}
