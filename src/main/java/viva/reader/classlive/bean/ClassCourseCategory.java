/*
 * Holds a course category's id and name as plain public fields.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassCourseCategory implements Serializable {
    public int id;
    public String name;
}
