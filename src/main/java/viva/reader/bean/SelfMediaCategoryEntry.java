/*
 * Category from the media sort list, built from JSON by parse and read through getters.
 */
package viva.reader.bean;

import org.json.JSONObject;

public class SelfMediaCategoryEntry {
	private int id;
	private String name;
	private boolean defaultSubTag;

	/**
	 * Builds an entry from one category object of the media sort list.
	 */
	public static SelfMediaCategoryEntry parse(JSONObject json) {
		// The opt getters never throw on a missing key: a missing id gives 0, name gives an empty
		// string and defaultSubTag gives false. A null json throws.
		SelfMediaCategoryEntry entry = new SelfMediaCategoryEntry();
		entry.id = json.optInt("id");
		entry.name = json.optString("name");
		entry.defaultSubTag = json.optBoolean("defaultSubTag");
		return entry;
	}

	public boolean isDefaultSubTag() {
		return defaultSubTag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
