/*
 * Builds GET request URLs for four special-subject endpoints, fetches each as JSON through
 * HttpUtil.getGetData1 using the inherited mContext, and wraps the response in a Result. Each
 * method starts from a host URL from HttpAddressUtil, appends the subject id, then the
 * buildPublicParams output and its own query parameters. parserResult fills the Result from the
 * JSON before the "data" part is turned into a TopicInfo or a list of ZhuantiDayTopTitleBean. A
 * null JSON response yields null rather than an empty Result, so callers must check for both.
 */
package viva.reader.zhuanti.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.zhuanti.ZhuantiConfig;
import viva.reader.zhuanti.bean.ZhuantiDayTopTitleBean;

public class HttpApiZhuanti extends HttpHelper{
    /**
     * Shared instance, created on the first call to instance() and reused afterwards.
     */
    private static HttpApiZhuanti httpApiZhuanti;
    /**
     * Path prefixes passed to getHostUrl; the subject id is appended directly after each one,
     * which is why each ends in a slash.
     */
    private static final String ORIG_ZHUANTI = "special/subject/model/";
    private static final String HOT_ZHUANTI = "special/subject/";
    private static final String DAY_ZHUANTI = "special/subject/every_day/model/";
    private static final String DAY_ZHUANTI_NAV = "special/subject/every_day/";
    public static HttpApiZhuanti instance(){
        if (httpApiZhuanti == null){
            httpApiZhuanti = new HttpApiZhuanti();
        }
        return httpApiZhuanti;
    }

    /**
     * The type argument changes the URL only when it equals CHANGPAI_ZHUANTI: type 27 adds
     * "&type=27", while type 5 adds nothing; ot, nt and t are always appended as given.
     */
    public Result<TopicInfo> getZhuantiDataList(String zhantiId,long ot, long nt, long t,int type) {

        StringBuilder url = new StringBuilder(HttpAddressUtil.instance().getHostUrl(ORIG_ZHUANTI,true) + zhantiId + "?");
        // The public parameters come right after the "?", so every later parameter is added with a
        // leading "&".
        url.append(buildPublicParams());
        if (type == ZhuantiConfig.CHANGPAI_ZHUANTI){
            url.append("&type=");
            url.append(String.valueOf(type));
        }
        url.append("&ot=");
        url.append(String.valueOf(ot));
        url.append("&nt=");
        url.append(String.valueOf(nt));
        url.append("&t=");
        url.append(String.valueOf(t));
        JSONObject json = HttpUtil.getGetData1(mContext, url.toString(), null, false);
        // A failed fetch returns null, which is different from a Result whose data was never set.
        if (json == null) {
            return null;
        }
        Result<TopicInfo> mResult = new Result();
        try {
            // parserResult runs before the data is read, so the status fields are filled even when
            // "data" is absent or fails to parse; in that case the Result is still returned, just
            // without data.
            parserResult(mResult, json);
            if (json.has("data")) {
                TopicInfo mTopicInfo = new TopicInfo(json.getJSONObject("data"), null, false);
                mResult.setData(mTopicInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url.setLength(0);
        return mResult;
    }

    /**
     * Paged request against HOT_ZHUANTI + id + "/hot/recommend": start and num are sent as the
     * index and size parameters.
     */
    public Result<TopicInfo> getHotDataList(String zhantiId, int start, int num) {
        StringBuilder url = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HOT_ZHUANTI,true) + zhantiId);
        url.append("/hot/recommend?");
        url.append(buildPublicParams());
        url.append("&index=");
        url.append(String.valueOf(start));
        url.append("&size=");
        url.append(String.valueOf(num));
        JSONObject json = HttpUtil.getGetData1(mContext, url.toString(), null, false);
        if (json == null) {
            return null;
        }
        Result<TopicInfo> mResult = new Result();
        try {
            parserResult(mResult, json);
            if (json.has("data")) {
                TopicInfo mTopicInfo = new TopicInfo(json.getJSONObject("data"), null, false);
                mResult.setData(mTopicInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url.setLength(0);
        return mResult;
    }

    /**
     * Unlike the other TopicInfo methods, there is no json.has("data") check here; a missing
     * "data" makes getJSONObject throw, and the catch leaves the Result without data.
     */
    public Result<TopicInfo> getDayDataList(String zhantiId, int index) {

        StringBuilder url = new StringBuilder(HttpAddressUtil.instance().getHostUrl(DAY_ZHUANTI,true) + zhantiId + "?");
        url.append(buildPublicParams());
        url.append("&index=");
        url.append(String.valueOf(index));
        JSONObject json = HttpUtil.getGetData1(mContext, url.toString(), null, false);
        if (json == null) {
            return null;
        }
        Result<TopicInfo> mResult = new Result();
        parserResult(mResult, json);
        try {
            TopicInfo mTopicInfo = new TopicInfo(json.getJSONObject("data"), null, false);
            mResult.setData(mTopicInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url.setLength(0);
        return mResult;
    }

    /**
     * Fetches the tab list for a daily subject from DAY_ZHUANTI_NAV + id + "/model_list".
     */
    public Result<ArrayList<ZhuantiDayTopTitleBean>> getDayNavDataList(String zhantiId) {
        StringBuilder url = new StringBuilder(HttpAddressUtil.instance().getHostUrl(DAY_ZHUANTI_NAV,true) + zhantiId);
        url.append("/model_list?");
        url.append(buildPublicParams());
        JSONObject json = HttpUtil.getGetData1(mContext, url.toString(), null, false);
        if (json == null) {
            return null;
        }
        Result<ArrayList<ZhuantiDayTopTitleBean>> mResult = new Result();
        parserResult(mResult, json);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic list type, which erasure would
        // otherwise lose, so that Gson creates ZhuantiDayTopTitleBean elements; Gson errors are
        // not caught here.
        ArrayList<ZhuantiDayTopTitleBean> zhantiDayTopTitleBeen = gson.fromJson(json.optString("data"), new TypeToken<ArrayList<ZhuantiDayTopTitleBean>>() {}.getType());
        mResult.setData(zhantiDayTopTitleBeen);
        url.setLength(0);
        return mResult;
    }
}
