/*
 * Process-wide holder of the ad API settings. A lazily created singleton keeps the two base URLs
 * set by setApiEnd, a device-info map built once at construction, the user agent, and a parameter
 * map that setParams replaces and writes to a cache file on a background task. The URL helpers
 * join those bases with paths, and getImageUrl and getMediaUrl choose the address of an ad's
 * picture or video from its content fields.
 */
package com.solnorix.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.FileUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public class AdApi {

	private static AdApi sInstance;

	private String API_ENDPOINT_URL;
	private String API_VIVA_URL;
	private HashMap<String, String> mUserInfoParams;
	private String ua;
	private Context mContext;
	/**
	 * A concurrent map, since the save task reads it on another thread while setParams may clear
	 * and refill it.
	 */
	private ConcurrentHashMap<String, String> mAllParams = new ConcurrentHashMap<String, String>();

	
	protected AdApi(Context context) {
		mContext = context;
		mUserInfoParams = new HashMap<String, String>();
		buildUserInfo();
	}
	
	public void setParams(HashMap<String, String> mParams) {

		// A null or empty map leaves the stored parameters unchanged; the save below then rewrites
		// whatever the map already holds.
		if(mParams != null && mParams.size()> 0) {
			mAllParams.clear();
			mAllParams.putAll(mParams);
		}
		saveParamsToLocal();
	}

	private void saveParamsToLocal(){
		//入本地文件
		if (mAllParams == null || mAllParams.size() <= 0) {
			return;
		}
		ThreadUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				String paramsJson = new Gson().toJson(mAllParams);
				if (!StringUtil.isNullOrEmpty(paramsJson)) {
					FileUtils.saveStringToCache(mContext, "params", paramsJson);
				}
			}
		});
	}
	
	public ConcurrentHashMap<String, String> getParams() {
		return mAllParams;
	}
	/**
	 * Lazy, unsynchronised singleton; the context from the first call is kept for the life of the
	 * process, and contexts passed later are ignored.
	 */
	public static AdApi getInstance(Context context){
		if(sInstance == null) {
			sInstance = new AdApi(context);
		}
		return sInstance;
	}

	public void setApiEnd(String end, String vivaEnd) {
		API_ENDPOINT_URL = end;
		API_VIVA_URL = vivaEnd;
	}

	public String buildApiUrl(String path) {
		// Both helpers join base and path with no separator, so one of them must carry the slash;
		// setApiEnd must run first, or a null base is joined as the text null.
		Uri uri = Uri.parse(API_ENDPOINT_URL + path);
		return uri.buildUpon().build().toString();
	}
	
	public String buildApiViva(String path) {
		return API_VIVA_URL + path;
	}

	private String buildResUrl(String host, String path) {
		String imageUrl = "";
		
		// Returns an empty string when both parts are missing; with only the host missing the path
		// is used alone, otherwise host and path are joined directly.
		if (StringUtil.isNullOrEmpty(host) && StringUtil.isNullOrEmpty(path)) {
			return imageUrl;
		}
		
		if (StringUtil.isNullOrEmpty(host)) {
			imageUrl = Uri.parse(path).buildUpon().build().toString();
		} else {
			imageUrl = Uri.parse(host + path).buildUpon().build().toString();
		}
		
		return imageUrl;
	}

	/**
	 * Collected once in the constructor, so later network or screen changes are not reflected in
	 * these values.
	 */
	private void buildUserInfo() {
		mUserInfoParams.put("os", DeviceUtil.getOs());
		mUserInfoParams.put("osv", DeviceUtil.getOsVersion());
		mUserInfoParams.put("car", DeviceUtil.getCar(mContext));
		mUserInfoParams.put("net", AppConfigUtils.getNet(mContext));
		mUserInfoParams.put("sdkv", "7.0.1");
		mUserInfoParams.put("androidimei", DeviceUtil.getDeviceId(mContext));
		mUserInfoParams.put("w", String.valueOf(AppConfigUtils.getScreenWidth()));
		mUserInfoParams.put("h", String.valueOf(AppConfigUtils.getScreenHeight()));
		mUserInfoParams.put("model", String.valueOf(Build.MODEL).replace(" ", ""));
		ua = AppConfigUtils.getUa(mContext);
	}
	
	public HashMap<String, String> getUserInfoParams() {
		return mUserInfoParams;
	}
	
	public String getUa() {
		return ua;
	}
	
	/**
	 * MP4 ads use the cover file under the base path; other styles prefer a full content URL and
	 * fall back to base path plus file name. An MP4 ad with no cover and no base path yields an
	 * empty string, not null.
	 */
	public String getImageUrl(AdData data) {
		if (data == null || data.content == null) {
			return null;
		}
		if ("MP4".equals(data.style_code)) {
			return buildResUrl(data.basePath, data.content.coverFile);
		} else {
			if (!StringUtil.isNullOrEmpty(data.content.url)) {
				return data.content.url;
			} else if(!StringUtil.isNullOrEmpty(data.content.fileName)){
				return buildResUrl(data.basePath, data.content.fileName);
			}
		}
		return null;
	}
	
	public String getMediaUrl(Context context, AdData data) {
		
		if (data == null || data.content == null) {
			return null;
		}
		
		// Unlike getImageUrl, the file-name fallback needs a non-empty base path and joins the two
		// without Uri parsing; the context argument is not used.
		if (!StringUtil.isNullOrEmpty(data.content.url)) {
			return data.content.url;
		} else if (!StringUtil.isNullOrEmpty(data.content.fileName) && !StringUtil.isNullOrEmpty(data.basePath)) {
			return data.basePath + data.content.fileName;
		}
		return null;
	}
	
}
