/*
 * Wraps the daily-signature endpoints: list, submit and delete a user's signatures, fetch a
 * calendar range, and fetch today's signature. Each method builds a URL through HttpAddressUtil
 * and getUrl and makes a blocking request through HttpUtil. It returns null when no JSON comes
 * back and otherwise wraps the response in a Result. The shared instance comes from ins(), which
 * creates it on the first call.
 */
package viva.reader.home.api;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.bean.CalendarBean;
import viva.reader.bean.CalendarList;
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.meta.Login;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.VivaLog;

public class HttpApiDaySign extends HttpHelper {
    private static final String URL_DAYSIGN_LIST = "daily/signature/list/";
    private static final String URL_CALENDER_SIGN_CONTRIBUTE = "daily/signature/";
    public static final String URL_DAILY_SIGNATURE = "dailysignature.json?";
    private static final String URL_GET_MY_CALENDAR_LIST = "dailysignaturelist.json?";
    private static HttpApiDaySign apiDaySign;

    public static HttpApiDaySign ins() {
        if (apiDaySign == null) {
            apiDaySign = new HttpApiDaySign();
        }
        return apiDaySign;
    }

    /***
     * 请求日签列表
     *
     * @param personal 是否为用户日签列表
     */
    @Override
    public Result<DaySignSubmitBean> getDaySignList(int personal, long timeOld, long timeNew, int count) {
        // Query parameters are appended after the base path has gone through getUrl, and each one
        // starts with '&'. For example, personal=1, ot=0, nt=0 and count=20 give a URL ending in
        // "&personal=1&ot=0&nt=0&size=20".
        StringBuilder sb = new StringBuilder(getUrl(HttpAddressUtil.instance().getHostUrl(URL_DAYSIGN_LIST, true) + Login.getLoginId(mContext) + "?"));
        sb.append("&personal=").append(personal)
                .append("&ot=").append(String.valueOf(timeOld))
                .append("&nt=").append(String.valueOf(timeNew))
                .append("&size=").append(count);
        JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
        if (json == null)
            return null;
        Result<DaySignSubmitBean> result = new Result<>();
        parserResult(result, json);
        // If "data" is missing, optString yields an empty string and Gson returns null for empty
        // input, so the Result holds only what parserResult set.
        DaySignSubmitBean dataBean = new Gson().fromJson(json.optString("data"), DaySignSubmitBean.class);
        result.setData(dataBean);

        sb.setLength(0);
        return result;
    }

    /***
     * 日签投稿
     */
    @Override
    public Result submitCalenderSignContribute(String imgUrl, String content, int isOriginal) {
        StringBuilder sb = new StringBuilder();
        // The body is form-style: content is URL-encoded as UTF-8, while pic is sent as given. If
        // encoding throws, the request goes out without a content field.
        sb.append("pic=").append(imgUrl);
        try {
            sb.append("&content=").append(URLEncoder.encode(content, VivaHttpRequest.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&original=").append(isOriginal);

        JSONObject json = HttpUtil.getPostData(mContext, getUrl(HttpAddressUtil.instance().getHostUrl(URL_CALENDER_SIGN_CONTRIBUTE, true) + Login.getLoginId(mContext) + "?"), sb.toString(), null, false);
        if (json == null)
            return null;
        Result result = new Result();
        parserResult(result, json);
        sb.setLength(0);
        return result;
    }

    /***
     * 日签删除
     */
    @Override
    public Result deleteDaySign(long id) {
        // The signature id becomes a path segment after the login id, and the request uses HTTP
        // DELETE.
        JSONObject json = HttpUtil.getDeleteData(mContext, getUrl(HttpAddressUtil.instance().getHostUrl(URL_CALENDER_SIGN_CONTRIBUTE, true) + Login.getLoginId(mContext) + "/" + id + "?"));
        if (json == null)
            return null;
        Result result = new Result();
        parserResult(result, json);
        return result;
    }

    @Override
    public Result getCalendarList(String timeOld, String timeNew) {
        Result rs = null;
        String strUrl = URL_GET_MY_CALENDAR_LIST;
        // Unlike the list and submit calls, this passes false to getHostUrl, and the ot and nt
        // strings are appended verbatim without URL encoding.
        strUrl = getUrl(HttpAddressUtil.instance().getHostUrl(strUrl, false));
        strUrl = strUrl + "&ot=" + timeOld + "&nt=" + timeNew;
        JSONObject json = HttpUtil.getGetData1(mContext, strUrl, null, false);
        if (json == null) {
            return null;
        }

        rs = new Result();
        try {
            parserResult(rs, json);
            JSONObject obj = json.optJSONObject("data");
            if (obj != null) {
                JSONObject jsonObj = obj;
                CalendarList ret = new CalendarList();
                ret.parseJson(jsonObj);
                rs.setData(ret);
            }
        } catch (JSONException e) {
            VivaLog.w(TAG, e);
        }

        return rs;
    }

    @Override
    public Result<CalendarBean> getDailySignature() { // 获取今天日签
        String url = URL_DAILY_SIGNATURE;
        url = getUrl(HttpAddressUtil.instance().getHostUrl(url, false));
        JSONObject json = HttpUtil.getGetData1(mContext, url, null, false);
        if (json == null) {
            return null;
        }
        Result<CalendarBean> rs = new Result();
        try {
            // The code is read directly rather than through parserResult, so a missing "code" key
            // throws and the method returns null.
            rs.setCode(json.getInt("code"));
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                // Only the first feedlist entry is parsed. A missing or empty feedlist leaves the
                // data null while the code is kept.
                if (data.has("feedlist") && data.getJSONArray("feedlist").length() > 0) {
                    CalendarBean calendarBean = new CalendarBean();
                    calendarBean.parseJson(data.getJSONArray("feedlist").getJSONObject(0));
                    rs.setData(calendarBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return rs;
    }
}
