/*
 * Serializable user record with an id, nickname, portrait, summary and subscribe flag. Of these
 * fields only the subscribe flag has a setter.
 */
package viva.reader.home.bean;

import java.io.Serializable;

public class FriendAndFansBean implements Serializable {
	private int uid;
	private String nickname;
	private String portrait;
	private String summary;
	private int isSubscribe;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getSummary() {
		return summary;
	}

	public int getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(int isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
}
