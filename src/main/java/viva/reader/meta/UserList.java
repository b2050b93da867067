/*
 * Parses a JSON page of users into Community_friendsList entries with nested goods items, plus
 * paging fields: count, status, and old and new timestamps. Every read uses opt methods, so absent
 * keys yield 0 or "" instead of throwing. A null JSON object leaves all defaults, including an
 * empty list.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_friendsList_Goods;

//用户列表类
public class UserList implements Serializable {
	int count;
	long oldTimestamp;
	long newTimestamp;
	int status;
	/**
	 * Starts non-null, so getLists returns an empty list when json is null or "userList" is
	 * missing.
	 */
	List<Community_friendsList> lists = new ArrayList<Community_friendsList>();

	public UserList(JSONObject json) {
		if (json == null) {
			return;
		}
		if (json != null) {
			this.setCount(json.optInt("count"));
			this.setStatus(json.optInt("status"));
			this.setOldTimestamp(json.optLong("oldTimestamp"));
			this.setNewTimestamp(json.optLong("newTimestamp"));
			JSONArray array = json.optJSONArray("userList");
			// The null check in the condition skips the loop when "userList" is absent.
			for (int i = 0; array != null && i < array.length(); i++) {
				Community_friendsList friendsList = new Community_friendsList();
				JSONObject obj = array.optJSONObject(i);
				// User fields come from a nested "user" object inside each array entry, not from
				// the entry itself.
				JSONObject userobj = obj.optJSONObject("user");
				int uid = userobj.optInt("uid");
				String NickName = userobj.optString("nickName");
				int lvl = userobj.optInt("lvl");
				String headIcon = userobj.optString("headIcon");
				ArrayList<Community_friendsList_Goods> Goodslists = new ArrayList<Community_friendsList_Goods>();
				// "goods" is optional; without it the user gets an empty goods list.
				JSONArray array2 = userobj.optJSONArray("goods");
				if (array2 != null) {
					for (int j = 0; j < array2.length(); j++) {
						// Each goods element supplies id, type and img, with 0 or "" when a key is
						// absent.
						int id = array2.optJSONObject(j).optInt("id");
						int type = array2.optJSONObject(j).optInt("type");
						String img = array2.optJSONObject(j).optString("img");
						Community_friendsList_Goods goodslist = new Community_friendsList_Goods(
								id, type, img);
						Goodslists.add(goodslist);
					}
				}
				// title and status here are per-user values and are separate from the page-level
				// status set above.
				String title = userobj.optString("title");
				int status = userobj.optInt("status");
				friendsList.setUid(uid);
				friendsList.setNickName(NickName);
				friendsList.setLvl(lvl);
				friendsList.setHeadIcon(headIcon);
				friendsList.setGoods(Goodslists);
				friendsList.setTitle(title);
				friendsList.setStatus(status);
				lists.add(friendsList);
			}
			// Assigns back the same list the loop filled.
			this.setLists(lists);
		}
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

	public List<Community_friendsList> getLists() {
		return lists;
	}

	public void setLists(List<Community_friendsList> lists) {
		this.lists = lists;
	}

}
