/*
 * Copies server JSON into app models. parsePersonInfo fills a MeUserInfo from a profile object and
 * maps up to two reward props onto its upper and middle slots. It then copies the VIP flag to the
 * in-memory user and saves the result through the user DAO. The two category parsers append
 * id/name entries to a list the caller supplies. They read from a "data" array or from
 * "data.mtlist" and never clear the list first.
 */
package viva.reader.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.bean.SelfMediaCategoryEntry;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.VipPrice;
import viva.reader.meta.me.UserInfoModel;

public class JsonDataParser {
    /**
     * Fields are assigned in order, and any exception aborts the rest. A failure therefore leaves
     * userInfo partly updated and skips the save.
     */
    public static void parsePersonInfo(JSONObject json,MeUserInfo userInfo) {
    	try {
    		// The opt getters do not throw for a missing key. Ints default to 0, strings to an
    		// empty string, booleans to false, and optDouble to NaN.
    		userInfo.mCurrency = json.optInt("currency");
    		userInfo.currencyVZ = json.optDouble("currencyVZ");
    		userInfo.currencyRMB = json.optDouble("currencyRMB");
			userInfo.mSignin = json.optInt("signin");
    		userInfo.mExperence = json.optInt("experience");
			userInfo.mImgUrl = json.optString("headIcon");
			userInfo.mLevel = json.optInt("lvl");
			userInfo.mTitle = json.optString("title");
			userInfo.mNickname = json.optString("nickName");
			userInfo.mIsSigned = json.optBoolean("isSigned");
			userInfo.popularize = json.optString("popularize");
			userInfo.isLimited = json.optInt("isLimited");
			userInfo.mBgUrl = json.optString("background");
            userInfo.setSubscribeCount(json.optInt("subscribeCount"));
			userInfo.setReaderCount(json.optInt("readerCount"));
			userInfo.setSex(json.optInt("sex"));
			userInfo.setSubscribe(json.optInt("subscribe"));
            userInfo.setSummary(json.optString("summary"));

            userInfo.setArticleCount(json.optInt("articleCount"));
            userInfo.setArticleGatherCount(json.optInt("articleGatherCount"));
            userInfo.setDynamicCount(json.optInt("dynamicCount"));
            userInfo.setArticle(json.optString("article"));
            userInfo.setArticleUrl(json.optString("articleUrl"));
            userInfo.setArticleGather(json.optString("articleGather"));
            userInfo.setArticleGatherUrl(json.optString("articleGatherUrl"));
            userInfo.setMagazine(json.optString("magazine"));
            userInfo.setMagazineUrl(json.optString("magazineUrl"));
            userInfo.setComment(json.optString("comment"));
			userInfo.setVip(json.optInt("vip")); // 添加vip标识
			userInfo.setVipExpire(json.optString("vipExpire")); // 添加vipexpire标识
            userInfo.setVipPaymentType(json.optInt("vipPaymentType"));
			userInfo.setVipCurrencyType(json.optInt("vipCurrencyType"));
			userInfo.setRoleType(json.optInt("roleType"));

            // vipPrice is replaced only when the object is present; otherwise the previous value
            // on userInfo stays.
            JSONObject vipJson = json.optJSONObject("vipPrice");
            if(vipJson != null) {
                userInfo.vipPrice = new VipPrice();
                userInfo.vipPrice.addDays = vipJson.optInt("addDays");
                userInfo.vipPrice.addVz = vipJson.optString("addVz");
                userInfo.vipPrice.autoRenew = vipJson.optInt("autoRenew");
                userInfo.vipPrice.days = vipJson.optInt("days");
                userInfo.vipPrice.description = vipJson.optString("description");
                userInfo.vipPrice.id = vipJson.optInt("id");
                userInfo.vipPrice.memberType = vipJson.optString("memberType");
                userInfo.vipPrice.name = vipJson.optString("name");
                userInfo.vipPrice.price = vipJson.optString("price");
                userInfo.vipPrice.priceVz = vipJson.optString("priceVz");
                userInfo.vipPrice.type = vipJson.optInt("type");
            }

            userInfo.setAccountText(json.optString("accountText"));
            userInfo.setVipText(json.optString("vipText"));
            userInfo.setAchievementText(json.optString("achievementText"));
            userInfo.setFreeFlowText(json.optString("freeFlowText"));
            userInfo.setVipText(json.optString("vipText"));

            // Unlike the opt calls above, getJSONArray throws when "props" is absent or is not an
            // array, and that ends parsing here. The caller's object keeps everything set so far,
            // but the database is not updated.
            JSONArray rewardProps = json.getJSONArray("props");
			int rewardLength = rewardProps.length();
			// Both slots are cleared first, so a props array whose length is neither 1 nor 2
			// leaves them empty.
			userInfo.mUpper.mPropertyId = "";
			userInfo.mUpper.mName = "";
			userInfo.mUpper.mImageUrl = "";
			userInfo.mUpper.mType = 0;

			userInfo.mMiddle.mPropertyId = "";
			userInfo.mMiddle.mName = "";
			userInfo.mMiddle.mImageUrl = "";
			userInfo.mMiddle.mType = 0;


			if (rewardLength == 1) {
				JSONObject reward = rewardProps.getJSONObject(0);
				// With a single prop, type 1 goes to the upper slot and any other type goes to the
				// middle slot.
				if( reward.getInt("type") == 1 ){
					// The id is read as an int and stored as a string; for example, 7 becomes "7".
					userInfo.mUpper.mPropertyId = reward.getInt("id") + "";
					userInfo.mUpper.mName = reward.getString("name");
					userInfo.mUpper.mImageUrl = reward.getString("image");
					userInfo.mUpper.mType = reward.getInt("type");
				}else{
					userInfo.mMiddle.mPropertyId = reward.getInt("id") + "";
					userInfo.mMiddle.mName = reward.getString("name");
					userInfo.mMiddle.mImageUrl = reward.getString("image");
					userInfo.mMiddle.mType = reward.getInt("type");
				}
			}
			if (rewardLength == 2) {
				// With two props, position decides: the first always fills the upper slot and the
				// second the middle slot, whatever their types.
				JSONObject reward = rewardProps.getJSONObject(0);
				userInfo.mUpper.mPropertyId = reward.getInt("id") + "";
				userInfo.mUpper.mName = reward.getString("name");
				userInfo.mUpper.mImageUrl = reward.getString("image");
				userInfo.mUpper.mType = reward.getInt("type");

				reward = rewardProps.getJSONObject(1);
				userInfo.mMiddle.mPropertyId = reward.getInt("id") + "";
				userInfo.mMiddle.mName = reward.getString("name");
				userInfo.mMiddle.mImageUrl = reward.getString("image");
				userInfo.mMiddle.mType = reward.getInt("type");
			}
            // Brings the cached login user's VIP flag in line with the freshly parsed value before
            // persisting.
            UserInfoModel user = VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo();
            if(user != null){
                user.setVip(userInfo.vip);
            }
            DAOFactory.getUserDAO().updateUserInfo(userInfo);
		} catch (Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Appends one entry per element of the top-level "data" array. Any error is swallowed, and
     * entries added before it stay in the list.
     */
    public static void parseSelfmediaCategoryEntry(String str ,List<SelfMediaCategoryEntry> list){
    	try {
    		JSONObject object = new JSONObject(str);
    		JSONArray  jsonArray = object.getJSONArray("data");
    		for( int i = 0; i < jsonArray.length(); i++){
    			SelfMediaCategoryEntry selfMediaCategoryEntry = new SelfMediaCategoryEntry();
    			JSONObject jsonobject = jsonArray.getJSONObject(i);
    			selfMediaCategoryEntry.setId(jsonobject.optInt("id"));
    			selfMediaCategoryEntry.setName(jsonobject.optString("name"));
    			list.add(selfMediaCategoryEntry);
    		}
    	}catch (Exception e){
    		
    	}
    }
    public static void parseMagCategoryEntry(String str ,List<SelfMediaCategoryEntry> list){
    	try {
    		JSONObject root_object = new JSONObject(str);
    	
    		
    		// Missing "data" or "mtlist" keys are checked with has, so they simply add nothing. A
    		// "data" value that is not an object throws into the silent outer catch.
    		if(root_object.has("data")){
    			JSONObject  object = root_object.getJSONObject("data");
    		 if(object.has("mtlist")){
    		// Errors while reading the array are printed here rather than dropped silently as in
    		// the outer catch. Entries appended before the error stay in the list.
    		try {
    			  JSONArray  jsonArray = object.getJSONArray("mtlist");
    	    		
    	    		if(jsonArray != null){
    	    			for( int i = 0; i < jsonArray.length(); i++){
    	    				JSONObject jsonobject = jsonArray.getJSONObject(i);
    	    				SelfMediaCategoryEntry selfMediaCategoryEntry = new SelfMediaCategoryEntry();
    	       			 selfMediaCategoryEntry.setId(jsonobject.optInt("id"));
    	       			selfMediaCategoryEntry.setName(jsonobject.optString("name"));
    	       			list.add(selfMediaCategoryEntry);
    	    			}
    	    		}
    	    	}catch (Exception e){
    	    		e.printStackTrace();
    	    	}
    		 
    		 
    		 }
    		
    		
    			
    		}
    	}catch (Exception e){
    		
    	}
    }
}
