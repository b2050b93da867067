/*
 * Helpers for ad delivery. needRefresh decides whether a focus (T_FOCUS) ad must be fetched again
 * by tracking seen channel tags and plan ids in the AdManager singleton. refresh reports a show on
 * a background task and may then ask AdManager for new ad data. getAdViewByAdViewType maps a space
 * type to a view. uploadClickOrShow and thirdPartyRefresh send show or click reports as HTTP GET
 * requests. replaceString fills click-coordinate and device-id placeholders into a tracking URL.
 * The methods are static and keep no state here; the shared focus lists and clear time live in
 * AdManager.
 */
package com.solnorix.utils;

import android.content.Context;
import android.os.Handler;

import com.solnorix.api.AdApi;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;
import com.solnorix.view.AdFootBannerView;
import com.solnorix.view.AdMagView;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public class AdUtil {
	
	/**
	 * Returns false only when the tag is already in AdManager's channel list and the plan id is
	 * already in its plan-id list. Each path that returns true first records what was missing, so
	 * a repeat call with the same pair returns false: for example tag "a" with plan 7 returns true
	 * the first time and false the second. A non-focus type, an empty tag and a caught exception
	 * also return true.
	 */
	public static boolean needRefresh(Context context, AdData data){
		
		try {
			if(null!=data&&!StringUtil.isNullOrEmpty(data.type)&&data.type.equals("T_FOCUS")){
				if(!StringUtil.isNullOrEmpty(data.tag)){
					
					String currentFocusChannel = data.tag;
					String currentPlanId = String.valueOf(data.planId);
	
					if(StringUtil.isNullOrEmpty(currentFocusChannel)||StringUtil.isNullOrEmpty(currentPlanId)){
						AdManager.getInstance(context).setCurrentClearTime();
						if(!StringUtil.isNullOrEmpty(currentFocusChannel)){
							AdManager.getInstance(context).addCurrentFocusChannel(currentFocusChannel, 0);
						}
						if(!StringUtil.isNullOrEmpty(currentPlanId)){
							AdManager.getInstance(context).addCurrentFocusPlanId(currentPlanId);
						}
						return true;
					}
					
					List<String> mAdFocusChannelList = AdManager.getInstance(context).getCurrentFocusChannels();
					List<String> mAdFocusPlanIdList = AdManager.getInstance(context).getCurrentFocusPlanIds();
					if(null!=mAdFocusChannelList&&mAdFocusChannelList.size()!=0&&null!=mAdFocusPlanIdList&&mAdFocusPlanIdList.size()!=0){
						if(mAdFocusChannelList.contains(currentFocusChannel)){
							//先看列表中是否有这个栏目id
							AdManager.getInstance(context).moveToLast(currentFocusChannel);
							//会站在这里，说明就有这个栏目id了
							if(mAdFocusPlanIdList.contains(currentPlanId)){
								return false;
							}
							AdManager.getInstance(context).addCurrentFocusPlanId(currentPlanId);
							return true;
						}else{
							//判断当前时间和上次清空时间的间隔，大于6秒清空2个列表，然后加入当前的栏目id和planId
							if(System.currentTimeMillis()-AdManager.getInstance(context).getCurrentClearTime()>6000){
								AdManager.getInstance(context).setCurrentClearTime();
								AdManager.getInstance(context).clearCurrentFocusPlanId();
								AdManager.getInstance(context).clearCurrentFocusChannels();
							}
							
							// These adds run whether or not the lists were just cleared, so within
							// 6 seconds of the last clear the lists keep growing with each new
							// channel.
							AdManager.getInstance(context).addCurrentFocusChannel(currentFocusChannel, 0);
							AdManager.getInstance(context).addCurrentFocusPlanId(currentPlanId);
							return true;
						}
					}
					// Reached when either list is null or empty, such as the first focus ad after
					// a clear; the clear time is started here so the 6-second window counts from
					// this first entry.
					AdManager.getInstance(context).addCurrentFocusChannel(currentFocusChannel, 0);
					AdManager.getInstance(context).addCurrentFocusPlanId(currentPlanId);
					AdManager.getInstance(context).setCurrentClearTime();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-focus ads, an empty tag and caught exceptions all end here, so the default answer is
		// to refresh.
		return true;
	
	}
	
	/**
	 * Reporting runs on a task started by ThreadUtil and is not awaited. The fetch decision below
	 * runs on the calling thread, so a fetch may start before the reports finish.
	 */
	public static void refresh(final AdData mAdData, final Context mContext, final Handler handler){
		ThreadUtil.startUnImportTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// The ad's own ip is used when present; the device ip is looked up only when
					// it is empty, both for the show report and for each imp_link.
					String ip = mAdData.ip;
					
					//上报展现
					AdView.uploadClickOrShow(mContext, mAdData.planId+"", mAdData.space, "0", "", true, DeviceUtil.getAndroidId(mContext), StringUtil.isNullOrEmpty(ip)?DeviceUtil.getDeviceIp(mContext):ip);
					
					//第三方ad刷数据，发imp_link
					if(!StringUtil.isNullOrEmpty(mAdData.imp_link)){
						
						//这里可能有多个链接，需要分别刷
						String[] imp_link_array = mAdData.imp_link.split("\\*viva\\*");
							
						int length = imp_link_array.length;
						for(int i=0;i<length;i++){
							String imp_link = imp_link_array[i];
							
							// {UUID} is filled with the device id before the brace escape below.
							// Escaping first would turn the placeholder into %7BUUID%7D and leave
							// it unfilled.
							if(imp_link.indexOf("{UUID}")!=-1){
								imp_link = imp_link.replace("{UUID}", DeviceUtil.getDeviceId(mContext));
							}
							
							// Any braces left after substitution are percent-encoded by hand: for
							// example "a{b}" becomes "a%7Bb%7D".
							imp_link = imp_link.replaceAll("\\{", "%7B");
							imp_link = imp_link.replaceAll("\\}", "%7D");
							
							AdView.thirdPartyRefresh(mContext, imp_link, StringUtil.isNullOrEmpty(ip)?DeviceUtil.getDeviceIp(mContext):ip);
							
						}
					}
					
					
				} catch (Exception e) {
				}
			}
		});
		
		//有special_id时只刷展现，不获取数据
		if(null!=mAdData&&!StringUtil.isNullOrEmpty(mAdData.special_id)){
			return;
		}
		
		// A fetch needs both a space and a type, and is skipped for MAG_INTER and F_OPEN ads and
		// for ads that carry a code. The Handler is passed on to AdManager unchanged.
		if(null!=mAdData&&
				!StringUtil.isNullOrEmpty(mAdData.space)&&
				!StringUtil.isNullOrEmpty(mAdData.type)&&
				!mAdData.type.equals("MAG_INTER")&&
				!mAdData.type.equals("F_OPEN")&&StringUtil.isNullOrEmpty(mAdData.special_id)&&StringUtil.isNullOrEmpty(mAdData.code)){
			AdManager.getInstance(mContext).getRemoteAdData(mContext, mAdData ,handler);
		}
		
	}
	
	
	/**
	 * The string is matched exactly and case-sensitively; an empty or unrecognised value yields
	 * null, so callers must check the result.
	 */
	public static AdView getAdViewByAdViewType(Context mContext, String adSpace){
		
		if(StringUtil.isNullOrEmpty(adSpace)){
			return null;
		}
		if (adSpace.equals("F_OPEN")) {
			return new AdOpenView(mContext);
		}
		if (adSpace.equals("FEED")) {
			return new AdFeedView(mContext);
		}
		if (adSpace.equals("T_FOCUS")) {
			return new AdFocusView(mContext);
		}
		if (adSpace.equals("FOOT_BAN")) {
			return new AdFootBannerView(mContext);
		}
		if (adSpace.equals("MAG_INTER")) {
			return new AdMagView(mContext);
		}
		
		return null;
	}
	
	/**
	 * <p>利用http协议上传点击数据或展示数据，包括viva自营调用和第三方调用</p>
	 * @param context context上下文
	 * @param planId 广告id
	 * @param spaceId 版位id
	 * @param isThirdPart 必传参数，是否是第三方厂商
	 * @param thirdPartPath 当第三方厂商上传，此参数必传，第三方厂商域名
	 * @param isShow 是否是展示，true为展示，false为点击
	 * @param androidId androidId
	 * @param ip ip
	 * @return true为上传成功，false为上传失败
	 */
	public static boolean uploadClickOrShow(Context context , String planId, String spaceId,
			String isThirdPart, String thirdPartPath, boolean isShow, String androidId, String ip){
		if(null == context){
			return false;
		}
		if(StringUtil.isNullOrEmpty(isThirdPart)){
			return false;
		}
		// isThirdPart "1" requires thirdPartPath and "0" requires both planId and spaceId; any
		// other non-empty value passes these checks.
		if(isThirdPart.equals("1") && StringUtil.isNullOrEmpty(thirdPartPath)){
			return false;
		}
		if(isThirdPart.equals("0") && (StringUtil.isNullOrEmpty(planId) || StringUtil.isNullOrEmpty(spaceId))){
			return false;
		}
		
		HashMap<String, String> mQueryParams = new HashMap<String, String>();
		ConcurrentHashMap<String, String> params = AdApi.getInstance(context).getParams();
		// The base parameters from AdApi are copied into a new map so the per-call keys added
		// below do not change the shared map. With no base parameters, nothing is sent.
		if(null!=params && params.size()>0){
			mQueryParams.putAll(params);
		}
		if(mQueryParams.size() == 0){
			return false;
		}
		mQueryParams.put(AppInfo.SOURCE, isThirdPart);
		if(!StringUtil.isNullOrEmpty(planId)){
			mQueryParams.put(AppInfo.PLANID, planId);
		}
		if(!StringUtil.isNullOrEmpty(spaceId)){
			mQueryParams.put(AppInfo.PID, spaceId);
		}
		
		if(!StringUtil.isNullOrEmpty(androidId)){
			mQueryParams.put(AppInfo.ANDROID_ID, androidId);
		}
		
		if(!StringUtil.isNullOrEmpty(ip)){
			mQueryParams.put(AppInfo.IP, ip);
		}
		
		try {
			String respStr = null;
			// For own reports ("0") the given path is replaced by "/show" or "/click"; third-party
			// reports keep the path passed in. In both cases AdApi.buildApiUrl turns the path into
			// the request URL.
			if(isShow){
				if(isThirdPart.equals("0")){
					thirdPartPath = "/show";
				}
				respStr = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, AdApi.getInstance(context).buildApiUrl(thirdPartPath), mQueryParams, "");
			}else{
				if(isThirdPart.equals("0")){
					thirdPartPath = "/click";
				}
				respStr = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, AdApi.getInstance(context).buildApiUrl(thirdPartPath), mQueryParams, "");
			}
			// Success means only a non-empty response body; the status is not checked here, and
			// any exception yields false.
			if(!StringUtil.isNullOrEmpty(respStr)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * <p>第三方广告刷点击</p>
	 * @param context context上下文
	 * @param url 点击第三方厂商的url
	 * @param ip ip，为空时取设备ip
	 * @return true点击上传成功，false点击上传失败
	 */
	public static boolean thirdPartyRefresh(Context context, String url, String ip){
		if(null == context || StringUtil.isNullOrEmpty(url)){
			return false;
		}
		try {
			if(StringUtil.isNullOrEmpty(ip)){
				ip = DeviceUtil.getDeviceIp(context);
			}
			String getUrl = url;
			if(!StringUtil.isNullOrEmpty(ip)){
				getUrl = getUrl.replace("vivaip", ip);
			}
			String respStr;
				// No query map is passed, so the URL must already carry all of its parameters.
				respStr = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, getUrl , null, "");
			if(!StringUtil.isNullOrEmpty(respStr)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Size and tap point are read from the ad first. If an exception occurs, the URL is returned
	 * with whatever replacements were already made.
	 */
	public static String replaceString(String url, AdData ad, Context context) {
		int widthH = ad.w;
		int heightH = ad.h;
		float x = ad.x;
		float y = ad.y;
		try {
			// The absolute tap point is sent as UTF-8 URL-encoded JSON with the same value for
			// down and up: x=12.0 and y=30.0 give {"down_x":"12.0","down_y":"30.0",...} encoded.
			if (url.indexOf("{ABSOLUTE_COORD}") != -1) {
				StringBuilder repParam = new StringBuilder("{");
				repParam.append("\"down_x\":\"" + x + "\",");
				repParam.append("\"down_y\":\"" + y + "\",");
				repParam.append("\"up_x\":\"" + x + "\",");
				repParam.append("\"up_y\":\"" + y + "\"" + "}");
				String rep = URLEncoder.encode(repParam.toString(), "utf-8");
				url = url.replace("{ABSOLUTE_COORD}", rep);
			}
			if (url.indexOf("{RELATIVE_COORD}") != -1) {
				// Relative coordinates are scaled to thousandths of the ad size, so x=100 in a
				// 400-wide ad gives 250.0.
				if(widthH > 0 || heightH >0){
					x = 1000.0f * x / widthH;
					y = 1000.0f * y / heightH;
				}else{
					// In this branch a coordinate equal to -999 is passed through unscaled.
					if(x != -999.0f){
						x = 1000.0f * x / widthH;
					}
					if(y != -999.0f){
					y = 1000.0f * y / heightH;
					}
				}
				StringBuilder repParam = new StringBuilder("{");
				repParam.append("\"down_x\":\"" + x + "\",");
				repParam.append("\"down_y\":\"" + y + "\",");
				repParam.append("\"up_x\":\"" + x + "\",");
				repParam.append("\"up_y\":\"" + y + "\"" + "}");
				String rep = URLEncoder.encode(repParam.toString(), "utf-8");
				url = url.replace("{RELATIVE_COORD}", rep);
			}
			if (url.indexOf("{UUID}") != -1) {
				String mDeviceId = DeviceUtil.getDeviceId(context);
				url = url.replace("{UUID}", mDeviceId);
			}
			// These macros are filled after the relative block. When {RELATIVE_COORD} was present,
			// they therefore receive the scaled values, wrapped in double quotes.
			if (url.indexOf("__DOWN_X__") != -1) {
				url = url.replace("__DOWN_X__", "\"" + x + "\"");
			}
			if (url.indexOf("__DOWN_Y__") != -1) {
				url = url.replace("__DOWN_Y__", "\"" + y + "\"");
			}
			if (url.indexOf("__UP_X__") != -1) {
				url = url.replace("__UP_X__", "\"" + x + "\"");
			}
			if (url.indexOf("__UP_Y__") != -1) {
				url = url.replace("__UP_Y__", "\"" + y + "\"");
			}
			
			// The JSON braces were already encoded by URLEncoder, so only literal braces left in
			// the template are escaped here.
			url = url.replaceAll("\\{", "%7B");
			url = url.replaceAll("\\}", "%7D");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
