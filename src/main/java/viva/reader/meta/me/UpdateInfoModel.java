/*
 * Serializable bean built from a JSON object with an upd flag, version, url, msg, type, dataType
 * and an optional picList array of strings. The fields are written only by the constructor and
 * exposed through getters.
 */
package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean upd;
	private String version;
	private String url;
	private String msg;
	private int type;
	private int dataType;
	private ArrayList<String> picList;

	public UpdateInfoModel(JSONObject json) {
		// A null object leaves upd false and the strings and picList null.
		if (json == null) {
			return;
		}
		upd = json.optBoolean("upd");
		version = json.optString("version");
		url = json.optString("url");
		msg = json.optString("msg");
		type = json.optInt("type");
		dataType = json.optInt("dataType");
		JSONArray pics = json.optJSONArray("picList");
		// picList is created only when the key holds an array. A missing key leaves getPicList
		// returning null, while an empty array yields an empty list, so callers must check for
		// null.
		if (pics != null) {
			picList = new ArrayList<String>();
			for (int i = 0; i < pics.length(); i++) {
				// Each element is read as text, so a numeric element such as 3 is stored as "3".
				picList.add(pics.optString(i));
			}
		}
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public boolean isUpd() {
		return upd;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getMsg() {
		return msg;
	}

	public int getType() {
		return type;
	}

	public int getDataType() {
		return dataType;
	}
}
