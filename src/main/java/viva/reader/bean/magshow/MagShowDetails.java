/*
 * Plain data holder for one magshow record, filled from a JSON object or through setters. The JSON
 * constructor reads the fields in order and stops at the first missing or mistyped key.
 */
package viva.reader.bean.magshow;

import org.json.JSONException;
import org.json.JSONObject;

public class MagShowDetails {
private int id;
private String mXmlPath;
private String sharePath;
private int type;
private int status;
private int creatorUid;

public MagShowDetails(){
	
}
/**
 * Reads id, xmlPath, sharePath, type, status, creatorUid in that order; if, say, "type" is
 * missing, id and both paths are set while type, status and creatorUid stay 0.
 */
public MagShowDetails(JSONObject jsonObject){
	try{
	this.id = jsonObject.getInt("id");
	this.mXmlPath = jsonObject.getString("xmlPath");
	this.sharePath= jsonObject.getString("sharePath");
	this.type = jsonObject.getInt("type");
	this.status = jsonObject.getInt("status");
	this.creatorUid = jsonObject.getInt("creatorUid");
	}catch (JSONException e) {
		 e.printStackTrace();
	}
}
public String getSharePath() {
	return sharePath;
}
public void setSharePath(String sharePath) {
	this.sharePath = sharePath;
}
public int getCreatorUid() {
	return creatorUid;
}
public void setCreatorUid(int creatorUid) {
	this.creatorUid = creatorUid;
}
public int getStatus() {
	return status;
}
public void setStatus(int status) {
	this.status = status;
}
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
public String getmXmlPath() {
	return mXmlPath;
}
public void setmXmlPath(String mXmlPath) {
	this.mXmlPath = mXmlPath;
} 
public int getType() {
	return type;
}
public void setType(int type) {
	this.type = type;
}


}
