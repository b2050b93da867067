/*
 * Fetches one page of a subscription's feed. getDataList builds the URL from the subscription id
 * and type plus time-window and count parameters, makes a blocking GET, and wraps the "data"
 * object as a TopicInfo inside a Result. The instance comes from the lazily created ins()
 * singleton.
 */
package viva.reader.home.api;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

public class HttpApiFeed extends HttpHelper {
    private static HttpApiFeed apiFeed;
    private static final String URL_FEED_NEW = "feed/";

    public static HttpApiFeed ins() {
        if (apiFeed == null) {
            apiFeed = new HttpApiFeed();
        }
        return apiFeed;
    }

    @Override
    public Result<TopicInfo> getDataList(Subscription s, long timeOld, long timeNew, long count) {
        StringBuilder sb = new StringBuilder(getUrl(HttpAddressUtil.instance().getHostUrl(URL_FEED_NEW, true) + s.getId() + "?"));
        // For id -5 the type comes from the application-wide mHotReaderTag, and every other id
        // uses s.getType(). For example, id 12 with type 3, ot 0, nt 0 and count 20 gives a URL
        // ending in "&type=3&ot=0&nt=0&t=20".
        if (s.getId() == -5) { //  热点排行 获取列表多加 一个type参数
            sb.append("&type=").append(String.valueOf(VivaApplication.getInstance().mHotReaderTag));
        } else {
            sb.append("&type=").append(String.valueOf(s.getType()));
        }
        sb.append("&ot=").append(String.valueOf(timeOld))
                .append("&nt=").append(String.valueOf(timeNew))
                .append("&t=").append(String.valueOf(count));

        // A null response returns null, as HttpHelper.getDataList does, so callers see a failure.
        JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
        if (json == null) {
            return null;
        }
        Result<TopicInfo> result = new Result<>();
        try {
            parserResult(result, json);

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                TopicInfo info = new TopicInfo(data, null, false);
                result.setData(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.setLength(0);
        return result;
    }
}
