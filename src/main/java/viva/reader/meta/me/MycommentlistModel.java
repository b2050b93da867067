/*
 * Turns a comment-list response into MycommentModel items read from its "data" array. If "data" is
 * missing, the JSONException is printed and list stays null, so callers must check getList for
 * null.
 */
package viva.reader.meta.me;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论列表
 */
public class MycommentlistModel {

    private JSONArray  array ;
    private ArrayList<MycommentModel> list;//列表
    
    public MycommentlistModel() {
	}
    
    public MycommentlistModel(JSONObject obj) {
    	/**
		 *  data [
		 *      ■  nickname  String	   1	用户昵称
	             ■  createdAt	Long	1	创建时间
	             ■  content	String	1	评论内容
	             ■  title	String	1	动态标题
	             ■  url	String	1	动态订阅
			]
		 */
    	try {
			this.array =	obj.getJSONArray("data");
			if(null!=array){
				getArrayList(array);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each item is read with strict getters inside its own try, so an item lacking any of the nine
	 * keys is skipped and the rest are kept. For example, three items where the second has no
	 * tagId give a list of two.
	 */
	private void getArrayList(JSONArray array){
		list = new ArrayList<MycommentModel>();
		for(int i=0;i<array.length(); i++){
			try {
				MycommentModel model = new MycommentModel();
				model.setNickName(array.getJSONObject(i).getString("nickname"));
				model.setCreatedAt(array.getJSONObject(i).getLong("createdAt"));
				model.setContent(array.getJSONObject(i).getString("content"));
				model.setTitle(array.getJSONObject(i).getString("title"));
				model.setUrl(array.getJSONObject(i).getString("url"));
				model.setType(array.getJSONObject(i).getString("type"));
				model.setSname(array.getJSONObject(i).getString("sname"));
				model.setMag_actile_id(array.getJSONObject(i).getString("aid"));
				model.setTagId(array.getJSONObject(i).getString("tagId"));
				list.add(model);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	public ArrayList<MycommentModel> getList() {
		return list;
	}

	public void setList(ArrayList<MycommentModel> list) {
		this.list = list;
	}
	
}
