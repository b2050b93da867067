/*
 * Turns the "skinList" array of a JSON object into a list of SkinBean entries, each with a start
 * time, an end time and a file path. The JSON constructor parses at once, and getSkinList returns
 * that list. If the no-argument constructor was used, or the key is missing, getSkinList returns
 * null.
 */
package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.bean.SkinBean;

public class SkinListModel {

	private JSONArray skinArray;
	private ArrayList<SkinBean> skins;

	public SkinListModel() {
	}

	public SkinListModel(JSONObject object) {
		try {
			skinArray=object.getJSONArray("skinList");
			if(skinArray!=null){
				parseSkins(skinArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseSkins(JSONArray array) {
		skins=new ArrayList<SkinBean>();
		// An entry that lacks any of the three keys is skipped, and the other entries still parse.
		for(int i=0;i<array.length();i++){
			try {
				SkinBean bean=new SkinBean();
				bean.setRealStartTime(array.getJSONObject(i).getLong("realStartTime"));
				bean.setRealEndTime(array.getJSONObject(i).getLong("realEndTime"));
				bean.setFilePath(array.getJSONObject(i).getString("filePath"));
				skins.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<SkinBean> getSkinList() {
		return skins;
	}

}
