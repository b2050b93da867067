/*
 * Wraps one text value that toString prints in single quotes, so null shows as txt='null'.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassStudentSuggestBean implements Serializable{
	public String txt;
	@Override
	public String toString() {
		return "ClassStudentSuggestBean{" +
				"txt='" + txt + '\'' +
				'}';
	}
}
