package viva.reader.home.bean;

import java.util.ArrayList;

/**
 * A media category with the media listed under it, read by Gson.
 */
public class MediaCategoryEntry {
	private int id;
	private String name;
	private ArrayList<MediaCategoryEntyItem> items;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the category came without items; FilterFragmentModel skips such categories.
	 */
	public ArrayList<MediaCategoryEntyItem> getItems() {
		return items;
	}
}
