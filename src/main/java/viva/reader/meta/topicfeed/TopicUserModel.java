/*
 * Serializable bean for a topic-feed user: a uid, a head icon string and a status, each with a
 * plain getter and setter.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;

public class TopicUserModel implements Serializable {
	private int uid;
	private String headIcon;
	private int status;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
