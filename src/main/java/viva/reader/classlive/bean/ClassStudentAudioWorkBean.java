/*
 * Extends ClassBean with paging numbers and a list of records. Its toString replaces the inherited
 * one and prints only currentPage and pageSize.
 */
package viva.reader.classlive.bean;

import java.util.ArrayList;

public class ClassStudentAudioWorkBean extends ClassBean {
    public int currentPage;
    public int pageSize;
    public ArrayList<FreeTestClassBean> records;
    @Override
    public String toString() {
        return "ClassStudentAudioWorkBean{" +
                "currentPage=" + currentPage +
                ", pageSize=" + pageSize +
                '}';
    }
}
