/*
 * Builds and sends the short-video requests: fetching an upload signature, registering an uploaded
 * video, loading one video or a paged list, and deleting a video. Each method resolves a path
 * against HttpAddressUtil's host, passes it through getUrl and calls HttpUtil. If no JSON comes
 * back, the method returns null; otherwise parserResult fills the common result fields and the
 * method adds the payload from the "data" key. Callers get instances from ins(), which creates one
 * shared HttpApi on first use.
 */
package viva.reader.shortvideo.api;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;

public class HttpApi extends HttpHelper {
    private static HttpApi api;
    private final static String URL_GET_UPLOAD_SIGN = "video/upload_sign?";
    private final static String URL_POST_CREATE = "video/create?";
    private final static String URL_GET_SHORE_VIDEO_LIST = "video/";//短视频列表统一的地址
    private final static String URL_GET_SIMPLE_VIDEO = "video/";

    public static HttpApi ins(){
        if(api == null){
            api = new HttpApi();
        }
        return api;
    }

    @Override
    public viva.reader.network.Result<String> getloadSign() {

        String url = getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_UPLOAD_SIGN, true));

        JSONObject jsonObject = HttpUtil.getGetData1(mContext, url, null, false);
        if (jsonObject == null) {
            return null;
        }

        viva.reader.network.Result<String> result = new viva.reader.network.Result<String>();
        parserResult(result, jsonObject);
        // The signature is returned as the raw string under "data".
        result.setData(jsonObject.optString("data"));

        return result;
    }

    /**
     * Registers a finished upload with the server as a form-encoded POST built from the publish
     * result, and returns the server's numeric "data" value.
     */
    public viva.reader.network.Result<Long> uploadVideoMsg(TXUGCPublishTypeDef.TXPublishResult result1) {
        try {
            StringBuilder sb_param = new StringBuilder();
            sb_param.append("video_id=").append(result1.videoId);
            // Title and desc are URL-encoded before being added to the form body.
            sb_param.append("&title=").append(URLEncoder.encode(result1.title, "utf-8"));
            sb_param.append("&duration=").append(result1.time);
            sb_param.append("&head_img=").append(result1.coverURL);
            sb_param.append("&video_url=").append(result1.videoURL);
            sb_param.append("&desc=").append(URLEncoder.encode(result1.desc, "utf-8"));
            JSONObject jsonObject = HttpUtil.getPostData(mContext, getUrl(HttpAddressUtil.instance().getHostUrl(URL_POST_CREATE, true)),
                    sb_param.toString(), null, false);
            if(jsonObject == null) {
                return null;
            }
            viva.reader.network.Result<Long> result = new viva.reader.network.Result<Long>();
            parserResult(result, jsonObject);
            result.setData(jsonObject.optLong("data"));
            sb_param.setLength(0);
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }




    @Override
    public viva.reader.network.Result<TopicItem> getSimpleVideoMsg(String videoId) {
        String url = HttpAddressUtil.instance().getHostUrl(URL_GET_SIMPLE_VIDEO, true);
        // The video id becomes a path segment; for example, id abc gives video/abc? before getUrl.
        String urlRequest = getUrl(url + videoId + "?");

        JSONObject jsonObject = HttpUtil.getGetData1(mContext, urlRequest, null, false);

        if(jsonObject == null) {
            return null;
        }
        viva.reader.network.Result<TopicItem> result = new viva.reader.network.Result<TopicItem>();
        parserResult(result, jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        // The data object is wrapped as a TopicItem with fixed default arguments, and its stype id
        // is set to 27 for every video loaded here.
        TopicItem topicItem = new TopicItem(dataObject,0,"","","",0,0);
        topicItem .setStypeid(27);
        result.setData(topicItem);
        return result;
    }

    @Override
    public Result getShortVideoList(int type, long userId, long oldTime, long newTime) {
        String urlRequest = null;
        String url = HttpAddressUtil.instance().getHostUrl(URL_GET_SHORE_VIDEO_LIST, true);
        // type picks the list: 0 is userId's videos, 1 is the logged-in user's own videos, and 2
        // is the logged-in user's liked list, where userId is ignored in favor of the login id.
        switch (type){
            case 0: //某人的短视频列表
                urlRequest = getUrl(url + "user/" + userId + "/list?");
                break;
            case 1://我的短视频列表
                urlRequest = getUrl(url + "my_list?");
                break;
            case 2://我的短视频喜欢列表
                urlRequest = getUrl(url + "user/" + Login.getLoginId(mContext) + "/like_list?");
                break;
        }
        // The paging times are appended after the query start. For example, type 1 with oldTime 0
        // and newTime 100 requests video/my_list? passed through getUrl, followed by &ot=0&nt=100.
        String urlEnd = urlRequest + "&ot=" + oldTime + "&nt=" + newTime;
        JSONObject jsonObject = HttpUtil.getGetData1(mContext, urlEnd, null, false);

        if(jsonObject == null) {
            return null;
        }
        viva.reader.network.Result result = new viva.reader.network.Result();
        // A JSON error while reading the data is printed, and the result is still returned,
        // possibly without data.
        try {
            parserResult(result, jsonObject);
            if (jsonObject.has("data")) {
                TopicInfo topicInfo = new TopicInfo(jsonObject.getJSONObject("data"), null, false);
                result.setData(topicInfo);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public viva.reader.network.Result<Void> deleteShortVideo(String videoId) {
        String url = HttpAddressUtil.instance().getHostUrl(URL_GET_SHORE_VIDEO_LIST, true);
        String urlRequest = getUrl(url + videoId + "?");

        // Deletion reuses the single-video path but sends it as an HTTP DELETE, and only the
        // common result fields are parsed.
        JSONObject jsonObject = HttpUtil.getDeleteData(mContext, urlRequest);

        if(jsonObject == null) {
            return null;
        }
        viva.reader.network.Result<Void> result = new viva.reader.network.Result<Void>();
        parserResult(result, jsonObject);
        return result;
    }
}
