/*
 * Builds request URLs for competition scoring lists, score statistics, per-category video searches
 * and video detail updates, then sends them through HttpUtil. Each JSON reply is wrapped in a
 * Result filled by parserResult. Every request returns null when HttpUtil yields no JSON, so
 * callers must null-check before reading the status or data. The list calls build a TopicInfo from
 * the reply's "data" object. One shared instance is created on the first instance() call and
 * reused.
 */
package viva.reader.home.phb;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.home.bean.ScoreStatBean;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

public class HttpApiPhb extends HttpHelper {
    //获取评分列表
    private static final String PHB_SCORING_VIDEO_LIST = "activity/group/scoring/video/list?";
    private static final  String XGZ_SCORESTAT_DATA="activity/scoreStat?";
    private static final String PHB_SEARCH_GROUP_SHOW = "activity/player_style/category/";

    private static final String UPDATE_VIDEO_MSG = "activities/";
    private static HttpApiPhb httpApiPhb;

    /**
     * Created lazily with a plain null check and no locking.
     */
    public static HttpApiPhb instance() {
        if (httpApiPhb == null) {
            httpApiPhb = new HttpApiPhb();
        }
        return httpApiPhb;
    }
    /**
     * type is sent as scored and group as category, followed by activity and the ot/nt bounds
     * taken from old and next.
     */
    public Result<TopicInfo> getScoringList(int type,int group,long old,long next,int activityID) {
        String url = getUrl(HttpAddressUtil.instance().getHostUrl(PHB_SCORING_VIDEO_LIST, true)) ;
        url += "&scored=" + String.valueOf(type) +
                "&category=" + String.valueOf(group) +
                "&activity="+String.valueOf(activityID)+
                "&ot=" + String.valueOf(old) +
                "&nt=" + String.valueOf(next);
        JSONObject jsonObject = HttpUtil.getGetData1(VivaApplication.getAppContext(),
                url,
                null,
                false);
        if (jsonObject == null) {
            return null;
        }
        Result<TopicInfo> result = new Result<TopicInfo>();
        parserResult(result, jsonObject);
        result.setData(new TopicInfo(jsonObject.optJSONObject("data"), null, false));
        return result;
    }
    /**
     * Unlike the other requests, this one passes the inherited mContext. The "data" field is read
     * as a string and parsed by Gson into ScoreStatBean; Gson returns null for that string when it
     * is empty.
     */
    public Result<ScoreStatBean>getScoreStatData(int activity){
        String url=getUrl(HttpAddressUtil.instance().getHostUrl(XGZ_SCORESTAT_DATA,true));
        url+="&activity="+activity;
        JSONObject jsonObject=HttpUtil.getGetData1(mContext,url,null,false);
        if(jsonObject==null){
            return null;
        }
        Result<ScoreStatBean> result=new Result<ScoreStatBean>();
        parserResult(result,jsonObject);
        Gson gson=new Gson();
        ScoreStatBean statBean=gson.fromJson(jsonObject.optString("data"), ScoreStatBean.class);
        result.setData(statBean);
        return result;
    }
    /**
     * Uses the real article id (deviceReuid false) and device type 0.
     */
    public Result<TopicInfo> getSearchGroup(long articleId,long old,long next,int activity){
      return getSearchGroup(articleId,old,next,activity,false,0);
    }

    /**
     * The path is the category endpoint followed by the article id, or by -1 when deviceReuid is
     * set. devicetype is added only when activity equals XGZ_TYPE; activity and the public
     * parameters follow, then ot and nt unless deviceReuid is set. Example: articleId 12, activity
     * 6, deviceType 1 and deviceReuid false give
     * ".../category/12?devicetype=1&activity=6&...&ot=..&nt=..".
     */
    public Result<TopicInfo> getSearchGroup(long articleId,long old,long next,int activity,boolean deviceReuid,int deviceType){
        StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(PHB_SEARCH_GROUP_SHOW, true));
        builder.append(deviceReuid ? "-1" : String.valueOf(articleId));
        builder.append("?");
        if(activity==CompeteConfig.XGZ_TYPE) {
            builder.append("devicetype=");
            builder.append(deviceType);
        }
        builder.append("&activity=");
        builder.append(String.valueOf(activity));
        builder.append("&");
        builder.append(buildPublicParams());
        if (!deviceReuid)
        {
            builder.append("&ot=");
            builder.append(String.valueOf(old));
            builder.append("&nt=");
            builder.append(String.valueOf(next));
        }

        JSONObject jsonObject = HttpUtil.getGetData1(VivaApplication.getAppContext(),
                builder.toString(),
                null,
                false);
        if (jsonObject == null)
        {
            return null;
        }
        Result<TopicInfo> result = new Result<TopicInfo>();
        parserResult(result, jsonObject);
        result.setData(new TopicInfo(jsonObject.optJSONObject("data"), null, false));
        builder.setLength(0);
        return result;
    }

    /**
     * Sends a PUT to activities/{actId}/videos/{videoId}/update, with title and desc URL-encoded
     * as UTF-8 plus the public parameters. If encoding throws, jsonObject stays null and the
     * method returns null. The returned Result has no data and carries only the parsed status.
     */
    public Result updateVideoData(int actId, String videoId, String title, String description)
    {
        StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(UPDATE_VIDEO_MSG, true));
        builder.append(String.valueOf(actId));
        builder.append("/videos/");
        builder.append(videoId);
        builder.append("/update?title=");
        JSONObject jsonObject = null;
        try {
            builder.append(URLEncoder.encode(title, "utf-8"));
            builder.append("&desc=");
            builder.append(URLEncoder.encode(description, "utf-8"));
            builder.append("&");
            builder.append(buildPublicParams());
            jsonObject = HttpUtil.getPutData(VivaApplication.getAppContext(),
                    builder.toString(),
                    "",
                    null,
                    false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        if (jsonObject == null)
        {
            return null;
        }
        Result result = new Result();
        parserResult(result,jsonObject);
        return result;
    }
}
