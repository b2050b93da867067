/*
 * Serializable holder of a type code, a user count and a list of liker avatars. userCount is
 * stored separately and is not kept in step with the list's size.
 */
package viva.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {
	private int type;
	private int userCount;
	private ArrayList<LikeUserImg> likeUserList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public ArrayList<LikeUserImg> getLikeUserList() {
		return likeUserList;
	}

	public void setLikeUserList(ArrayList<LikeUserImg> likeUserList) {
		this.likeUserList = likeUserList;
	}
}
