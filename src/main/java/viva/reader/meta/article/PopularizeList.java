/*
 * Wraps each object of a JSON array as a TopicItem, built with a second argument of 0, and keeps
 * them in array order; a malformed element throws to the caller.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import viva.reader.meta.topic.TopicItem;

/**
 * 推广list列表 
 */


 public class PopularizeList extends ArrayList<TopicItem> implements Serializable{
	  public PopularizeList(JSONArray ja) throws JSONException{
		  // 2 is only the starting capacity, and the list grows past it.
		  super(2);
			for(int j = 0; j < ja.length(); j++){
				TopicItem item = new TopicItem(ja.getJSONObject(j),0);
				this.add(item);
			}
		}
}
