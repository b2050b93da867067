/*
 * Holds one search keyword: id, display name, extra text, weight and a mark flag. The JSON
 * constructor requires id, name, isMark and ext, and throws JSONException when any of them is
 * missing or mistyped. Weight is never read from JSON and stays 0 unless setWeight is called.
 */
package viva.reader.meta.search;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyModel {
	public SearchKeyModel(JSONObject jsonobject) throws JSONException {
		setId(jsonobject.getInt("id"));
		setName(jsonobject.getString("name"));
		setMark(jsonobject.getBoolean("isMark"));
		setExt(jsonobject.getString("ext"));
	}
	

	public SearchKeyModel() {
	}
	/**
	 * Unboxes isMark, so passing a null Boolean throws NullPointerException. The id stays 0.
	 */
	public SearchKeyModel(String name, Boolean isMark) {
		this.name = name;
		this.isMark = isMark;
	}
	int id;
	String name;
	String ext;
	int weight;
	boolean isMark;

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

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}


	public int getWeight() {
		return weight;
	}


	public void setWeight(int weight) {
		this.weight = weight;
	}
}
