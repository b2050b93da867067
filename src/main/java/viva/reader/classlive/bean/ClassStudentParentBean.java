/*
 * Holds one parent contact of a student; the name and tel getters turn null into an empty string
 * so a view can show them without null checks.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassStudentParentBean implements Serializable{
 public long id;
 public String name;
 public String tel;
 public int status;
public String getName() {
	return name==null?"":name;
}
public String getTel() {
	return tel==null?"":tel;
}
public int getStatus() {
	return status;
}
@Override
public String toString() {
	return "ClassStudentParentBean{" +
			"id=" + id +
			", name='" + name + '\'' +
			", tel='" + tel + '\'' +
			", status=" + status +
			'}';
}
}
