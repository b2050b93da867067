/*
 * Builds GET request URLs for a user's collection features, sends them through HttpUtil and turns
 * each JSON reply into a Result. Every method starts from a host URL for one relative path,
 * appends buildPublicParams() from HttpHelper and then adds its own query values. Status fields go
 * through parserResult. The list calls then read the "data" node into a TopicInfo or, via Gson,
 * into a CollectionBean. One shared instance comes from ins().
 */
package viva.reader.mine.api;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.download.Download;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.recordset.bean.CollectionBean;
import viva.reader.util.VivaLog;

public class HttpApiCollection extends HttpHelper {
    /**
     * Created on the first ins() call and returned by every later one.
     */
    private static HttpApiCollection HttpApiCollection;
    public static final String TAG             = HttpApiCollection.class.getSimpleName();
    /**
     * Relative paths handed to getHostUrl. The trailing "?" lets the public parameters follow at
     * once. The collection-list path has none because getCollectionList puts the status segment
     * before the "?".
     */
    public static final  String URL_MYCOLLECTION       = "mycollect.json?";
    public static final  String URL_NEW_MY_COLLECT     = "newmycollect.json?";
    public static final  String URL_MAGAZINE_COLLECT   = "magazine/collect.json?";
    public static final  String URL_COLLECT          = "collect.json?";//收藏文章

    /**
     * 获取收藏列表
     * */
    public static final String URL_GET_COLLECTION_LIST   = "collections/mycollect/";


    public static HttpApiCollection ins() {
        if (null == HttpApiCollection) {
            HttpApiCollection = new HttpApiCollection();
        }
        return HttpApiCollection;
    }

    /**
     * detail参数格式：类型-资源id=是否收藏=时间戳
     * */
    public static String buildCollectDetail(String resId, String collectType, boolean cancelCollect, String operateTimestamp) {
        // Joins the parts as type-id=flag=timestamp, with flag 1 to collect and 0 to cancel. For
        // example, resId "103453", type "3", cancelCollect false and timestamp "1500450772" give
        // "3-103453=1=1500450772". An empty timestamp leaves a trailing "=", as in the samples on
        // collect.
        StringBuilder detail = new StringBuilder();
        detail.append(collectType).append("-").append(resId).append("=").append(cancelCollect ? 0 : 1).append("=").append(operateTimestamp);
        return detail.toString();
    }

