/*
 * Holds the list of class assistant records returned in one response.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassAssisTantBean implements Serializable {
    public ArrayList<ClassAssisTantItemBean> records;
}
