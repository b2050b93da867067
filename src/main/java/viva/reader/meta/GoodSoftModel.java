/*
 * Values are fixed by the constructor, as there are no setters; getters return desc, count and
 * time.
 */
package viva.reader.meta;

public class GoodSoftModel {
	private String icon;
	private String desc;
	private String count;
	private String time;

	public GoodSoftModel(String icon, String desc, String count, String time) {
		this.icon = icon;
		this.desc = desc;
		this.count = count;
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public String getCount() {
		return count;
	}

	public String getTime() {
		return time;
	}
}
