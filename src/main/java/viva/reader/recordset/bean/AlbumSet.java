/*
 * Bean for one album set. The JSON constructor copies each key into the field of the same name.
 * equals and hashCode look only at id, so two beans with the same id match in lists and hash-based
 * collections whatever their other fields hold, and the selected flag can change without changing
 * which set a bean matches.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An album set (a user's collection of articles), read from the server by Gson or from a
 * template's JSON.
 */
public class AlbumSet implements Serializable {
	/**
	 * Java serialization checks this value, so keeping it fixed lets earlier serialized copies
	 * still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private String title;
	private String subtitle;
	private String img;
	private String createName;
	private long time;
	private String tagId;
	private String price;
	private int usable;
	private int count;
	private int collectionArticleNum;
	private int itemType;
	/**
	 * Has a setter and is not part of equals, so toggling it never changes which set a bean
	 * equals.
	 */
	private boolean selected;

	public AlbumSet() {
	}

	/**
	 * A null json leaves every field at its default: null strings, zero numbers and false. A
	 * missing key gives org.json's fallback instead, "" for strings and 0 or false for the rest,
	 * so two beans built from JSON without an id both get id "" and are then equal.
	 */
	public AlbumSet(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id");
		type = json.optInt("type");
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		img = json.optString("img");
		createName = json.optString("createName");
		time = json.optLong("time");
		tagId = json.optString("tagId");
		price = json.optString("price");
		usable = json.optInt("usable");
		count = json.optInt("count");
		collectionArticleNum = json.optInt("collectionArticleNum");
		itemType = json.optInt("itemType");
		selected = json.optBoolean("selected");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public long getTime() {
		return time;
	}

	public String getTagId() {
		return tagId;
	}

	public String getPrice() {
		return price;
	}

	public int getUsable() {
		return usable;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCollectionArticleNum() {
		return collectionArticleNum;
	}

	public void setCollectionArticleNum(int collectionArticleNum) {
		this.collectionArticleNum = collectionArticleNum;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** One set is the same set as another of its id: the lists find and remove a set by a bean that holds only the id. */
	@Override
	public boolean equals(Object o) {
		// For example, a bean holding only id "7" equals a fully filled bean with id "7". A bean
		// whose id is null equals only itself, because the id != null test fails before any
		// comparison.
		return o == this || o instanceof AlbumSet && id != null && id.equals(((AlbumSet) o).id);
	}

	@Override
	public int hashCode() {
		// Keeps the hash consistent with equals: beans with the same id get the same hash, and a
		// null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
