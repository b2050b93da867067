/*
 * Shared string constants: an app package name and broadcast action names, network type labels,
 * the query-parameter keys that AdUtil puts into report requests, ad refresh strategy codes and
 * the SDK version string. They are read-only and are referenced by other classes rather than used
 * here.
 */
package com.solnorix.utils;

public class AppInfo {

	public static final String VIVA_APP_PACKAGE = "viva.reader";
	public static final String ACTION_GET_NEW_COUPONS = "viva.reader.receiver.GET_NEW_COUPONS";
	public static final String COUPONS_PARAM_NAME = "action";
	public static final String COUPONS_ACTION_PURCHASE = "20";
	public static final String ACTION_VERSION_UPDATE = "viva.reader.VERSION_UPDATE";
	
	//网络环境定义
	public static final String NET_TYPE_WIFI = "WIFI";
	public static final String NET_TYPE_2G = "2G";
	public static final String NET_TYPE_3G = "3G";
	public static final String NET_TYPE_4G = "4G";
	public static final String NET_TYPE_CELLAR = "CELLAR";
	public static final String NET_TYPE_NONE = "NONE";
	
	//key
	public static final String SOURCE = "source";
	public static final String PLANID = "planId";
	public static final String PID = "pid";
	public static final String VERSION = "version";
	public static final String OS = "os";
	public static final String NET = "net";
	public static final String MODEL = "model";
	public static final String UA = "ua";
	public static final String SDKV = "sdkv";
	
	/**
	 * Several keys differ from their constant names: MAC is sent as "mc", and WIDTH and HEIGHT as
	 * "w" and "h".
	 */
	public static final String MAC = "mc";
	public static final String IP = "ip";
	public static final String WIDTH = "w";
	public static final String HEIGHT = "h";
	public static final String OSV = "osv";
	public static final String AREA = "area";
	public static final String CHANNEL = "channel";
	public static final String APPID = "appId";
	public static final String CAR = "car";
	public static final String MOBILE = "mobile";
	public static final String USERID = "userId";
	public static final String USERNAME = "userName";
	public static final String ANDROID_ID = "androidid";
	public static final String ANDROID_IMEI = "androidimei";
	
	public static final String ENCODE_KEY = "CHANGEME";
	public static final int THIRD_PARTY_AD_PLANID_LIMIT = 15;
	
	//刷广告数据的策略
	public static final String REFRESH_SELF = "0";
	public static final String REFRESH_DATA_STRATEGY = "1";
	
	//sdk版本号
	public static final String SDK_VERSION = "7.0.1";
}
