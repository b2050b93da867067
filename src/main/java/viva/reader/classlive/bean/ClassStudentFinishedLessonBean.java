/*
 * Holds one page of a student's finished lessons, together with the exchange info tied to them.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassStudentFinishedLessonBean implements Serializable {
    public long studentId;
    public int pageSize;
    public int currentPage;
    public ArrayList<ClassBean> records;
    public ClassExchangeInfo exchangeInfo;

    /**
     * Prints the id, paging numbers and records, but leaves out exchangeInfo.
     */
    @Override
    public String toString() {
        return "ClassStudentFinishedLessonBean{" +
                "studentId=" + studentId +
                ", pageSize=" + pageSize +
                ", currentPage=" + currentPage +
                ", records=" + records +
                '}';
    }
}
