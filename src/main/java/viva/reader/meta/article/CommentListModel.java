/*
 * Comment data parsed from JSON through two separate constructors. A JSONArray fills the comment
 * list and leaves the count 0, while a JSONObject fills only the count and leaves the list null.
 * The no-argument constructor gives an empty list and a count of 0. Parse errors are printed and
 * swallowed, so a model always comes back, possibly partial.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListModel implements Serializable {
	private static final long serialVersionUID = 3321837350425497209L;
	private List<CommentItem> mCommentList;

	public List<CommentItem> getCommentList() {
		return mCommentList;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	private int mCommentCount;

	public CommentListModel() {
		if (null == mCommentList)
			mCommentList = new ArrayList<CommentListModel.CommentItem>();
	}

	/**
	 * Only nickname, content and createdAt are read from each element; id, uid, type, magId and
	 * commentConunt keep their defaults. The first element with a missing or mistyped key stops
	 * the loop, and the items before it remain. For example, if the second of three entries lacks
	 * "content", the list holds one item.
	 */
	public CommentListModel(JSONArray array) {
		mCommentList = new ArrayList<CommentListModel.CommentItem>(
				array.length());
		JSONObject jsonObject = null;
		try {
			for (int i = 0; i < array.length(); i++) {
				CommentItem item = new CommentItem();

				jsonObject = array.getJSONObject(i);
				item.nickname = jsonObject.getString("nickname");
				item.content = jsonObject.getString("content");
				item.createdAt = jsonObject.getLong("createdAt");

				mCommentList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getCommentList returns null for a model built here; a missing or non-integer commentCount
	 * leaves the count at 0.
	 */
	public CommentListModel(JSONObject object) {

		try {
			mCommentCount = object.getInt("commentCount");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields are package-private so the outer constructor can fill them directly without setters.
	 */
	public static class CommentItem implements Serializable {
		int id;
		String uid;
		String nickname;
		int type;
		int magId;
		String content;
		long createdAt;
		int commentConunt;

		public int getMagId() {
			return magId;
		}

		public void setMagId(int magId) {
			this.magId = magId;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
		}

		public int getId() {
			return id;
		}

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public int getType() {
			return type;
		}

		/**
		 * Returns the same field as getMagId.
		 */
		public int getObjId() {
			return magId;
		}

		public String getContent() {
			return content;
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public int getCommentConunt() {
			return commentConunt;
		}

		public void setCommentConunt(int commentConunt) {
			this.commentConunt = commentConunt;
		}

	}

}
