/*
 * Parses a sign-in response into string values for price, received and today, an integer currency,
 * a list of per-day sign statuses and an optional award. The constructor works in three separately
 * guarded steps, so a failure in one leaves the results of the others in place.
 */
package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySignMeta implements Serializable {
	/**
	 * 2207375542233701796
	 */
	private static final long serialVersionUID = 2207375542233701796L;
	private String mPrice;
	private String mRecevied;
	private String today;
    private List<MySignUserMeta> mList;
    private MySignAward mAward;
    
    private int currency;
    
    public MySignMeta() {
		super();
	}
    
    public MySignMeta(JSONObject obj){
    	// Created before parsing, so the list is empty rather than null when "us" is missing; the
    	// no-argument constructor leaves it null.
    	mList = new ArrayList<MySignUserMeta>();
    	try {
    		// Numbers become strings, so price 5 gives "5" and a missing key gives "0". getInt for
    		// currency throws when the key is absent, but the three setters before it have already
    		// run.
    		setmPrice("" + obj.optInt("price"));
            setmRecevied("" + obj.optInt("received"));
            setToday(""+obj.optInt("today"));
            setCurrency(obj.getInt("currency"));
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	try {
    		JSONArray array = obj.getJSONArray("us");
			for(int i = 0 ; i < array.length(); i++){
				MySignUserMeta m = new MySignUserMeta();
				m.setmDate(array.optJSONObject(i).optString("day"));
				m.setmStatus(""+array.optJSONObject(i).optInt("status"));
				mList.add(m);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject oo = obj.optJSONObject("sav");
		// With no "sav" object the constructor returns early and mAward stays null.
		if(null == oo) return;
		try{
			mAward = new MySignAward(""+oo.optInt("id"), oo.optString("name"), ""+(oo.optInt("type")),
			oo.optString("img"),""+oo.optInt("resCount"),""+oo.optInt("goodsid"),""+oo.optInt("num"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getmRecevied() {
		return mRecevied;
	}

	public void setmRecevied(String mRecevied) {
		this.mRecevied = mRecevied;
	}

	
	
	public List<MySignUserMeta> getmList() {
		return mList;
	}

	public void setmList(List<MySignUserMeta> mList) {
		this.mList = mList;
	}

	public MySignAward getmAward() {
		return mAward;
	}

	public void setmAward(MySignAward mAward) {
		this.mAward = mAward;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}
	
}
