/*
 * Builds a topic page model from server JSON. The main constructor first reads the scalar fields,
 * including the id. It then turns each known array or object key into a TopicBlock list or a
 * single block, passing the topic id to most of them. An absent key leaves its field at the Java
 * default, so a list getter can return null. Two lighter constructors build only the feed block
 * list, one from a feed object and one from a bare array. comicData, toplist and newlist have no
 * setters and are filled only by parsing.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class TopicInfo implements Serializable{
	private static final long serialVersionUID = 100025757;
	private int id;
	private String name;
	/**
	 * Feed blocks from "feedlist". The JSONObject-only and JSONArray constructors always create
	 * this list, even when it stays empty; the main constructor creates it only when the key
	 * exists.
	 */
	private ArrayList<TopicBlock> topicBlockList;
	private int count;
	private long timestamp;
	/**
	 * Read from "oldTimestamp"; newsttimestamp below comes from "newTimestamp".
	 */
	private long oldesttimestamp;
	private long newsttimestamp;
	private String shareUrl;
	private String desc;
	private TopicBlock bannerBlock;
	private ArrayList<TopicBlock> headerList;
	/**
	 * Filled from the "functionlist" key, not from a key of this name.
	 */
	private ArrayList<TopicBlock> comicData;
	private ArrayList<TopicBlock> toplist;
	private ArrayList<TopicBlock> newlist;
	private TopicBlock suspend;
	private ArrayList<TopicBlock> moreMagazineList;
	/**
	 * Filled from the keyed "customVideoSpecials" object and left sorted by each block's index
	 * field.
	 */
	private ArrayList<TopicBlock> customVideoSpecials;
	private int status;
	private int index ;

	private int type;

	private long tagId;
	private String typename;

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getOldesttimestamp() {
		return oldesttimestamp;
	}

	public void setOldesttimestamp(long oldesttimestamp) {
		this.oldesttimestamp = oldesttimestamp;
	}

	public long getNewsttimestamp() {
		return newsttimestamp;
	}

	public void setNewsttimestamp(long newsttimestamp) {
		this.newsttimestamp = newsttimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TopicBlock> getTopicBlockList() {
		return topicBlockList;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTopicBlockList(ArrayList<TopicBlock> topicBlockList) {
		this.topicBlockList = topicBlockList;
	}

	public ArrayList<TopicBlock> getMoreMagazineList() {
		return moreMagazineList;
	}

	public void setMoreMagazineList(ArrayList<TopicBlock> moreMagazineList) {
		this.moreMagazineList = moreMagazineList;
	}

	public TopicBlock getBannerBlock() {
		return bannerBlock;
	}

	public void setBannerBlock(TopicBlock bannerBlock) {
		this.bannerBlock = bannerBlock;
	}

	public ArrayList<TopicBlock> getCustomVideoSpecials() {
		return customVideoSpecials;
	}

	public void setCustomVideoSpecials(ArrayList<TopicBlock> customVideoSpecials) {
		this.customVideoSpecials = customVideoSpecials;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<TopicBlock> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(ArrayList<TopicBlock> headerList) {
		this.headerList = headerList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<TopicBlock> getComicData() {
		return comicData;
	}

	public ArrayList<TopicBlock> getToplist() {
		return toplist;
	}

	public ArrayList<TopicBlock> getNewlist() {
		return newlist;
	}

	public TopicBlock getSuspend() {
		return suspend;
	}

	public void setSuspend(TopicBlock suspend) {
		this.suspend = suspend;
	}

	public TopicInfo() {
	}

	/**
	 * A null json leaves every field at its default. changeTemplate is passed unchanged to every
	 * TopicBlock built here. The parse runs top to bottom inside one try, so a JSONException from
	 * a get* call stops it at that point. Fields set earlier stay set, and later ones keep their
	 * defaults.
	 */
	public TopicInfo(JSONObject json, TopicBlock.ChangeTemplate changeTemplate, boolean getAll) {
		if (json != null) {
			try {
				// id is read first and unconditionally (0 when absent) because the list loops
				// below pass getId() into each TopicBlock.
				id = json.optInt("id");
				if (json.has("name")) {
					name = json.optString("name");
				}
				if (json.has("count")) {
					count = json.optInt("count");
				}
				if (json.has("shareurl")) {
					shareUrl = json.optString("shareurl");
				}
				if (json.has("desc")) {
					desc = json.optString("desc");
				}
				if (json.has("type")) {
					type = json.optInt("type");
				}
				if (json.has("timestamp")) {
					timestamp = json.optLong("timestamp");
				}

				if (json.has("status")) {
					// Unlike the opt* reads around it, getInt throws when the value cannot be read
					// as an int, which skips everything after it.
					status = json.getInt("status");
				}
				
				if (json.has("oldTimestamp")) {
					oldesttimestamp = json.optLong("oldTimestamp");
				}
				if (json.has("newTimestamp")) {
					newsttimestamp = json.optLong("newTimestamp");
				}

				if (json.has("feedlist")) {
					topicBlockList = new ArrayList<TopicBlock>();
					// The capacity is only a pre-size; the list still grows past 50 entries.
					topicBlockList.ensureCapacity(50);
					// The list already exists here, so a non-array "feedlist" that makes
					// getJSONArray throw leaves topicBlockList empty rather than null.
					JSONArray feedlist = json.getJSONArray("feedlist");
					if (feedlist != null) {
						int length = feedlist.length();
						for (int i = 0; i < length; i++) {
							topicBlockList.add(new TopicBlock(feedlist.getJSONObject(i), changeTemplate,getId()));
						}
					}
				}

				if (json.has("banner")) {
					JSONObject object = json.getJSONObject("banner");
					if (object != null) {
						// Banner and suspend blocks use the two-argument TopicBlock constructor,
						// so they receive no topic id.
						bannerBlock = new TopicBlock(object, changeTemplate);
					}
				}

				if (json.has("headerlist")) {
					JSONArray array;
					array = json.getJSONArray("headerlist");
					// The array is fetched before this list is created, so a non-array
					// "headerlist" leaves headerList null.
					headerList = new ArrayList<TopicBlock>();
					headerList.ensureCapacity(20);
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							headerList.add(new TopicBlock(array.getJSONObject(i), changeTemplate,getId()));
						}
					}
				}

				if (json.has("functionlist")) {
					JSONArray array;
					comicData = new ArrayList<TopicBlock>();
					array = json.getJSONArray("functionlist");
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							comicData.add(new TopicBlock(array.getJSONObject(i), changeTemplate,getId()));
						}
					}
				}

				if (json.has("toplist")) {
					JSONArray array;
					toplist = new ArrayList<TopicBlock>();
					array = json.getJSONArray("toplist");
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							toplist.add(new TopicBlock(array.getJSONObject(i), changeTemplate,getId()));
						}
					}
				}
				
				if (json.has("newlist")) {
					JSONArray array;
					newlist = new ArrayList<TopicBlock>();
					array = json.getJSONArray("newlist");
					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							newlist.add(new TopicBlock(array.getJSONObject(i), changeTemplate,getId()));
						}
					}
				}

				if (json.has("suspend")) {
					JSONObject object = json.getJSONObject("suspend");
					if (object != null) {
						suspend = new TopicBlock(object, changeTemplate);
					}
				}
				
				if (json.has("moreMagazineList")) {
					moreMagazineList = new ArrayList<TopicBlock>();
					moreMagazineList.ensureCapacity(200);
					JSONArray array = json.getJSONArray("moreMagazineList");

					if (array != null) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							TopicBlock topicBlock = new TopicBlock(array.getJSONObject(i), changeTemplate,getId());
							// Only the first block keeps a title: its own, or the fixed default
							// when its title is empty. Every later block's title is blanked. With
							// three entries, entry 0 keeps or gets the title, entries 1 and 2 get
							// "", and entry 2 is flagged last.
							if (i ==0) {
								if (StringUtil.isEmpty(topicBlock.getTitle())) {
									topicBlock.setTitle("更多杂志精选");
								}
							}else {
								topicBlock.setTitle("");
							}
							// In a one-element list, the single block is both titled and flagged
							// last.
							if (i == length - 1) {
								topicBlock.isLast = true;
							}
							moreMagazineList.add(topicBlock);
						}
					}
				}
				if (json.has("customVideoSpecials")) {
					// optJSONObject returns null for a non-object value; the section is then
					// skipped and the list stays unset.
					JSONObject customVideoSpecials = json.optJSONObject("customVideoSpecials");
					Iterator<String> iterator = customVideoSpecials == null ? null : customVideoSpecials.keys();
					if (iterator != null) {
						TopicBlock block = null;
						this.customVideoSpecials = new ArrayList<TopicBlock>();
						while (iterator.hasNext()) {
							// Each key is parsed as an int and passed to TopicBlock together with
							// its object. Keys arrive in whatever order keys() yields.
							String key = iterator.next();
							JSONObject topicBlockJson = customVideoSpecials.optJSONObject(key);
							block = new TopicBlock(topicBlockJson,changeTemplate, getId(),AndroidUtil.parseInt(key));
							this.customVideoSpecials.add(block);
						}
						
						// bubble sort by block index
						for (int i = 0; i< this.customVideoSpecials.size()-1; i++) {
							// Each outer pass moves the largest remaining index to the end, giving
							// ascending order whatever the key order was. Only strictly greater
							// neighbours swap, so blocks with equal indexes keep their insertion
							// order. Example: indexes 3,1,2 become 1,3,2 and then 1,2,3 in the
							// first pass, and the second pass changes nothing.
							for (int j = 0; j< this.customVideoSpecials.size()-1-i; j++) {
								if (this.customVideoSpecials.get(j).index > this.customVideoSpecials.get(j+1).index) {
									TopicBlock block2 = this.customVideoSpecials.get(j);
									this.customVideoSpecials.set(j, this.customVideoSpecials.get(j+1));
									this.customVideoSpecials.set(j+1, block2);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				// The exception is printed and not rethrown, so malformed JSON yields a partly
				// filled object instead of an error.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 实例化一个话题相关的信息
	 */
	public TopicInfo(JSONObject json) {
		super();
		// A null json returns with every field at its default, including a null topicBlockList.
		if (json == null) {
			return;
		}

		// Only the three timestamps and the feed are read here; opt* gives 0 for an absent
		// timestamp.
		this.timestamp = json.optLong("timestamp");
		this.oldesttimestamp = json.optLong("oldTimestamp");
		this.newsttimestamp = json.optLong("newTimestamp");

		// Created before the feedlist check, so a non-null json always leaves a non-null list,
		// which may be empty.
		topicBlockList = new ArrayList<TopicBlock>();

		JSONArray feedlist = json.optJSONArray("feedlist");
		if (feedlist == null) {
			return;
		}
		for (int i = 0; i < feedlist.length(); i++) {
			JSONObject object = feedlist.optJSONObject(i);
			// These entries use the TopicBlock(JSONObject, boolean) constructor instead of the
			// template-and-id one.
			TopicBlock topicBlock = new TopicBlock(object, true);
			topicBlockList.add(topicBlock);
		}

	}

	/**
	 * 实例化一个话题相关的信息
	 *
	 * @throws JSONException
	 */
	public TopicInfo(JSONArray json) throws JSONException {
		// Builds only the feed list from a bare array; a null array gives an empty list.
		super();
		topicBlockList = new ArrayList<TopicBlock>();
		topicBlockList.ensureCapacity(50);
		if (json != null) {
			int length = json.length();
			for (int i = 0; i < length; i++) {
				// getId() returns 0 here because this constructor never assigns id, and the
				// template is null. A non-object element makes getJSONObject throw out of the
				// constructor.
				topicBlockList.add(new TopicBlock(json.getJSONObject(i), null,getId()));
			}
		}
	}

}
