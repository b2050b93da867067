/*
 * Fetches course categories, course tags and the course feeds for one category or tag from the
 * server, each call returning a Result. Every method follows the same path. It builds the URL from
 * the host address, a path and buildPublicParams, then fetches the JSON with a blocking GET
 * through HttpUtil.getGetData1 and logs both. It then lets parserResult fill the Result's status
 * fields before parsing the data field. Parse errors are caught, so callers get a Result without
 * data when parsing the data fails.
 */
package viva.reader.member.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.member.bean.SortAndTagBean;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.util.VivaLog;

public class HttpApiVipCourse extends HttpHelper {

  public static final String TAG = HttpApiVipCourse.class.getSimpleName();

  private static HttpApiVipCourse httpApiVipMagazine;

  /**
   * Creates the instance on the first call and returns that same one afterwards.
   */
  public static HttpApiVipCourse ins() {
    if (httpApiVipMagazine == null) {
      httpApiVipMagazine = new HttpApiVipCourse();
    }
    return httpApiVipMagazine;
  }

  /** 获取课程所有分類*/
  public static final String URL_COURSE_ALL_SORT = "courses/categories?";
  public Result<List<SortAndTagBean>> getCourseAllSort() {

    StringBuilder sb = new StringBuilder();
    // The path ends in '?', so the public parameters appended next form the query string.
    sb.append(HttpAddressUtil.instance().getHostUrl(URL_COURSE_ALL_SORT,true));
    sb.append(buildPublicParams());
    JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);

    VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
    VivaLog.d(TAG, "HTTP_JSON=" + object.toString());

    Result<List<SortAndTagBean>> result = new Result<List<SortAndTagBean>>();
    // Catching Exception covers both JSON errors and Gson errors, e.g. a data field holding an
    // object instead of an array.
    try {
      this.parserResult(result, object);
      // Gson parses the data array into an ArrayList of SortAndTagBean; the anonymous TypeToken
      // subclass carries the element type that erasure would otherwise lose.
      if (object.has("data"))
        result.setData(new Gson().fromJson(object.opt("data").toString(), new TypeToken<ArrayList<SortAndTagBean>>(){}.getType()));

    } catch (Exception e) {
      e.printStackTrace();
    }
    sb.setLength(0);

    return result;
  }

  /** 获取课程所有标签 */
  public static final String URL_COURSE_ALL_TAG = "courses/tags?";
  public Result<List<SortAndTagBean>> getCourseAllTag() {

    StringBuilder sb = new StringBuilder();
    sb.append(HttpAddressUtil.instance().getHostUrl(URL_COURSE_ALL_TAG,true));
    sb.append(buildPublicParams());
    JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);

    VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
    VivaLog.d(TAG, "HTTP_JSON=" + object.toString());

    Result<List<SortAndTagBean>> result = new Result<List<SortAndTagBean>>();
    try {
      this.parserResult(result, object);
      if (object.has("data"))
        result.setData(new Gson().fromJson(object.opt("data").toString(), new TypeToken<ArrayList<SortAndTagBean>>(){}.getType()));

    } catch (Exception e) {
      e.printStackTrace();
    }
    sb.setLength(0);

    return result;
  }

  /** 获取當前分類下所有課程 */
  public static final String URL_CURRENT_SORT_COURSE_LIST = "courses/category/";
  public Result<TopicInfo> getCurrentSortAllCourse(String sortId) {

    StringBuilder sb = new StringBuilder();
    sb.append(HttpAddressUtil.instance().getHostUrl(URL_CURRENT_SORT_COURSE_LIST, true));
    // For sortId "12" the URL becomes the courses/category/ host path, then 12/feed?, then the
    // public parameters.
    sb.append(sortId + "/feed?");
    sb.append(buildPublicParams());
    JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);

    VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
    VivaLog.d(TAG, "HTTP_JSON=" + object.toString());

    Result<TopicInfo> result = new Result<TopicInfo>();
    try {
    	this.parserResult(result, object);
		// getJSONObject throws JSONException when data is not an object, which the catch turns
		// into a warning and a Result without data.
		if (object.has("data"))
			result.setData(new TopicInfo(object.getJSONObject("data"), null, false));

	} catch (JSONException e) {
		VivaLog.w(TAG, e);
	}
    sb.setLength(0);

    return result;
  }
  
  /** 获取當前分類下所有免费课程 */
  public static final String URL_CURRENT_SORT_FREE_COURSE_LIST = "courses/free/category/";
  /**
   * Same flow as getCurrentSortAllCourse, differing only in the courses/free/category/ path.
   */
  public Result<TopicInfo> getCurrentSortAllFreeCourse(String sortId) {

    StringBuilder sb = new StringBuilder();
    sb.append(HttpAddressUtil.instance().getHostUrl(URL_CURRENT_SORT_FREE_COURSE_LIST, true));
    sb.append(sortId + "/feed?");
    sb.append(buildPublicParams());
    JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);

    VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
    VivaLog.d(TAG, "HTTP_JSON=" + object.toString());

    Result<TopicInfo> result = new Result<TopicInfo>();
    try {
    	this.parserResult(result, object);
		if (object.has("data"))
			result.setData(new TopicInfo(object.getJSONObject("data"), null, false));

	} catch (JSONException e) {
		VivaLog.w(TAG, e);
	}
    sb.setLength(0);

    return result;
  }

  /** 获取當前Tag下所有課程 */
   public static final String URL_CURRENT_TAG_COURSE_LIST = "courses/tag/";
   public Result<TopicInfo> getCurrentTagAllCourse(String tagId) {
	   
	   StringBuilder sb = new StringBuilder();
	   sb.append(HttpAddressUtil.instance().getHostUrl(URL_CURRENT_TAG_COURSE_LIST, true));
	   sb.append(tagId + "/feed?");
	   sb.append(buildPublicParams());
	   JSONObject object = HttpUtil.getGetData1(mContext, sb.toString(), null,false);
	   
	   VivaLog.d(TAG, "HTTP_URL=" + sb.toString());
	   VivaLog.d(TAG, "HTTP_JSON=" + object.toString());
	   
	   Result<TopicInfo> result = new Result<TopicInfo>();
	   try {
		   this.parserResult(result, object);
		   // Unlike the category feeds, data is read here as an array; optJSONArray gives null
		   // rather than throwing when data is not one, and that null goes to the TopicInfo
		   // constructor as is.
		   if (object.has("data"))
			   result.setData(new TopicInfo(object.optJSONArray("data")));
	   } catch (Exception e) {
		   VivaLog.w(TAG, e);
	   }
	   sb.setLength(0);
	   
	   return result;
   }
}
