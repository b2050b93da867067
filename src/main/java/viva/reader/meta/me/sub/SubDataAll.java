/*
 * Adds a SubAll list to SubData. When no list was set, the getter returns a new empty list that is
 * not stored.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

/**
 * 所有杂志
 */
public class SubDataAll extends SubData{

	ArrayList<SubAll>allList;

	public ArrayList<SubAll> getAllList() {
		return allList!=null ? allList : new ArrayList<SubAll>();
	}

	public void setAllList(ArrayList<SubAll> allList) {
		this.allList = allList;
	}
	
}
