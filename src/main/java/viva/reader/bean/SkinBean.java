/*
 * Plain holder of a skin's file path and its start and end times as longs. The setters store
 * values as given, with no check that start comes before end.
 */
package viva.reader.bean;

public class SkinBean {
	private String filePath;
	private long realStartTime;
	private long realEndTime;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getRealStartTime() {
		return realStartTime;
	}

	public void setRealStartTime(long realStartTime) {
		this.realStartTime = realStartTime;
	}

	public long getRealEndTime() {
		return realEndTime;
	}

	public void setRealEndTime(long realEndTime) {
		this.realEndTime = realEndTime;
	}
}
