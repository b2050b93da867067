/*
 * Fetches course categories and competition lists from a separate class host, using
 * getClasHostsUrl instead of getHostUrl and getUrl. Query parameters come from the inherited
 * buildPublicParams, appended to each fixed path. Both methods decode the reply's data array with
 * Gson into a typed ArrayList and return null when HttpUtil gives nothing back. ins() is
 * synchronized, so concurrent first calls still create a single instance.
 */
package viva.reader.home.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import viva.reader.home.bean.ClassStudentCompetetionBean;
import viva.reader.home.bean.ClassStudentHomeClassifyBean;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

public class HttpHomeClassApi extends HttpHelper {

	private static HttpHomeClassApi httpHomeClassApi;
	public synchronized static HttpHomeClassApi ins() {
		if(httpHomeClassApi == null){
			httpHomeClassApi = new HttpHomeClassApi();
		}
		return httpHomeClassApi;
	}

	/**
	 * 获取课程分类数据
	 */
	private static final String URL_COURSE_CATEGORY ="courseCategory?";
	public Result<ArrayList<ClassStudentHomeClassifyBean>> getClassifyData(){
		// There is no data-key check: a missing data key yields an empty string from optString,
		// which Gson turns into null, so callers must allow a Result whose data is null.
		JSONObject obj = HttpUtil.getGetData1(mContext,
				HttpAddressUtil.instance().getClasHostsUrl(URL_COURSE_CATEGORY+buildPublicParams()), null, false);
		if (obj != null) {
			Result<ArrayList<ClassStudentHomeClassifyBean>> result = new Result<ArrayList<ClassStudentHomeClassifyBean>>();
			parserResult(result, obj);
			Gson gson = new Gson();
			ArrayList<ClassStudentHomeClassifyBean> data = gson.fromJson(obj.optString("data"),
					new TypeToken<ArrayList<ClassStudentHomeClassifyBean>>() {
					}.getType());
			result.setData(data);
			return result;
		}
		return null;
	}

	/**
	 * 获取竞赛列表数据
	 */
	private static final String URL_COMPETETION ="rally?";
	public Result<ArrayList<ClassStudentCompetetionBean>> getCompetetionListData(){
		// Same flow as getClassifyData, with the rally? path and competition beans; the TypeToken
		// keeps the element type so Gson builds ClassStudentCompetetionBean objects.
		JSONObject obj = HttpUtil.getGetData1(mContext,
				HttpAddressUtil.instance().getClasHostsUrl(URL_COMPETETION + buildPublicParams()), null, false);
		if (obj != null) {
			Result<ArrayList<ClassStudentCompetetionBean>> result = new Result<ArrayList<ClassStudentCompetetionBean>>();
			parserResult(result, obj);
			Gson gson = new Gson();
			ArrayList<ClassStudentCompetetionBean> data = gson.fromJson(obj.optString("data"),
					new TypeToken<ArrayList<ClassStudentCompetetionBean>>() {
					}.getType());
			result.setData(data);
			return result;
		}
		return null;
	}

}
