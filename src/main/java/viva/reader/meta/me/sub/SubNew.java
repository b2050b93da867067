/*
 * Holds the same subscription entry shape as SubAll, with a wider type range (0 to 5 per the field
 * notes) and an extra in-memory read flag. The Parcel layout is identical: seven ints, a
 * three-slot boolean array, then seven strings. writeToParcel must stay in step with
 * CREATOR.createFromParcel. The read flag is not part of that layout, and equality compares both
 * id and magId.
 */
package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubNew implements Parcelable{

	int id;// int 频道id/专辑id
	int type;// 0:频道 1:专辑 2:直播 3:直播预告 4:文章 5:专题
	int uid; // int 频道/专辑/直播id
	int subCount;// int 订阅数
	int createdAt;// int 创建时间
	int lastUpdate;// int最近更新时间
	int magId;// int 如果是专辑，专辑内最小的杂志id
	boolean isSubscribed;// boolean 是否已经订阅
	boolean isUpdated;// boolean 是否更新
	boolean isMark;// boolean 是否置顶

	String name;// string 频道/专辑名称
	String cover;// string 封面大图
	String logo;// string 封面小图
	String desc;// string 简介
	String caption;// string 频道/专辑标语
	String downType;// string 图标类型（num：数字、new：新文章、updated：推荐更新）
	String url;

	/**
	 * Kept only in memory. writeToParcel skips this flag, so every SubNew rebuilt by CREATOR
	 * starts with false regardless of the sender's value.
	 */
	boolean isReadType = false;

	public void setReadType(boolean isreadType) {
		this.isReadType = isreadType;
	}

	public boolean getReadeType() {
		return isReadType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getSubCount() {
		return subCount;
	}

	public void setSubCount(int subcount) {
		this.subCount = subcount;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	public int getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(int lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getMagId() {
		return magId;
	}

	public void setMagId(int magId) {
		this.magId = magId;
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDownType() {
		return downType;
	}

	public void setDownType(String downType) {
		this.downType = downType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Static accessor for CREATOR; both give the same single instance.
	 */
	public static Parcelable.Creator<SubNew> getCreator() {
		return CREATOR;
	}

	/** Parcelable protocol */
	public static final Parcelable.Creator<SubNew> CREATOR = new Parcelable.Creator<SubNew>() {

		@Override
		public SubNew createFromParcel(Parcel src) {
			SubNew news = new SubNew();
			news.id = src.readInt();
			news.type = src.readInt();
			news.uid = src.readInt();
			news.subCount = src.readInt();
			news.createdAt = src.readInt();
			news.lastUpdate = src.readInt();
			news.magId = src.readInt();
			// Must be length three to match the array written in writeToParcel.
			// Parcel.readBooleanArray throws on a length mismatch, so adding a flag means changing
			// both sides.
			boolean[] bools = new boolean[3];
			src.readBooleanArray(bools);
			news.isSubscribed = bools[0];
			news.isUpdated = bools[1];
			news.isMark = bools[2];
			// Strings follow the booleans in the written order: name, cover, logo, desc, caption,
			// downType, url.
			news.name = src.readString();
			news.cover = src.readString();
			news.logo = src.readString();
			news.desc = src.readString();
			news.caption = src.readString();
			news.downType = src.readString();
			news.url = src.readString();
			return news;
		}

		@Override
		public SubNew[] newArray(int size) {
			return new SubNew[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with createFromParcel above. Reordering or inserting on one
		// side only shifts every later field; for example, a new int written before id would be
		// read back as id.
		dest.writeInt(this.id);
		dest.writeInt(this.type);
		dest.writeInt(this.uid);
		dest.writeInt(this.subCount);
		dest.writeInt(this.createdAt);
		dest.writeInt(this.lastUpdate);
		dest.writeInt(this.magId);
		dest.writeBooleanArray(new boolean[] { this.isSubscribed,
				this.isUpdated, this.isMark });
		dest.writeString(this.name);
		dest.writeString(this.cover);
		dest.writeString(this.logo);
		dest.writeString(this.desc);
		dest.writeString(this.caption);
		dest.writeString(this.downType);
		dest.writeString(this.url);
	}

	/**
	 * Equality here is keyed on both id and magId, so two different ids that share a magId (for
	 * example both 0) do not compare equal. A non-null argument of another type throws
	 * ClassCastException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			// Object.equals on null yields false.
			return super.equals(o);
		} else {
			SubNew sa = (SubNew) o;
			// For example, ids 7 and 7 with magIds 0 and 12 are not equal here and fall through to
			// identity comparison, which is false for distinct objects.
			if (sa.id == this.id && sa.magId == this.magId) {
				return true;
			} else {
				return super.equals(o);
			}
		}
	}
}
