/*
 * Plain contact record whose identity is its uid alone. Both equals methods compare uid and
 * hashCode returns it, so nickname or icon changes don't affect set or map lookups. getTarget
 * hands nickName to the inherited index bean.
 */
package viva.reader.bean;

import java.io.Serializable;
import java.util.List;

import viva.reader.indexLib.IndexBar.bean.BaseIndexPinyinBean;
import viva.reader.meta.community.Goods;

/**
 * A community user that can be @-mentioned, indexed by nickname in the contact list; two entries
 * are the same contact when their uid is equal.
 */
public class ContactsInfo extends BaseIndexPinyinBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int uid;
	private String nickName;
	private String headIcon;
	private int lvl;
	private String title;
	private int status;
	private List<Goods> goods;

	@Override
	public String getTarget() {
		return nickName;
	}

	/**
	 * A null argument gives false, and no field other than uid is compared.
	 */
	public boolean equals(ContactsInfo other) {
		return other != null && other.uid == uid;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ContactsInfo && equals((ContactsInfo) other);
	}

	/**
	 * Returning uid keeps equal contacts in the same hash bucket; two entries with uid 42 both
	 * hash to 42 and are equal.
	 */
	@Override
	public int hashCode() {
		return uid;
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

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
