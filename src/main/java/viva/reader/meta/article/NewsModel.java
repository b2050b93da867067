/*
 * Builds an article-detail model from a server JSON reply. The constructor unwraps an optional
 * "data" object, and setData copies its fields into one NewsMeta. setData then fills the latest,
 * hottest and magazine lists, the brand, the content footer and the tag library through the
 * private parse helpers. Every helper writes into objects the constructor created first, so the
 * helpers can only run after that allocation. A missing key leaves zero or the empty string the
 * opt readers return. A JSONException thrown midway ends parsing but keeps everything read so far.
 */
package viva.reader.meta.article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements ArticleMoreMetaInterface{
	private static final long serialVersionUID = 433976021362105472L;

	/**
	 * The three relative lists start with capacity 3, but they grow to hold every usable entry the
	 * server sends. All three stay null when the constructor receives a null object.
	 */
	private List<NewsMeta> relativeLatestNews;
	private List<NewsMeta> relativeHotestNews;
	private List<NewMeta_Mag> relativeMagNews;
	private NewsMeta newsMeta;
	private ArticleTagLib articleTagLib;
	private NewMeta_Brand_Mag newMag;
	private ContentFootVo contentFootVo;
	
//	是否是订阅者： 0 不是  ；1 是
	private int subscribe;
//	是否收藏： 0 没有   ；
	private int collection;
	
//	用户 类型
	private int userType;
	
	
	/**
	 * With a "data" key, only the nested object is parsed. If that value is not an object,
	 * optJSONObject yields null and setData does nothing, so the model keeps its freshly created
	 * empty objects and lists. With a null argument nothing is allocated, and every reference
	 * field stays null.
	 */
	public NewsModel(JSONObject jo){
		if(jo != null){
			newsMeta = new NewsMeta();
			newMag = new NewMeta_Brand_Mag();
			contentFootVo = new ContentFootVo();
			relativeLatestNews = new ArrayList<NewsMeta>(3);
			relativeHotestNews = new ArrayList<NewsMeta>(3);
			relativeMagNews= new ArrayList<NewMeta_Mag>(3);
			if (jo.has("data")) {
				setData(jo.optJSONObject("data"));
			} else {
				setData(jo);
			}
		}

	}
	
	/**
	 * The first block uses opt getters without has(), so a missing key writes 0, 0L or an empty
	 * string into newsMeta. The later fields are guarded by has(), so an absent key leaves
	 * newsMeta's own value untouched.
	 */
	private void setData(JSONObject data) {
		if (data != null) {
			try {
				newsMeta.setId(data.optString("id"));
				newsMeta.setType(data.optInt("type"));
				newsMeta.setTitle(data.optString("title"));
				newsMeta.setTime(data.optLong("time"));
				newsMeta.setUrl(data.optString("url"));
				newsMeta.setPriurl(data.optString("priurl"));
				newsMeta.setHot(data.optInt("hot"));
				newsMeta.setCommentCount(data.optInt("commentCount"));
				newsMeta.setUid(data.optLong("uid"));
				newsMeta.setResouce(data.optString("source"));
				newsMeta.setReceiveReward(data.optInt("receiveReward"));
				newsMeta.portrait = data.optString("portrait");
				
				// A missing or non-array "newestList" leaves the latest list empty and parsing
				// continues with the fields below.
				parseRelativeNews(data.optJSONArray("newestList"),
						relativeLatestNews);
				// Unlike newestList, a present "hotestList" that is not an array makes
				// getJSONArray throw. The catch below then skips every field from magType through
				// userType.
				if (data.has("hotestList"))
				parseRelativeNews(data.getJSONArray("hotestList"),
						relativeHotestNews);
				
				if(data.has("magType")){
					newsMeta.setMagType(data.optInt("magType"));
				}
				if (data.has("shareUrl")) {
					newsMeta.setShareUrl(data.optString("shareUrl"));
				}
				if(data.has("img")){
					newsMeta.setImg(data.optString("img"));
				}
				if (data.has("videoId")) {
					newsMeta.setVideo_id(data.optString("videoId"));
				}
				if (data.has("videoType")) {
					newsMeta.setVideo_type(data.optInt("videoType"));
				}
				
				if (data.has("videoUrl")) {
					newsMeta.setVideo_url(data.optString("videoUrl"));
				}
				if (data.has("videoDuration")) {
					newsMeta.setVideo_duration(data.optInt("videoDuration"));
				}
				if (data.has("purchased")) {
					newsMeta.setPurchased(data.optInt("purchased"));
				}
				if (data.has("priceVZ")) {
					newsMeta.setPriceVZ(data.optString("priceVZ"));
				}
				if (data.has("priceRMB")) {
					newsMeta.setPriceRMB(data.optString("priceRMB"));
				}
				// The brand parse also appends the brand's "magList" to relativeMagNews, so the
				// magazine list stays empty whenever brandInfo is absent.
				if(data.has("brandInfo")){
					parseRelativeNewBrand(data.optJSONObject("brandInfo"), newMag);
				}
				
				if (data.has("contentFootVo")) {
					parseContentFootVo(data.optJSONObject("contentFootVo"), contentFootVo);
				}
				
				if (data.has("stringId")) {
					newsMeta.setSid(data.optString("stringId"));
				}
				
				// parseTagLib uses getInt, so a non-numeric id, classifyId or type throws. The
				// subscribe, collection and userType reads after it are then skipped and keep 0.
				if (data.has("tagLib")) {
					parseTagLib(data);
				}
				//1是，0否
				if (data.has("subscribe")){								
					subscribe = data.optInt("subscribe");
				}
				if (data.has("collection")){								
					collection = data.optInt("collection");
				}
				if (data.has("userType")){	
					userType = data.optInt("userType");
					// The user type is stored both here and in newsMeta. setUserType further down
					// changes only this model field, not newsMeta.
					newsMeta.setUserType(userType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 解析新闻浏览页标签库对象 tagLib
	 * @param data
	 * @throws JSONException
	 */
	private void parseTagLib(JSONObject data) throws JSONException{
		if(data.has("tagLib")){
			JSONObject feed = data.optJSONObject("tagLib");
			if(feed!=null){
				// A new ArticleTagLib is created only when tagLib is a JSON object, so
				// getArticleTagLib returns null otherwise. Because the object is assigned before
				// the getInt calls, a throw leaves it holding only the fields set before the
				// failure.
				articleTagLib = new ArticleTagLib();
				if(feed.has("id")) articleTagLib.setId(feed.getInt("id"));
				if(feed.has("name")) articleTagLib.setName(feed.optString("name"));
				if(feed.has("classifyId")) articleTagLib.setClassifyId(feed.getInt("classifyId"));
				if(feed.has("classifyName")) articleTagLib.setClassifyName(feed.optString("classifyName"));
				if(feed.has("type")) articleTagLib.setType(feed.getInt("type"));
			}
		}
	}
	/**
	 * Appends one NewsMeta per array entry, in array order. Entries that are not JSON objects are
	 * skipped, so a 5-element array containing one string yields 4 items. A second call on the
	 * same list appends rather than replaces.
	 */
	private void parseRelativeNews(JSONArray relativeNews, List<NewsMeta> list)
			throws JSONException {
		if (relativeNews == null)
			return;

		for (int i = 0; i < relativeNews.length(); i++) {
			NewsMeta relativeNew = new NewsMeta();

			JSONObject feed = relativeNews.optJSONObject(i);
			if (feed != null) {
				relativeNew.setId(feed.optString("id"));
				relativeNew.setType(feed.optInt("type"));
				relativeNew.setUid(feed.optLong("uid"));
				relativeNew.setTitle(feed.optString("title"));
				relativeNew.setTime(feed.optLong("time"));
				relativeNew.setUrl(feed.optString("url"));
				relativeNew.setPriurl(feed.optString("priurl"));
				relativeNew.setHot(feed.optInt("hot"));
				relativeNew.setCommentCount(feed.optInt("commentCount"));
				if(feed.has("img")){
					relativeNew.setImg(feed.optString("img"));
				}
				
				if (feed.has("videoId")) {
					relativeNew.setVideo_id(feed.optString("videoId"));
				}
				if (feed.has("videoUrl")) {
					relativeNew.setVideo_url(feed.optString("videoUrl"));
				}
				
				if (feed.has("videoType")) {
					relativeNew.setVideo_type(feed.optInt("videoType"));
				}
				
				if (feed.has("videoDuration")) {
					relativeNew.setVideo_duration(feed.optInt("videoDuration"));
				}
				if (feed.has("stringId")) {
					relativeNew.setSid(feed.optString("stringId"));
				}
				// These four are set without has() checks, so a missing key overwrites whatever
				// the new NewsMeta holds with 0 or an empty string.
				relativeNew.setReceiveReward(feed.optInt("receiveReward"));
				relativeNew.setUserType(feed.optInt("userType"));
				relativeNew.setResouce(feed.optString("source"));
				relativeNew.portrait = feed.optString("portrait"); 
				list.add(relativeNew);
			}
		}

	}
	

	/**
	 * Fills the brand object passed in. The nested magazines always go into the relativeMagNews
	 * field, because this method has no list parameter.
	 */
	private void parseRelativeNewBrand(JSONObject relativeNewBrand,
			NewMeta_Brand_Mag newMeta_Brand_Mag) {
		if (relativeNewBrand == null)
			return;

		try {
			newMeta_Brand_Mag.setId(relativeNewBrand.optString("id"));
			newMeta_Brand_Mag.setName(relativeNewBrand.optString("name"));
			newMeta_Brand_Mag.setIconUrl(relativeNewBrand.optString("type"));
			parseRelativeMag(relativeNewBrand.optJSONArray("magList"),relativeMagNews);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Catches any Exception, not only JSONException, so a failure here never stops setData from
	 * reading the fields after contentFootVo.
	 */
	private void parseContentFootVo(JSONObject jsonObject,ContentFootVo contentFootVo) {
		if (jsonObject == null)
			return;
		try {
			contentFootVo.setId(jsonObject.optInt("id"));
			contentFootVo.setName(jsonObject.optString("name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same skip-non-objects, append-in-order rule as parseRelativeNews. Each entry's
	 * "url" key becomes the magazine's list URL.
	 */
	private void parseRelativeMag(JSONArray relativeMag, List<NewMeta_Mag> list)
			throws JSONException {
		if (relativeMag == null)
			return;

		for (int i = 0; i < relativeMag.length(); i++) {
			NewMeta_Mag newMeta_Mag_Mag = new NewMeta_Mag();

			JSONObject feed = relativeMag.optJSONObject(i);
			if (feed != null) {
				newMeta_Mag_Mag
						.setId(feed.optString("id"));
				newMeta_Mag_Mag.setCaption(feed
						.optString("caption"));
				newMeta_Mag_Mag.setImg(feed.optString("img"));
				newMeta_Mag_Mag
						.setDownType(feed.optString("downType"));
				newMeta_Mag_Mag.setListUrl(feed.optString("url"));
				list.add(newMeta_Mag_Mag);
			}
		}

	}

	public NewsMeta getNewsMeta() {
		return newsMeta;
	}

	public List<NewsMeta> getRelativeLatestNews() {
		return relativeLatestNews;
	}

	public List<NewsMeta> getRelativeHotestNews() {
		return relativeHotestNews;
	}

	/**
	 * getRelativeMagsNews and getRelativeMag return the same list object, so a change made through
	 * either is seen through both.
	 */
	public List<NewMeta_Mag> getRelativeMagsNews() {
		return relativeMagNews;
	}
	@Override
	public ArticleTagLib getArticleTagLib() {
		return articleTagLib;
	}
	@Override
	public String getPriurl() {
		return newsMeta.getPriurl();
	}

	@Override
	public int getHot() {
	return newsMeta.getHot();
	}

	@Override
	public List<NewsMeta> getRelativeLatest() {
		return relativeLatestNews;
	}

	@Override
	public List<NewsMeta> getRelativeHotest() {
		return relativeHotestNews;
	}

	@Override
	public void setHot(int newHot) {
		newsMeta.setHot(newHot);
	}

	@Override
	public String getId() {
		return newsMeta.getId();
	}

	@Override
	public int getType() {
		return newsMeta.getType();
	}


	@Override
	public List<NewMeta_Mag> getRelativeMag() {
		return relativeMagNews;
	}
	
	@Override
	public ContentFootVo getContentFootVo() {
		return contentFootVo;
	}
	
	@Override
	public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
		return newMag;
	}

	@Override
	public int getMagType() {
		return newsMeta.getMagType();
	}

//	1是订阅者
	public boolean getSubscribe() {
		// Only exactly 1 maps to true. A value of 0, a missing key or any other number, such as 2,
		// gives false.
		return subscribe==1 ? true: false;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
	public int getCategory() {
		return 1;
	}
}
