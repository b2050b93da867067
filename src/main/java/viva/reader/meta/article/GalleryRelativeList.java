/*
 * Parses a JSON array of related galleries into GalleryMeta entries in array order; a
 * JSONException from a non-object element propagates to the caller.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图集相关文章列表
 */
public class GalleryRelativeList extends ArrayList<GalleryMeta> implements Serializable{

	private static final long serialVersionUID = -8882472618400912067L;
	
	
	/**
	 * 通过json构造
	 * @param array
	 * @throws JSONException 
	 */
	public GalleryRelativeList(JSONArray array) throws JSONException {
		// Only presizes the backing array to 3; longer arrays still grow the list.
		super(3);
		for(int index = 0; index < array.length(); index++){
			
			this.add(new GalleryMeta(array.getJSONObject(index)));
			
		}
		
	}
}
