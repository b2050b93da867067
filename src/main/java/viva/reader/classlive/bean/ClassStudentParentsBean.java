/*
 * Groups the parent contacts of one student; records stays null until set, and toString prints
 * each entry through its own toString.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassStudentParentsBean implements Serializable{
	public long studentId;
	public ArrayList<ClassStudentParentBean> records;
	@Override
	public String toString() {
		return "ClassStudentParentsBean{" +
				"studentId=" + studentId +
				", records=" + records +
				'}';
	}
}
