/*
 * Fetches the full list of media categories from one endpoint and returns them in a Result as a
 * Gson-parsed list of MediaCategoryEntry. ins() returns a lazily created shared instance.
 */
package viva.reader.home.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

public class HttpApiFilter extends HttpHelper {
    private static HttpApiFilter apiFilter;
    private static final String URL_ALL_CHANGDUHAO = "changdu_no/all_classify_data?";

    public static HttpApiFilter ins() {
        if (apiFilter == null) {
            apiFilter = new HttpApiFilter();
        }
        return apiFilter;
    }

    @Override
    public Result<ArrayList<MediaCategoryEntry>> getMediaCategory() {
        Result<ArrayList<MediaCategoryEntry>> rs = null;
        JSONObject json = HttpUtil.getGetData1(mContext, getUrl(HttpAddressUtil.instance().getHostUrl(URL_ALL_CHANGDUHAO, true)), null, false);
        // rs stays null when no JSON arrives, so callers must check for null before reading it.
        if (json != null) {
            rs = new Result<ArrayList<MediaCategoryEntry>>();
            parserResult(rs, json);
            if (json.has("data")) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds MediaCategoryEntry objects rather than generic maps.
                rs.setData(new Gson().fromJson(json.opt("data").toString(), new TypeToken<ArrayList<MediaCategoryEntry>>() {
                }.getType()));
            }
        }
        return rs;
    }
}
