/*
 * Builds a brand from a JSONObject. Scalar fields come straight from opt calls, newestInfo is
 * wrapped in a TopicInfo, and each object in the "list" array becomes a TopicBlock. After
 * construction only subcount can change, through setSubcount.
 */
package viva.reader.meta.brand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;

public class Brand implements Serializable {
	private int id;
	private String name;
	private int type;
	private int subcount;
	private String logo;
	private String logoUrl;
	private String icon;
	private String desc;
	private int publishStatus;
	private String shareUrl;
	private TopicInfo newestInfo;
	private List<TopicBlock> list;

	public Brand(JSONObject json) {
		// A null object leaves every field at its default, so newestInfo and list both stay null.
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		name = json.optString("name");
		type = json.optInt("type");
		subcount = json.optInt("subcount");
		logo = json.optString("logo");
		logoUrl = json.optString("logoUrl");
		icon = json.optString("icon");
		desc = json.optString("desc");
		publishStatus = json.optInt("publishStatus");
		shareUrl = json.optString("shareUrl");
		JSONObject newest = json.optJSONObject("newestInfo");
		if (newest != null) {
			newestInfo = new TopicInfo(newest);
		}
		// list stays null when the key is absent, but an empty array gives an empty list, so
		// callers must handle both cases.
		JSONArray blocks = json.optJSONArray("list");
		if (blocks != null) {
			list = new ArrayList<TopicBlock>();
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject block = blocks.optJSONObject(i);
				// Entries that are not objects are skipped: an array of object, 5, object gives
				// two blocks.
				if (block != null) {
					list.add(new TopicBlock(block, null));
				}
			}
		}
	}

	public TopicInfo getNewestInfo() {
		return newestInfo;
	}

	public List<TopicBlock> getList() {
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSubcount() {
		return subcount;
	}

	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public int getPublishStatus() {
		return publishStatus;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
