/*
 * Serializable record of an id and a name, both with getter and setter, plus an int hot flag.
 */
package viva.reader.member.bean;

import java.io.Serializable;

public class SortAndTagBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int hotFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the raw int rather than a boolean; this class has no setter for it.
	 */
	public int isHotFlag() {
		return hotFlag;
	}
}
