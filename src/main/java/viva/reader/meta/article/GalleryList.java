/*
 * Builds a list of gallery picture items from a JSON array, one GalleryListItem per element in
 * order; a non-object element makes getJSONObject throw JSONException out of the constructor.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *图集文章列表
 */
public class GalleryList extends ArrayList<GalleryListItem> implements Serializable{

	private static final long serialVersionUID = -7186935971403806786L;
	
	/**
	 * 通过json构造
	 * @param array
	 * @throws JSONException 
	 */
	public GalleryList(JSONArray array) throws JSONException {
		
		for(int index = 0; index < array.length(); index++){
			
			this.add(new GalleryListItem(array.getJSONObject(index)));
			
		}
		
	}
}
