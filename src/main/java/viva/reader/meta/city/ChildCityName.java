/*
 * Serializable child name with a checked flag; setIsCheck writes the flag that isCheck reads,
 * which starts false.
 */
package viva.reader.meta.city;

import java.io.Serializable;

public class ChildCityName implements Serializable {
	private String childName;
	private boolean check;

	public void setIsCheck(boolean isCheck) {
		this.check = isCheck;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public boolean isCheck() {
		return check;
	}
}
