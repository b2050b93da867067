/*
 * Immutable entry with an id, text content, a date held as a long and the isVIVA flag, all set by
 * the constructor and never changed afterwards.
 */
package viva.reader.meta.me.feedback;

public class ChartModel {
	private String id;
	private String content;
	private long date;
	private boolean isVIVA;

	public ChartModel(String id, String content, long date, boolean isVIVA) {
		this.id = id;
		this.content = content;
		this.date = date;
		this.isVIVA = isVIVA;
	}

	public boolean isVIVA() {
		return isVIVA;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}
}
