/*
 * Parses magshow magazine items from JSON, either one object into its fields or an array into a
 * list of items. It is Serializable so whole items and their lists can be passed on together.
 */
package viva.reader.bean.magshow;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagshowMagzineItem implements Serializable{

	/**
	 * 权限，个人可见
	 */
	public final static int PERMISSION_SELF=1;
	/**
	 * 权限，所有人可见
	 */
	public final static int PERMISSION_ALL=2;
	private int id;
	private String mLogoUrl;
	private String mMagTitle;
	private long mMagDate;
	private String mXmlPath;
	private String mSharePath;
	private int mMagStatus;
	private int type;
	/**
	 * Filled only by the array constructor; items built from a single object leave it null.
	 */
	private ArrayList<MagshowMagzineItem> list;
	public MagshowMagzineItem(){

	}
	/**
	 * This instance serves only as a container: its own fields stay at defaults and the parsed
	 * items go into list.
	 */
	public MagshowMagzineItem(JSONArray array){

		// A null array leaves list null, so getMaglist returns null rather than an empty list.
		if ( array  != null){
			list = new ArrayList<MagshowMagzineItem>();
			for (int i = 0; i < array.length(); i++){
				try {
					JSONObject jsonObject = (JSONObject)array.get(i);
					// The item constructor catches its own JSON errors, so a malformed entry is
					// still added with partial fields.
					MagshowMagzineItem item = new MagshowMagzineItem(jsonObject);
					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads logo, id, title, status, xmlPath, sharePath, type, createAt in that order and stops at
	 * the first failure; with "sharePath" missing, everything through xmlPath is set while type
	 * and date stay 0.
	 */
	public MagshowMagzineItem(JSONObject jsonObject) {
		try{
		this.mLogoUrl = jsonObject.getString("logo");
		this.id = jsonObject.getInt("id");
		this.mMagTitle = jsonObject.getString("title");
		this.mMagStatus = jsonObject.getInt("status");
		this.mXmlPath = jsonObject.getString("xmlPath");
		this.mSharePath = jsonObject.getString("sharePath");
		this.type = jsonObject.getInt("type");
		// Stored as a long exactly as sent; no unit conversion is applied.
		this.mMagDate = jsonObject.getLong("createAt");
		}catch (JSONException e) {
			 e.printStackTrace();
		}

	}
	public ArrayList<MagshowMagzineItem > getMaglist(){
		return list;
	}
	public String getmLogoUrl() {
		return mLogoUrl;
	}

	public void setmLogoUrl(String mLogoUrl) {
		this.mLogoUrl = mLogoUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getmMagTitle() {
		return mMagTitle;
	}

	public void setmMagTitle(String mMagTitle) {
		this.mMagTitle = mMagTitle;
	}

	public long getmMagDate() {
		return mMagDate;
	}

	public void setmMagDate(long mMagDate) {
		this.mMagDate = mMagDate;
	}

	public int getmMagStatus() {
		return mMagStatus;
	}

	public void setmMagStatus(int mMagStatus) {
		this.mMagStatus = mMagStatus;
	}

	public String getmXmlPath() {
		return mXmlPath;
	}

	public void setmXmlPath(String mXmlPath) {
		this.mXmlPath = mXmlPath;
	}

	public String getmSharePath() {
		return mSharePath;
	}

	public void setmSharePath(String mSharePath) {
		this.mSharePath = mSharePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
