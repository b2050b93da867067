/*
 * Wraps one video string that toString prints quoted, so null shows as video='null'.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassStudentWorkBean implements Serializable{
	public String video;
	@Override
	public String toString() {
		return "ClassStudentWorkBean{" +
				"video='" + video + '\'' +
				'}';
	}
}
