/*
 * Serializable bean for one entry of a friends list: a user's id, nickname, level, head icon,
 * title, friends value, follow time, goods, status, summary and user type. Two constructors fill
 * it, the longer one chaining to the shorter and then adding the two extra fields. Setters can
 * change part of the fields after that.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

public class Community_friendsList implements Serializable {
	/**
	 * A fixed serialization id keeps serialized copies readable while the fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	private int uid;
	private String nickName;
	private int lvl;
	private String headIcon;
	private String title;
	private int friends;
	private int followTime;
	private List<Community_friendsList_Goods> goods;
	private int status;
	private String summary;
	private int userType;

	public Community_friendsList() {
	}

	/**
	 * Passes nine values on to the shorter constructor, then sets followTime and summary, which
	 * that constructor leaves untouched. For example, followTime 5 and summary "x" end up stored
	 * here, while the nine-argument form would leave them at 0 and null.
	 */
	public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
			int followTime, List<Community_friendsList_Goods> goods, int status, String summary, int userType) {
		this(uid, nickName, lvl, headIcon, title, friends, goods, status, userType);
		this.followTime = followTime;
		this.summary = summary;
	}

	/**
	 * Leaves followTime at 0 and summary at null, so getSummary returns null for entries built
	 * this way.
	 */
	public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
			List<Community_friendsList_Goods> goods, int status, int userType) {
		this.uid = uid;
		this.nickName = nickName;
		this.lvl = lvl;
		this.headIcon = headIcon;
		this.title = title;
		this.friends = friends;
		this.goods = goods;
		this.status = status;
		this.userType = userType;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public List<Community_friendsList_Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Community_friendsList_Goods> goods) {
		this.goods = goods;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSummary() {
		return summary;
	}

	public int getUserType() {
		return userType;
	}
}
