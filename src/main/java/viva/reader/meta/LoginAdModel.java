/*
 * Persists a login advertisement's id, expiry value, image URL and exposure URL into the app's
 * default SharedPreferences, and reads them back later. The JSON constructor parses a server
 * object and writes all four values at once. The static getAdModel rebuilds a model from those
 * stored values. So the last successfully parsed ad is what getAdModel returns.
 */
package viva.reader.meta;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAdModel {
	/**
	 * Preference keys shared by the constructor (writes) and getAdModel (reads); renaming one
	 * orphans the stored value.
	 */
	private static final String AD_ID="ad_id";
	private static final String AD_OVERDUE="ad_overdue";
    private static final String AD_IMAGE="ad_image";
    private static final String AD_SHOWURL="ad_showurl";
    
    
	private int id;
	private long overdue;
    private String image;
    private String showurl;
    
	
	public LoginAdModel(JSONObject obj,Context context){
	
		try {
			// All four reads come before any write, so a missing key throws before anything is
			// stored and the previously saved ad is kept.
			this.id=obj.getInt("id");
			this.overdue=obj.getLong("overdue");
			this.image=obj.getString("pic1280_720");
			this.showurl=obj.getString("exposureMonitor");

			
			// Each value gets its own synchronous commit, so a failure between lines can leave the
			// stored set mixed.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AD_ID, this.id).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(AD_OVERDUE, this.overdue).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AD_IMAGE, this.image).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AD_SHOWURL, this.showurl).commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public LoginAdModel(){
		
	}
	
	/**
	 * Falls back to 0 for id and overdue and null for image and showurl when nothing has been
	 * saved yet.
	 */
	public static LoginAdModel getAdModel(Context context){
		LoginAdModel model=new LoginAdModel();
		model.setId(PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_ID, 0));
		model.setImage(PreferenceManager.getDefaultSharedPreferences(context).getString(AD_IMAGE, null));
		model.setOverdue(PreferenceManager.getDefaultSharedPreferences(context).getLong(AD_OVERDUE, 0));
		model.showurl=PreferenceManager.getDefaultSharedPreferences(context).getString(AD_SHOWURL, null);
		return model;		
		
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getOverdue() {
		return overdue;
	}
	public void setOverdue(long overdue) {
		this.overdue = overdue;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getShowurl() {
		return showurl;
	}
	
	
	
}
