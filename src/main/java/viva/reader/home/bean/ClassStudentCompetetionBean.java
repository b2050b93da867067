/*
 * Plain data holder for a competition entry: a name, a numeric rally id and a feed list image
 * reference, with accessors and a field-by-field toString.
 */
package viva.reader.home.bean;

public class ClassStudentCompetetionBean {
	public String name;
	public int rallyId;
	public String feedlistImg;

	public String getName() {
		// A null name reads as an empty string, while the field itself stays null.
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRallyId() {
		return rallyId;
	}

	public void setRallyId(int rallyId) {
		this.rallyId = rallyId;
	}

	public String getFeedlistImg() {
		return feedlistImg;
	}

	public void setFeedlistImg(String feedlistImg) {
		this.feedlistImg = feedlistImg;
	}

	@Override
	public String toString() {
		return "ClassStudentCompetetionBean{" +
				"name='" + name + '\'' +
				", rallyId=" + rallyId +
				", feedlistImg='" + feedlistImg + '\'' +
				'}';
	}
}
