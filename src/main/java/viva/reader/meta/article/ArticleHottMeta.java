/*
 * Parses a JSON object's "data" array into a list of ArticleHottMeta items. Each item takes one
 * array element's values through the TopicItem setters, plus this class's own audio URL, tag id
 * and type fields. The public constructor builds the outer container, which keeps only the list.
 * The private constructor makes the bare per-item instances.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;

public class ArticleHottMeta extends TopicItem implements Serializable{

	/**
	 * Raw list of ArticleHottMeta items; it stays null when "data" is missing or is not an array.
	 */
	private List list;
	private String mAudioUrl;
	private String mHeight;
	private String mTagId;
	private int mType;
	private String mWidth;
	
	private ArticleHottMeta(){
		
	}
	
	/**
	 * Replaces any earlier list. Missing keys fall back to optInt's 0 and optString's empty
	 * string, and a tag id of 7 is stored as the string "7". Width and height go to the TopicItem
	 * image setters, so mWidth and mHeight are not filled here.
	 */
	private void parseList(JSONArray array){
		this.list = new ArrayList();
		for(int i = 0; i< array.length(); i++){
			JSONObject json = array.optJSONObject(i);
			ArticleHottMeta article = new ArticleHottMeta();
			article.setId(json.optInt("id"));
			article.setmTagId(json.optInt("tagid")+"");
			article.setImg(json.optString("img"));
			article.setImgwidth(json.optInt("width"));
			article.setImgheight(json.optInt("height"));
			article.setmAudioUrl(json.optString("audio"));
			article.setAction(json.optInt("action"));
			article.setUrl(json.optString("url"));
			article.setClickMonitor(json.optString("clickMonitor"));
			article.setExposureMonitor(json.optString("exposureMonitor"));
			article.setIsOptimize(json.optInt("isOptimize"));
			article.setmType(json.optInt("type"));
			this.list.add(article);
		}
	}
	
	/**
	 * A JSONException is caught and only printed, so a failed parse leaves the list null instead
	 * of throwing.
	 */
	public ArticleHottMeta(JSONObject json){
		try {
			if (json.optJSONArray("data") != null) {
				JSONArray array = json.getJSONArray("data");
				if (array != null) {
					parseList(array);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List getList() {
		return list;
	}
	
	public String getmAudioUrl() {
		return mAudioUrl;
	}

	public String getmHeight() {
		return mHeight;
	}

	public String getmTagId() {
		return mTagId;
	}

	public int getmType() {
		return mType;
	}

	public String getmWidth() {
		return mWidth;
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setmAudioUrl(String mAudioUrl) {
		this.mAudioUrl = mAudioUrl;
	}

	public void setmHeight(String mHeight) {
		this.mHeight = mHeight;
	}

	public void setmTagId(String mTagId) {
		this.mTagId = mTagId;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmWidth(String mWidth) {
		this.mWidth = mWidth;
	}

	
}
