/*
 * Serializable holder for a classify entry with id, feed id and name; type starts at 1 and is left
 * out of toString.
 */
package viva.reader.home.bean;

import java.io.Serializable;

public class ClassStudentHomeClassifyBean  implements Serializable {

	public int id;
	public long feedId;
	public String name;
	public int type = 1;

	@Override
	public String toString() {
		return "ClassStudentHomeClassifyBean{" +
				"id=" + id +
				", feedId=" + feedId +
				", name='" + name + '\'' +
				'}';
	}
}
