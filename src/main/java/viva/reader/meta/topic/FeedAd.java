/*
 * Holds a feed ad slot read from JSON: its seq, the total weight of its ads, and the TopicBlock
 * entries built from "blockList". Any parse error is printed and stops filling the remaining
 * fields.
 */
package viva.reader.meta.topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAd {
	
	//sumWeight  总权重
	private int seq;
	private int sumWeight;
	private ArrayList feedAdList;
	
	public FeedAd(JSONObject jo){
		try{
			if(jo != null){
				// getInt throws if "seq" or "totalWeight" is missing or not numeric, so the rest
				// is skipped and feedAdList stays null.
				setSeq(jo.getInt("seq"));
				setSumWeight(jo.getInt("totalWeight"));
				if(jo.has("blockList")){
					// feedAdList is null unless "blockList" is present.
					feedAdList = new ArrayList();
					JSONArray json = jo.getJSONArray("blockList");
					if(json != null){
						for(int i = 0; i<json.length(); i++){
							feedAdList.add(new TopicBlock(json.getJSONObject(i),null));
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList getFeedAdList() {
		return feedAdList;
	}

	public int getSeq() {
		return seq;
	}

	public int getSumWeight() {
		return sumWeight;
	}

	public void setFeedAdList(ArrayList feedAdList) {
		this.feedAdList = feedAdList;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setSumWeight(int sumWeight) {
		this.sumWeight = sumWeight;
	}
	
}
