/*
 * Adds a SubNew list to SubData. When no list was set, the getter returns a new empty list that is
 * not stored.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

/**
 * 新杂志
 */
public class SubDataNew extends SubData{

	ArrayList<SubNew>newList;

	public ArrayList<SubNew> getNewList() {
		return newList!=null ? newList : new ArrayList<SubNew>();
	}

	public void setNewList(ArrayList<SubNew> newList) {
		this.newList = newList;
	}

}
