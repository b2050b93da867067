/*
 * Parses one topic's detail JSON into plain fields. When a "followInfo" object is present, it also
 * builds a nested TopicFollowInfoModel holding a list of TopicUserModel entries. All values go
 * through the setters, so the result is a mutable Serializable holder.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicGetContentModel  implements Serializable{
	private String topicId;
	private String title;
	private String content;
	private int type;
	private int creatorUid;
	private TopicFollowInfoModel followInfoModel;
	/**
	 * Read from the "detailUrl" key.
	 */
	private String topicArticleUrl;
	private String img;
	private int isAnonymous;
	private int status;
	/**
	 * isAnonymous and status stay 0 here, since neither is a parameter.
	 */
	public TopicGetContentModel(String topicId, String title, String content,
			int type, int creatorUid, TopicFollowInfoModel followInfoModel,
			String topicArticleUrl, String img) {
		super();
		this.topicId = topicId;
		this.title = title;
		this.content = content;
		this.type = type;
		this.creatorUid = creatorUid;
		this.followInfoModel = followInfoModel;
		this.topicArticleUrl = topicArticleUrl;
		this.img = img;
	}

	/**
	 * A null obj leaves every field at its default. Only opt* reads are used, so a missing string
	 * key becomes "" and a missing number becomes 0.
	 */
	public TopicGetContentModel(JSONObject obj) {
		super();
		if (obj != null) {
			setContent(obj.optString("content"));
			setTopicId(obj.optString("topicId"));
			setTitle(obj.optString("title"));
			setTopicArticleUrl(obj.optString("detailUrl"));
			setType(obj.optInt("type"));
			setStatus(obj.optInt("status"));
			setCreatorUid(obj.optInt("creatorUid"));
			setImg(obj.optString("img"));
			setIsAnonymous(obj.optInt("isAnonymous"));

			JSONObject followInfo = obj.optJSONObject("followInfo");

			// followInfoModel stays null when "followInfo" is absent or not an object.
			if (followInfo != null) {
				TopicFollowInfoModel infoModel = new TopicFollowInfoModel();
				JSONArray users = followInfo.optJSONArray("users");

				if (users != null) {
					ArrayList<TopicUserModel> userModelList = new ArrayList<TopicUserModel>();
					// Non-object user entries are skipped, so the list can be shorter than the
					// array. An absent "users" array leaves the user list null, while followCount
					// and follow are still set.
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.optJSONObject(i);
						if (user != null) {
							TopicUserModel userModel = new TopicUserModel();
							userModel.setUid(user.optInt("uid"));
							userModel.setStatus(user.optInt("status"));
							userModel.setHeadIcon(user.optString("headIcon"));
							userModelList.add(userModel);

						}

					}
					infoModel.setUserModelList(userModelList);

				}
				infoModel.setFollowCount(followInfo.optInt("followCount"));
				infoModel.setFollow(followInfo.optInt("follow"));
				setFollowInfoModel(infoModel);
			}
		}

	}

	
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCreatorUid() {
		return creatorUid;
	}
	public void setCreatorUid(int creatorUid) {
		this.creatorUid = creatorUid;
	}
	public TopicFollowInfoModel getFollowInfoModel() {
		return followInfoModel;
	}
	public void setFollowInfoModel(TopicFollowInfoModel followInfoModel) {
		this.followInfoModel = followInfoModel;
	}

	public String getTopicArticleUrl() {
		return topicArticleUrl;
	}

	public void setTopicArticleUrl(String topicArticleUrl) {
		this.topicArticleUrl = topicArticleUrl;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}


	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
