/*
 * Holds a topic's follower count, a follow flag and a list of follower users.
 * TopicGetContentModel's JSON constructor fills it through the setters and leaves userModelList
 * null when there is no "users" array.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicFollowInfoModel  implements Serializable{

	private int followCount;
	private int follow;
	private ArrayList<TopicUserModel> userModelList;
	
	public TopicFollowInfoModel(int followCount, int follow, ArrayList<TopicUserModel> userModelList) {
		super();
		this.followCount = followCount;
		this.follow = follow;
		this.userModelList = userModelList;
	}

	public TopicFollowInfoModel() {
		super();
	}

	public int getFollowCount() {
		return followCount;
	}
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
	public int getFollow() {
		return follow;
	}
	public void setFollow(int follow) {
		this.follow = follow;
	}
	public ArrayList<TopicUserModel> getUserModelList() {
		return userModelList;
	}
	public void setUserModelList(ArrayList<TopicUserModel> userModelList) {
		this.userModelList = userModelList;
	}
}
