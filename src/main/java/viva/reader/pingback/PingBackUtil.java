/*
 * Converts a PingBackBean into a flat JSON record and hands its string to PingBackData.addRecord
 * for batching.
 */
package viva.reader.pingback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.Log;

public class PingBackUtil {
	public static final boolean DEBUG = false;

	/**
	 * b1 to b5 take the bean's trace id, source, current, target and stamp. b9 takes the "session"
	 * long from the default shared preferences, or 0 if it is absent. b8 takes an object of the
	 * extras. When context is null, nothing is built or sent.
	 */
	public static void JsonToString(PingBackBean bean , Context context) {
		try {
			JSONObject json = new JSONObject();
			JSONObject extra = new JSONObject();
			if(context!=null){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				long session = preferences.getLong("session",0);
				json.put("b1", bean.getTrace_id());
				json.put("b2", bean.getSource());
				json.put("b3", bean.getCurrent());
				json.put("b4", bean.getTarget());
				json.put("b5", bean.getStamp());
				json.put("b9", session);
				if (bean.getJsonBeanExtra() != null) {
					PingBackExtra jsonBeanExtra = bean.getJsonBeanExtra();
					HashMap<String , Object> map = jsonBeanExtra.getExtras();
					for(Map.Entry<String , Object> entry: map.entrySet()) {
						String key = entry.getKey();
						// Each extras value is cast to String, and null or empty values become "".
						String value = (String) entry.getValue();
						value = TextUtils.isEmpty(value) ? "" : value;
						extra.put(key, value);
					}
					// Clears the extras map and detaches it from the bean, so sending the same
					// bean again gives an empty b8.
					map.clear();
					bean.setJsonBeanExtra(null);
				}
				json.put("b8", extra);
				Log.d("pingback" , json.toString());
				PingBackData.instance().addRecord(context, json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
