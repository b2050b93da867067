/*
 * Reads status, name and url from a JSON object into public fields; missing keys give 0 or empty
 * strings.
 */
package viva.reader.meta.me;

import org.json.JSONObject;

/**
 * 我的 商店入口MallInfo
 */
public class MallInfo {
	public int status;
	public String name;
	public String url;
	
	public void parseJson(JSONObject obj){
		status = obj.optInt("status");
		name =obj.optString("name");
		url = obj.optString("url");
	}
}
