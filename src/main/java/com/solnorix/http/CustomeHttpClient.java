/*
 * A static-only HTTP helper whose private constructor blocks instantiation; its four public
 * methods forward to private workers. Every request builds a fresh HttpReqService and sets a
 * User-agent header taken from AdApi. Response bytes are decoded as UTF-8. Null or failed
 * responses come back as "", except for the download-URL call, which returns null when offline.
 * GET checks connectivity first and, when offline, can return cached text instead.
 */
package com.solnorix.http;

import android.content.Context;

import com.solnorix.api.AdApi;
import com.solnorix.utils.CacheFile;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.network.VivaHttpRequest;
import viva.reader.networkutil.HttpReqService;
import viva.reader.util.StringUtil;

/**
 * http请求工具类 主要是对返回的数据做一次解析
 */
public class CustomeHttpClient {
	/**
	 * 私有构造函数，防止该工具类被实例化
	 */
	private CustomeHttpClient() {
	}


	/**
	 * 通过HttpClient请求Http Post请求 非下载类的请求
	 */
	private static String post(Context context, String url, JSONObject json) {
		// The client is created per call, so headers and settings do not carry over between
		// requests.
		final HttpReqService client = new HttpReqService(context);
		// Only the JSONObject overload declares a JSON content type; the String overload below
		// sends its body without one.
		client.addHeader("Content-type", "application/json");
		client.addHeader("User-agent", AdApi.getInstance(context).getUa());
		final byte[] data = client.getPostResult(url, json.toString());
		// A null body is mapped to "", so callers cannot tell a failed request from an empty
		// response.
		if (data == null)
			return "";
		try {
			return processResponse(data);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 通过HttpClient请求Http Post请求 非下载类的请求
	 */
	private static String post(Context context, String url, String json) {
		final HttpReqService client = new HttpReqService(context);
		client.addHeader("User-agent", AdApi.getInstance(context).getUa());
		final byte[] data = client.getPostResult(url, json);
		if (data == null)
			return "";
		try {
			return processResponse(data);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 处理http返回的数据 按UTF-8转为字符串
	 * @return
	 * @throws IOException
	 */
	private static String processResponse(byte[] ret) throws IOException, JSONException {
		// Repeats the null guard, so the method is safe to call with null directly and gives "".
		if (ret == null) return "";
		return new String(ret, VivaHttpRequest.CHARSET_UTF8);
	}

	/**
	 * 若cacheKey不为空表示需要进行缓存
	 * 做缓存前请自行判断是否是文件夹
	 * 在需要进行缓存时请在eocode中将cacheKey字段加上
	 * @param context
	 * @param url
	 * @param eocodes
	 * @param cacheKey
	 * @return
	 * @throws Exception
	 */
	private static String get(Context context, String url, HashMap<String, String> eocodes, String cacheKey) throws Exception {
		//无网络状态判断
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// When offline, a cache lookup only happens if a cache key is given; otherwise the
			// result is "".
			if (StringUtil.isNullOrEmpty(cacheKey)) {
				//无网络状态则直接返回为空
				return "";
			}
			// A missing cache entry and an empty cached body both lead to "" below.
			CacheFile cacheFile = FileUtils.getStringCache(cacheKey, context);
			if (cacheFile == null) {
				return "";
			}
			if (StringUtil.isNullOrEmpty(cacheFile.fileContent)) {
				return "";
			}
			return cacheFile.fileContent;
		}
		final HttpReqService client = new HttpReqService(context);
		client.addHeader("User-agent", AdApi.getInstance(context).getUa());
		client.setAdUrl(true);
		// NetworkUtils.getUrl merges the eocodes map into the request URL. When online, cacheKey
		// is neither read nor written here.
		final byte[] data = client.getGetResult(NetworkUtils.getUrl(url, eocodes));
		if (data == null)
			return "";
		try {
			return processResponse(data);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 *  广点通特殊处理走系统下载
	 */
	private static String getDownLoadAppUrl(Context context, String url) throws Exception {
		//无网络状态判断
		if (!NetworkUtils.isNetworkAvailable(context)) {
			//无网络状态则直接返回为空
			return null;
		}
		// Unlike the other requests, this one returns null when offline, so callers must check for
		// null as well as for an empty string.
		final HttpReqService client = new HttpReqService(context);
		client.addHeader("User-agent", AdApi.getInstance(context).getUa());
		client.setAdUrl(true);
		
		String downUrl = client.getAdDownloadHttpData(url, "GET", null);
		
		return downUrl;
	}
	
	
	/**
	 * Each public method forwards its arguments unchanged to the matching private worker.
	 */
	public static String sendHttpRequestByHttpClientPost(Context context, String url, JSONObject json) {
		return post(context, url, json);
	}

	public static String sendHttpRequestByHttpClientPost(Context context, String url, String json) {
		return post(context, url, json);
	}
	
	public static String sendHttpRequestByHttpClientGet(Context context, String url, HashMap<String, String> eocodes, String cacheKey) throws Exception {
		return get(context, url, eocodes, cacheKey);
	}
	
	public static String getDownLoadAppUrlClient(Context context, String url) throws Exception{
		return getDownLoadAppUrl(context, url);
	}
	
}
