/*
 * Parses one page of search results into separate lists plus a layout description for the result
 * screen. The constructor fills self-media channels, article entries and live entries. It records
 * which sections exist in resultList as codes 0, 1 and 4, then fills resultMap with how many rows
 * each section shows. Articles and lives are first read as TopicBlock items, and article items are
 * re-serialised and wrapped as SearchResultTwoModel. Readers pair the list getters with resultList
 * order and resultMap counts.
 */
package viva.reader.meta.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;

public class SearchResultModel {
	// 自媒体可能为多个
	// 热点文章为三个
	// 普通文章为多个
	// 直播为多个
	ArrayList<SearchResultTwoModel> articlesSearchs;
	ArrayList<TopicItem> livesSearchs;  //lives 用TopicItem
	ArrayList<Subscription> channelSearchs;
	ArrayList<SearchResultTwoModel> threeActiclesSearchs;
	/**
	 * Section codes in display order: 4 is lives, 0 is the first three articles, 1 is the
	 * remaining articles. Channel results never add a code.
	 */
	ArrayList<Integer> resultList = new ArrayList<Integer>();
	/**
	 * Maps each section code to the number of rows to show. Lives are capped at 2; other sections
	 * show their full list size.
	 */
	HashMap<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
	int type;
	private int pageCount;
	private int pageIndex;

	public SearchResultModel(JSONObject jsonObject,Context context) throws JSONException {
		threeActiclesSearchs = new ArrayList<SearchResultTwoModel>();
		channelSearchs = new ArrayList<Subscription>();
		articlesSearchs = new ArrayList<SearchResultTwoModel>();
		livesSearchs = new ArrayList<TopicItem>();// lives 用TopicItem
		// Each optInt is guarded by has, so a missing key leaves the field at 0. A value present
		// but not numeric also yields 0.
		if(jsonObject.has("pageCount"))
			this.pageCount = jsonObject.optInt("pageCount");
		if(jsonObject.has("pageIndex"))
		this.pageIndex = jsonObject.optInt("pageIndex");
	
		
		
			if (jsonObject.has("selfmediaSearchs")) {
				parserChannels("selfmediaSearchs", jsonObject,context);
			}
			 if (jsonObject.has("articleSearchs")) {
				 JSONArray articleSearchs = jsonObject.optJSONArray("articleSearchs");
				 if(articleSearchs != null){
				 for (int index = 0; index < articleSearchs.length(); index++) {
				 JSONObject object = (JSONObject) articleSearchs.get(index);
				 TopicBlock currentTopicBlock = new TopicBlock(object, null);
				 for (TopicItem topicItem :currentTopicBlock.getTopicItems()) {
					 // Each item is turned back into JSON so SearchResultTwoModel can parse it.
					 // Items whose title comes out empty are dropped.
					 JSONObject json = topicItem.toJson();
					 SearchResultTwoModel model = new SearchResultTwoModel(json);
					 if(!TextUtils.isEmpty(model.getTitle()))
					 articlesSearchs.add(model);
				 }
				 }
				 // Code 1 is added only when at least one titled article was kept.
				 if (articlesSearchs.size() > 0 && !this.resultList.contains(1)) {
					 resultList.add(1);
				 }
				 }
			 }
			 if (jsonObject.has("liveSearchs")) {
				 JSONArray liveSearchs = jsonObject.optJSONArray("liveSearchs");
				 if(liveSearchs != null){
				 for (int index = 0; index < liveSearchs.length(); index++) {
				 JSONObject object = (JSONObject) liveSearchs.get(index);
				 TopicBlock currentTopicBlock = new TopicBlock(object, null); 
				 livesSearchs.addAll(currentTopicBlock.getTopicItems());
				 }
				 if (livesSearchs.size() > 0 && !this.resultList.contains(4))
				 resultList.add(0, 4);
				 }
			 }
			 
			 // The split runs only when both articles and lives are present. With 5 articles, the
			 // first three move to threeActiclesSearchs, two remain, and [4, 1] becomes [0, 4, 1].
			 // With 1 to 3 articles, all of them move and the article list is emptied, while code
			 // 1 stays in the list with a count of 0.
			 if (resultList.size()>1) {
				if (articlesSearchs.size() > 3) {
					for (int i = 0; i < 3; i++) {
						threeActiclesSearchs.add(articlesSearchs.get(i));
					}
					articlesSearchs.removeAll(threeActiclesSearchs);
					resultList.add(0, 0);
				}else if (articlesSearchs.size()>0){
					threeActiclesSearchs.addAll(articlesSearchs);
					resultList.add(0, 0);
					articlesSearchs.clear();
				}
			}
	
			 // With a single section, articles show every row and lives show at most 2; for
			 // example, 5 lives give {4=2}.
			 if (resultList.size() == 1) {
				int type = resultList.get(0);
				switch (type) {
				case 1:
					getResultMap().put(1, articlesSearchs.size());
					break;
				case 4:
					if (livesSearchs.size() > 2) {
						getResultMap().put(4, 2);
								} else {
									
									getResultMap().put(4, livesSearchs.size());
								}
					break;
				}
	
				} else if (resultList.size() > 1) {			
				
				// For [0, 4, 1] with 5 articles and 4 lives, the map becomes {0=3, 4=2, 1=2}.
				for (int type : resultList) {
					switch (type) {
					case 0:
					getResultMap().put(0, threeActiclesSearchs.size());
							break;
					case 1:
					getResultMap().put(1, articlesSearchs.size());
							break;
					case 4:
					if (livesSearchs.size() > 2) {
						getResultMap().put(4, 2);
								} else {
								getResultMap().put(4,
								livesSearchs.size());
								}
					break;
				}
			}
		}
			
	
		
	}
	
