/*
 * Serializable bean for a community user: uid, nickname, head icon, level, title, status and a
 * list of this package's Goods, each read and written through plain accessors with no checks.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

public class CommunityUserModel implements Serializable {
	private int uid;
	private String nickName;
	private String headIcon;
	private int lvl;
	private String title;
	private int status;
	/**
	 * Null until setGoods is called; the setter stores the caller's list reference itself rather
	 * than a copy.
	 */
	private List<Goods> goods;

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

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
