/*
 * Copies one feed item JSON object into an inherited TopicItem through its setters, and adds two
 * click-tracking fields that the JSON does not fill.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;

public class TopicContentModel extends TopicItem implements Serializable {

	public TopicContentModel() {
	}

	/**
	 * A null obj leaves every inherited field at its default. The unconditional keys use opt*, so
	 * a missing key writes 0, 0L or "". Some key names differ from their setters: "templet" feeds
	 * setTemplate, "img02" and "img03" feed the image setters, and "corner" feeds setConer.
	 */
	public TopicContentModel(JSONObject obj) {
		if (obj != null) {
			setId(obj.optInt("id"));
			setStypeid(obj.optInt("stypeid"));
			setStypename(obj.optString("stypename"));
			setAction(obj.optInt("action"));
			setTitle(obj.optString("title"));
			setSubtitle(obj.optString("subtitle"));
			setImg(obj.optString("img"));
			setBigimg(obj.optString("bigimg"));
			setUrl(obj.optString("url"));
			setExt(obj.optString("ext"));
			setDesc(obj.optString("desc"));
			setHot(obj.optInt("hot"));
			setTime(obj.optLong("time"));
			setPiccount(obj.optInt("piccount"));
			setStatus(obj.optInt("status"));
			setTemplate(obj.optInt("templet"));
			setImage02(obj.optString("img02"));
			setImage03(obj.optString("img03"));
			setFileurl(obj.optString("fileurl"));
			setUid(obj.optInt("uid"));
			setUserType(obj.optInt("userType"));
			setPortrait(obj.optString("portrait"));
			setNickname(obj.optString("nickname"));
			setPrice((obj.optString("price")));
			setCurrencyType((obj.optInt("currencyType")));
			setIsFollowed(obj.optInt("isFollowed"));
			setIsAnonymous(obj.optInt("isAnonymous"));
			setCommentCount(obj.optInt("commentCount"));
		    setFollowCount(obj.optInt("followCount"));
		    setConer(obj.optInt("corner"));
			// These four keys are written only when present, so their inherited values survive
			// when the JSON omits them.
			if (obj.has("iconType")) {
				setIconType(obj.optInt("iconType"));
			}
			if(obj.has("objectOwnerUid")){
				setObjectOwnerUid(obj.optInt("objectOwnerUid"));
			}
			if(obj.has("priceVZ")){
				setPriceVZ(obj.optString("priceVZ"));
			}
			if(obj.has("priceRMB")){
				setPriceRMB(obj.optString("priceRMB"));
			}
		}
	}

	private static final long serialVersionUID = -1799012545801998908L;
	private boolean isClick = false;
	/**
	 * -1 until a caller stores a position; like isClick, it is set only through its setter.
	 */
	private int clickItemPosition = -1;
	public boolean isClick() {
		return isClick;
	} 
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	} 
	public int getClickItemPosition() {
		return clickItemPosition;
	}
	public void setClickItemPosition(int clickItemPosition) {
		this.clickItemPosition = clickItemPosition;
	}

}