	/**
	 * Builds a Subscription for each non-null item of every block under key. Each one comes from
	 * the application user's newSubscription, using the item's uid and user type and the id of the
	 * stored user for the current login. The item's count, title and subscribed flag (1 means
	 * subscribed) then overwrite the Subscription's values. Desc and logo are taken from the item
	 * only when the Subscription has none. A missing or non-array key returns without adding
	 * anything.
	 */
	private void parserChannels(String key, JSONObject jsonObject,Context context) throws JSONException {
		JSONArray selfmediaSearchs = jsonObject.optJSONArray(key);
		if(selfmediaSearchs == null)
			return;
								for (int index = 0; index < selfmediaSearchs.length(); index++) {
									JSONObject object = (JSONObject) selfmediaSearchs.get(index);
									TopicBlock currentTopicBlock = new TopicBlock(
											object, null);
									for (TopicItem subscription : currentTopicBlock
											.getTopicItems()) {
										if (subscription != null) {
											Subscription sub = VivaApplication
															.getUser(VivaApplication
																	.getAppContext())
															.newSubscription(subscription.getUid(),subscription.getUserType(),
																	DAOFactory
																			.getUserDAO()
																			.getUser(Login
																					.getLoginId(context))
																			.getId());
											sub.setSubcount(subscription.getSubCount());
											sub.setName(subscription.getTitle());
											if (TextUtils.isEmpty(sub.getDesc())) {
												sub.setDesc(subscription.getDesc());
											}
											if (TextUtils.isEmpty(sub.getLogo())) {
												sub.setLogo(subscription.getImg());
											}
											sub.setIssubscribed(subscription.getSubscribed()==1?true:false);
											// Entries without a name are skipped. setIconType
											// below still reaches an added entry, because the list
											// holds the same object.
											if (!TextUtils.isEmpty(sub.getName()))
												channelSearchs.add(sub);
											sub.setIconType(subscription.getIconType());
										}

									}
								}
		
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public ArrayList<Subscription> getChannelSearchs() {
		return channelSearchs;
	}
	public void setChannelSearchs(ArrayList<Subscription> channelSearchs) {
		this.channelSearchs = channelSearchs;
	}	
	public ArrayList<SearchResultTwoModel> getThreeActiclesSearchs() {
		return threeActiclesSearchs;
	}
	public void setThreeActiclesSearchs(
			ArrayList<SearchResultTwoModel> threeActiclesSearchs) {
		this.threeActiclesSearchs = threeActiclesSearchs;
	}
	public ArrayList<SearchResultTwoModel> getArticlesSearchs() {
		return articlesSearchs;
	}
	public void setArticlesSearchs(
			ArrayList<SearchResultTwoModel> articlesSearchs) {
		this.articlesSearchs = articlesSearchs;
	}
	public ArrayList<TopicItem> getLivesSearchs() {
		return livesSearchs;
	}

	public void setLivesSearchs(ArrayList<TopicItem> livesSearchs) {
		this.livesSearchs = livesSearchs;
	}

	public HashMap<Integer, Integer> getResultMap() {
		return resultMap;
	}

	public void setResultMap(HashMap<Integer, Integer> resultMap) {
		this.resultMap = resultMap;
	}

	public ArrayList<Integer> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<Integer> resultList) {
		this.resultList = resultList;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	
	
}
