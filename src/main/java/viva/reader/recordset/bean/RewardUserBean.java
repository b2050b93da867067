/*
 * Bean of one user who gave a reward: uid, name, icon and reward time. It has only getters, so the
 * fields keep their defaults unless reflection fills them.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

public class RewardUserBean implements Serializable {
	private int uid;
	private String userName;
	private String userIcon;
	private long rewardTime;

	public int getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public long getRewardTime() {
		return rewardTime;
	}
}
