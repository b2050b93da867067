/*
 * Holds a live tag's numeric id and its display name.
 */
package viva.reader.liveroom.bean;

public class LiveTag {

	public int tagId;
	public String tagName;
	
	public LiveTag(int tagId, String tagName) {
		this.tagId = tagId;
		this.tagName = tagName;
	}
	
}
