/*
 * Parses a feed response into a list of CalendarBean entries plus the ot and nt timestamp strings;
 * each parseJson call replaces the list with a fresh one.
 */
package viva.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarList implements Serializable {

    public List<CalendarBean> calendarBeanList;
    /**
     * Both start as "0", but parseJson overwrites them with optString even when the key is absent.
     */
    public String oldTimeStamp = "0";
    public String newTimeStamp = "0";

    public void parseJson(JSONObject jsonObject) throws JSONException {
        calendarBeanList = new ArrayList<>();

        JSONArray jsonArray = jsonObject.optJSONArray("feedlist");
        // When feedlist is missing or not an array, the list stays empty rather than null.
        if(jsonArray != null){
            for (int i = 0 ; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);

                CalendarBean calendarBean = new CalendarBean();
                calendarBean.parseJson(object);
                calendarBeanList.add(calendarBean);
            }
        }

        oldTimeStamp = jsonObject.optString("ot");
        newTimeStamp = jsonObject.optString("nt");


    }

}
