/*
 * Builds a card block from JSON by copying the block's id, name, template, count, link and flags.
 * It then turns each "items" entry into a TopicItem that also carries these block values. Parse
 * errors are logged as a warning and printed, which can leave the card partly filled.
 */
package viva.reader.meta.topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.Log;

public class CardAd extends TopicBlock{
	
	private int seq;
	private int isOptimize;
	private int  stypeid;
	public CardAd(JSONObject jo){
		try{
			setId(jo.optInt("id"));
			setName(jo.optString("name"));
			// The JSON key is spelled "templet".
			setTemplate(jo.optInt("templet"));
			setMore(jo.optString("more"));
			setCount(jo.optInt("count"));
			setLinkUrl(jo.optString("linkUrl"));
			setSeq(jo.optInt("seq"));
			setIsOptimize(jo.optInt("isOptimize"));
			setStypeid(jo.optInt("stypeid"));
			// Items are set only when the key exists; without it the block keeps the item list
			// TopicBlock already had.
			if (jo.has("items")) {
                JSONArray ja = jo.getJSONArray("items");
                ArrayList<TopicItem> filtedList = new ArrayList<TopicItem>();
				if (ja != null) {
					for (int j = 0; j < ja.length(); j++) {
                        // The header setters above must run first, because each item copies this
                        // block's name, more, id as a string, count, stypeid and isOptimize when
                        // it is built.
                        TopicItem item = new TopicItem(ja.getJSONObject(j), -999, getName(), getMore(),String.valueOf(getId()),getCount(),getStypeid(),getIsOptimize());
                        filtedList.add(item);
					}
				}
                setTopicItems(filtedList);
			}
			
		}catch(JSONException e){
			Log.w("CardAd","解析首选广告数据异常."); 
			e.printStackTrace();
		}
	}
  public int getIsOptimize() {
	return isOptimize;
}
public int getSeq() {
	return seq;
}
  public int getStypeid() {
		return stypeid;
	}
public void setIsOptimize(int isOptimize) {
	this.isOptimize = isOptimize;
}
public void setSeq(int seq) {
	this.seq = seq;
}
 public void setStypeid(int stypeid) {
	this.stypeid = stypeid;
}

}
