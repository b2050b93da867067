/*
 * Parses a two-element JSON array of subscription groups. Element 0 becomes a SubDataNew with
 * SubNew items, and element 1 becomes a SubDataAll with SubAll items. Each group reads id,
 * childrenCount, name and seq, then walks its "subscribes" array and copies the same seventeen
 * fields into each item. One try block covers both groups, so the first JSONException ends all
 * parsing: any group already built keeps what it had, and later groups stay null. A null array
 * leaves both groups null.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_Model{

	private SubDataNew subDataNew;
	private SubDataAll subDataAll;
	
	/**
	 * Starts true and the constructor never changes it; only setSub does.
	 */
	private boolean sub=true;		//是否订阅
	
	public Sub_Model(JSONArray jsonArray){
		
		if(jsonArray!=null){
			try{
				// getJSONObject throws for a missing index or a non-object element. A one-element
				// array therefore ends parsing before group 1 is read.
				JSONObject newData=jsonArray.getJSONObject(0);
				if(newData!=null){
					subDataNew=new SubDataNew();
					
					subDataNew.id=newData.getInt("id");
					subDataNew.childrenCount=newData.getInt("childrenCount");
					subDataNew.name=newData.getString("name");
					subDataNew.seq=newData.getInt("seq");
					// The list is created before the loop, so an empty "subscribes" array gives an
					// empty, non-null newList.
					subDataNew.newList=new ArrayList<SubNew>();
					
					// A missing "subscribes" key throws here, which leaves subDataNew with its
					// header fields, an empty list and no group 1.
					JSONArray array=newData.getJSONArray("subscribes");
					for(int i=0;i<array.length();i++){
						JSONObject newChild=array.getJSONObject(i);
						
						SubNew sn=new SubNew();
						sn.id=newChild.getInt("id");
						sn.type=newChild.getInt("type");
						sn.uid=newChild.getInt("uid");
						sn.subCount=newChild.getInt("subCount");
						sn.createdAt=newChild.getInt("createdAt");
						sn.lastUpdate=newChild.getInt("lastUpdate");
						sn.magId=newChild.getInt("magId");
						sn.isSubscribed=newChild.getBoolean("isSubscribed");
						sn.isUpdated=newChild.getBoolean("isUpdated");
						sn.isMark=newChild.getBoolean("isMark");
						sn.name=newChild.getString("name");
						sn.cover=newChild.getString("cover");
						sn.logo=newChild.getString("logo");
						sn.desc=newChild.getString("desc");
						sn.caption=newChild.getString("caption");
						sn.downType=newChild.getString("downType");
						sn.url=newChild.getString("url");
						
						subDataNew.newList.add(sn);
					}
				}

				
				// Reached only when group 0 parsed without an exception.
				JSONObject allData=jsonArray.getJSONObject(1);
				if(allData!=null){
					subDataAll=new SubDataAll();
					
					subDataAll.id=allData.getInt("id");
					subDataAll.childrenCount=allData.getInt("childrenCount");
					subDataAll.name=allData.getString("name");
					subDataAll.seq=allData.getInt("seq");
					// As in group 0, an empty "subscribes" array still leaves a non-null, empty
					// allList.
					subDataAll.allList=new ArrayList<SubAll>();
					
					JSONArray array=allData.getJSONArray("subscribes");
					for(int i=0;i<array.length();i++){
						JSONObject newChild=array.getJSONObject(i);
						
						SubAll sn=new SubAll();
						sn.id=newChild.getInt("id");
						sn.type=newChild.getInt("type");
						sn.uid=newChild.getInt("uid");
						sn.subCount=newChild.getInt("subCount");
						sn.createdAt=newChild.getInt("createdAt");
						sn.lastUpdate=newChild.getInt("lastUpdate");
						sn.magId=newChild.getInt("magId");
						sn.isSubscribed=newChild.getBoolean("isSubscribed");
						sn.isUpdated=newChild.getBoolean("isUpdated");
						sn.isMark=newChild.getBoolean("isMark");
						sn.name=newChild.getString("name");
						sn.cover=newChild.getString("cover");
						sn.logo=newChild.getString("logo");
						sn.desc=newChild.getString("desc");
						sn.caption=newChild.getString("caption");
						sn.downType=newChild.getString("downType");
						sn.url=newChild.getString("url");
						
						subDataAll.allList.add(sn);
					}
				}

				
			}catch(JSONException e){
				// The exception is only printed, so callers must null-check both getters.
				e.printStackTrace();
			}

			
		}
		
	}

	public boolean isSub() {
		return sub;
	}

	public void setSub(boolean sub) {
		this.sub = sub;
	}

	public SubDataNew getSubDataNew() {
		return subDataNew;
	}

	public void setSubDataNew(SubDataNew subDataNew) {
		this.subDataNew = subDataNew;
	}

	public SubDataAll getSubDataAll() {
		return subDataAll;
	}

	public void setSubDataAll(SubDataAll subDataAll) {
		this.subDataAll = subDataAll;
	}
	
}
