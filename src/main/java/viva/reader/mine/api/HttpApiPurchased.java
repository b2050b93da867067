/*
 * Requests a logged-in user's purchased items in two ways. Courses or videos are paged by
 * timestamps and parsed into TopicInfo. Magazines are chosen by a status path segment and mapped
 * by Gson into AlbumSet objects. Both calls build a URL, add buildPublicParams() from HttpHelper,
 * run the request through HttpUtil.getGetData1 and fill a Result via parserResult before reading
 * "data". ins() hands out one shared instance.
 */
package viva.reader.mine.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;

public class HttpApiPurchased extends HttpHelper{
    private static HttpApiPurchased httpApiPurchased;
    public static final String TAG                    = HttpApiPurchased.class.getSimpleName();
    public static final String URL_GET_PURCHASE_MAGAZINE_LIST   = "purchase/magazines/";//获取已购列表


    public static HttpApiPurchased ins(){
        if (httpApiPurchased == null){
            httpApiPurchased = new HttpApiPurchased();
        }
        return httpApiPurchased;
    }

    /**获取已购课程或视频列表*/
    public Result<TopicInfo> getPurchaseCourseOrVideoList(long resType, long ot, long nt){
        StringBuilder URL = new StringBuilder();

        URL.append(HttpAddressUtil.getHosturlReleaseNew2(true));
        // The path is keyed by the login id, so user id 42 with resType 50006 gives
        // user/42/purchase/courses_list?. Any other resType adds no segment, leaving user/42?
        // before the public parameters.
        URL.append("user/").append(Login.getLoginId(mContext));
        // 50006：课程，50004：视频
        if (resType == 50006L){
            URL.append("/purchase/courses_list");
        }else if (resType == 50004L){
            URL.append("/purchase/video_list");
        }
        URL.append("?");
        URL.append(buildPublicParams());

        //时间戳参数
        URL.append("&ot=");
        URL.append(String.valueOf(ot));
        URL.append("&nt=");
        URL.append(String.valueOf(nt));

        String strUrl = URL.toString();
        JSONObject data = HttpUtil.getGetData1(mContext, strUrl, null, false);
        Result<TopicInfo> result = new Result<TopicInfo>();


        try {
            parserResult(result, data);
            if (data.has("data")) {// 存在才解析
                JSONObject dataObj = data.getJSONObject("data");
                if (null != dataObj) {
                    // No change template is passed, so TopicInfo is built with null for it.
                    TopicInfo topicInfo = new TopicInfo(dataObj, null, false);
                    result.setData(topicInfo);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        URL.setLength(0);
        return result;
    }

    /**
     * 根据状态码获取已购期刊列表
     * @param status 状态码
     * */
    public Result<List<AlbumSet>> getPurchaseMagazineList(String status){
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_GET_PURCHASE_MAGAZINE_LIST,true));
        URL.append(status);
        URL.append("?");
        URL.append(buildPublicParams());

        String strUrl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strUrl, null, false);

        // A missing reply returns null, not an empty Result.
        if (null == json) {
            return null;
        }
        Result<List<AlbumSet>> result = new Result<List<AlbumSet>>();
        parserResult(result, json);
        if (json.has("data")) {
            String dataStr = json.optString("data");
            if (dataStr != null) {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the List<AlbumSet> element type, which a plain
                // List.class would lose to erasure, so Gson builds AlbumSet objects instead of
                // maps.
                List<AlbumSet> albumSetList = gson.fromJson(dataStr, new TypeToken<List<AlbumSet>>(){}.getType());
                result.setData(albumSetList);
            }
        }

        URL.setLength(0);
        return result;
    }
}
