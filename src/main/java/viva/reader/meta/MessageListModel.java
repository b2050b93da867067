/*
 * Parses one page of user messages from a JSON response into MessageBean objects plus paging data:
 * total count, status, oldest and newest timestamps, and unread count. The constructor reads the
 * top-level fields, then hands the "messageList" array to getArrayList to build the beans.
 */
package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.bean.message.MessageBean;

public class MessageListModel {
	private ArrayList<MessageBean> messageList;
	private int count;
	private int status;
	private long oldTimestamp;
	private long newTimestamp;
	private int unreadCount;

	/**
	 * Raw message array, kept after parsing.
	 */
	private JSONArray array;

	public MessageListModel(JSONObject json) {
		try {
			// These getX calls are strict, so a missing or mistyped key throws. The catch then
			// leaves every later field at its default, and messageList null. For example, without
			// "status", count is set but the timestamps and unreadCount stay 0.
			this.array = json.getJSONArray("messageList");
			this.setCount(json.getInt("count"));
			this.setStatus(json.getInt("status"));
			this.setOldTimestamp(json.getLong("oldTimestamp"));
			this.setNewTimestamp(json.getLong("newTimestamp"));
			this.setUnreadCount(json.getInt("unreadCount"));
			if (array != null)
				getArrayList(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always replaces messageList with a new list. Array slots that are not JSON objects are
	 * skipped, so the list can be shorter than the array. Missing keys inside a message fall back
	 * to the opt defaults: 0 for numbers and "" for strings.
	 */
	private void getArrayList(JSONArray array) {
		messageList = new ArrayList<MessageBean>();
		for (int i = 0; i < array.length(); i++) {
			MessageBean bean = new MessageBean();
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				bean.setId(json.optInt("id"));
				bean.setMessageId(json.optString("messageId"));
				bean.setContent(json.optString("content"));
				bean.setCategory(json.optInt("category"));
				bean.setType(json.optInt("type"));
				bean.setObjectId(json.optString("objectId"));
				bean.setObjectType(json.optInt("objectType"));
				bean.setCommentId(json.optString("commentId"));
				bean.setSecondCommentId(json.optString("secondCommentId"));
				bean.setObjectContent(json.optString("objectContent"));
				bean.setCommentContent(json.optString("commentContent"));
				bean.setSecondCommentContent(json
						.optString("secondCommentContent"));
				bean.setUid(json.optInt("uid"));
				bean.setRelevantUid(json.optInt("relevantUid"));
				bean.setRelevantUserName(json.optString("relevantUserName"));
				bean.setRelevantHeadIcon(json.optString("relevantHeadIcon"));
				// A long, since createTime may exceed the int range.
				bean.setCreateTime(json.optLong("createTime"));
				bean.setStatus(json.optInt("status"));
				bean.setTagId(json.optString("tagId"));
				bean.setLinkId(json.optString("linkId"));
				bean.setMagId(json.optString("magId"));
				bean.setPageNum(json.optString("pageNum"));
				bean.setCorner(json.optInt("corner"));
				bean.setObjectImg(json.optString("objectImg"));
				bean.setVideoUrl(json.optString("videoUrl"));
				bean.setVideoDuration(json.optString("videoDuration"));
				bean.setObjectOwnerName(json.optString("objectOwnerName"));
				bean.setObjectOwnerHeadIcon(json
						.optString("objectOwnerHeadIcon"));
				bean.setObjectOwnerId(json.optInt("objectOwnerId"));
				bean.setObjectOwnerUserType(json.optInt("objectOwnerUserType"));
				bean.setDynamicOperationType(json.optInt("dynamicOperationType"));
				messageList.add(bean);
			}
		}
	}

	/**
	 * Null when the constructor failed before reaching getArrayList.
	 */
	public ArrayList<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(ArrayList<MessageBean> messageList) {
		this.messageList = messageList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getOldTimestamp() {
		return oldTimestamp;
	}

	public void setOldTimestamp(long oldTimestamp) {
		this.oldTimestamp = oldTimestamp;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
