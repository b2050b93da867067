/*
 * Holds one ad parsed from JSON, together with its list of clickable entries from the items array,
 * each an AdFocus. Both classes are Serializable and keep only plain fields, so an AdItem can be
 * serialized with its entries. Parsing uses opt lookups, so missing keys leave empty strings and
 * zeros instead of throwing.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem implements Serializable {
	
	public static final int TYPE_SPLASH_AD = 10; // 启动图广告
	public static final int TYPE_BANNER_AD = 2;  // 焦点图广告
	public static final int TYPE_INSERT_PAGE_AD = 3;  // 插页广告
	public static final int TYPE_RECOMMEND_POSITION_AD=4;  // 推荐位广告
	public static final int TYPE_COVER_AD=5;  // 封面广告
	public static final int TYPE_BACK_COVER_AD=6;  // 封底广告
	public static final int TYPE_LOGIN_BIG_AD=9;  // 登陆大广告

	private String title;
	private String content;
	private String pic1;

	private int pagenumber;
	/**
	 * Raw type; the constructor fills it only with AdFocus, but setmAdItems accepts any list.
	 */
	private List adItems; // used for listing adItems
	
	private String id;   // 广告id
    private int position;

    /**
     * After construction the list is never null: a missing or non-array items value leaves it
     * empty, and an entry that is not an object is skipped, so items of three values with a number
     * in the middle yield two entries.
     */
    public AdItem(JSONObject jobject) {
    	this.id=jobject.optString( "id");
		this.title = jobject.optString( "title" );
		this.content=jobject.optString( "content" );
		this.pic1=jobject.optString( "pic1" );
		this.position=jobject.optInt( "position" );
		this.pagenumber=jobject.optInt( "pagenumber" );
		this.adItems= new ArrayList<AdFocus>();
		JSONArray array = jobject.optJSONArray("items");
		if (array!=null){
			for (int i = 0;i<array.length();i++){
				try {
					JSONObject j = array.getJSONObject(i);
					AdFocus adfocus = new AdFocus(j);
					adItems.add(adfocus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * One ad entry with public fields filled from a JSON object; nothing checks itemtype against
     * the TYPE_ constants.
     */
    public static class AdFocus implements Serializable {  
		public static final int TYPE_OPEN_MAG=0;
		public static final int TYPE_OUT_LINK=1;
		public static final int TYPE_TELEPHONE=2;
		public static final int TYPE_VIDEO=3;
		public static final int TYPE_AUDIO=4;
		public static final int TYPE_IN_LINK=5;
		public static final int TYPE_XK_DETAIL=6;
		public static final int TYPE_DOWNLOAD_XK=7;
		public static final int TYPE_TO_TOPIC = 8;
		
		public String itemid;
		public int itemtype;
		public String itemcontent;
		public String itemicon;

	    public String ex;
		public int itemwidth;
		public int itemheight;
	    public int itemx;
	    public int itemy;
	    public String showurl;
	    public String clickurl;
	    
	    public AdFocus(JSONObject j){
			this.itemid = j.optString("itemid");
			this.itemtype = j.optInt("itemtype");
			this.itemcontent = j.optString("itemcontent");
			this.itemicon = j.optString("itemicon");

			this.ex = j.optString("ex");
			this.itemwidth = j.optInt("itemwidth");
			this.itemheight = j.optInt("itemheight");
			this.itemx = j.optInt("itemx");
			this.itemy = j.optInt("itemy");

			// The monitoring URLs come from keys named differently from the fields:
			// exposureMonitor fills showurl, clickMonitor fills clickurl.
			this.showurl = j.optString("exposureMonitor");
			this.clickurl = j.optString("clickMonitor");
	    }

	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public int getPagenumber() {
		return pagenumber;
	}

	public String getPic1() {
		return pic1;
	}

	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this item.
	 */
	public List getmAdItems() {
		return adItems;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setmAdItems(List adItems) {
		this.adItems = adItems;
	}
	
}
