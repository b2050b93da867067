/*
 * Holds a step number, a device type and profile fields as plain public values, and does not
 * itself implement Serializable.
 */
package viva.reader.classlive.bean;

public class FreeTestMessageBean {
	public int step;
	public int devicetype;
	public String nickname;
	public int gender;
	public String  tel;
	public String birthDate;
	public String  tutor;
	public String summary;
	public String tutorSummary;

	@Override
	public String toString() {
		return "{" +
				"step:" + step +
				", devicetype:" + devicetype +
				", nickname:'" + nickname + '\'' +
				", gender:" + gender +
				", tel:'" + tel + '\'' +
				", birthDate:'" + birthDate + '\'' +
				", tutor:'" + tutor + '\'' +
				", summary:'" + summary + '\'' +
				", tutorSummary:'" + tutorSummary + '\'' +
				'}';
	}
}