    /**
     * 收藏文章
     * `detail` = "3-103453=1=",
     * `detail` = "5-20397=0=",
     */
    public Result<Void> collect(String... details) {
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_COLLECT, false));
        URL.append(buildPublicParams());
        URL.append("&detail=");
        // Each detail is followed by a comma, so details a and b give "&detail=a,b,", and a call
        // with no details sends "&detail=" alone.
        for (int i = 0; i < details.length; i++) {
            URL.append(details[i]);
            URL.append(",");
        }

        String strURl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strURl, null, false);
        VivaLog.d(TAG, "HTTP_URL=" + strURl);
        // A null from the request is logged as is, and a Result with code -1 is returned, so the
        // pending local collects are kept for the next submit.
        VivaLog.d(TAG, "HTTP_JSON=" + json);

        Result<Void> result = new Result<Void>();
        if (null != json) {
            parserResult(result, json);
        } else {
            result.setCode(-1);
        }
        return result;
    }

    /**
     * 根据状态码获取收藏列表
     * @param status 状态码
     * */
    public Result<CollectionBean> getCollectionList(String status){
        // The status becomes a path segment, so "1" gives a URL ending in collections/mycollect/1?
        // followed by the public parameters.
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_GET_COLLECTION_LIST,true));
        URL.append(status);
        URL.append("?");
        URL.append(buildPublicParams());

        String strUrl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strUrl, null, false);

        VivaLog.d(TAG, "HTTP_URL=" + strUrl);
        VivaLog.d(TAG, "HTTP_JSON=" + json);

        // A missing reply returns null, not an empty Result, so callers must check for null before
        // reading the code.
        if (null == json) {
            return null;
        }
        Result<CollectionBean> result = new Result<CollectionBean>();
        parserResult(result, json);
        if (json.has("data")) {
            // Gson maps the data text onto CollectionBean field names. No catch surrounds this, so
            // text it cannot map throws out of the method.
            String dataStr = json.optString("data");
            if (dataStr != null) {
                Gson gson = new Gson();
                CollectionBean collectionBean = gson.fromJson(dataStr, CollectionBean.class);
                result.setData(collectionBean);
            }
        }

        URL.setLength(0);
        return result;
    }

    /**
     * 收藏列表接口
     */
    public Result<TopicInfo> getNewMyCollection(TopicBlock.ChangeTemplate template, boolean useCache, boolean onlyCacheData, int pageIndex) {
        // Uses HttpUtil.getGetData with useCache and onlyCacheData, and pages by pageindex alone,
        // so page 2 appends "&pageindex=2".
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_NEW_MY_COLLECT, false));
        URL.append(buildPublicParams());
        URL.append("&pageindex="+pageIndex);
        String strURl = URL.toString();
        JSONObject json = HttpUtil.getGetData(mContext, strURl, null, useCache, onlyCacheData);
        VivaLog.d(TAG, "HTTP_URL=" + strURl);
        VivaLog.d(TAG, "HTTP_JSON=" + json);
        Result<TopicInfo> result = new Result<TopicInfo>();
        // A missing reply returns an empty Result rather than null.
        if (null == json) {
            return result;
        }
        try {
            parserResult(result, json);
            if (json.has("data")) {// 存在才解析
                // getJSONObject throws JSONException when "data" is not an object. The catch logs
                // it, and the result keeps what parserResult already set.
                JSONObject dataObj = json.getJSONObject("data");
                if (null != dataObj) {
                    TopicInfo data = new TopicInfo(dataObj, template, false);
                    result.setData(data);
                }
            }
        } catch (JSONException e) {
            VivaLog.w(TAG, e);
        }

        URL.setLength(0);
        return result;
    }

    /**
     * 收藏列表接口（旧）
     */
    @Deprecated
    public Result<TopicInfo> getMyCollection(TopicBlock.ChangeTemplate template, boolean useCache, boolean onlyCacheData) {
        // Older endpoint with a fixed 1280*720 resolution and no paging. It does not log, and
        // otherwise parses like getNewMyCollection.
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_MYCOLLECTION, false));
        URL.append(buildPublicParams());
        URL.append("&resolution=1280*720");
        String strURl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strURl, null, useCache, onlyCacheData);
        Result<TopicInfo> result = new Result<TopicInfo>();
        if (null == json) {
            return result;
        }
        try {
            parserResult(result, json);
            if (json.has("data")) {// 存在才解析
                JSONObject dataObj = json.getJSONObject("data");
                if (null != dataObj) {
                    TopicInfo data = new TopicInfo(dataObj, template, false);
                    result.setData(data);
                }
            }
        } catch (JSONException e) {
            VivaLog.w(TAG, e);
        }

        return result;
    }

    /**
     * 收藏列表接口2，ispage为true时带分页参数
     */
    public Result<TopicInfo> getMyCollectionTwo(TopicBlock.ChangeTemplate template, boolean useCache, boolean onlyCacheData, int pageindex, int pageSize, boolean ispage) {
        // Same endpoint and parsing as getMyCollection, but without the resolution. With ispage
        // true, pageindex 3 and pageSize 20 append "&pageindex=3&pagesize=20". With ispage false
        // no paging values are sent.
        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_MYCOLLECTION, false));
        URL.append(buildPublicParams());
        if (ispage) {
            URL.append("&pageindex=" + pageindex);
            URL.append("&pagesize=" + pageSize);
        }
        String strURl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strURl, null, useCache, onlyCacheData);
        Result<TopicInfo> result = new Result<TopicInfo>();
        if (null == json) {
            return result;
        }
        try {
            parserResult(result, json);
            if (json.has("data")) {// 存在才解析
                JSONObject dataObj = json.getJSONObject("data");
                if (null != dataObj) {
                    TopicInfo data = new TopicInfo(dataObj, template, false);
                    result.setData(data);
                }
            }
        } catch (JSONException e) {
            VivaLog.w(TAG, e);
        }
        URL.setLength(0);
        return result;
    }

    /**
     * 这是期刊的操作
     */
    public Result<Void> putMagazineCollect(Download... downloads) {
        // Puts each download's magazine item id into one ids parameter, each followed by a comma,
        // so ids 7 and 9 give "&ids=7,9,". Every download needs a magazine item, since
        // getMagItem().getId() is called on it.
        StringBuilder URL = new StringBuilder(HttpAddressUtil.instance().getHostUrl(URL_MAGAZINE_COLLECT, false));
        URL.append(buildPublicParams());
        URL.append("&ids=");
        for (int i = 0; i < downloads.length; i++) {
            URL.append(downloads[i].getMagItem().getId());
            URL.append(",");
        }
        Result<Void> result = new Result<Void>();
        JSONObject json = HttpUtil.getGetData1(mContext, URL.toString(), null, false);
        // A missing reply leaves result as constructed with no code set, whereas collect sets -1.
        if (null != json) {
            parserResult(result, json);
        }
        URL.setLength(0);
        return result;
    }
}
