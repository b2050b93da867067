/*
 * Holds the server base addresses in static fields and builds request URLs from them. setData
 * fills every field from the "product" object of a domain JSON. Most instance getters first call
 * getDomainData, which reloads from the JSON saved in SharedPreferences only when the field it is
 * given is empty. The singleton holds no state of its own, so all callers share the same static
 * addresses.
 */
package viva.reader.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

public class HttpAddressUtil {
	private static HttpAddressUtil httpAddressUtil;
	public static final String SERVER_DOMAIN_NAME_URL = "https://server.reader.example/url";

	public static String getApiEndpointUrlNew() {
		return API_ENDPOINT_URL_NEW;
	}

	// 线上地址
	private static String HOSTURL_RELEASE_NEW;
	/**
	 * H5域名
	 */
	private static String H5URL_NEW;
	/**
	 * 头像域名
	 */
	private static String HEADICON_URL_NEW;
	/**
	 * 文章
	 */
	private static String URL_ARTICLE_RELEST_NEW;
	private static String MASTER_URL_NEW;
	/**
	 * 广告接口
	 */
	private static String API_ENDPOINT_URL_NEW;
	/**
	 * 崩溃上报
	 */
	private static String URL_SENDEXCEPTION_NEW;
	/**
	 * 用户位置信息上传
	 */
	private static String URL_USER_MSG_LOCTION_NEW;
	/**
	 * 视频统计
	 */
	private static String URL_VIDEO_NEW;

	private static String getClassPreFix;

	private static String[] IMG_URLS;


	/**
	 * The whole check runs under the class lock, so concurrent first calls still create only one
	 * instance.
	 */
	public static HttpAddressUtil instance() {
		synchronized (HttpAddressUtil.class) {
			if (httpAddressUtil == null) {
				httpAddressUtil = new HttpAddressUtil();
			}
			return httpAddressUtil;
		}
	}

	/**
	 * 获取主URL
	 */
	public String getHostUrl(String hAction, boolean v7) {
		// Example: getHostUrl("user/info", true) returns the interface base followed by
		// "/v7/user/info". With false, "/json/" is used instead of "/v7/".
		getDomainData(HOSTURL_RELEASE_NEW);
		return HOSTURL_RELEASE_NEW + getPrefix(v7) + hAction;
	}

	public String getHostUrl2(String hAction) {
		getDomainData(HOSTURL_RELEASE_NEW);
		return HOSTURL_RELEASE_NEW + "/vhtml/" + hAction;
	}
	//班级详情和商品详情
	public String getClasHostsUrl(String url) {
		// Like the other getters this reloads the domains first when they are empty.
		getDomainData(HOSTURL_RELEASE_NEW);
		return HOSTURL_RELEASE_NEW + "/artcourse/" + url;
	}
	/**
	 * 获得H5连接
	 */
	public String getH5Url(String url) {
		getDomainData(H5URL_NEW);
		return H5URL_NEW + "/changdu/" + url;
	}

	public String getArticleUrl() {
		getDomainData(URL_ARTICLE_RELEST_NEW);
		return URL_ARTICLE_RELEST_NEW + "/a/";
	}

	/**
	 * 发送捕获的崩溃异常
	 */
	public String getReportCrushUrl(String url) {
		getDomainData(URL_SENDEXCEPTION_NEW);
		return URL_SENDEXCEPTION_NEW + url;
	}

	// 用户位置信息上传URL
	public String getUserMsgAndLocation(String url) {
		getDomainData(URL_USER_MSG_LOCTION_NEW);
		return URL_USER_MSG_LOCTION_NEW + url;
	}

	public String getVideoReport(String url) {
		getDomainData(URL_VIDEO_NEW);
		return URL_VIDEO_NEW + url;
	}
	public String getMasterUrlNew() {
		getDomainData(MASTER_URL_NEW);
		return MASTER_URL_NEW;
	}

	// 域名为空时从本地保存的域名数据重新加载
	private void getDomainData(String url) {
		// Only the passed field is checked, but a reload overwrites every field. A stored string
		// that is not valid JSON is printed and the fields stay as they were.
		if(StringUtil.isEmpty(url)){
			try {
				JSONObject jsonObject = new JSONObject(SharedPreferencesUtil.getDomainNameData());
				setData(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null object or one with no "product" entry leaves the current addresses unchanged.
	 */
	public static void setData(JSONObject jsonObject) {
		if(jsonObject!=null){
			JSONObject prd = jsonObject.optJSONObject("product");
			if(prd!=null){
				data(prd);
			}
		}

	}
	/**
	 * Neither static getter triggers a reload, so each returns whatever setData last stored, which
	 * is null before any load.
	 */
	public static String getHosturlReleaseNew() {
		return HOSTURL_RELEASE_NEW;
	}
	public static String getHosturlReleaseNew2(boolean is7) {
		return HOSTURL_RELEASE_NEW + getPrefix(is7);
	}

	private static void data(JSONObject data) {
		// optString yields "" for a missing key, so a missing address stays empty and triggers a
		// reload on each getter call that checks it.
		HOSTURL_RELEASE_NEW = data.optString("inteface");
		URL_ARTICLE_RELEST_NEW = data.optString("articleDefault");
		H5URL_NEW = data.optString("protocol");
		URL_SENDEXCEPTION_NEW = data.optString("crush");
		URL_VIDEO_NEW = data.optString("vclick");
		URL_USER_MSG_LOCTION_NEW = data.optString("report");
		MASTER_URL_NEW=data.optString("master");
		JSONArray img = data.optJSONArray("img");
		// Without an "img" array the previous image list is kept. An empty array also leaves it
		// unchanged, because the loop never runs.
		if(null != img){
			for (int i = 0; i < img.length(); i++) {
				// The image array is sized from the current list and resized when its length
				// changes.
				if(IMG_URLS == null || IMG_URLS.length != img.length()){
					IMG_URLS = new String[img.length()];
				}
				IMG_URLS[i] = img.optString(i);
			}
		}
		API_ENDPOINT_URL_NEW = data.optString("ad");

	}

	private static String getPrefix(boolean v7){
		return v7?"/v7/":"/json/";
	}
}
