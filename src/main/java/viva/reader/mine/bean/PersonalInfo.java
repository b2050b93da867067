/*
 * Keeps three profile fields, birthday included, as text with getters only. Each stays null until
 * it is set.
 */
package viva.reader.mine.bean;

public class PersonalInfo {
	private String birthday;
	private String area;
	private String phone;

	public String getBirthday() {
		return birthday;
	}

	public String getArea() {
		return area;
	}

	public String getPhone() {
		return phone;
	}
}
