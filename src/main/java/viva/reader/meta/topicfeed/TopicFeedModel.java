/*
 * Parses a topic feed response into two lists of TopicListItemModel, one from "feedlist" and one
 * from "headerlist", along with the id, count, status and the old and new timestamps. Each array
 * entry's nested "items" array is turned into TopicContentModel objects, which are stored into
 * that entry's wrapper.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFeedModel implements Serializable {

	private static final long serialVersionUID = -8044915485244404100L;
	private int id;
	private int topicCount;
	private int topicStatus;
	/**
	 * oltTime holds "oldTimestamp" and anewTime holds "newTimestamp".
	 */
	private long oltTime;
	private long anewTime;
	private ArrayList<TopicListItemModel> topicItemList;
	private ArrayList<TopicListItemModel> headerItemList;

	/**
	 * Builds a model without JSON. headerItemList stays null, since no argument or setter fills
	 * it.
	 */
	public TopicFeedModel(int id, int topicCount, int topicStatus, long oltTime, long anewTime, ArrayList<TopicListItemModel> topicItemList) {
		super();
		this.id = id;
		this.topicCount = topicCount;
		this.topicStatus = topicStatus;
		this.oltTime = oltTime;
		this.anewTime = anewTime;
		this.topicItemList = topicItemList;
	}

	/**
	 * obj must be non-null, because the first optInt call dereferences it. An absent or non-array
	 * "feedlist" or "headerlist" leaves that list null, and non-object entries in either array are
	 * skipped.
	 */
	public TopicFeedModel(JSONObject obj) throws JSONException {
		super();
		id = obj.optInt("id");
		topicCount = obj.optInt("count");
		topicStatus = obj.optInt("status");
		oltTime = obj.optLong("oldTimestamp");
		anewTime = obj.optLong("newTimestamp");

		JSONArray feedlist = obj.optJSONArray("feedlist");

		if (feedlist != null) {
			int length = feedlist.length();
			topicItemList = new ArrayList<TopicListItemModel>();
			for (int i = 0; i < length; i++) {
				JSONObject itemModel = feedlist.optJSONObject(i);
				if (itemModel != null) {
					TopicListItemModel itemModel2 = new TopicListItemModel();
					JSONArray items = itemModel.optJSONArray("items");
					if (items != null) {
						int len = items.length();
						for (int j = 0; j < len; j++) {
							JSONObject item = items.optJSONObject(j);
							if (item != null) {

								// setModel replaces the wrapper's single model on every pass, so
								// only the last non-null item is kept: items [a, b, c] leave the
								// wrapper holding c. An entry with no usable items is still added,
								// with a null model.
								itemModel2.setModel(new TopicContentModel(item));
							}
						}
					}

					topicItemList.add(itemModel2);
				}

			}
		}

		JSONArray headerlist = obj.optJSONArray("headerlist");

		if (headerlist != null) {
			headerItemList = new ArrayList<TopicListItemModel>();
			int length = headerlist.length();
			for (int i = 0; i < length; i++) {
				JSONObject itemModel = headerlist.optJSONObject(i);
				if (itemModel != null) {
					TopicListItemModel itemModel2 = new TopicListItemModel();
					JSONArray items = itemModel.optJSONArray("items");

					if (items != null) {
						for (int j = 0; j < items.length(); j++) {
							JSONObject item = items.optJSONObject(j);
							if (item != null) {
								// The same rule applies here: the last non-null item replaces any
								// earlier one.
								itemModel2.setModel(new TopicContentModel(item));
							}
						}
					}

					headerItemList.add(itemModel2);
				}

			}
		}
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public int getTopicStatus() {
		return topicStatus;
	}

	public void setTopicStatus(int topicStatus) {
		this.topicStatus = topicStatus;
	}

	public long getOltTime() {
		return oltTime;
	}

	public void setOltTime(long oltTime) {
		this.oltTime = oltTime;
	}

	public long getAnewTime() {
		return anewTime;
	}

	public void setAnewTime(long anewTime) {
		this.anewTime = anewTime;
	}

	public ArrayList<TopicListItemModel> getTopicItemList() {
		return topicItemList;
	}

	public void setTopicItemList(ArrayList<TopicListItemModel> topicItemList) {
		this.topicItemList = topicItemList;
	}

	public ArrayList<TopicListItemModel> getHeaderItemList() {
		return headerItemList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
