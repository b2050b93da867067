/*
 * Fetches the magazine list followed by the logged-in user. It builds a URL from the login id, the
 * public parameters and the ot and nt values, performs a blocking GET and logs it, then wraps the
 * parsed data object in a TopicInfo inside a Result.
 */
package viva.reader.member.api;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.util.VivaLog;

public class HttpApiVipMagazine extends HttpHelper {
  public static final String TAG = HttpApiVipMagazine.class.getSimpleName();

  private static HttpApiVipMagazine httpApiVipMagazine;

  /**
   * Lazily creates one shared instance on the first call.
   */
  public static HttpApiVipMagazine ins() {
    if (httpApiVipMagazine == null) {
      httpApiVipMagazine = new HttpApiVipMagazine();
    }
    return httpApiVipMagazine;
  }

  /** 获取用户订阅期刊列表 */
  public static final String URL_MY_SUB_MAG_LIST = "docs/user/";
  public Result<TopicInfo> getMySubMagList(long ot, long nt) {

    StringBuilder sb = new StringBuilder();
    sb.append(HttpAddressUtil.instance().getHostUrl(URL_MY_SUB_MAG_LIST, true));
    // The login id is read from the application context on each call, e.g. id 100 gives
    // docs/user/100/follow/magazine? after the host.
    sb.append(Login.getLoginId(VivaApplication.getAppContext()) + "/follow/magazine?");
    sb.append(buildPublicParams());
    // ot and nt follow the public parameters as extra query fields, e.g. ot 0 and nt 0 end the URL
    // with &ot=0&nt=0.
    sb.append("&ot=" + ot);
    sb.append("&nt=" + nt);
    JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);

    VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
    VivaLog.d(TAG, "HTTP_JSON=" + object.toString());

    Result<TopicInfo> result = new Result<TopicInfo>();
    try {
      this.parserResult(result, object);
      // A data field that is not an object makes getJSONObject throw; the catch logs it and the
      // Result keeps only what parserResult set.
      if (object.has("data"))
        result.setData(new TopicInfo(object.getJSONObject("data"), null, false));
    } catch (JSONException e) {
      VivaLog.w(TAG, e);
    }
    sb.setLength(0);

    return result;
  }
}
