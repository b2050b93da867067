/*
 * Turns a JSON array of media entries into Subscription objects for a discovery list. It tags
 * every entry with the logged-in user's id and the caller's subscribe type. It also keeps the
 * total count and sort id passed in by the caller.
 */
package viva.reader.meta;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

public class MediaDiscoverModel implements Serializable {
    private ArrayList<Subscription> mData;

    public int mAllNum;
    
    public int sortId;

    /**
     * allNum and sortId are stored as given; subscribe becomes each entry's type.
     */
    public MediaDiscoverModel(JSONArray array, int allNum, int sortId,
            int subscribe) {
    	this.sortId = sortId;
        mAllNum = allNum;
        mData = new ArrayList<Subscription>();
        // Read once and applied to both uid and user_id of every entry.
        int uid = Login.getLoginId(VivaApplication.getAppContext());
        try {
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                // The user object supplies the Subscription instance; the setters below then
                // overwrite its fields from the JSON.
                Subscription mModel = VivaApplication.getUser(
                        VivaApplication.getAppContext()).newSubscription(
                        json.optInt("id"), subscribe, uid, json);
                mModel.setId(json.optInt("id"));
                mModel.setName(json.optString("name"));
                mModel.setDesc(json.optString("desc"));
                mModel.setLogo(json.optString("icon"));
                // Prefers "icon" and falls back to "logo" only when "icon" is absent or empty.
                if (TextUtils.isEmpty(mModel.getLogo())) {
                    mModel.setLogo(json.optString("logo"));
                }
                mModel.setSubcount(json.optInt("subCount"));
                mModel.setUid(uid);
                mModel.setUser_id(uid);
                mModel.setType(subscribe);
                // Any nonzero "subscribed" value, such as 2, counts as subscribed.
                if (json.optInt("subscribed") == 0) {
                    mModel.setIssubscribed(false);
                } else {
                    mModel.setIssubscribed(true);
                }
                mData.add(mModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
 
    }

    public ArrayList<Subscription> getModel() {
        return mData;
    }
}
