/*
 * Path and duration of one local video, as TCVideoEditerMgr fills it from the media store's DATA
 * and DURATION columns.
 */
package viva.reader.shortvideo.bean;

import java.io.Serializable;

public class TCVideoFileInfo implements Serializable {
	private String filePath;
	private long duration;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
